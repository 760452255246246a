package com.sap.mw.jco.jra;
import com.sap.mw.jco.JCO;
import java.io.Serializable;
import java.util.Vector;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.ResourceAllocationException;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

public class JRA extends JCO
{
	protected static int m_trace_level_JRA = 0;

	/**
	 * Error groups 201 to 206 tell JRA failures apart for callers of JCO.Exception.
	 */
	static class JRAException extends com.sap.mw.jco.JCO.Exception
	{
		//Messaging error
		public static final int JRA_MESSAGING_ERROR = 201;

		//Work error
		public static final int JRA_WORK_ERROR = 202;

		//Pool error
		public static final int JRA_POOL_ERROR = 203;

		//Error in JRA_Trace
		public static final int JRA_TRACE_ERROR = 204;

		//Error in JRA_Proxy
		public static final int JRA_PROXY_ERROR = 205;

		//Configuration Error
		public static final int JRA_CONFIGURATION_ERROR = 206;

		/**
		 *Creates a new instance of <code>JRAException</code> from the
		 *group, error key, and error message specified.
		 *<br>
		 *@param group           Exception type (system details)
		 *@param key             Exception type (application details)
		 *@param message         error message
		 *
		 **/
		public JRAException(int group, String key, String message)
		{
			super(group, key, message);
		}

	} //EXC

	/**
	 * Resource adapter that keeps registered activation specs and the JMS and thread settings. It
	 * inherits the connection properties and log writer of ManagedConnectionFactoryImpl.
	 */
	public static class ResourceAdapterImpl
		extends ManagedConnectionFactoryImpl
		implements ResourceAdapter, Serializable
	{
		/**
		 * Access in endpointDeactivation is synchronized on this vector itself.
		 */
		private Vector m_activation_specs = new Vector();
		private String m_jms_connection_factory_name = "jms/QueueConnectionFactory";
		private String m_jms_queue_name = "jms/Queue";
		/**
		 * Transient, so these are null after deserialization and are looked up again on first use
		 * through the getters.
		 */
		private transient QueueConnectionFactory m_jms_connection_factory = null;
		private transient Queue m_jms_queue = null;
		protected boolean m_caller_validation = true;
		private boolean useJmsQueue = false;
		private boolean useJCAPoolManager = true;
		boolean isUnicode = false;
		protected Vector m_simple_queue = new Vector();
		private int m_max_reader_thread_count = 0;
		private int m_max_worker_thread_count = 2;
		private int m_min_reader_thread_count = 0;
		private String m_eis_url = "";
		private boolean m_activate_default_tcpip = false;
		protected boolean m_monitor_threads = true;

		public void endpointDeactivation(
			MessageEndpointFactory messageEndpointFactory,
			ActivationSpec activationSpec)
		{
			ManagedConnectionFactoryImpl.writeLog(
				super.m_log_writer,
				"ResourceAdapterImpl.endpointDeactivation()",
				0);
			String s = "";
			// The function name is looked up only at trace level 2 or higher. Below that, s stays
			// empty and the messages carry no " for ..." suffix, and the spec is never cast.
			if (m_trace_level_JRA >= 2)
			{
				ActivationSpecImpl as = (ActivationSpecImpl) activationSpec;
				s = as.getFunctionName();
				if (s == null)
				{
					s = "";
				}
				else
				{
					s = " for " + s;
				}
			}

			// The lookup and the removal share one lock on the vector, so no other thread can
			// remove the spec between the check and removeElement.
			synchronized (m_activation_specs)
			{
				// Deactivation requires the spec to be registered and paired with the same
				// endpoint factory it was stored with. Both contains() and indexOf() match by
				// equals(), so an equal but different spec instance also matches.
				if (!m_activation_specs.contains(activationSpec)
					|| !((ActivationSpecImpl) m_activation_specs
						.get(m_activation_specs.indexOf(activationSpec)))
						.m_message_endpoint_factory
						.equals(messageEndpointFactory))
				{
					ManagedConnectionFactoryImpl.writeLog(
						super.m_log_writer,
						"Couldn't deactivate ActivationSpec" + s,
						1);
					throw new JRAException(
						JRAException.JRA_MESSAGING_ERROR,
						"Couldn't deactivate ActivationSpec" + s,
						"Couldn't deactivate ActivationSpec" + s);
				}
				m_activation_specs.removeElement(activationSpec);
			}
			ManagedConnectionFactoryImpl.writeLog(
				super.m_log_writer,
				"ResourceAdapterImpl.endpointDeactivation()" + s,
				2);
		}

		public XAResource[] getXAResources(ActivationSpec[] specs)
			throws ResourceException
		{
			// Returns null for any input, not an array.
			return null;
		}

		private void setTCPIPDestination(
			String gatewayServer,
			String gatewayService,
			String programID,
			Client client,
			int byteLength)
			throws ResourceAdapterInternalException
		{
			ManagedConnectionFactoryImpl.writeLog(
				super.m_log_writer,
				"ResourceAdapterImpl.setTCPIPDestination()",
				0);
			Function function = null;
			try
			{
				// A missing ASSERT_DESTINATION template shows up as a NullPointerException. The
				// method then logs and returns without error, leaving the destination as it is.
				function = getRepository().getFunctionTemplate("ASSERT_DESTINATION").getFunction();
			}
			catch (NullPointerException ex)
			{
				ManagedConnectionFactoryImpl.writeLog(
					super.m_log_writer,
					"ResourceAdapterImpl.setTCPIPDestination(). Couldn't find function ASSERT_DEST. Destination shuld be mantained manually",
					1);
				return;
			}
			ParameterList input = function.getImportParameterList();
			input.setValue(programID, "DESTINATION");
			// RFCUNICODE is set only when the function's import list has that field. A byteLength
			// of 2 sends "2", and any other value sends "1".
			if (input.hasField("RFCUNICODE"))
			{
				if (byteLength == 2)
				{
					input.setValue("2", "RFCUNICODE");
					System.out.println("set RFCUNICODE=2");
				}
				else
				{
					input.setValue("1", "RFCUNICODE");
				}
			}

			// The gateway host and service are passed only for client type "B" or when a non-empty
			// server gateway host is configured.
			if ("B"
				.equals(client.getProperty("jco.client.type"))
				|| (getServerGatewayServer() != null && !getServerGatewayServer().equals("")))
			{
				input.setValue(gatewayServer, "GWHOST");
				input.setValue(gatewayService, "GWSERVICE");
			}
			try
			{
				client.execute(function);
				ManagedConnectionFactoryImpl.writeLog(
					super.m_log_writer,
					"ResourceAdapterImpl.setTCPIPDestination(), destination was asserted",
					1);
			}
			catch (com.sap.mw.jco.JCO.AbapException ex)
			{
				// An unrecognised key leaves the message empty. The wrapped exception is still
				// thrown with the ABAP exception linked.
				String err_mess = "";
				if (ex.getKey().equals("WRONG_GWHOST"))
				{
					if (getServerGatewayServer() != null && !getServerGatewayServer().equals(""))
					{

						err_mess =
							"ServerGatewayServer for destination "
								+ programID
								+ " set to "
								+ gatewayServer
								+ ". But this Destination configured in sm59 with different Gateway. Please adjust Gateway settings";
					}
					else
					{
						err_mess =
							"ServerGatewayServer for destination "
								+ programID
								+ " was not set. But in Load Balancing a particular Gateway should be configured using ServerGatewayServer property and in sm59.";
					}
				}
				else if (ex.getKey().equals("WRONG_GWSERVICE"))
				{
					err_mess = "The destination is already configured with ServerGatewayService different from " + gatewayService;
				}
				else if (ex.getKey().equals("WRONG_CHARACTER_LENGTH"))
				{
					// Only byteLength 1 gets the "expects non-unicode" text, and every other value
					// gets the unicode text, matching the RFCUNICODE choice above.
					if (byteLength == 1)
					{
						err_mess = "The destination configured for Unicode. But the ResourceAdapter expects non-unicode. Change destination "
							+ programID + " in sm59 to non-unicode";
					}
					else
					{
						err_mess = "The destination configured for non-Unicode. But the ResourceAdapter expects unicode. Change destination "
							+ programID + " in sm59 to unicode";
					}
				}
				else if (ex.getKey().equals("WRONG_PROGRAM"))
				{
					err_mess = "The destination is already configured with ProgramID different from "+programID+". Please chose for ProgamID different name";
				}
				else if (ex.getKey().equals("WRONG_METHOD"))
				{
					err_mess = "The destination is already configured with wrong METHOD. . Please reconfigure with destination with METHOD 'M'";
				}

				ResourceAdapterInternalException re = new ResourceAdapterInternalException(err_mess);
				re.setLinkedException(ex);
				ManagedConnectionFactoryImpl.writeLog(
					super.m_log_writer,
					"ResourceAdapterImpl.setTCPIPDestination(), "+err_mess,
					2);
				if (super.m_log_writer != null)
				{
					ex.printStackTrace(super.m_log_writer);
				}
				throw re;
			}
			catch (java.lang.Exception e)
			{
				ResourceAdapterInternalException re =
					new ResourceAdapterInternalException("Couldn't modify server destination. " + e.toString());
				re.setLinkedException(e);
				ManagedConnectionFactoryImpl.writeLog(
					super.m_log_writer,
					"ResourceAdapterImpl.setTCPIPDestination(), Couldn't modify server destination.",
					2);
				if (super.m_log_writer != null)
				{
					e.printStackTrace(super.m_log_writer);
				}
				throw re;
			}
			// Reached only when execute() succeeded, because both catch branches rethrow.
			ManagedConnectionFactoryImpl.writeLog(
				super.m_log_writer,
				"ResourceAdapterImpl.setTCPIPDestination()",
				2);
		}

        public final String getEIS_URL()
        {
            return m_eis_url;
        }

        public final void setEIS_URL(String eisUrl)
        {
            String old_eisUrl = m_eis_url;
            m_eis_url = eisUrl;
            // Listeners get the old and the new URL. Setting an equal value fires no event,
            // following the usual PropertyChangeSupport rule.
            super.pcs.firePropertyChange("EIS_URL", old_eisUrl , m_eis_url);
        }
        
        /**
         * The program ID is kept in the shared connection properties under the SERVER_PROGID name,
         * not in a field of its own.
         */
        public String getProgramID() {
        	return getProperty(ConnectionPropertiesImpl.Parameter.SERVER_PROGID.name);
        }
        public void setProgramID(String progid) {
        	setProperty(ConnectionPropertiesImpl.Parameter.SERVER_PROGID.name,progid);
        }
        protected final Boolean getUnicode()
        {
            return new Boolean(isUnicode);
        }
        protected final void setUnicode(Boolean unicode)
        {
            // A null argument throws NullPointerException from booleanValue(). The same holds for
            // the other Boolean and Integer setters.
            isUnicode = unicode.booleanValue();
        }

        public Boolean getActivateDefaultTCPIPDestination() {
        	return new Boolean(m_activate_default_tcpip);
        }
        public void setActivateDefaultTCPIPDestination(Boolean activateDefaultTcpip) {
           	boolean old_activateDefaultTcpip = m_activate_default_tcpip;
        	m_activate_default_tcpip = activateDefaultTcpip.booleanValue();
        	// The event name here is "activateDefaultTcpip", not the property name used by the
        	// getter and setter.
        	super.pcs.firePropertyChange("activateDefaultTcpip", old_activateDefaultTcpip, m_activate_default_tcpip);
        }
        
        public final String getJMSQueueName()
        {
            return m_jms_queue_name;
        }
        public final void setJMSQueueName(String jmsQueueName)
        {
            System.out.println("call setJMSQueueName");
            m_jms_queue_name = jmsQueueName;
        }

        /**
         * Lazy lookup: initializeMessaging() fills both the factory and the queue, so the first
         * call of either getter sets up both. Any failure is rethrown as JRAException with
         * JRA_MESSAGING_ERROR.
         */
        protected final Queue getJMSQueue()
        {
            if (m_jms_queue == null)
            {
                try
                {
                    new JMSResource().initializeMessaging();

                }
                catch (java.lang.Exception ex)
                {
                    throw new JRAException(JRAException.JRA_MESSAGING_ERROR,"Couldn't initialize messaging.",ex.getMessage());
                }
            }
            return m_jms_queue;
        }

        public final String getJMSConnectionFactoryName()
        {
            return m_jms_connection_factory_name;
        }
        public final void setJMSConnectionFactoryName(String jmsConnectionFactoryName)
        {
            System.out.println("call setJMSConnectionFactoryName");
            m_jms_connection_factory_name = jmsConnectionFactoryName;
        }

        protected final QueueConnectionFactory getJMSConnectionFactory()
        {
            if (m_jms_connection_factory == null)
            {
                try
                {
                    new JMSResource().initializeMessaging();

                }
                catch (java.lang.Exception ex)
                {
                    throw new JRAException(JRAException.JRA_MESSAGING_ERROR,"Couldn't initialize messaging.",ex.getMessage());
                }
            }
            return m_jms_connection_factory;
        }
        
        public final Integer getMinReaderThreadCount() {
            return new Integer(m_min_reader_thread_count);
        }
        public final void setMinReaderThreadCount(Integer minServerCount) {
            m_min_reader_thread_count = minServerCount.intValue();
        }        
        public final void setMaxReaderThreadCount (Integer maxServerCount) {
        	m_max_reader_thread_count = maxServerCount.intValue();
        }
        public final Integer getMaxReaderThreadCount() {
        	return new Integer(m_max_reader_thread_count);
        }
        public final void setMaxWorkerThreadCount (Integer maxWorkerThreadCount) {
        	m_max_worker_thread_count = maxWorkerThreadCount.intValue();
        }
        public final Integer getMaxWorkerThreadCount() {
            return new Integer(m_max_worker_thread_count);
        }
        public final Boolean getUseJmsQueue()
        {
            return new Boolean(useJmsQueue);
        }

        public final void setUseJmsQueue(Boolean usejmsqueue)
        {
			// Switching the mode replaces the simple queue with a new empty Vector, so entries
			// already queued are no longer reachable through this field.
			m_simple_queue = new Vector();
            useJmsQueue = usejmsqueue.booleanValue();
        }

        public void setMonitorThreads(Boolean monitor) {
        	m_monitor_threads = monitor.booleanValue();
        }
        public Boolean getMonitorThreads() {
        	return new Boolean(m_monitor_threads);
        }
        
        public final Boolean getUseJCAPoolManager()
        {
            return new Boolean(useJCAPoolManager);
        }
        public final void setUseJCAPoolManager(Boolean use)
        {
            useJCAPoolManager = use.booleanValue();
        }
       
        
        protected final Boolean getCalerValidation()
        {
            return new Boolean(m_caller_validation);
        }
        protected final void setCalerValidation(Boolean validate)
        {
            m_caller_validation = validate.booleanValue();
        }

		public String getServerGatewayServer() {
			return getProperty(ConnectionPropertiesImpl.Parameter.SERVER_GWHOST.name);
		}

		public void setServerGatewayServer(String gwhost) {
			setProperty(ConnectionPropertiesImpl.Parameter.SERVER_GWHOST.name,gwhost);
		}

		public String getServerGatewayService() {
			return getProperty(ConnectionPropertiesImpl.Parameter.SERVER_GWSERV.name);
		}

		public void setServerGatewayService(String gwserv) {
			setProperty(ConnectionPropertiesImpl.Parameter.SERVER_GWSERV.name,gwserv);
		}

		protected class JMSResource
		{
			/**
			 * Steps run in order: context, connection factory, queue. Each field is assigned as
			 * soon as its lookup succeeds, so a failed queue lookup leaves the factory already
			 * set. Naming failures become ResourceAllocationException. A lookup result of the
			 * wrong type throws ClassCastException, which the getters wrap.
			 */
			protected void initializeMessaging()
				throws ResourceAllocationException
			{
				Context jndiContext = null;
System.out.println("initializeMessaging(), befor creating JndiContext");
				try
				{
					jndiContext = new InitialContext();
				}
				catch (NamingException ex)
				{
					ResourceAllocationException re =new ResourceAllocationException("Couldn't create InitialContext. " + ex.getMessage());
					throw re;
				}

System.out.println("initializeMessaging(), before CF lookup, name="+m_jms_connection_factory_name);
				try
				{
					Object o = jndiContext.lookup(m_jms_connection_factory_name);
System.out.println("got from lookup "+o);
                    m_jms_connection_factory = (QueueConnectionFactory)o;
				}
				catch (NamingException ex)
				{
					System.out.println("Couldn't find javax.jms.ConnectionFactory in JND. "+ ex.getMessage());
					ResourceAllocationException re =new ResourceAllocationException("Couldn't find javax.jms.ConnectionFactory in JND. " + ex.getMessage());
					throw re;
				}

System.out.println("initializeMessaging(), before Queue lookup, name="+m_jms_queue_name);
				try
				{
                    Object o =jndiContext.lookup(m_jms_queue_name);
System.out.println("got from lookup "+o);
                    m_jms_queue = (Queue) o;
				}
				catch (NamingException ex)
				{
					ResourceAllocationException re =new ResourceAllocationException("Couldn't find javax.jms.Queue in JNDI. " + ex.getMessage());
					throw re;
				}

System.out.println("initializeMessaging(), check if !=null");
				// Null results from the lookups are rejected only when the JMS queue is in use.
				// Otherwise the getters may return null.
				if (useJmsQueue &&( m_jms_connection_factory == null || m_jms_queue == null))
				{
					throw new ResourceAllocationException("ConnectionFactory or Queue were not defined. ");
				}
System.out.println("initializeMessaging(), messaging successfully initialized");
			}
		}

    }//ResourceAdapterImpl
} //JRA
