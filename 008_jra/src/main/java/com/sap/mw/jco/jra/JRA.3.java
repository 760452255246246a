package com.sap.mw.jco.jra;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.MappedRecord;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.XATerminator;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.endpoint.UnavailableException;
import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkManager;

public class JRA extends JCO {

	/**
	 * Used when no container context is supplied. It has no XA terminator and no timer, and its
	 * WorkManager is only what setWorkManager provides.
	 */
	static class DefaultBootstrapContext implements BootstrapContext {
		WorkManager m_WorkManager = null;

		public WorkManager getWorkManager() {
			return m_WorkManager;
		}

		public void setWorkManager(WorkManager workManager) {
			m_WorkManager = workManager;
		}

		public XATerminator getXATerminator() {
			return null;
		}

		public Timer createTimer() {
			return null;
		}
	}

	/**
	 * Listener for inbound messages that are delivered as a <code>Map</code>.
	 */
	public static interface MapMessageListener {
		public void onMessage(Map message);
	}

	public static class MapActivationSpec extends ActivationSpecImpl {
	}

	public static class AsynchronousActivationSpec extends ActivationSpecImpl {
	}

	public static class SynchronousActivationSpec extends ActivationSpecImpl {
	}

	static class DefaultConnectionEventListener implements ConnectionEventListener {
		public void connectionClosed(ConnectionEvent event) {
			System.out.println("DefaultConnectionEventListener, connectionClosed, event=" + event.getId());
		}

		public void connectionErrorOccurred(ConnectionEvent event) {
			System.out.println("DefaultConnectionEventListener, connectionErrorOccurred, event=" + event.getId());
		}

		public void localTransactionCommitted(ConnectionEvent event) {}

		public void localTransactionRolledback(ConnectionEvent event) {}

		public void localTransactionStarted(ConnectionEvent event) {}
	}

	/**
	 * Default implementation of WorkManager interface.
	 */
	static class DefaultWorkManagerImpl implements WorkManager {
		public static final long IMMEDIATE  = 0L;
		public static final long INDEFINITE = Long.MAX_VALUE;
		public static final long UNKNOWN    = -1L;

		public void doWork(Work work) throws WorkException {
			Thread th = new Thread(work);
			// The name is set so the pool timeout checker thread can be recognised among other
			// threads.
			if (work instanceof JRA.PoolManager.TimeoutChecker) {
				th.setName("JRA.PoolManager.TimeoutChecker");
			}
			System.out.println("thread created by WM: " + th.getName());
			th.start();
		}

		public void doWork(Work work, long timeout, ExecutionContext executionContext, WorkListener workListener) throws WorkException {
			Thread th = new Thread(work);
			System.out.println("thread created by WM: " + th.getName());
			th.start();
		}

		public long startWork(Work work) throws WorkException {
			Thread th = new Thread(work);
			System.out.println("thread created by WM: " + th.getName());
			th.start();
			return IMMEDIATE;
		}

		public long startWork(Work work, long timeout, ExecutionContext executionContext, WorkListener workListener) throws WorkException {
			Thread th = new Thread(work);
			System.out.println("thread created by WM: " + th.getName());
			th.start();
			return IMMEDIATE;
		}

		public void scheduleWork(Work work) throws WorkException {
			startWork(work);
		}

		public void scheduleWork(Work work, long timeout, ExecutionContext executionContext, WorkListener workListener) throws WorkException {
			startWork(work, timeout, executionContext, workListener);
		}
	}

	/**
	 * This class is both the resource adapter and a managed connection factory. Thread lists, the
	 * WorkManager and JMS objects are transient, so they are not kept across serialization.
	 */
	public static class ResourceAdapterImpl extends ManagedConnectionFactoryImpl implements ResourceAdapter, Serializable {
		private static final long serialVersionUID = 1516042004L;

		private Vector            m_activation_specs = new Vector();
		private transient WorkManager m_work_manager = null;
		private transient WorkMonitor m_work_monitor = null;

		transient Vector reader_threads = new Vector();
		transient Vector worker_threads = new Vector();
		Vector           factories      = new Vector();
		protected String m_ra_system_ID = null;
		
		private String              m_jms_connection_factory_name = "jms/QueueConnectionFactory";
		private String              m_jms_queue_name = "jms/Queue";
		private transient QueueConnectionFactory m_jms_connection_factory = null;
		private transient Queue          m_jms_queue = null;
		
		protected boolean isStopped          = false;
		protected boolean m_caller_validation = true;
		private boolean   useJmsQueue         = false;
		private boolean   useJCAPoolManager   = true;
		boolean isUnicode                     = false;
		
		protected Vector m_simple_queue = new Vector();
		private int     m_max_reader_thread_count = 0;
		private int     m_max_worker_thread_count = 2;
		private int     m_min_reader_thread_count = 0;
		private String  m_eis_url                 = "";
		private String  m_default_programID       = "JRASERVER";
		private boolean m_activate_default_tcpip  = false;
		protected boolean m_monitor_threads       = true;
		
		public ResourceAdapterImpl() throws ResourceException {}

		public ResourceAdapterImpl(Properties properties) throws ResourceException {
			super(properties);
		}

		protected Vector getActivationSpecs() {
			return m_activation_specs;
		}

		@SuppressWarnings("unchecked")
		protected void sendToMdb(Object request, Properties sys_props, PrintWriter log_writer) throws ResourceException {
			writeLog(log_writer, "ResourceAdapterImpl.sendToMdb", 0);
			MessageEndpointFactory endpointFactory = null;
			int    message_type  = 0;
			String functionName = null;

			// check type of passed message
			if (request instanceof JCO.Request) {
				message_type = 1;
				functionName = ((JCO.Request)request).getName();
			}
			else if (request instanceof HashMap) {
				message_type = 2; // HashMap
				String s = (String)((Map)request).get("JRA_MESSAGE");
				// Takes the text between the first character and the first '>', so a message
				// starting "<Z_FUNC>" yields "Z_FUNC". The map must hold a String under
				// "JRA_MESSAGE".
				functionName = s.substring(1, s.indexOf(">"));
			}
			else {
				throw new ResourceException("Passed Object of wrong type " + request.getClass().getName());
			}

			// Find appropriate MessageEndpointFactory
			Vector list = getActivationSpecs();
			int num_specs = list.size();
			// Specs are searched in registration order and the first whose function name equals
			// functionName or is "any" wins. Any spec that is neither asynchronous nor map-based
			// stops the search with an exception, even if a later spec would match.
			for (int i=0; i < num_specs; i++) {
				if (!(list.elementAt(i) instanceof AsynchronousActivationSpec) &&
					!(list.elementAt(i) instanceof MapActivationSpec)) {
					writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, No sutable ActivationSpec instances was registered", 1);
					throw new ResourceException("No sutable ActivationSpec instance was registered");
				}
				ActivationSpecImpl sas = (ActivationSpecImpl)list.elementAt(i);
				if (((ActivationSpecImpl)sas).getFunctionName().equals(functionName) ||
				   ((ActivationSpecImpl)sas).getFunctionName().equals("any")) {
					endpointFactory = ((ActivationSpecImpl)list.elementAt(i)).m_message_endpoint_factory;
					break;
				}
			}

			// Creation of an Endpoint for one message to deliver
			MessageEndpoint obj = null;
			try {
				obj = endpointFactory.createEndpoint(null);
			}
			catch (UnavailableException ex) {
				writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, Endpoint couln't be created from given MessageEndpointFactory, " + ex, 1);
				throw new ResourceException("Endpoint couln't be created from given MessageEndpointFactory" + ex.toString());
			}

			// Message delivery
			if ((obj instanceof MapMessageListener) && (message_type ==2)) {  // HashMap in -> Hashmap out
				if (m_trace_level_JRA >= 2) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, before sending HM message to MDB", 1);
				((MapMessageListener)obj).onMessage((Map)request);
				if (m_trace_level_JRA >= 2) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, after sending HM message to MDB", 1);
			}
			else if ((obj instanceof AsynchronousMessageListener) && (message_type ==1)) {  // MR in -> MR out
				if (m_trace_level_JRA >= 2) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, before sending MR message to MDB", 1);
				((AsynchronousMessageListener)obj).onMessage(new MappedRecordImpl((JCO.Request)request), sys_props);
				if (m_trace_level_JRA >= 2) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, after sending MR message to MDB", 1);
			}
			else if ((obj instanceof MapMessageListener) && (message_type ==1)) {  // MR in -> HM out
				Map hm = new HashMap();
				hm.put("JRA_MESSAGE", ((JCO.Request)request).toXML());
				hm.put("JRA_PARTNER_SYSTEM_PROPERTIES", sys_props);
				if (m_trace_level_JRA >= 2) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, before sending MR->HM message to MDB", 1);
				((MapMessageListener)obj).onMessage(hm);
				if (m_trace_level_JRA >= 2) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, after sending MR->HM message to MDB", 1);
			}
			else {  // HashMap in -> MR out
				// Here the request comes from the repository's function template for functionName.
				// Partner properties come from the map rather than from sys_props.
				JCO.Request r = super.m_repository.getFunctionTemplate(functionName).getRequest();
				MappedRecord mr = new MappedRecordImpl(r);
				Properties props = (Properties)((Map)request).get("JRA_PARTNER_SYSTEM_PROPERTIES");
				if (m_trace_level_JRA >= 2) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, before sending HM->MR message to MDB", 1);
				((AsynchronousMessageListener)obj).onMessage(mr, props);
				if (m_trace_level_JRA >= 2) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, after sending HM->MR message to MDB", 1);
			}
			// The endpoint is released after a single message, since each delivery creates its own
			// endpoint.
			obj.release();

			writeLog(log_writer, "ResourceAdapterImpl.sendToMdb", 2);
		}

		/**
		 * Starts the ResourceAdapter: creates the JCO.PoolManager if needed
		 * and starts the ReaderThreads.
		 * @param serverCtx bootstrap context that provides the WorkManager
		 * @exception ResourceAdapterInternalException if start failed
		 */
		public void start(BootstrapContext serverCtx) throws ResourceAdapterInternalException {
			writeLog(m_log_writer, "ResourceAdapterImpl.start()", 0);
			if ((m_trace_listener == null) && (m_log_writer!= null) && use_jco_trace) {
				m_trace_listener = new TraceListenerImpl();
				m_trace_listener.m_log_writer = m_log_writer;
				JCO.addTraceListener(m_trace_listener);
			}

			// get WorkManager instance
			m_work_manager = serverCtx.getWorkManager();

			// Added after WorkManager is ready
			m_work_monitor = new WorkMonitor(this);
			JCO.addServerExceptionListener(m_work_monitor);

			if (m_monitor_threads)
				JCO.addServerStateChangedListener(m_work_monitor);

			// Only one JRA.PoolManager is created per adapter. A second start with m_pool_manager
			// already set skips this block.
			if (useJCAPoolManager && (m_pool_manager == null)) {
				JRA.PoolManager pm = null;
				JRA.PoolManager.TimeoutChecker timeoutChecker = null;
				try {
					pm = new JRA.PoolManager(this);
					timeoutChecker = pm.getTimeoutChecker();
					m_pool_manager = pm;
					try {
						m_work_manager.startWork(timeoutChecker, WorkManager.IMMEDIATE, null, m_work_monitor);
						writeLog(m_log_writer, "ResourceAdapterImpl().start(), create JRA.PoolManager ", 1);
					}
					catch (WorkException we) {
						writeLog(m_log_writer, "Couldn't start TimeChecker in the ResourceAdapter, " + we, 1);
						if (m_log_writer != null) we.printStackTrace(m_log_writer);
						ResourceAdapterInternalException re = new ResourceAdapterInternalException("Couldn't start TimeChecker in the ResourceAdapter");
						re.setLinkedException(we);
						throw re;
					}
				}
				catch (JCO.Exception e) {  // already created
					// Any other group is rethrown. Group 131 is handled as an existing pool
					// manager, which is then taken from JCO.getClientPoolManager().
					if (e.getGroup() != 131)
						throw e;
					writeLog(m_log_writer, "ResourceAdapterImpl().start(), Found already created PoolManager ", 1);
					m_pool_manager = JCO.getClientPoolManager();
				}
			}

			// Start of ReaderThreads
			int count = getMaxReaderThreadCount();
			start(count);
			
			writeLog(m_log_writer, "ResourceAdapterImpl.start()", 2);
			System.out.println("\nStarted Resource Adapter for R/3 with SystemID " + m_ra_system_ID);
		}

		/**
		 * Only called by start(BootstrapContext).
		 * Determines the gateway settings and starts the specified number of ReaderThreads.
		 * 
		 * @param size Number of ReaderThreads to be started
		 * @exception ResourceAdapterInternalException if start failed
		 */
		private void start(int size) throws ResourceAdapterInternalException {
			// Returning here means no client is taken, so m_ra_system_ID and isUnicode are not
			// set.
			if (size <= 0)
				return;
			IRepository repository = getRepository();

			String programID = getProgramID();
			// A null or empty program ID falls back to m_default_programID ("JRASERVER").
			if (programID == null || programID.equals(""))
				programID = m_default_programID;
			
			String gatewayServer; // Server where the Gateway is installed
			String gatewayService; // Service name for gateway
			JCO.Client client = null;
			JCO.Attributes attr = null;
			int byteLength = 1;
			try {
				client = getPoolManager().getClient(m_hash_key);
				attr = client.getAttributes();
				if ((getServerGatewayServer() == null) || (getServerGatewayServer().equals(""))) {  // no server specified by the administrator
					gatewayServer = attr.getPartnerHost(); // host of R/3 system is taken by default as the gateway server
				}
				else {
					gatewayServer = getServerGatewayServer();  // user settings
				}

				// Both branches prefix "sapgw". A system number or configured service of "00"
				// gives "sapgw00", so the configured value should not include the prefix.
				if ((getServerGatewayService() == null) || (getServerGatewayService().equals(""))) {  // no service specified by the administrator
					gatewayService = "sapgw" + attr.getSystemNumber(); // default Gateway service name
				}
				else {
					gatewayService = "sapgw" + getServerGatewayService();  // user settings
				}
				m_ra_system_ID = attr.getSystemID();
				byteLength = attr.getOwnBytesPerChar();
				if (getActivateDefaultTCPIPDestination())
					setTCPIPDestination(gatewayServer, gatewayService, programID, client, byteLength);
			}
			finally {
				// The pooled client is always returned, even when reading attributes or setting
				// the TCP/IP destination throws.
				if (m_trace_level_JRA >= 2) writeLog(m_log_writer, "ResourceAdapterImpl.start(), before release client in start ", 1);
				getPoolManager().releaseClient(client);
				if (m_trace_level_JRA >= 2) writeLog(m_log_writer, "ResourceAdapterImpl.start(), after release client in start ", 1);
			}
			// Only a width of 2 bytes per character switches to unicode mode. Any other value
			// clears the flag.
			if (byteLength == 2) {
				isUnicode = true;
				writeLog(m_log_writer, this.name+".start(), unicode mode activated", 1);
			}
			else
				isUnicode = false;

			writeLog(m_log_writer, "ResourceAdapterImpl.start(), " + size + ", servers with gw=" + gatewayServer + ", gs=" + gatewayService + ", id=" + programID + " started", 1);
			ReaderThread work = null;
			for (int i=0; i < size; ++i) {
				work = new ReaderThread(gatewayServer, gatewayService, programID, repository, this);
				try {
					// Each reader runs as its own Work item. A failure on the nth reader leaves
					// the earlier readers running and throws.
					m_work_manager.startWork(work, WorkManager.IMMEDIATE, null, m_work_monitor);
				}
				catch (WorkException we) {
					writeLog(m_log_writer, "Couldn't start ReaderThreads in the ResourceAdapter, " + we, 1);
					if (m_log_writer != null) we.printStackTrace(m_log_writer);
					we.printStackTrace();
					ResourceAdapterInternalException re = new ResourceAdapterInternalException("Couldn't start ReaderThreads in the ResourceAdapter");
					re.setLinkedException(we);
					throw re;
				}
			}
		}

		/**
		 * Is called as for ending the ResourceAdapter at undeployment.
		 */
		public void stop() {
			writeLog(m_log_writer, "ResourceAdapterImpl.stop()", 0);
			// The flag is set first so running work can see the shutdown before it is released.
			isStopped = true;
			// Releasing works from a copy keeps the loop independent of changes made to the live
			// vector during release. Workers are released before readers.
			Vector list = (Vector)worker_threads.clone();
			int num_servers = list.size();
			for (int i=0; i < num_servers; i++) {
				((Work) list.elementAt(i)).release();
			}
			worker_threads.removeAllElements();
			list = (Vector)reader_threads.clone();
			num_servers = list.size();
			for (int i=0; i < num_servers; i++) {
				((Work) list.elementAt(i)).release();
			}
			reader_threads.removeAllElements();
            // Clearing the field lets a later start create or look up a pool manager again.
            m_pool_manager = null;
            if (m_trace_listener != null) JCO.removeTraceListener(m_trace_listener);
			JCO.removeServerExceptionListener(m_work_monitor);
			if (m_monitor_threads)
				JCO.removeServerStateChangedListener(m_work_monitor);
			m_work_monitor = null;
			writeLog(m_log_writer, "ResourceAdapterImpl.stop()", 2);
			System.out.println("\nStopped Resource Adapter for R/3 with SystemID " + m_ra_system_ID);
		}

		/**
		 * Registers the given ManagedConnectionFactory at this ResourceAdapter.
		 * 
		 * @param mcf ManagedConnectionFactory
		 */
		protected void registerManagedConnectionFactory(ManagedConnectionFactoryImpl mcf) {
			factories.addElement(mcf);
		}

		/**
		 * Registers the given ActivationSpec together with its MessageEndpointFactory,
		 * which is later used to create endpoints for inbound messages.
		 * 
		 * @param messageEndpointFactory Used when creating an endpoint for the application server
		 * @param activationSpec Specifies the endpoint
		 */
		public void endpointActivation(MessageEndpointFactory messageEndpointFactory,
				                       ActivationSpec activationSpec) throws NotSupportedException {
			writeLog(m_log_writer, "ResourceAdapterImpl.endpointActivation()", 0);
			// Only ActivationSpecImpl subclasses are accepted. Any other ActivationSpec causes a
			// ClassCastException. The factory stored here is what sendToMdb uses to create
			// endpoints.
			ActivationSpecImpl as = (ActivationSpecImpl)activationSpec;
			as.m_message_endpoint_factory = messageEndpointFactory;
			m_activation_specs.addElement(activationSpec);
			String s = "";
			// The function name is read only for tracing at level 2 or higher.
			if (m_trace_level_JRA >= 2) {
				s = as.getFunctionName();
				if (s == null)
					s = "";
				else
					s = " for " + s;
			}
			writeLog(m_log_writer, "ResourceAdapterImpl.endpointActivation()" + s, 2);
		}
	}

	/**
	 * Shared by all adapters in the JVM. It is created and registered only when use_jco_trace is
	 * on and a log writer exists.
	 */
	static TraceListenerImpl m_trace_listener = null;
	protected static int     m_trace_level_JRA = 0;
	/**
	 * Writes every trace line regardless of level. m_log_writer must be set before the listener is
	 * added.
	 */
	private static class TraceListenerImpl implements JCO.TraceListener {
		PrintWriter m_log_writer = null;
		public void trace(int trace_level, String message) {
			m_log_writer.println(message);
		}
	}
}
