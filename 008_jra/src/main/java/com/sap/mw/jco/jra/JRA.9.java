package com.sap.mw.jco.jra;

import com.sap.mw.jco.JCO;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.security.GenericCredential;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

public class JRA extends JCO
{
	/**
	 * Trace thresholds used here: 4 and up logs connection handles, 5 subjects and request info, 7
	 * credential details, 9 each step of the matching.
	 */
	protected static int m_trace_level_JRA;
	protected static boolean debug;
	/**
	 * When set, getConnection records which thread first got a handle on this MC.
	 */
	static boolean JRA_MONITOR_CONC;
	/**
	 * Compared with a GenericCredential's mechanism type to choose the single sign-on login.
	 */
	protected static String SAPSSO2_OID;
	
	/**
	 * Default implementation of the ConnectionEventListener. This is needed if
	 * the ManagedConnection is used without any application/container.
	 */
	static class DefaultConnectionEventListener implements ConnectionEventListener
	{
		public void connectionClosed(ConnectionEvent event)
		{
			System.out.println("DefaultConnectionEventListener, connectionClosed, event=" + event.getId());
		}
		public void connectionErrorOccurred(ConnectionEvent event)
		{
			System.out.println("DefaultConnectionEventListener, connectionErrorOccurred, event=" + event.getId());
		}
		/**
		 * Transaction events are ignored by this listener.
		 */
		public void localTransactionCommitted(ConnectionEvent event)
		{
		}
		public void localTransactionRolledback(ConnectionEvent event)
		{
		}
		public void localTransactionStarted(ConnectionEvent event)
		{
		}
	}
	
	/**
	 * A ManagedConnection represents a physical connection to a R/3 system,
	 * wrapped around a JCO.Client.
	 */
	static class ManagedConnectionImpl implements ManagedConnection
	{
		/** List with registered ConnectionLister */
		protected Vector m_connection_listeners = null;
		/** The PrintWriter of the ManagedConnectionFactory */
		protected PrintWriter m_log_writer = null;
		/** The properties of the MC */
		protected ManagedConnectionFactoryImpl m_managed_connection_factory;
		/** Subject with which the MC was initially created */
		protected Subject m_subject;
		/** ConnectionRequestInfo with which the MC was initially created */
		protected ConnectionPropertiesImpl m_request_info;
		/** JCO.Client connection to the backend */
		protected JCO.Client m_client;
		/** List of Connections associated with m_client */
		protected Vector m_associated_connections = new Vector();
		/** The LocalTransaction wrapper for this MC */
		protected LocalTransactionImpl m_transaction;
		/** thread and stack trace on connection handle creation */
		Throwable originStackTrace = null;
		/** origin thread name */
		String originThreadName = null;

		/**
		 * Text of the first handle and the time it was issued, used in the monitor output.
		 */
		String originData = null;
		
		/**
		 * Creates a new ManagedConnection based on the properties present in the
		 * supplied ManagedConnectionFactory, the credentials of the Subject or,
		 * without Subject, the properties of the ConnectionRequestInfo.
		 * 
		 * @param managed_connection_factory the correspondent ManagedConnectionFactory
		 * @throws ResourceException if the connection can't be created with the passed properties
		 */
		protected ManagedConnectionImpl(ManagedConnectionFactoryImpl managed_connection_factory, Subject subject,
													  ConnectionPropertiesImpl request_info) throws ResourceException
		{
			m_managed_connection_factory = managed_connection_factory;
			m_log_writer = managed_connection_factory.m_log_writer;
			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl()", 0);
			m_subject = subject;
			m_request_info = request_info;
			try
			{
                // The client starts from the MCF properties; the Subject or request values below
                // overwrite single keys.
                m_client = JCO.createClient(((ConnectionPropertiesImpl)managed_connection_factory).m_properties);
                           										
				// A value of 1 attaches the MCF's shared Throughput object; any other positive
				// value gives this client its own; zero or less attaches none.
				if (managed_connection_factory.m_activate_throughput>0)
				{
					//throughput is true
					if (managed_connection_factory.m_activate_throughput==1)
					{
						((Connection)m_client).setThroughput(managed_connection_factory.m_throughput);
					}
					else
					{
						((Connection)m_client).setThroughput(new JCO.Throughput());
					}
				}
				// Subject credentials take precedence: with a Subject the request properties are
				// never applied. Every property must be set before connect() below.
				if(subject != null)
				{							
					GenericCredential gc = getGenericCredential(subject, m_managed_connection_factory);	
					if(gc != null)
					{				
						//GenericCredential
						byte[] cd = gc.getCredentialData();
						// Uses the platform default charset to turn the credential bytes into the
						// password value.
						String based64 = new String(cd);
						
						m_client.setProperty(ConnectionPropertiesImpl.Parameter.PASSWD.name, based64);
						String mechType = gc.getMechType();
						
						if (mechType.equals(SAPSSO2_OID))
						{
							m_client.setProperty(ConnectionPropertiesImpl.Parameter.USER.name, "$MYSAPSSO2$");
						}
						
						// At level 7 and up, a 40-character credential is logged as its first 10
						// characters followed by "...", and a shorter one in full followed by
						// "...".
						if (m_trace_level_JRA >= 7)
						{	
							// only the start of the credential is traced
							String p = new StringBuffer().append(based64.substring(0, Math.min(10, based64.length()))).append("...").toString();
							
							ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("Found gc=").append(gc.toString()).toString(), 1);																									
							ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl(), mechType=").append(mechType).append(", CredentialData=").append(p).toString(), 1);						
						}															 
					}
					else
					{
						//PasswordCredential
						PasswordCredential pc = getPasswordCredential(subject, m_managed_connection_factory);
						// A Subject with neither credential type is refused. This
						// SecurityException is not a JCO.Exception, so it bypasses the catch
						// below.
						if (pc == null)
						{
							throw new javax.resource.spi.SecurityException("Container passed Subject without suitable credentials.");
						}
                        
						m_client.setProperty(ConnectionPropertiesImpl.Parameter.USER.name, pc.getUserName());
						m_client.setProperty(ConnectionPropertiesImpl.Parameter.PASSWD.name, new String(pc.getPassword()));
					
						if (m_trace_level_JRA >= 7)
						{	
							String p = "****"; 
							
							ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("Found PC=").append(pc.toString()).toString(), 1);																									
							ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl(), User=").append(pc.getUserName()).append(", passw=").append(p).toString(), 1);						
						}															 
					}
					         
				}
				else
				{
					if ((request_info != null) && (request_info.m_properties != null))
					{
						Enumeration e = request_info.m_properties.keys();
						while (e.hasMoreElements())
						{
							String key = (String)e.nextElement();
							m_client.setProperty(key, request_info.getProperty(key));
						}
					}
				}
				if (debug)
				{
					ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl() before m_client.connect(), ").append(Util.hidePassword(((Connection)m_client).getProperties())).toString(), 1);
				}
				m_client.connect();

                if (m_trace_level_JRA >= 4)
				{	
					ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl(), created connection with: ").append(Util.hidePassword(((Connection)m_client).getProperties())).append(", H").append(((Connection)m_client).getConnectionHandle()).toString(), 1);
				}
				else if (m_trace_level_JRA >= 7)
				{	
					ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl(), created connection with: ").append(Util.hidePassword(((Connection)m_client).getProperties())).toString(), 1);
				}
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl()", 2);
			}
			catch (JCO.Exception ex)
			{
				// m_client is still null if the client itself couldn't be created
				Object props = m_client != null ? Util.hidePassword(((Connection)m_client).getProperties()) : null;
				ResourceException re = new ResourceException(new StringBuffer().append("Couldn't create ManagedConnection with . ").append(props).append(ex).toString());
				re.setLinkedException(ex);
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("Couldn't create ManagedConnection with . ").append(props).append(ex).toString(), 2);
				// The stack trace is printed only when the factory has a log writer.
				if (m_managed_connection_factory.m_log_writer != null)
				{
					ex.printStackTrace(m_managed_connection_factory.m_log_writer);
				}
				throw re;
			}
			
			// Done only after a successful connect, so events raised without a container still
			// reach a listener that prints them.
			if (!m_managed_connection_factory.isManaged)
			{
				ConnectionEventListener cel = new DefaultConnectionEventListener();
				addConnectionEventListener(cel);
			}
		}

		/**
		 * This method assures that that the ManagedConnection is still connected.
		 * If necessary the connection is recovered.
		 *
		 * @throws ResourceException if the connection is destroyed or invalid. 
		 */
		protected void assertManagedConnection() throws ResourceException
		{
			// A null client means destroy() has run. An invalid client always ends in an
			// exception, because recoverManagedConnection never returns normally.
			if (m_client == null)
			{
				throw new ResourceException("Encountered already destroyed managed connection");
			}
			else if (!((Connection)m_client).isValid())
			{
				recoverManagedConnection(null, false);
			}
		}
		
		/**
		 * This method is called if we detect that a complete recover
		 * is necessary. This is done in following steps:
		 *
		 * <ul>
		 * <li> If a transaction is present, it is dropped.
		 * <li> Otherwise, if the MC is auto commiting, try to reconnect to the
		 *      backend with the same properties as the old ManagedConnection.
		 * <li> A connection error event is fired to all listeners.
		 * <li> An EISSystemException is thrown.
		 * </ul>
		 *
		 * @param message which caused a prior to this call revocery; if the connection
		 *        is still valid, it is thrown as ResourceException
		 * @param notifyApp If true and auto commit is on, the reconnect is reported in the thrown exception
		 * @throws ResourceException The MC is dead
		 */
		protected void recoverManagedConnection(String message, boolean notifyApp) throws ResourceException
		{	
			// A caller-reported error on a connection that is still valid is passed back as a
			// plain ResourceException, without firing the error event or touching the transaction.
			if (message!=null && (((Connection)m_client).isValid()))
			{
				throw new ResourceException(message);
			}
			else
			{
				String newMessage = "";
				// While a transaction is present no reconnect is attempted; the reference is only
				// cleared and no rollback is issued.
				if (m_transaction != null)
				{
					m_transaction = null;
				}
				else
				{
					if (m_managed_connection_factory.getAutoCommit())
					{
						// If the reconnect succeeds and notifyApp is set, the ResourceException
						// thrown below is caught by this same catch, so its text only ends up in
						// newMessage. This method never returns normally on any path.
						try
						{
							m_client.connect();
		
							if (notifyApp)
							{
								if (message!=null)
								{
									throw new ResourceException(new StringBuffer().append("Encountered invalid managed connection. ").append(message).toString());
								}
								else
								{
									throw new ResourceException("Encountered invalid managed connection. ");
								}
							}
						}
						catch (java.lang.Exception ex)
						{
							newMessage = ex.getMessage();
						}
					}
				}

				// Reached on every path except the still-valid one, so listeners hear of the lost
				// connection even when the reconnect succeeded.
				fireConnectionErrorOccuredEvent();

				if (message==null)
				{
					throw new EISSystemException(new StringBuffer().append("Encountered invalid managed connection. ").append(newMessage).toString());
				}
				else
				{
					throw new EISSystemException(new StringBuffer().append("Encountered invalid managed connection. ").append(message).append(newMessage).toString());
				}
			}
		}
		
		/**
		 * Gets the low level JCO.Client which is wrapped by this connection.
		 * The returned handle should be treaded read only.
		 *
		 * @throws ResourceException if the JCO connection is invalid (broken) or can't be reestablished. 
		 */
		protected JCO.Client getClient() throws ResourceException
		{
			// Never returns a destroyed or invalid client: the check throws in both cases.
			assertManagedConnection();
			return m_client;
		}

		/**
		 * Compares this managed connection with the given ones.
		 *
		 * The Subjects must be equal, the passed managed connection factory (if any)
		 * must be equal with the one of this MC, and without Subject the properties
		 * of the passed ConnectionRequestInfo (if any) must match the properties of
		 * this MC.
		 *
		 * @param managed_connection_factory The MCF which is used to compare with this MC
		 * @param subject    Application client's security information 
		 * @param request_info ConnectionRequestInfo used to connection creation
		 * @return <code>true</code> if the parameters are equal with this
		 * @throws ResourceException the parameters for equal computation are incorrect
		 */
		protected boolean equals(ManagedConnectionFactoryImpl managed_connection_factory,
								 Subject subject,
								 ConnectionPropertiesImpl request_info) throws ResourceException
		{
			if (m_trace_level_JRA >= 9)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.equals()", 0);
			}
			// Two null Subjects match; exactly one null never does.
			if (((m_subject != null) && (subject == null)) ||
				((m_subject == null) && (subject != null)))
			{
				return false; // one Subject is null but not the other
			}
			else if (m_subject != null && !m_subject.equals(subject))
			{
				return false;
			}
			if (m_trace_level_JRA >= 9)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.equals(). Subjecs were equal", 1);
			}
			// A null MCF skips this check; getConnection passes null.
			if (managed_connection_factory != null && !m_managed_connection_factory.equals(managed_connection_factory))
			{
				return false;
			}
			if (m_trace_level_JRA >= 9)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.equals(). MCFs were equal", 1);
			}
			// Request properties count only without a Subject, since with a Subject the
			// credentials came from the Subject and not from the request.
			if (subject == null && request_info != null && !compareProperties(request_info))
			{
				return false;
			}
			if (m_trace_level_JRA >= 9)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.equals(). MCs were equal", 2);
			}
			return true;
		}

		/**
		 * Compare properties of ManagedConnection, ManagedConnectionFactory and
		 * with passed ConnectionRequestInfo. 
		 *
		 * ConnectionRequestInfo can be null. This means that the
		 * properties from MCF must equal with properties from MC. If a property
		 * isn't specified in the ConnectionRequestInfo, then the corresponding
		 * property from the MCF is used.
		 *
		 * @param other is ConnectionRequestInfo used to connection creation
		 * @return <code>true</code> if the passed ConnectionRequestInfo equals to the properties
		 *         used with this MC
		 * @throws ResourceException the parameters for equal computation are incorrect
		 */
		protected boolean compareProperties(ConnectionPropertiesImpl other) throws ResourceException
		{
			if (m_trace_level_JRA >= 9)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties()", 0);
			}
			ConnectionPropertiesImpl request_info = null;
			if (other == null)
			{
				request_info = new ConnectionPropertiesImpl(((ConnectionPropertiesImpl)m_managed_connection_factory).m_properties);
			}
			else if (other instanceof ConnectionPropertiesImpl == false)
			{
				return false;
			}
			else
			{
				request_info = (ConnectionPropertiesImpl)other;
			}
			// This writes the MCF defaults into the caller's request object, so the passed
			// ConnectionRequestInfo is changed as a side effect.
			if (request_info.m_properties == null)
			{
				request_info.m_properties = ((ConnectionPropertiesImpl)m_managed_connection_factory).m_properties;
			}

			// The client must carry at least as many properties as the request; a request with
			// more keys can never match.
			if (((Connection)m_client).getProperties().size() < request_info.m_properties.size())
			{
				return false;
			}
			else
			{
				String key = null;
				String valueMCF = null;
				String valueMC = null;
				String valueNew = null;
				boolean is_equal = true;

				// Only the client's keys are walked, and the loop stops at the first mismatch, so
				// key and the three values still hold the mismatching entry for the trace below.
				for(Enumeration keys =((Connection)m_client).getProperties().keys(); keys.hasMoreElements() && is_equal;)
				{
					key = (String)keys.nextElement();
					valueMC = ((Connection)m_client).getProperty(key);
					valueMCF = ((ConnectionPropertiesImpl)m_managed_connection_factory).getProperty(key);
					valueNew = request_info.m_properties.getProperty(key);

					// A client value that neither the MCF nor the request asks for means the
					// pooled client was set up with more than is wanted; jco.client.type is exempt
					// from this rule.
					if (valueMC != null && valueMCF == null && valueNew == null
						&& !"jco.client.type".equals(key))
					{
						is_equal = false; // Managed connection is underdefined
						if (m_trace_level_JRA >= 9)
						{
							ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties(). Properties underdefiened", 3);
						}
						continue;
					}
					else if (valueMC == null && valueNew != null)
					{
						is_equal = false; // Managed connection is overdefined
						if (m_trace_level_JRA >= 9)
						{
							ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties(). Properties overdefiened", 3);
						}
						continue;
					}
					else if (valueMC != null)
					{
						// The request's value overrides the MCF default. For example, client
						// lang=EN and MCF lang=DE: a request with lang=EN matches, while a request
						// without lang is compared with DE and fails.
						if (valueNew != null)
						{
							if (!valueMC.equals(valueNew))
							{
								is_equal = false; // properties are overwritten
								if (m_trace_level_JRA >= 9)
								{
									ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties(). Pooled connection and passed properties are different", 3);
								}
							}
							continue;
						}
						else if (valueMCF != null)
						{
							if (!valueMC.equals(valueMCF))
							{
								is_equal = false; // properties differ from defaults
								if (m_trace_level_JRA >= 9)
								{
									ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties(). Pooled connection and default properties are different", 3);
								}
							}
						}
					}
				}
				if (m_trace_level_JRA >= 9)
				{
					if (is_equal)
					{
						ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties(). compareConnection returns true", 2);
					}
					else
					{
						ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.compareProperties(). Properties not equal: key=").append(key).append(", valueMC=").append(valueMC).append(", valueMCF=").append(valueMCF).append(", valueNew=").append(valueNew).toString(), 2);
					}
				}
				return is_equal;
			}
		}
		
		/**
		 * Associates a connection handle with this MC.
		 */
		protected void registerConnection(ConnectionImpl connection)
		{
			// A handle stays registered until it is unregistered or until cleanup detaches all
			// handles.
			m_associated_connections.addElement(connection);
		}

		/**
		 * Removes a connection handle from this MC.
		 */
		protected void unregisterConnection(ConnectionImpl connection)
		{
			m_associated_connections.removeElement(connection);
		}

		/**
		 * Creates a new connection handle to the underlying physical connection.
		 * <p>
		 * @param subject      Application client's security information. It must
		 * match the Subject with which this ManagedConnection was created.
		 * </p>
		 * <p>
		 * @param cxRequestInfo ConnectionRequestInfo used to connection creation
		 * </p>
		 * @return Connection to backend
		 * @throws ResourceException If a connection cannot be created,
		 *  e.g. an user tries to obtain an connection using different user as is specified within ManagedConnection.
		 */
		public Object getConnection(Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException
		{
			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getConnection()", 0);
			if (m_trace_level_JRA >= 4)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.getConnection(), connection properties: ").append(Util.hidePassword(((Connection)m_client).getProperties())).append(", H").append(((Connection)m_client).getConnectionHandle()).append(", C").append(m_associated_connections.size()).toString(), 1);
			}
			if (m_trace_level_JRA >= 5)
			{
				ManagedConnectionFactoryImpl.printSubject(m_log_writer, m_managed_connection_factory, null, subject);
				ManagedConnectionFactoryImpl.printRequestInfo(m_log_writer, m_managed_connection_factory, null, cxRequestInfo);
			}

			// Subject and request info may be null.
			if (!equals(null, subject, (ConnectionPropertiesImpl)cxRequestInfo))
			{	
				throw new javax.resource.spi.SecurityException("Cannot create a connection with settings different from the ManagedConnection. The R/3 doesn't support the reauthentication.");
			}
							
			ConnectionImpl c = new ConnectionImpl(this);
			
			if (JRA_MONITOR_CONC) {
				// The first handle records its thread, stack and time. A later handle from a
				// different thread prints both stack traces to standard output; handles from the
				// same thread print nothing.
				if (originThreadName == null) {
					originStackTrace = new Throwable();
					originThreadName = Thread.currentThread().getName();
					originData = new StringBuffer().append(c).append(" at ").append(new Date()).toString();
				} else {
					String currentThreadName = Thread.currentThread().getName();
					PrintWriter pw = new PrintWriter(System.out, false);
					StringBuffer sb = new StringBuffer();
					if (!originThreadName.equals(currentThreadName)) {
						sb.append(new StringBuffer().append("For the same physical connection ").append(this).toString());
						sb.append(new StringBuffer().append(" a handle ").append(originData).toString());
						sb.append(new StringBuffer().append(" was already issued in the thread ").append(originThreadName).append(" in the call: ").toString());
						originStackTrace.printStackTrace(pw);
						sb.append(new StringBuffer().append("\nA handle ").append(c).append(" is now issued ").append(" at ").append(new Date()).append(" in the thread ").append(currentThreadName).toString());
						if (m_transaction!=null && m_transaction.m_processing_transaction) {
							sb.append(new StringBuffer().append(" within transaction ").append(m_transaction).toString());
						} else {
							sb.append (" without transaction");
						}
						sb.append(" in the call: ");
						pw.println(sb.toString());
						new Throwable().printStackTrace(pw);
						pw.flush();
						pw.close();
					}
				}
			}

			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getConnection()", 2);
			return c;
		}

		/**
		 * Destroys a low level client connection.
		 *
		 * @throws ResourceException a low level error occoured, should be propagated to the application.
		 */
		public void destroy() throws ResourceException
		{
			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.destroy()", 0);
			// A null client means destroy() already ran, so a second call does nothing.
			if (m_client == null)
			{
				return;
			}

			if (m_trace_level_JRA >= 4)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.destroy(), before destroying, H").append(((Connection)m_client).getConnectionHandle()).toString(), 1);
			}
			// Handles are dissociated and an open transaction is rolled back while the client is
			// still connected.
			cleanup(true);
			m_connection_listeners = null;
			m_transaction = null;
			try
			{
				m_client.disconnect();
			}
			catch (JCO.Exception ex)
			{
				ResourceException re = new ResourceException(new StringBuffer().append("Couldn't destroy ManagedConnection. ").append(ex.toString()).toString());
				re.setLinkedException(ex);
				throw re;
			}
			finally
			{
				if (m_trace_level_JRA >= 4)
				{
					ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.destroy(), after destroying, H").append(((Connection)m_client).getConnectionHandle()).toString(), 1);
				}
				// Cleared even if disconnect fails, so the MC counts as destroyed afterwards and
				// assertManagedConnection rejects it.
				m_client = null;
			}
			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.destroy()", 2);
		}

		/**
		 * Cleans up a ManagedConnection, so it can be re-used. The associated
		 * handles are dissociated, a pending transaction is rolled back, the
		 * client is reset and reconnected if it became invalid.
		 *
		 * @throws ResourceException
		 */
		public void cleanup() throws ResourceException
		{
			if (m_trace_level_JRA >= 4)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.cleanup(), H").append(((Connection)m_client).getConnectionHandle()).toString(), 0);
			}
			else
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.cleanup()", 0);
			}
			// Handles and the transaction are dropped first, then the client is reset and
			// reconnected if it is no longer valid, so the pooled MC is ready for a new handle.
			cleanup(true);
			try
			{
				if (m_client != null)
				{
					m_client.reset();
				}
				if (!((Connection)m_client).isValid())
				{
					ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.cleanup(), encounted connection with AbapDebug=true", 1);
					m_client.connect();
				}
			}
			catch (JCO.Exception ex)
			{
				ResourceException re = new ResourceException(new StringBuffer().append("Couldn't cleanup ManagedConnection. ").append(ex.toString()).toString());
				re.setLinkedException(ex);
				throw re;
			}
			if (m_trace_level_JRA >= 4)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.cleanup(), H").append(((Connection)m_client).getConnectionHandle()).toString(), 2);
			}
			else
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.cleanup()", 2);
			}
		}

		/*
		 * Internal cleanup: dissociates all handles and rolls back a pending transaction.
		 */
		private void cleanup(boolean clean) throws ResourceException
		{
			if (m_trace_level_JRA > 2)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.cleanup(true)", 0);
			}
			// Locked on the same Vector that registerConnection and unregisterConnection modify,
			// so no handle is added or removed while they are detached.
			synchronized (m_associated_connections)
			{
				int num_connections = m_associated_connections.size();
				for (int i = 0; i < num_connections; i++)
				{
					((ConnectionImpl)m_associated_connections.elementAt(i)).dissociateManagedConnection();
				}
				m_associated_connections.removeAllElements();
			}
			try
			{
				if (m_transaction != null)
				{
					// Rolled back only if a transaction is actually running. If the rollback
					// throws, m_transaction stays set and the monitor data below are not reset.
					if (m_transaction.m_processing_transaction)
					{
						m_transaction.rollback(false);
					}
				}
			}
			catch (JCO.Exception ex)
			{
				ResourceException re = new ResourceException(new StringBuffer().append("Couldn't rollback pending trancaction. ").append(ex.toString()).toString());
				re.setLinkedException(ex);
				throw re;
			}
			m_transaction = null;
			// Clears the origin thread so the first handle issued after reuse is recorded as a new
			// origin.
			if (JRA_MONITOR_CONC) {
				originStackTrace = null;
				originThreadName = null;
				originData = null;
			}
            if (m_trace_level_JRA > 2)
			{
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.cleanup(true)", 2);
			}
		}
	}
}
