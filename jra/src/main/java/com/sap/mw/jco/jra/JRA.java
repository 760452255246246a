/*
 * Implements a JCA resource adapter for SAP systems on top of the JCo runtime, with every adapter
 * class nested in JRA. Outbound calls go from ConnectionFactoryImpl through a ConnectionManager to
 * ManagedConnectionFactoryImpl.createManagedConnection. That yields a ManagedConnectionImpl
 * wrapping one JCO.Client, which ConnectionImpl handles and InteractionImpl use to execute
 * requests, committing through the shared COMMIT_FUNCTION or a LocalTransactionImpl. Inbound calls
 * arrive when ResourceAdapterImpl.start launches ReaderThread servers as Work: calls without a tid
 * go to synchronous endpoints, while tid calls go through sendToMdb, either directly or through a
 * JMS queue drained by WorkerThreads. Static state is shared by all instances: trace level and
 * path, monitor flags, the pool manager and the commit function. The static initializer must
 * succeed before any of this works.
 */
package com.sap.mw.jco.jra;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.IServerThread;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.util.ServerThreadMap;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.ResultSetMetaData;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.cci.ResourceWarning;
import javax.resource.cci.ResultSet;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.LazyAssociatableConnectionManager;
import javax.resource.spi.LazyEnlistableConnectionManager;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.ResourceAllocationException;
import javax.resource.spi.XATerminator;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.UnavailableException;
import javax.resource.spi.security.GenericCredential;
import javax.resource.spi.security.PasswordCredential;
import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkAdapter;
import javax.resource.spi.work.WorkEvent;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkManager;
import javax.security.auth.Subject;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
* The class JRA is the outer class of the SAP Java Resource Adapter classes ResourceAdapterImpl and
* ManagedConnectionImpl.
*/
public class JRA extends JCO {

    /**
    * The java resource adapter library version.
    */
    protected static final String VERSION = "6.40.0.1 (2004-08-19)";

    /**
    * A non-negative integer expressing the version of this object. This number is supposed to be changed whenever new
    * fields are added, the type of existing fields modified or the position of existing fields in the object file
    * changed.
    */
    protected static final long SERIAL_VERSION_UID = 1516042004L;
	
    /**
    * This is the link from jra to jco trace level
    */
    static TraceListenerImpl m_trace_listener = null;

    /**
    * JRA trace level definitions. OFF.
    */
    protected static final int TRACE_LEVEL_JRA_OFF = 0;

    /**
    * JRA trace level definitions. Prime case execution.
    */
    protected static final int TRACE_LEVEL_JRA_LOGIC = 1;

    /**
    * JRA trace level definitions. Detailed case execution.
    */
    protected static final int TRACE_LEVEL_LOGIC_IN_DETAILS = 2;

    /**
    * JRA trace level definitions. Threads processing.
    */
    protected static final int TRACE_LEVEL_THREADS = 3;

    /**
    * JRA trace level definitions. Rfc handle processing.
    */
    protected static final int TRACE_LEVEL_RFC_HANDLE = 4;

    /**
    * JRA trace level definitions. Show security types.
    */
    protected static final int TRACE_LEVEL_JRA_SECURITY_TYPES = 5;

    /**
    * JRA trace level definitions. Show thread states.
    */
    protected static final int TRACE_LEVEL_THREAD_STATES = 6;

    /**
    * JRA trace level definitions. Show JRA properties.
    */
    protected static final int TRACE_LEVEL_JRA_PROPERTIES = 7;

    /**
    * JRA trace level definitions. Show time stamp in trace.
    */
    protected static final int TRACE_LEVEL_TIME = 8;

    /**
    * JRA trace level definitions. JRA Equals.
    */
    protected static final int TRACE_LEVEL_JRA_EQUALS = 9;

    /**
    * The JRA trace level.
    */
    protected static int m_trace_level_JRA = TRACE_LEVEL_JRA_OFF;

    /**
     * Set by ManagedConnectionFactoryImpl.setTrace and returned by getTrace. When true, both the
     * JCO trace and the JRA trace were switched on together, and each got level 10 if it was zero.
     */
    protected static boolean m_total_trace = false;
    
    /**
    * Environment property for the JRA trace level.
    */
    private static final String JRA_TRACE_LEVEL = "jra.trace_level";

    /**
    * Environment property for the JRA trace path.
    */
    private static final String JRA_TRACE_PATH = "jra.trace_path";

    /**
    * The JRA trace path.
    */
    protected static String m_trace_path_JRA = ".";

    /**
    * Debug flag.
    */
    protected static boolean debug = false;

	/**
	* System property that switches on the monitoring of connection closes.
        */
	private static final String JRA_MONITOR_CLOSE_PROPERTY = "jra.monitor_close";
   			
	/**
	* System property that switches on the monitoring of concurrent use.
        */
	private static final String JRA_MONITOR_CONCURRENT_USE_PROPERTY = "jra.monitor_conc";	
			
 	/**
        * Variable for the controller: shows, whether to print the stack trace of the close of the connection or not.
        */			
	static boolean JRA_MONITOR_CLOSE = false;
			
     	/**
        * Variable for the controller: shows, whether to print the stack trace of the second thread which access the connection.
        */
	static boolean JRA_MONITOR_CONC = false;	
				
    /**
     * Property key that ConnectionPropertiesImpl and ReaderThread set to "true", each spelling it
     * as a literal rather than through this constant.
     */
    private static final String JRA_CONN = "jco.jra_conn";

    /**
    * Oid for SAPSSO2_OID ticket authentication.
    */
    protected static String SAPSSO2_OID = "1.3.6.1.4.1.694.2.1.3";
	/*
	 *                                      CONSTANTS      
	 */	
	private static final String JRA_PARTNER_SYSTEM_PROPERTIES = "JRA_PARTNER_SYSTEM_PROPERTIES"; 
        /**
         * Name of the asynchronous function/record; anything matching on the text must use the value.
         */
        protected static final String JRA_ASYNC = "JRA_ASYNC";
        /**
         * Key under which request XML text travels in map messages. sendToMdb, MapMessageEndpoint,
         * ReaderThread.sendToJraQueue and WorkerThread all read or write it as the literal
         * "JRA_MESSAGE".
         */
        protected static final String JRA_MESSAGE = "JRA_MESSAGE";
	/**
	 * Message type codes. sendToMdb assigns only JRA_REQUEST, for a JCO.Request, and JRA_HASHMAP,
	 * for a HashMap; the other codes are not assigned in the shown code.
	 */
	protected static final int JRA_REQUEST = 1;
	protected static final int JRA_HASHMAP = 2;
        protected static final int JRA_JMS = 3;
        protected static final int JRA_MP = 4;
        protected static final int JRA_SYNC = 5;
    
    // minimal compatible JCO runtime
    private static final String REQUIRED_JCO_VERSION = "2.1.9";

    private static final String REQUIRED_MiddlewareJRFC_VERSION = "0.3.4"; 
    /**
     * Set to false in the static initializer when the middleware layer name ends in
     * "MiddlewareRFC". It is only used to choose the text of a trace line in the
     * ManagedConnectionFactoryImpl constructor.
     */
    private static boolean isJRFC = true;

    /**
     * Built once in the static initializer and shared by every InteractionImpl auto commit and
     * every LocalTransactionImpl.commit. Concurrent executions therefore all pass the same
     * function object to their clients.
     */
    private static JCO.Function COMMIT_FUNCTION = null;

    /**
     * Becomes true in createConnectionFactory when the connection manager's class name starts with
     * a certain package prefix, and is never reset. LocalTransactionImpl copies it into
     * m_cci_transaction, which decides whether transaction events reach the listeners.
     */
    private static boolean runsOnInQmy = false;
    
    /**
     * Checks the JCO version, reads the JRA system properties and creates the commit function.
     */
    static {
        String version = "";
        // Takes the JCo runtime version text. Only its leading token is compared with
        // REQUIRED_JCO_VERSION.
        version = JCO.getVersion();
        // Cuts the version at the first blank, so "2.1.9 (x)" is compared as "2.1.9".
        int index = version.indexOf(' ');
        if (index >= 0)
            version = version.substring(0, index);
        try {
            // A negative result means the runtime is older than required, which aborts class
            // initialization. A NumberFormatException from a version that cannot be parsed is
            // swallowed, so loading continues unchecked.
            if (Util.compareVersions(version, REQUIRED_JCO_VERSION) < 0) {
                throw new RuntimeException("Could not initialize SAP Java Resource Adapter Library. "
                    + "Found SAP Java Connector version " + version + " but " + "version "
                    + REQUIRED_JCO_VERSION + " or higher is required.");
            }
        }
        catch (NumberFormatException ex) {
            /* unable to check version, continue... */
        }

        // Picks the middleware flag: any layer name not ending in "MiddlewareRFC" keeps isJRFC
        // true.
        String middleware_layer = JCO.getMiddlewareLayer();
        if (middleware_layer.endsWith("MiddlewareRFC")){
            isJRFC = false;
        }
	try {
            // Reads jra.trace_level, defaulting to "0". A non-numeric value throws from the static
            // initializer, so the JRA class cannot be initialized at all. A negative value is
            // accepted here and later flipped by createPrintWriter.
            m_trace_level_JRA = Integer.parseInt(System.getProperty(JRA_TRACE_LEVEL, "0"));
        } catch (NumberFormatException ex) {
            throw new RuntimeException("JRA: Environment property " + JRA_TRACE_LEVEL + " was set wrong");
        }

        // The trace path is read from jra.trace_path only when JCO or JRA tracing is already on;
        // otherwise it stays "." until setTracePath changes it.
        if (JCO.trace_level > 0 || m_trace_level_JRA != TRACE_LEVEL_JRA_OFF) {
                m_trace_path_JRA = System.getProperty(JRA_TRACE_PATH, ".");
        }
    
        // Builds a one-parameter import list with WAIT set to "X". It is used as the import list
        // of the shared commit function created next.
        ParameterList ip = JCO.createParameterList();
        ip.appendValue("WAIT", 0, 2, "X");
        // The commit function has no export or table lists. Every auto commit and explicit commit
        // executes this same object.
        COMMIT_FUNCTION = JCO.createFunction("BAPI_TRANSACTION_COMMIT", ip, null, null);	
			try
			{
				// Only the presence of the property counts: any value, even an empty string, turns
				// close monitoring on for ConnectionImpl.close.
				if( System.getProperty( JRA_MONITOR_CLOSE_PROPERTY) != null)
				{
					JRA_MONITOR_CLOSE = true;
				}
				// Presence of jra.monitor_conc turns on the concurrent-use reports of monitorConc
				// and ManagedConnectionImpl.getConnection.
				if( System.getProperty( JRA_MONITOR_CONCURRENT_USE_PROPERTY) != null)
				{
					JRA_MONITOR_CONC = true;
				}
			}
			catch (java.lang.Exception ex) 
			{
				throw new RuntimeException("JRA: Environment property JRA_MONITOR_CLOSE or JRA_MONITOR_CONC were set wrong");
			}
	}
    
	/**
	* The constructor without parameter initializes to default values.
	*/
    protected JRA() {
    }

    /**
	* Print a record to a xml file, for analize.
	*/
	protected static void printRecordToFile(Record request, String name){
		// Writes the record's XML to "<record name><name>.xml" in the working directory. The cast
		// requires the record to also implement MetaData. Any failure is only printed, so callers
		// never see it.
		try{
			FileOutputStream os1 = new FileOutputStream(((MetaData)request).getName() + name  + ".xml" );
			PrintStream ps1 = new PrintStream(os1);
			ps1.print(request.toXML());
			ps1.close();
        } catch (java.lang.Exception ex) {
			ex.printStackTrace();
        }
	}
	
    /**
	* Print a string to a xml file, for analize.
	*/
	protected static void printStringToFile(String request, String name ){
		try{
			// Writes the text to "<name>.xml" in the working directory; failures are only printed.
			FileOutputStream os1 = new FileOutputStream( name  + ".xml" );
			PrintStream ps1 = new PrintStream(os1);
			ps1.print(request);
			ps1.close();
        } catch (java.lang.Exception ex) {
			ex.printStackTrace();
        }
	}

    /**
    * Displays monitor information in case of concurrent access to the managed connection. In the case
    * that someone starts or commits a transaction which has been started or commited before.
	* @param ex The exception should be printed as the last information.
	* @param mc The managed connection which is accessing of several threads.
	* @param action The action, which is printed first, or null.
    */
    static void monitorConc(Throwable ex, ManagedConnectionImpl mc, String action)
    {    
	    // Returns at once unless monitoring is on, so the call sites in the transaction and
	    // interaction code cost nothing by default.
	    if(!JRA_MONITOR_CONC) return;
	    String currentThreadName = Thread.currentThread().getName();
	    java.io.PrintWriter pw = new java.io.PrintWriter(System.out, false);
	    
	    // The else belongs to the inner if. "Start" prints the double-start text, any other
	    // non-null action such as "Commit" or "Rollback" prints the never-started text, and null
	    // prints neither.
	    if (action !=null)
	    	if (action.equals("Start" ))
	    	    pw.println("Start transaction which has already been started. ");    
	    	else
                pw.println(action+" transaction which has never been started. ");	    		    	
            // The managed connection's toString identifies the physical connection in the report.
            pw.println("Access on the physical connection " + mc);
            // Origin data comes from ManagedConnectionImpl.getConnection, which records it for the
            // first handle while monitoring is on. The origin stack is printed only when the
            // current thread differs from the one that took that handle.
            if (!currentThreadName.equals(mc.originThreadName)) {
                StringBuffer sb = new StringBuffer();
                sb.append(" with handle " + mc.originData);
                sb.append( " in the thread " + mc.originThreadName + " in the call: ");
                pw.println(sb.toString());
                mc.originStackTrace.printStackTrace(pw);
                pw.print("Now it is called at the same time");
            }    
	    // time
	    pw.println(" in the Thread " + Thread.currentThread().getName() + " at " + new Date());
	    // Reports whether the connection's LocalTransactionImpl is between begin and commit or
	    // rollback at the moment of the clash.
	    if (mc.m_transaction != null && mc.m_transaction.m_processing_transaction)	    
	    	pw.println("within transaction " +mc.m_transaction);
	    else
	    	pw.println("without transaction ");
	    pw.println(" in the call: ");   
	    // The passed throwable supplies the current call stack: callers pass either a fresh
	    // Throwable or the JCO.Exception that failed.
	    ex.printStackTrace(pw);
            pw.flush();
    
    }


    /**
    * This subinteface will be extented by the JMS interface. It is the link to the application message listener.
    */
    public interface MapMessageListener {
        /**
        * The callback for a received map.
        */
        void onMessage(Map message);
    }

    /**
    * This is interface is the link to the application message listener.
    */
    public interface JmsMessageListener {
        /**
        * The callback for a received JMS message.
         */
        void onMessage(Message message);
    }

    /**
    * Trace listener that writes the JCO trace messages to a log writer.
    */
    private static class TraceListenerImpl implements JCO.TraceListener {
        /**
         * Set by ResourceAdapterImpl.start right before the listener is registered with JCO.
         */
        PrintWriter m_log_writer = null;

        /**
         * Every JCO trace message is written regardless of its trace level, so the JCO trace level
         * alone decides the volume.
         */
        public void trace(int trace_level, String message) {
            m_log_writer.println(message);
        }
    }

    /**
    * This class implements the javax.resource.spi.security.GenericCredential -
    * allow/provide info about SAP logon ticket. The evaluation
    * of these credentails should be done in the backend server!
    */
    private static class GenericCredentialImpl implements GenericCredential {
        /**
         * Holds the ticket bytes exactly as passed; getCredentialData returns the same array.
         */
        private byte[] mLogonTicket;
        private String mName;

        public GenericCredentialImpl(byte[] ticket, String name) {
            mLogonTicket = ticket;
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * The mechanism type is always SAPSSO2_OID, so ManagedConnectionImpl sets the user to
         * "$MYSAPSSO2$" for any credential of this class.
         */
        public String getMechType() {
            return SAPSSO2_OID;
        }

        public byte[] getCredentialData() throws javax.resource.spi.SecurityException {
            return mLogonTicket;
        }

        /**
         * Never reports equality, not even with itself, and every instance hashes to 0.
         */
        public boolean equals(Object ticketCredential) {
            return false;
        }

        public int hashCode() {
            return 0;
        }
    }

    /**
     * Maps XA calls onto a connection's local transaction. The CLIENT variant wraps a
     * ManagedConnectionImpl; the SERVER variant, made from a session id, only keeps an endpoint
     * table and ignores the transaction calls.
     */
    private static class XAResourceImpl implements XAResource {
        private Hashtable m_endpoint_list = new Hashtable();
        private ManagedConnectionImpl m_managed_connection = null;
        private String m_session_id = null;
        /**
         * Type tags: the managed-connection and no-arg constructors leave CLIENT, and the
         * session-id constructor switches to SERVER.
         */
        final int CLIENT = 1, SERVER = 2;
        int type = CLIENT;
        /**
         * Leaves the type at CLIENT with no managed connection, so any transactional call
         * dereferences null.
         */
        XAResourceImpl() {
        }

        /**
         * The server variant has no managed connection; commit, rollback and start do nothing for
         * it.
         */
        XAResourceImpl(String sessionId) {
            m_session_id = sessionId;
            type = SERVER;
        }

        XAResourceImpl(ManagedConnectionImpl mc) {
            m_managed_connection = mc;
        }

        /**
         * Only one-phase commit is accepted; a two-phase commit request gets XAER_INVAL. With no
         * running transaction the call returns quietly without committing.
         */
        public void commit(Xid xid, boolean onePhase) throws XAException {
            if (type == CLIENT) {
                if (!onePhase)
                    throw new XAException(XAException.XAER_INVAL);
                if (m_managed_connection.m_transaction != null
                    && m_managed_connection.m_transaction.m_processing_transaction) {
                    try {
                        m_managed_connection.m_transaction.commit();
                    } catch (java.lang.Exception ex) {
                        // Any failure of the local commit, including the EISSystemException from
                        // recoverManagedConnection, is reported as XA_RBCOMMFAIL.
                        throw new XAException(XAException.XA_RBCOMMFAIL);
                    }
                }
            }
        }

        /**
         * A client resource refuses to end while its transaction is still open, since end would
         * otherwise drop the connection with work pending.
         */
        public void end(Xid xid, int flags) throws XAException {
            if (type == CLIENT) {
                if (m_managed_connection.m_transaction != null
                    && m_managed_connection.m_transaction.m_processing_transaction) {
                    XAException e =
                        new XAException(
                            "Transaction should be completed properly prior to call end() for it");
                    e.errorCode = XAException.XA_RBINTEGRITY;
                    throw e;
                }
                // After end, this resource no longer refers to the connection.
                m_managed_connection = null;
            } else {
                // On the server side, end drops the endpoint table and session id; later
                // addEndpoint calls would find no table.
                m_endpoint_list = null;
                m_session_id = null;
            }
        }

        public void forget(Xid xid) throws XAException {
        }

        /**
         * Reports no timeout; setTransactionTimeout below refuses to set one.
         */
        public int getTransactionTimeout() throws XAException {
            return 0;
        }

        /**
         * Two resources count as the same resource manager only when they are the same object, so
         * the transaction manager never joins two of these.
         */
        public boolean isSameRM(XAResource xares) throws XAException {
            if (xares == null) {
                return false;
            } else
                if (this == xares) {
                    return true;
                }
            return false;
        }

        /**
         * Preparing always fails with XA_RBINTEGRITY, in line with commit accepting only the
         * one-phase form.
         */
        public int prepare(Xid xid) throws XAException {
            throw new XAException(XAException.XA_RBINTEGRITY);
        }

        /**
         * Nothing is ever reported for recovery, since no prepared state exists.
         */
        public Xid[] recover(int flag) throws XAException {
            return new Xid[0];
        }

        /**
         * Rollback needs a running local transaction, otherwise XA_RBINTEGRITY with a message is
         * thrown.
         */
        public void rollback(Xid xid) throws XAException {
            if (type == CLIENT) {
                if (m_managed_connection.m_transaction == null
                    || !m_managed_connection.m_transaction.m_processing_transaction) {
                    XAException e =
                        new XAException(
                            "No transaction exist for rollback");
                    e.errorCode = XAException.XA_RBINTEGRITY;
                    throw e;
                }
                try {
                    // The false flag suppresses the rolled-back connection event, so listeners
                    // hear nothing of an XA-driven rollback.
                    m_managed_connection.m_transaction.rollback(false);
                } catch (java.lang.Exception ex) {
                    XAException e = new XAException(ex.toString());
                    e.errorCode = XAException.XA_RBINTEGRITY;
                    throw e;
                }
            }
        }

        public boolean setTransactionTimeout(int seconds) throws XAException {
            return false;
        }

        /**
         * Starting fails if the connection already has a transaction object, even one that has
         * finished, because getLocalTransaction keeps a single object per connection until cleanup
         * clears it.
         */
        public void start(Xid xid, int flags) throws XAException {
            if (type == CLIENT) {
                if (m_managed_connection.m_transaction != null) {
                    XAException e =
                        new XAException(
                            "Transactino for this MC already exist");
                    e.errorCode = XAException.XA_RBINTEGRITY;
                    throw e;
                }
                try {
                    // getLocalTransaction creates the transaction object and begin marks it
                    // running, switching the connection's handles to bracketed mode.
                    m_managed_connection.getLocalTransaction().begin();
                } catch (java.lang.Exception ex) {
                    XAException e = new XAException(ex.toString());
                    e.errorCode = XAException.XA_RBINTEGRITY;
                    throw e;
                }
            }
        }

        void addEndpoint(MessageEndpoint endpoint, String key) {
            // Endpoints are kept in a Hashtable, so a null key or endpoint throws
            // NullPointerException.
            m_endpoint_list.put(key, endpoint);
        }

        MessageEndpoint getEndpoint(String key) {
            return (MessageEndpoint) m_endpoint_list.get(key);
        }

        void removeEndpoint(String key) {
            m_endpoint_list.remove(key);
        }
    }

    /**
    * Pool manager for rfc (stateful/stateless) connections. Overrides all
    * necessary methods for the JRA use.
    */
    static class PoolManager extends JCO.PoolManager {
        /**
        * Creates a new pool manager associated with the resource adapter and registers it.
        */
        protected PoolManager(ResourceAdapterImpl ra) {
            // The checker must be in place before registration, because registering hands this
            // manager to JCO; the checker is started later as Work by ResourceAdapterImpl.start,
            // not by this class.
            super.timeout_checker = new TimeoutChecker(ra, this);
            JCO.PoolManager.registerPoolManager(this);
        }

        /**
        * Returns the timeout checker for pool entries.
        * @return checker for JCO.PoolManager.
        */
        protected TimeoutChecker getTimeoutChecker() {
	    	// The cast holds because the constructor always stores a TimeoutChecker.
	    	return(TimeoutChecker)super.timeout_checker;
        }

        /**
        * Does nothing; the timeout checker is not started here.
        */
        protected void startTimeoutChecker() {
        }

        /**
        * Timeout checker for the entries of a connection pool, run as a unit of work.
        */
        static class TimeoutChecker extends JCO.PoolManager.TimeoutChecker implements Work {
            /**
             * The adapter whose pool this checker removes on release and whose trace settings it
             * uses.
             */
            protected ResourceAdapterImpl m_resource_adapter = null;

            /**
            * Removes the pool of the resource adapter.
            * Writes trace if allowed.
            */
            public void release() {
                // Release removes the pool keyed by the adapter's m_hash_key from the adapter's
                // pool manager; the hash key is set by getRepository.
                ManagedConnectionFactoryImpl.writeLog(m_log_writer, "JRA.PoolManager.TimeoutChecker.release()", 0);
                ((ManagedConnectionFactoryImpl) m_resource_adapter).getPoolManager().removePool(
                    ((ManagedConnectionFactoryImpl) m_resource_adapter).m_hash_key);
                ManagedConnectionFactoryImpl.writeLog(m_log_writer, "JRA.PoolManager.TimeoutChecker.release()", 2);
            }

            /**
            * Creates a new instance of the checker.
            * @param ra the resource adapter.
            * @param pm the pool manager.
            */
            TimeoutChecker(ResourceAdapterImpl ra, PoolManager pm) {
                // The superclass needs the pool manager before the trace writer can be set up.
                super(pm);
                m_resource_adapter = ra;
                java.io.PrintWriter pw = null;
                try {
                    // Gets a trace file with suffix "TC"; createPrintWriter returns null when JRA
                    // tracing is off, and then no header is printed.
                    pw = ((ManagedConnectionFactoryImpl) m_resource_adapter).createPrintWriter("TC");
                    if (pw != null)
                        setLogWriter(pw);
                    ManagedConnectionFactoryImpl.writeLog(m_log_writer, "JRA.PoolManager.TimeoutChecker()", 3);
                } catch (ResourceException ex) {
                    // A trace file that cannot be opened makes construction, and with it
                    // PoolManager construction, fail.
                    throw new JRAException(JRAException.JRA_TRACE_ERROR, "Couldn't write trace.", ex.getMessage());
                }
            }

            /**
             * Instance field initializers run right after the super call, before the constructor
             * body, so the writer set by setLogWriter in the constructor is not overwritten by
             * this null.
             */
            protected PrintWriter m_log_writer = null;

            /**
                * Get the log writer of the timeout checker.
                * @return the log writer.
                */
            public PrintWriter getLogWriter() throws ResourceException {
                return m_log_writer;
            }

            /**
                * Set the log writer of the timeout checker and print the header to it.
                * @param out the log writer;
                */
            public void setLogWriter(PrintWriter out) throws ResourceException {
                // Setting a writer also prints the JRA header to it through the adapter.
                m_log_writer = out;
                ((ManagedConnectionFactoryImpl) m_resource_adapter).printHeader(m_log_writer);
            }
        }
    }

    /**
    * SAP JCO exception class with group definition.
    */
    static class JRAException extends JCO.Exception {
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
         * The key is the short text shown by callers; the group is one of the codes above.
         */
        public JRAException(int group, String key, String message) {
            super(group, key, message);
        }
    }

    /**
    * Listens to the work events of the resource adapter and to the state changes and exceptions
    * of its reader threads. A completed reader thread is restarted while the resource adapter
    * is not stopped.
    */
    static class WorkMonitor extends javax.resource.spi.work.WorkAdapter implements ServerExceptionListener, ServerStateChangedListener {
        /**
         * Cast in the constructor, so the monitor only works with a ResourceAdapterImpl.
         */
        private ResourceAdapterImpl m_resource_adapter = null;

        /**
         * The cast throws ClassCastException for any other ResourceAdapter implementation.
         */
        protected WorkMonitor(ResourceAdapter ra) {
            m_resource_adapter = (ResourceAdapterImpl) ra;
        }

        /**
        * Indicates that a unit of work has been accepted.
        *
        * @param workevent Event that occurred
        */
        public void workAccepted(WorkEvent workevent) {
            // Accepted, rejected and started events are only traced; only completion triggers any
            // action.
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workAccepted()", 3);
        }

        /**
        * Indicates that a unit of work has been rejected.
        *
        * @param workevent Event that occurred
        */
        public void workRejected(WorkEvent workevent) {
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workRejected()", 3);
        }

        /**
        * Indicates that a unit of work has started.
        *
        * @param workevent Event that occurred
        */
        public void workStarted(WorkEvent workevent) {
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workStarted()", 3);
        }

        /**
        * Indicates that the work completed.
        *
        * @param workevent Event that occurred
        */
        public void workCompleted(WorkEvent workevent) {
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workCompleted()", 0);
            // Only completed ReaderThreads are considered for restart; worker threads and the
            // timeout checker are left alone.
            if (!(workevent.getWork() instanceof ReaderThread)) {
                return;
            }
            // Holding the reader list's monitor keeps the size check and the restart consistent
            // with readers adding themselves.
            synchronized (m_resource_adapter.reader_threads) {
                // Restarts only while the adapter runs and the minimum is at least the current
                // reader count. For example, minimum 2 with one reader listed restarts, while the
                // default minimum 0 never restarts. A list that has already emptied also prevents
                // a restart.
                if ((m_resource_adapter.reader_threads.size() > 0)
                    && (m_resource_adapter.m_min_reader_thread_count >= m_resource_adapter.reader_threads.size())
                    && (!m_resource_adapter.isStopped)) {
                    try {
                        // The same Work object is restarted, with this monitor as its listener
                        // again, so its next completion is checked the same way.
                        m_resource_adapter.m_work_manager.startWork(workevent.getWork(), 0L, null, this);
                        ManagedConnectionFactoryImpl.writeLog(
                            ((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer,
                            "WorkMonitor.workCompleted(), ReaderThread restarted",
                            1);
                    } catch (WorkException we) {
                        if (((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer != null) {
                            ManagedConnectionFactoryImpl.writeLog(
                                ((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer,
                                "Couldn't restart ReaderThreads in the ResourceAdapter, " + workevent.getException(),
                                2);
                        }
                        we.printStackTrace(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer);
                        we.printStackTrace();
                        // A failed restart is logged and then rethrown to the work manager's
                        // listener call as a JRAException.
                        throw new JRAException(
                            JRAException.JRA_WORK_ERROR,
                            "Couldn't restart ReaderThreads in the ResourceAdapter, " + workevent.getException(),
                             we.getMessage());
                    }
                }
            }
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workCompleted()", 2);
        }

        /**
         * Indicates that the server state has changed.
         *
         * @param server Server, which changed its state.
         * @param old_state Old server state.
         * @param new_state New server state.
         */
        public void serverStateChangeOccurred(Server server, int old_state, int new_state) {
            // Only reader threads are traced, into their own writers, at status code 3 (in-out).
            if (server instanceof ReaderThread) {
                ReaderThread rt = (ReaderThread) server;
                StringBuffer sb = new StringBuffer("");
                sb.append( createStateChange(old_state, new_state));
                ManagedConnectionFactoryImpl.writeLog(rt.m_log_writer, sb.toString(), 3);
            }
        }
        /**
         * Prints the server state change to System.out.
         *
         * @param old_state Old server state.
         * @param new_state New server state.
         */
        protected static void printStateChange(int old_state, int new_state)  {
          // Prints the set bits of both states: 1 STOPPED, 2 STARTED, 8 LISTENING, 0x20
          // TRANSACTION, 4 BUSY, 0x40 SUSPENDED. Several names can appear at once; for example old
          // state 0x0A prints " STARTED  LISTENING ".
          System.out.print(" changed state from [");
  
          if ((old_state & 1) != 0)
            System.out.print(" STOPPED ");
  
          if ((old_state & 2) != 0)
            System.out.print(" STARTED ");
  
          if ((old_state & 8) != 0)
            System.out.print(" LISTENING ");
  
          if ((old_state & 0x20) != 0)
            System.out.print(" TRANSACTION ");

          if ((old_state & 4) != 0)
            System.out.print(" BUSY ");
            
          if ((old_state & 0x40) != 0)
            System.out.print(" SUSPENDED ");
  
          System.out.print("] to [");
  
          if ((new_state & 1) != 0)
            System.out.print(" STOPPED ");
  
          if ((new_state & 2) != 0)
            System.out.print(" STARTED ");
  
          if ((new_state & 8) != 0)
            System.out.print(" LISTENING ");
  
          if ((new_state & 0x20) != 0)
            System.out.print(" TRANSACTION ");
            
          if ((new_state & 4) != 0)
            System.out.print(" BUSY ");
            
          if ((new_state & 0x40) != 0)
            System.out.print(" SUSPENDED ");
  
          System.out.println("]");
          
        }       

                /**
         * Returns the server state change as text.
         *
         * @param old_state Old server state.
         * @param new_state New server state.
         */
        protected static StringBuffer createStateChange(int old_state, int new_state)  {
          // Builds the same text as printStateChange. For example, old 2 and new 0x42 give "
          // changed state from [ STARTED ] to [ STARTED  SUSPENDED ]".
          StringBuffer sb = new StringBuffer(" changed state from [");
          if ((old_state & 1) != 0)
            sb.append( " STOPPED ");
  
          if ((old_state & 2) != 0)
            sb.append( " STARTED ");
  
          if ((old_state & 8) != 0)
            sb.append( " LISTENING ");
  
          if ((old_state & 0x20) != 0)
            sb.append( " TRANSACTION ");

          if ((old_state & 4) != 0)
            sb.append( " BUSY ");
            
          if ((old_state & 0x40) != 0)
            sb.append( " SUSPENDED ");
  
          sb.append( "] to [");
  
          if ((new_state & 1) != 0)
            sb.append( " STOPPED ");
  
          if ((new_state & 2) != 0)
            sb.append( " STARTED ");
  
          if ((new_state & 8) != 0)
            sb.append( " LISTENING ");
  
          if ((new_state & 0x20) != 0)
            sb.append( " TRANSACTION ");
            
          if ((new_state & 4) != 0)
            sb.append(" BUSY ");
            
          if ((new_state & 0x40) != 0)
            sb.append(" SUSPENDED ");
  
          sb.append("]");
          return sb;        
        }

        /**
         * Called by a Server if an exception occured.
         *
         * @param server Server, where exception occured.
         * @param ex Exception, which occured.
         */
        public void serverExceptionOccurred(Server server, java.lang.Exception ex) {
            // Every server exception goes to standard output, whether or not the server is a
            // reader thread.
            System.out.println("Exception in server " + server.getProgID() + ", " + Thread.currentThread().getName() + ":\n");
            ex.printStackTrace();
            if (server instanceof ReaderThread) {
                ReaderThread rt = (ReaderThread) server;
                // A reader also gets the message and, if it has a writer, the stack trace in its
                // own trace file.
                ManagedConnectionFactoryImpl.writeLog(rt.m_log_writer, ex.getMessage(), 0);
                if (rt.m_log_writer != null) {
                    ex.printStackTrace(rt.m_log_writer);
                }
            }
        }
    }

    /**
     * Marker subclasses whose class picks the dispatch path. sendToMdb uses Map and Asynchronous
     * specs, and ReaderThread.sendSynchRequest uses Synchronous specs; neither path selects a Jms
     * spec.
     */
    public static class MapActivationSpec extends ActivationSpecImpl {}
    public static class JmsActivationSpec extends ActivationSpecImpl {}
    public static class AsynchronousActivationSpec extends ActivationSpecImpl {}
    public static class SynchronousActivationSpec extends ActivationSpecImpl {}

    protected static class ActivationSpecImpl implements javax.resource.spi.ActivationSpec, java.io.Serializable {
        /**
         * All serializable JRA classes share the same serialVersionUID value.
         */
        private static final long serialVersionUID = SERIAL_VERSION_UID;
        /**
         * Set once by setResourceAdapter; later calls keep the first adapter.
         */
        private ResourceAdapterImpl m_resource_adapter = null;

        /**
         * Set by ResourceAdapterImpl.endpointActivation and read by the dispatchers; being
         * transient, it is not serialized with the spec.
         */
        protected transient javax.resource.spi.endpoint.MessageEndpointFactory m_message_endpoint_factory = null;

        //ack_mode
        private String m_acknowledge_mode = "";
        //function name
        private String m_function_name = "";
        //sap listener type
        private String m_sap_listener_type = "";
        //durability
        private String m_durability = "";
        //message selector
        private String m_message_selector = "";
        //destination type
        private String m_dest_type = "";
        //destination
        private String m_destination = "";

        public javax.resource.spi.ResourceAdapter getResourceAdapter() {
            return m_resource_adapter;
        }

        /**
         * A null adapter is rejected. A second non-null adapter is ignored without error, while
         * the log line still goes to the first adapter's writer.
         */
        public void setResourceAdapter(javax.resource.spi.ResourceAdapter ra)
        throws javax.resource.ResourceException
        {
            if (ra == null) {
                throw new javax.resource.ResourceException("ResourceAdapter is not initialized");
            } else if (m_resource_adapter == null) {
                m_resource_adapter = (ResourceAdapterImpl)ra;
            }
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl)m_resource_adapter).m_log_writer, "ActivationSpecImpl.setResourceAdapter()", 3);
        }

        /**
         * The function name is matched exactly against the called function, or "any" matches every
         * function. It defaults to "" so the dispatchers' equals calls always have a value unless
         * a setter passes null.
         */
        public void setFunctionName(String name) { m_function_name = name; }
        public String getFunctionName() { return m_function_name; }

        public void setSapListenerType(String name) { m_sap_listener_type = name; }
        public String getSapListenerType() { return m_sap_listener_type; }

        public void setAcknowledgeMode(String mode) { m_acknowledge_mode = mode; }
        public String getAcknowledgeMode() { return m_acknowledge_mode; }

        public void setSubscriptionDurability(String durability) { m_durability = durability; }
        public String getSubscriptionDurability() { return m_durability; }

        public void setMessageSelector(String ms) { m_message_selector = ms; }
        public String getMessageSelector() { return m_message_selector; }

        public void setDestinationType(String destType) { m_dest_type = destType; }
        public String getDestinationType() { return m_dest_type; }

        public void setDestination(String dest) { m_destination = dest; }
        public String getDestination() { return m_destination; }

        /**
         * Accepts any combination of properties.
         */
        public void validate() throws javax.resource.spi.InvalidPropertyException {
            return;
        }
    }

  // DefaultMessageEndpoint implements basic functionality of
  // MessageEndpoint
  //
  private static abstract class DefaultMessageEndpoint
                                                   implements MessageEndpoint
  {
    /**
     * Delivery hooks and release do nothing, so the release calls in sendToMdb and
     * sendSynchRequest have no effect on these endpoints.
     */
    public void beforeDelivery(Method method)
    {
    }

    public void beforeDelivery() {
    }

    public void afterDelivery()
    {
    }

    public void release() { }
  }

    // MapMessageEndpoint

    private static class MapMessageEndpoint extends DefaultMessageEndpoint
                                         implements MapMessageListener
    {
        /**
         * Gives access to the factory's connection properties, which are used to open a fresh
         * outbound connection for each message.
         */
        MapMessageEndpointFactory m_mef = null;

        public MapMessageEndpoint(javax.resource.spi.endpoint.MessageEndpointFactory mef){
            super();
            m_mef = (MapMessageEndpointFactory)mef;
        }

        /**
         * Forwards the received message to the backend as a JRA_ASYNC call over a new, non-managed
         * connection factory.
         */
        public void onMessage(Map async)
        {
            System.out.println("MapMessageEndpoint.onMessage");
            // request is declared but not used in this method.
            MappedRecord request = null;
            javax.resource.cci.Connection connection = null;
            ManagedConnectionFactory mcf = null;
            ConnectionFactory connectionfactory = null;

            String message = null;
            // The message text is taken only from the "JRA_MESSAGE" key of the map.
            if (async.containsKey("JRA_MESSAGE"))
                message = (String)async.get("JRA_MESSAGE");

            System.out.println("message before convertings \n="+message);
            // The function name is the text between the first character and the first '>'. For
            // example, "<INBOUND_IDOC_PROCESS>..." gives "INBOUND_IDOC_PROCESS".
            String functionName = message.substring(1, message.indexOf(">"));
            if (functionName.equals("IDOC_INBOUND_ASYNCHRONOUS") || functionName.equals("INBOUND_IDOC_PROCESS")){
               //swap receiver and sender
               message = Util.exchangeStrings(message, "RCVPOR", "SNDPOR");
               // Util.exchangeStrings is applied to the port field names and then to the partner
               // field names of the XML text.
               message = Util.exchangeStrings(message, "RCVPRN", "SNDPRN");
            }
            System.out.println("message after convertings \n="+message);

            try
            {
                // The properties constructor makes a non-managed factory, so every managed
                // connection it creates gets a DefaultConnectionEventListener.
                mcf = new ManagedConnectionFactoryImpl(m_mef.m_properties);
                System.out.println("mcf server: "+((ManagedConnectionFactoryImpl)mcf).getServerName());
                // The no-argument form installs a default ConnectionManagerImpl and sets
                // m_defaultCM, so closing the connection below destroys the physical connection
                // instead of pooling it.
                connectionfactory = (ConnectionFactory)mcf.createConnectionFactory();
                RecordFactory recordfactory = connectionfactory.getRecordFactory();
         	    connection = connectionfactory.getConnection();
                Interaction interaction = connection.createInteraction();

                // "JRA_ASYNC" resolves because getRepository adds that function interface, with
                // its single JRA_MESSAGE import, to the repository cache.
                MappedRecord input = recordfactory.createMappedRecord("JRA_ASYNC");
                ((Map)input).put("JRA_MESSAGE",message);

                System.out.println("onMessage(Map async) before sending Message to R/3");
                // A null interaction spec is accepted, since InteractionImpl picks the function
                // from the record; the returned output record is discarded.
                interaction.execute(null, input);
                System.out.println("onMessage(Map async) after sending Message to R/3");

                interaction.close();
            }
            catch(java.lang.Exception ex)
            {
                ex.printStackTrace();
                // Any failure, from connecting to executing, reaches the caller of onMessage as a
                // JRAException with group JRA_MESSAGING_ERROR.
                throw new JRAException(JRAException.JRA_MESSAGING_ERROR, "Couldn't send message to R/3.", ex.getMessage());
            }
            finally
            {
                // Closing happens on success and failure alike; close errors are ignored.
                if (connection != null)
                try { connection.close(); } catch(java.lang.Exception ignored) {}
            }
        }
    }

    private static class JmsMessageEndpoint extends DefaultMessageEndpoint
                                                 implements JmsMessageListener
    {
        /**
         * The endpoint is stateless.
         */
        private JmsMessageEndpoint()
        {
        }

        /**
         * JMS messages delivered to this endpoint are dropped.
         */
        public void onMessage(javax.jms.Message msg)
        {
        }
    }

    private static class AsynchronousMessageEndpoint extends DefaultMessageEndpoint
                                         implements AsynchronousMessageListener
    {
        /**
         * The factory supplies both the application listener used by onMessage and the properties
         * used by onMessageTest.
         */
        AsynchronousMessageEndpointFactory m_mef = null;

        public AsynchronousMessageEndpoint(javax.resource.spi.endpoint.MessageEndpointFactory mef){
            super();
            m_mef = (AsynchronousMessageEndpointFactory)mef;
        }

        /**
         * Delegates to the listener given to the factory's listener constructor; a factory built
         * from Properties has a null listener here.
         */
        public void onMessage(MappedRecord message, String tid, Properties sys_attr) throws ResourceWarning
        {
            m_mef.m_listener.onMessage(message, tid, sys_attr);
        }

        /**
         * Commit, rollback and confirm notices for a tid are passed straight to the factory's
         * listener.
         */
        public void onCommit(String tid)
        {
            m_mef.m_listener.onCommit(tid);
        }

        public void onRollback(String tid)
        {
            m_mef.m_listener.onRollback(tid);
        }

        public void onConfirm(String tid)
        {
            m_mef.m_listener.onConfirm(tid);
        }

        /**
         * Sends the record back to the backend over a new non-managed connection, first swapping
         * sender and receiver in the IDoc control record.
         */
        public void onMessageTest(MappedRecord message, Properties sys_attr)
        {
            System.out.println("AsynchronousMessageEndpoint.onMessage");

            MappedRecord request = null;
            javax.resource.cci.Connection connection = null;
            ManagedConnectionFactory mcf = null;
            ConnectionFactory connectionfactory = null;

            System.out.println("Properties "+sys_attr);

            // The record name selects whether the control record swap applies.
            String functionName = ((javax.resource.cci.Record)message).getRecordName();
            if (functionName.equals("IDOC_INBOUND_ASYNCHRONOUS") || functionName.equals("INBOUND_IDOC_PROCESS")){
               System.out.println("message after convertings \n="+message);
               ResultSet rs = null;
               // The two IDoc functions keep their control data in differently named tables.
               if (functionName.equals("IDOC_INBOUND_ASYNCHRONOUS"))
                   rs = (ResultSet)((Map)message).get("IDOC_CONTROL_REC_40");
               else
                   rs = (ResultSet)((Map)message).get("IDOC_CONTROL");
               try {
                   //swap receiver and sender
                   String rsv = ((java.sql.ResultSet)rs).getString("RCVPOR");
                   // Port and partner values are read from the table's current row and written
                   // back crosswise, so each field ends up holding the other's value.
                   String snd = ((java.sql.ResultSet)rs).getString("SNDPOR");
                   ((java.sql.ResultSet)rs).updateString("RCVPOR",snd);
                   ((java.sql.ResultSet)rs).updateString("SNDPOR",rsv);

                   rsv = ((java.sql.ResultSet)rs).getString("RCVPRN");
                   snd = ((java.sql.ResultSet)rs).getString("SNDPRN");
                   ((java.sql.ResultSet)rs).updateString("RCVPRN",snd);
                   ((java.sql.ResultSet)rs).updateString("SNDPRN",rsv);
               }
               catch(java.lang.Exception ex)
               {
                  // A failed swap is only printed; the message is then sent unswapped.
                  ex.printStackTrace();
               }
               System.out.println("message after convertings \n="+message);
            }

            try
            {
                // A fresh non-managed factory from the endpoint factory's properties, as in
                // MapMessageEndpoint, with a default connection manager.
                mcf = new ManagedConnectionFactoryImpl(m_mef.m_properties);
                System.out.println("mcf server: "+((ManagedConnectionFactoryImpl)mcf).getServerName());
                connectionfactory = (ConnectionFactory)mcf.createConnectionFactory();
                RecordFactory recordfactory = connectionfactory.getRecordFactory();
         	    connection = connectionfactory.getConnection();
                Interaction interaction = connection.createInteraction();

                System.out.println("onMessage(MappedRecord message) just before sending Message to R/3");

                interaction.execute(null, message, null);

                interaction.close();
            }
            catch(java.lang.Exception ex)
            {
                ex.printStackTrace();
                // Send failures surface as JRAException with group JRA_MESSAGING_ERROR.
                throw new JRAException(JRAException.JRA_MESSAGING_ERROR, "Couldn't send message to R/3.", ex.getMessage());
            }
            finally
            {
                if (connection != null) try { connection.close(); } catch(java.lang.Exception ex) {ex.printStackTrace();}
            }
        }
    }

    private static class SynchronousMessageEndpoint extends DefaultMessageEndpoint
                                              implements SynchronousMessageListener
    {
        /**
         * The application listener that produces the response for each call.
         */
        SynchronousMessageListener m_listener = null;

        public MappedRecord onMessage(MappedRecord request,
                                      MappedRecord responseTemplate,
                                      Properties info)
        {
            // Delegates straight to the application listener; the returned record becomes the
            // backend's response in sendSynchRequest.
            return m_listener.onMessage(request, responseTemplate, info);
        }

        /**
         * Each factory call gives a new endpoint sharing the same listener.
         */
        SynchronousMessageEndpoint(SynchronousMessageListener listener)
        {
            m_listener = listener;
        }

        /**
         * Answers a few test functions itself, selected by the request's record name. Unknown
         * names get the cloned template back unfilled.
         */
        public MappedRecord onMessageTest(MappedRecord request, MappedRecord responseTemplate, Properties info)
        {
            String name = ((javax.resource.cci.Record)request).getRecordName();

            try {
                   // Cloning leaves the caller's request and template unchanged by the fill
                   // methods below.
                   request = (MappedRecord)((javax.resource.cci.Record)request).clone();
                   //prepare the mappedrecord from the template for output
                   responseTemplate = (MappedRecord)((javax.resource.cci.Record)responseTemplate).clone();
            }
            catch (java.lang.Exception ex) {
               // If cloning fails, the originals are used and filled in place.
               ex.printStackTrace();
            }

            System.out.println("Properties "+info);

            if (name.equals("STFC_CONNECTION")){
               internalStfcConnection(request, responseTemplate);
            }
            else if (name.equals("STFC_STRUCTURE")){
                 internalStfcStructure(request, responseTemplate);
            } else if (name.equals("STFC_PERFORMANCE")){
                 internalStfcPerformance(request, responseTemplate);
            } else if (name.equals("SBC_TEST_RAISE_EXC_TABLE")){
                 internalSbcTestRaiseExeTable(request, responseTemplate);
            } else if (name.equals("SCN_RETURN_INPUT")){
                 internalSncReturnInput(request, responseTemplate);
            }

            return responseTemplate;
        }

        // fills ten rows of the MEAT table
        private void internalSbcTestRaiseExeTable(MappedRecord request, MappedRecord response) {
           System.out.print("in internalSbcTestRaiseExeTable: passed function name is ");
           System.out.println(((javax.resource.cci.Record)response).getRecordName());

           // Fills "BODY" with "myString0" through "myString9", one row each.
           ResultSet outrfctable = (ResultSet)((Map)response).get("MEAT");
           try  {
                for (int i=0; i < 10; i++) {
                  ((java.sql.ResultSet)outrfctable).moveToInsertRow();

                  ((java.sql.ResultSet)outrfctable).updateString("BODY", "myString"+i);

                  ((java.sql.ResultSet)outrfctable).insertRow();

                } //end for i
            }
            catch(java.lang.Exception ex)
            {
               ex.printStackTrace();
               // Any table error is rethrown unchecked, failing the synchronous call.
               throw new RuntimeException(ex.getMessage());
            }
        }

        // copies each input parameter to the output parameter whose name ends in "E" instead
        private void internalSncReturnInput(MappedRecord request, MappedRecord response) {
            Iterator i = ((java.util.Map)request).entrySet().iterator();
            String in_name = "";
            String out_name = "";
            while (i.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry)i.next();
                in_name = (String)entry.getKey();
                // Replaces the last character of each name with "E"; for example, "ABCI" becomes
                // "ABCE" and gets the value of "ABCI".
                out_name = in_name.substring(0,in_name.length()-1)+"E";
                ((java.util.Map)response).put(out_name,((java.util.Map)request).get(in_name));
            }
        }

        // STFC_CONNECTION: sets RESPTEXT and echoes REQUTEXT as ECHOTEXT
        private void internalStfcConnection(MappedRecord request, MappedRecord response) {
           System.out.print("in internalStfcConnection: passed function name is ");
           System.out.println(((javax.resource.cci.Record)response).getRecordName());

           ((Map)response).put("RESPTEXT","This is a response from internalStfcConnection passed over JRASERVER for STFC_CONNECTION call");
           ((Map)response).put("ECHOTEXT",((Map)request).get("REQUTEXT"));
        }

        // left-pads the number with zeros up to the given length
        private String extendString(int original, int length) {
                   String s = String.valueOf(original);
                   StringBuffer sb = new StringBuffer();
                   // Pads to the requested length; for example, extendString(42, 5) gives "00042",
                   // while extendString(123456, 4) gives "123456" unchanged.
                   while (sb.length() < length-s.length())
                       sb.append("0");
                   sb.append(s);
                   return sb.toString();
        }

        /**
         * Appends the given number of rows. Column 1 holds a descriptive text, and the other
         * columns hold repeating digits across their full display width.
         */
        private void fillResultSet(ResultSet itab, int rows) {
            StringBuffer sb = null;
            StringBuffer lsb = null;
            int length = 0;
            sb = new StringBuffer("Line Length: ");

            try  {
                ResultSetMetaData rsmd = ((java.sql.ResultSet)itab).getMetaData();

                // The line length is the sum of all column display sizes and is written, padded to
                // four digits, into every row.
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    length = length + rsmd.getColumnDisplaySize(i);
                }
                //create common content for each string in table
                sb.append(extendString(length, 4)).append("   Line No.: ");

                // Column 1 starts with "Line Length: " plus four digits, then "   Line No.: " plus
                // a five-digit row number, which is 35 characters. It is padded with spaces to the
                // smaller of 40 and the column width, and positions from 40 on get i%10, so a
                // width of 50 ends in "0123456789".
                for (int irow = 1; irow <= rows; irow++) {
                     ((java.sql.ResultSet)itab).moveToInsertRow();
                     //first character string
                     lsb = new StringBuffer(sb.toString()).append(extendString(irow, 5));
                     for (int i = lsb.length(); i < rsmd.getColumnDisplaySize(1) && i < 40; i++)
                         lsb.append(' ');
                     for (int i = 40; i < rsmd.getColumnDisplaySize(1); i++)
                         lsb.append(i%10);
                     ((java.sql.ResultSet)itab).updateString(1, lsb.toString());
                     //next strings in a row
                     for (int i = 2; i <= rsmd.getColumnCount(); i++) {
                         // Each further column gets the digits 0 to 9 repeated to its display
                         // width; for example, width 12 gives "012345678901".
                         lsb = new StringBuffer();
                         for (int j = 0; j < rsmd.getColumnDisplaySize(i); j++)
                            lsb.append(j%10);
                         ((java.sql.ResultSet)itab).updateString(i, lsb.toString());
                     }
                     ((java.sql.ResultSet)itab).insertRow();
                }
            } catch(java.lang.Exception ex){
                ex.printStackTrace();
                // Errors are rethrown unchecked, failing the synchronous call.
                throw new RuntimeException(ex.getMessage());
            }
        }

        /**
         * Prints every row with its column values run together, after rewinding the table with
         * beforeFirst.
         */
        private void showResultSet(ResultSet itab) {
           try {
                System.out.println("retrieving data from "+((javax.resource.cci.Record)itab).getRecordName());
                System.out.println("itab.getFetchSize()= "+((java.sql.ResultSet)itab).getFetchSize());
                int length = ((java.sql.ResultSet)itab).getMetaData().getColumnCount();
                ((java.sql.ResultSet)itab).beforeFirst();
                while(((java.sql.ResultSet)itab).next()) {
                    for (int icol=1; icol <= length; icol++) {
                         System.out.print(((java.sql.ResultSet)itab).getString(icol));
                    }
                    System.out.println("");
                }
                System.out.println("after retrieving data");
           }
           catch(java.lang.Exception ex)
           {
              ex.printStackTrace();
           }
        }

        // STFC_PERFORMANCE: fills ETAB0332 and ETAB1000 with the row counts given in LGET0332 and LGET1000
        private void internalStfcPerformance(MappedRecord request, MappedRecord response) {
           System.out.print("in internalStfcPerformance: passed function name is ");
           System.out.println(" "+((javax.resource.cci.Record)response).getRecordName());

           int rows = 0;
           // The row counts come from the request's LGET0332 and LGET1000 values, read through
           // toString; a non-numeric value throws NumberFormatException.
           rows = Integer.parseInt(((Map)request).get("LGET0332").toString());

           ResultSet itab = (ResultSet)((Map)response).get("ETAB0332");
           fillResultSet(itab, rows);

           rows = Integer.parseInt(((Map)request).get("LGET1000").toString());

           itab = (ResultSet)((Map)response).get("ETAB1000");
           fillResultSet(itab, rows);
        }

        // STFC_STRUCTURE: echoes IMPORTSTRUCT as ECHOSTRUCT and fills five rows of RFCTABLE
        private void internalStfcStructure(MappedRecord request, MappedRecord response) {
           System.out.print("in internalStfcStructure: passed function name is ");
           System.out.println(((javax.resource.cci.Record)response).getRecordName());

           //put RESPTEXT in the export structure
           ((Map)response).put("RESPTEXT","This is a response from internalStfcStructure");

           // ECHOSTRUCT receives every field of IMPORTSTRUCT through putAll.
           MappedRecord importstruct = (MappedRecord)((Map)request).get("IMPORTSTRUCT");
           MappedRecord echostruct = (MappedRecord)((Map)response).get("ECHOSTRUCT");
           //map IMPORTSTRUCT to instance of ECHOSTRUCT (should have the same layout)
           ((Map)echostruct).putAll((Map)importstruct);

           ResultSet inrfctable = (ResultSet)((Map)request).get("RFCTABLE");
           // The same name, RFCTABLE, is read from the request and from the response; only the
           // response table is filled.
           ResultSet outrfctable = (ResultSet)((Map)response).get("RFCTABLE");
           try  {
                // Appends five rows with fixed values. RFCINT2 takes the row index 0 to 4, RFCHEX3
                // five zero bytes, and the time and date fields the current time.
                for (int i=0; i < 5; i++) {
                  ((java.sql.ResultSet)outrfctable).moveToInsertRow();

                  ((java.sql.ResultSet)outrfctable).updateFloat("RFCFLOAT", 1.6F);
                  ((java.sql.ResultSet)outrfctable).updateString("RFCCHAR1", "myString");
                  ((java.sql.ResultSet)outrfctable).updateInt("RFCINT2", i);
                  ((java.sql.ResultSet)outrfctable).updateShort("RFCINT1", (short)2);
                  ((java.sql.ResultSet)outrfctable).updateString("RFCCHAR4", "next String");
                  ((java.sql.ResultSet)outrfctable).updateLong("RFCINT4", 123456789L);
                  ((java.sql.ResultSet)outrfctable).updateBytes("RFCHEX3", new byte[5]);
                  ((java.sql.ResultSet)outrfctable).updateObject("RFCCHAR2", "ab");
                  ((java.sql.ResultSet)outrfctable).updateTime("RFCTIME", new java.sql.Time(System.currentTimeMillis()));
                  ((java.sql.ResultSet)outrfctable).updateDate("RFCDATE", new java.sql.Date(System.currentTimeMillis()));
                  ((java.sql.ResultSet)outrfctable).updateString("RFCDATA1", "string number " + i);
                  ((java.sql.ResultSet)outrfctable).updateString("RFCDATA2", "string number " + i);

                  ((java.sql.ResultSet)outrfctable).insertRow();
                } //end for i
           } catch(java.lang.Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex.getMessage());
           }
        }
    }

    // MapMessageEndpointFactory

    static class MapMessageEndpointFactory extends DefaultMessageEndpointFactory
    {
        /**
         * Passed to every MapMessageEndpoint for opening its outbound connection; the no-arg
         * constructor leaves it null.
         */
        Properties m_properties = null;

        public MapMessageEndpointFactory(){
            super();
        }

        public MapMessageEndpointFactory(Properties props){
            super();
            m_properties = props;
        }

        /**
         * The XAResource is ignored and a new endpoint is made for every call.
         */
        public MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource) throws UnavailableException {
            MessageEndpoint mep = new MapMessageEndpoint(this);
            return mep;
        }
    }

    static class JmsMessageEndpointFactory extends DefaultMessageEndpointFactory
    {
        JmsMessageEndpointFactory()
        {
        }

        public MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource)
        throws UnavailableException
        {
            // Every call returns a new endpoint that discards messages.
            return new JmsMessageEndpoint();
        }
    }

    // AsynchronousMessageEndpointFactory

    static class AsynchronousMessageEndpointFactory extends DefaultMessageEndpointFactory
    {
        /**
         * Used by AsynchronousMessageEndpoint.onMessageTest; only the Properties constructor sets
         * it.
         */
        Properties m_properties = null;
        /**
         * Used by AsynchronousMessageEndpoint.onMessage and the tid callbacks; only the listener
         * constructor sets it.
         */
        AsynchronousMessageListener m_listener = null;

        public AsynchronousMessageEndpointFactory(Properties props) {
            super();
            m_properties = props;
        }

        public AsynchronousMessageEndpointFactory(AsynchronousMessageListener listener) {
            super();
            m_listener = listener;
        }

        /**
         * A new endpoint per call; it reads the factory's fields when it is used, not when it is
         * created.
         */
        public MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource) throws UnavailableException {
            MessageEndpoint mep = new AsynchronousMessageEndpoint(this);
            return mep;
        }
    }

    static class SynchronousMessageEndpointFactory extends DefaultMessageEndpointFactory
    {
        SynchronousMessageListener m_listener = null;

        public SynchronousMessageEndpointFactory(SynchronousMessageListener listener)
        {
            m_listener = listener;
        }

        public MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource)
        throws UnavailableException
        {
            // Each endpoint shares this factory's single listener.
            return new SynchronousMessageEndpoint(m_listener);
        }
    }

    private static abstract class DefaultMessageEndpointFactory
    implements MessageEndpointFactory
    {
        /**
         * Deliveries are never transacted, for any method.
         */
        public boolean isDeliveryTransacted(Method method)
        {
            return false;
        }

        public boolean isDeliveryTransacted() {
            return false;
        }

        public abstract MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource)
                throws UnavailableException;
    }

	/**
	 * A minimal BootstrapContext for running the adapter without a container. The work manager
	 * must be set before start; there is no XATerminator or Timer.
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
	 * Default implementation of the ConnectionEventListener. This is needed if
	 * the ManagedConnection is used without any application/container.
	 */
	static class DefaultConnectionEventListener implements ConnectionEventListener {
		/**
		 * Attached by ManagedConnectionImpl for non-managed factories, so connection events are at
		 * least printed to standard output.
		 */
		public void connectionClosed(ConnectionEvent event) {
			System.out.println("DefaultConnectionEventListener, connectionClosed, event=" + event.getId());
		}

		public void connectionErrorOccurred(ConnectionEvent event) {
			System.out.println("DefaultConnectionEventListener, connectionErrorOccurred, event=" + event.getId());
		}

		/**
		 * Transaction events are accepted silently.
		 */
		public void localTransactionCommitted(ConnectionEvent event) {}

		public void localTransactionRolledback(ConnectionEvent event) {}

		public void localTransactionStarted(ConnectionEvent event) {}
	}

	/**
	 * Default implementation of WorkManager interface.
	 */
	static class DefaultWorkManagerImpl implements WorkManager {
		/**
		 * IMMEDIATE is the start delay that startWork reports; INDEFINITE and UNKNOWN are not used
		 * within this class.
		 */
		public static final long IMMEDIATE  = 0L;
		public static final long INDEFINITE = Long.MAX_VALUE;
		public static final long UNKNOWN    = -1L;

		/**
		 * Starts the work on a new thread and returns at once; it does not wait for the work to
		 * finish.
		 */
		public void doWork(Work work) throws WorkException {
			Thread th = new Thread(work);
			// Names the thread of a timeout checker so it stands out in thread dumps; other work
			// keeps the default name.
			if (work instanceof JRA.PoolManager.TimeoutChecker) {
				th.setName("JRA.PoolManager.TimeoutChecker");
			}
			System.out.println("thread created by WM: " + th.getName());
			th.start();
		}

		/**
		 * Timeout, execution context and listener are ignored, so a WorkMonitor passed here never
		 * receives events and never restarts readers.
		 */
		public void doWork(Work work, long timeout, ExecutionContext executionContext, WorkListener workListener) throws WorkException {
			Thread th = new Thread(work);
			System.out.println("thread created by WM: " + th.getName());
			th.start();
		}

		/**
		 * Reports a start delay of IMMEDIATE (0) because the thread is started before returning.
		 */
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

		/**
		 * Scheduling behaves exactly like starting.
		 */
		public void scheduleWork(Work work) throws WorkException {
			startWork(work);
		}

		public void scheduleWork(Work work, long timeout, ExecutionContext executionContext, WorkListener workListener) throws WorkException {
			startWork(work, timeout, executionContext, workListener);
		}
	}

	/**
	 * The inbound side: starts reader threads on the work manager, keeps the activation specs, and
	 * routes asynchronous messages to endpoints. As a ManagedConnectionFactoryImpl it also owns
	 * the connection properties, repository and pool key that its readers and registered factories
	 * share.
	 */
	public static class ResourceAdapterImpl extends ManagedConnectionFactoryImpl implements ResourceAdapter, Serializable {
		private static final long serialVersionUID = SERIAL_VERSION_UID;

		/**
		 * Registered in activation order. The dispatchers search it front to back and take the
		 * first match.
		 */
		private Vector            m_activation_specs = new Vector();
		/**
		 * Taken from the bootstrap context in start; used to start timeout checker, readers and
		 * workers.
		 */
		private transient WorkManager m_work_manager = null;
		private transient WorkMonitor m_work_monitor = null;

		/**
		 * Readers add themselves in run and remove themselves when run ends. WorkMonitor reads the
		 * size to decide on restarts, and stop releases every reader in it.
		 */
		transient Vector reader_threads = new Vector();
		/**
		 * Filled by ReaderThread.notifyWorkerThread when it starts a worker; emptied by stop.
		 */
		transient Vector worker_threads = new Vector();
		/**
		 * Factories bound to this adapter through setRA.
		 */
		Vector           factories      = new Vector();
		/**
		 * Set from the partner's system ID in start(int). validateCaller compares incoming callers
		 * against it; it stays null when no readers are started.
		 */
		protected String m_ra_system_ID = null;
		
		/**
		 * Default JNDI names for the queue connection factory and the queue, looked up by
		 * JMSResource.
		 */
		private String              m_jms_connection_factory_name = "jms/QueueConnectionFactory";
		private String              m_jms_queue_name = "jms/Queue";
		/**
		 * Filled lazily by JMSResource.initializeMessaging.
		 */
		private transient QueueConnectionFactory m_jms_connection_factory = null;
		private transient Queue          m_jms_queue = null;
		
		/**
		 * Set only by stop. It makes ReaderThread.release stop instead of suspend and keeps
		 * WorkMonitor from restarting readers.
		 */
		protected boolean isStopped          = false;
		/**
		 * When true, every inbound call must come from the system with ID m_ra_system_ID.
		 */
		protected boolean m_caller_validation = true;
		/**
		 * Queued delivery through JMS is used only when this is true and the adapter runs managed;
		 * otherwise asynchronous calls go straight to sendToMdb.
		 */
		private boolean   useJmsQueue         = false;
		/**
		 * When true, start creates the JRA pool manager unless a static one already exists.
		 */
		private boolean   useJCAPoolManager   = true;
		/**
		 * Derived in start(int) from the partner's bytes per character and copied into each
		 * reader's jco.server.unicode property.
		 */
		boolean isUnicode                     = false;
		
		/**
		 * In-memory queue of request maps, drained by WorkerThreads when JMS is not used; its
		 * Vector monitor also guards the draining.
		 */
		protected Vector m_simple_queue = new Vector();
		/**
		 * Number of readers started by start; the default 0 starts none.
		 */
		private int     m_max_reader_thread_count = 0;
		/**
		 * Upper bound on worker threads created by notifyWorkerThread.
		 */
		private int     m_max_worker_thread_count = 2;
		/**
		 * WorkMonitor restarts a finished reader only while this is at least the current reader
		 * count, so the default 0 disables restarts.
		 */
		private int     m_min_reader_thread_count = 0;
		private String  m_eis_url                 = "";
		/**
		 * Program ID used when no jco.server.progid is configured.
		 */
		private String  m_default_programID       = "JRASERVER";
		/**
		 * When true, start(int) asserts the TCP/IP destination on the backend before readers
		 * listen.
		 */
		private boolean m_activate_default_tcpip  = false;
		/**
		 * Controls whether reader and worker state changes are traced; it must not change between
		 * start and stop, since both read it to add and remove the listener.
		 */
		protected boolean m_monitor_threads       = true;
		
		/**
		 * The no-arg form leaves the factory managed; the Properties form makes it non-managed
		 * through the superclass constructor.
		 */
		public ResourceAdapterImpl() throws ResourceException {}

		public ResourceAdapterImpl(Properties properties) throws ResourceException {
			super(properties);
		}

		protected Vector getActivationSpecs() {
			return m_activation_specs;
		}

		/**
		 * Delivers the request to the endpoint of the first matching spec and returns that
		 * endpoint, so a reader can pass the tRFC commit, rollback and confirm of tid on to it.
		 */
		@SuppressWarnings("unchecked")
		protected MessageEndpoint sendToMdb(Object request, String tid, Properties sys_props, PrintWriter log_writer) throws ResourceException {
			// Tracing is written to the caller's writer so each reader or worker logs into its own
			// file.
			writeLog(log_writer, "ResourceAdapterImpl.sendToMdb", 0);
			MessageEndpointFactory endpointFactory = null;
			int    message_type  = 0;
			String functionName = null;

			// check type of passed message
			if (request instanceof JCO.Request) {
				// For a JCo request the function name comes straight from the request.
				message_type = JRA_REQUEST;
				functionName = ((JCO.Request)request).getName();
			}
			else if (request instanceof HashMap) {
				// Only a HashMap is accepted as a map, and its name is parsed from the XML text as
				// in MapMessageEndpoint: the text after the first character up to the first '>'.
				message_type = JRA_HASHMAP; // HashMap
				String s = (String)((Map)request).get("JRA_MESSAGE");
				functionName = s.substring(1, s.indexOf(">"));
			}
			else {
				// Any other object type is rejected before an endpoint is searched.
				throw new ResourceException("Passed Object of wrong type " + request.getClass().getName());
			}

			// Find appropriate MessageEndpointFactory
			Vector list = getActivationSpecs();
			// The size is taken once; specs added during the search are not seen.
			int num_specs = list.size();
			// Specs are searched in registration order and the first asynchronous or map-based
			// spec whose function name equals functionName or is "any" wins; synchronous specs
			// share the list and are skipped.
			for (int i=0; i < num_specs; i++) {
				if (!(list.elementAt(i) instanceof AsynchronousActivationSpec) &&
					!(list.elementAt(i) instanceof MapActivationSpec)) {
					continue;
				}
				ActivationSpecImpl sas = (ActivationSpecImpl)list.elementAt(i);
				if (sas.getFunctionName().equals(functionName) ||
				   sas.getFunctionName().equals("any")) {
					// The factory was stored in the spec by endpointActivation.
					endpointFactory = ((ActivationSpecImpl)list.elementAt(i)).m_message_endpoint_factory;
					break;
				}
			}

			if (endpointFactory == null) {
				writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, No sutable ActivationSpec instances was registered", 1);
				// With no matching map or asynchronous spec, the caller gets a ResourceException
				// and the message is not delivered.
				throw new ResourceException("No sutable ActivationSpec instance was registered");
			}

			// Creation of an Endpoint for one message to deliver
			MessageEndpoint obj = null;
			try {
				// A new endpoint is created for each message, with no XAResource.
				obj = endpointFactory.createEndpoint(null);
			}
			catch (UnavailableException ex) {
				writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, Endpoint couln't be created from given MessageEndpointFactory, " + ex, 1);
				throw new ResourceException("Endpoint couln't be created from given MessageEndpointFactory" + ex.toString());
			}

			// Message delivery
			if ((obj instanceof MapMessageListener) && (message_type ==JRA_HASHMAP)) {  // HashMap in -> Hashmap out
				// The four branches pair the endpoint type with the message type. Map in and map
				// out passes the map unchanged; a request into an asynchronous listener is wrapped
				// as a MappedRecordImpl with tid and properties; a request into a map listener is
				// turned into XML; a map into any other endpoint is rebuilt as a request.
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, before sending HM message to MDB", 1);
				((MapMessageListener)obj).onMessage((Map)request);
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, after sending HM message to MDB", 1);
			}
			else if ((obj instanceof AsynchronousMessageListener) && (message_type ==JRA_REQUEST)) {  // MR in -> MR out
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, before sending MR message to MDB", 1);
				((AsynchronousMessageListener)obj).onMessage(new MappedRecordImpl((JCO.Request)request), tid, sys_props);
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, after sending MR message to MDB", 1);
			}
			else if ((obj instanceof MapMessageListener) && (message_type ==JRA_REQUEST)) {  // MR in -> HM out
				// These two keys match the ones sendToJraQueue writes, so a map built here could
				// be rebuilt by the last branch.
				Map hm = new HashMap();
				hm.put("JRA_MESSAGE", ((JCO.Request)request).toXML());
				hm.put("JRA_PARTNER_SYSTEM_PROPERTIES", sys_props);
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, before sending MR->HM message to MDB", 1);
				((MapMessageListener)obj).onMessage(hm);
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, after sending MR->HM message to MDB", 1);
			}
			else {  // HashMap in -> MR out
				// Here the request comes from the repository's function template for functionName, filled
				// from the message XML.
				// Partner properties come from the map rather than from sys_props.
				JCO.Request r = super.m_repository.getFunctionTemplate(functionName).getRequest();
				r.fromXML((String)((Map)request).get("JRA_MESSAGE"));
				MappedRecord mr = new MappedRecordImpl(r);
				Properties props = (Properties)((Map)request).get("JRA_PARTNER_SYSTEM_PROPERTIES");
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, before sending HM->MR message to MDB", 1);
				((AsynchronousMessageListener)obj).onMessage(mr, tid, props);
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(log_writer, "ResourceAdapterImpl.sendToMdb, after sending HM->MR message to MDB", 1);
			}
			// The endpoint is released before it is returned, and sendAsynchRequest may still keep
			// it as the tid handler for later commit and confirm calls.
			obj.release();

			writeLog(log_writer, "ResourceAdapterImpl.sendToMdb", 2);
			return obj;
		}

		/**
		 * Starts the ResourceAdapter: creates the JCO.PoolManager if needed
		 * and starts the ReaderThreads.
		 * @param serverCtx bootstrap context that provides the WorkManager
		 * @exception ResourceAdapterInternalException if start failed
		 */
		public void start(BootstrapContext serverCtx) throws ResourceAdapterInternalException {
			// Order matters: the trace listener, the work manager and the monitor must exist
			// before the pool manager and readers are started with them.
			writeLog(m_log_writer, "ResourceAdapterImpl.start()", 0);
			// The listener is static, so it is created once per class loader. It is created only
			// when a writer exists and use_jco_trace was set by a negative jra.trace_level; for
			// example, -3 sets it and makes the level 3.
			if ((m_trace_listener == null) && (m_log_writer!= null) && use_jco_trace) {
				m_trace_listener = new TraceListenerImpl();
				m_trace_listener.m_log_writer = m_log_writer;
				JCO.addTraceListener(m_trace_listener);
			}

			// get WorkManager instance
			m_work_manager = serverCtx.getWorkManager();

			// Added after WorkManager is ready
			m_work_monitor = new WorkMonitor(this);
			// The exception listener is always added; stop removes it again.
			JCO.addServerExceptionListener(m_work_monitor);

			if (m_monitor_threads)
				JCO.addServerStateChangedListener(m_work_monitor);

			// m_pool_manager is static in ManagedConnectionFactoryImpl, so once any factory or
			// adapter has one, no new JRA pool manager is made.
			if (useJCAPoolManager && (m_pool_manager == null)) {
				JRA.PoolManager pm = null;
				JRA.PoolManager.TimeoutChecker timeoutChecker = null;
				try {
					// Constructing registers the manager with JCO; if JCO rejects the registration
					// with group JCO_ERROR_ILLEGAL_STATE, the catch below falls back to the client
					// pool manager already in place.
					pm = new JRA.PoolManager(this);
					timeoutChecker = pm.getTimeoutChecker();
					m_pool_manager = pm;
					try {
						// The timeout checker runs as work with this adapter's monitor as
						// listener; if it cannot start, the adapter start fails.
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
					// Only the illegal-state group counts as an existing manager; any other JCO
					// failure propagates out of start.
					if (e.getGroup() != JCO.Exception.JCO_ERROR_ILLEGAL_STATE)
						throw e;
					writeLog(m_log_writer, "ResourceAdapterImpl().start(), Found already created PoolManager ", 1);
					m_pool_manager = JCO.getClientPoolManager();
				}
			}

			// Start of ReaderThreads
			int count = getMaxReaderThreadCount();
			// Starts as many readers as the maximum count; with the default 0 nothing is started.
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
			// With no readers requested, nothing further happens: no repository or pool is
			// created, and neither the system ID nor the unicode flag is set.
			if (size <= 0)
				return;
			// getRepository also creates the pool and m_hash_key that the client lookup below
			// needs.
			IRepository repository = getRepository();

			String programID = getProgramID();
			// An empty program ID counts as unset, just like null.
			if (programID == null || programID.equals(""))
				programID = m_default_programID;
			
			String gatewayServer; // Server where the Gateway is installed
			String gatewayService; // Service name for gateway
			JCO.Client client = null;
			JCO.Attributes attr = null;
			int byteLength = 1;
			try {
				// A pooled client is borrowed only to read the partner's attributes and,
				// optionally, to assert the destination.
				client = getPoolManager().getClient(m_hash_key);
				attr = client.getAttributes();
				if ((getServerGatewayServer() == null) || (getServerGatewayServer().equals(""))) {  // no server specified by the administrator
					// Without an administrator setting, the gateway is assumed on the partner's
					// host.
					gatewayServer = attr.getPartnerHost(); // host of R/3 system is taken by default as the gateway server
				}
				else {
					gatewayServer = getServerGatewayServer();  // user settings
				}

				if ((getServerGatewayService() == null) || (getServerGatewayService().equals(""))) {  // no service specified by the administrator
					// The service name is "sapgw" plus the system number; for example, system
					// number "00" gives "sapgw00".
					gatewayService = "sapgw" + attr.getSystemNumber(); // default Gateway service name
				}
				else {
					// A configured service value is prefixed the same way; for example, "33" gives
					// "sapgw33".
					gatewayService = "sapgw" + getServerGatewayService();  // user settings
				}
				m_ra_system_ID = attr.getSystemID();
				// Two bytes per character switches the adapter and its readers to unicode below.
				byteLength = attr.getOwnBytesPerChar();
				if (getActivateDefaultTCPIPDestination())
					setTCPIPDestination(gatewayServer, gatewayService, programID, client, byteLength);
			}
			finally {
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(m_log_writer, "ResourceAdapterImpl.start(), before release client in start ", 1);
				// The client goes back to the pool on success and failure alike.
				getPoolManager().releaseClient(client);
				if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) writeLog(m_log_writer, "ResourceAdapterImpl.start(), after release client in start ", 1);
			}
			if (byteLength == 2) {
				isUnicode = true;
				// this.name holds the class name set by the constructor.
				writeLog(m_log_writer, this.name+".start(), unicode mode activated", 1);
			}
			else
				isUnicode = false;

			writeLog(m_log_writer, "ResourceAdapterImpl.start(), " + size + ", servers with gw=" + gatewayServer + ", gs=" + gatewayService + ", id=" + programID + " started", 1);
			ReaderThread work = null;
			// Each reader is its own Work object. If a later start fails, the readers already
			// started keep running and the exception ends start.
			for (int i=0; i < size; ++i) {
				work = new ReaderThread(gatewayServer, gatewayService, programID, repository, this);
				try {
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
			// isStopped is set first, so readers released below stop rather than suspend, and
			// WorkMonitor no longer restarts them.
			writeLog(m_log_writer, "ResourceAdapterImpl.stop()", 0);
			isStopped = true;
			// Works on copies, so the lists can change during release, for instance when readers
			// remove themselves as their run ends.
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
            // The pool manager reference is static, so clearing it affects every factory in the
            // class loader; the next getRepository or start creates or looks one up again.
            m_pool_manager = null;
            if (m_trace_listener != null) JCO.removeTraceListener(m_trace_listener);
			// The monitor was added in start; the state listener is removed only if
			// m_monitor_threads is still what it was at start.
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
			// Called from setRA; duplicates are not filtered.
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
			// The factory is stored in the spec itself, so the dispatchers can find it by scanning
			// m_activation_specs.
			writeLog(m_log_writer, "ResourceAdapterImpl.endpointActivation()", 0);
			ActivationSpecImpl as = (ActivationSpecImpl)activationSpec;
			as.m_message_endpoint_factory = messageEndpointFactory;
			// Activating the same spec twice adds it twice; the dispatchers still stop at the
			// first entry.
			m_activation_specs.addElement(activationSpec);
			String s = "";
			// The function name is fetched only for detailed tracing, to name it in the log.
			if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) {
				s = as.getFunctionName();
				if (s == null)
					s = "";
				else
					s = " for " + s;
			}
			writeLog(m_log_writer, "ResourceAdapterImpl.endpointActivation()" + s, 2);
		}

		public void endpointDeactivation(
			MessageEndpointFactory messageEndpointFactory,
			ActivationSpec activationSpec)
		{
			ManagedConnectionFactoryImpl.writeLog(
				super.m_log_writer,
				"ResourceAdapterImpl.endpointDeactivation()",
				0);
			String s = "";
			if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS)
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

			// The spec must be registered and carry the same factory it was activated with;
			// otherwise deactivation fails and nothing is removed.
			synchronized (m_activation_specs)
			{
				// contains and indexOf use equals, which ActivationSpecImpl inherits from Object,
				// so only the very spec object that was activated matches.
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
				// Removes the first occurrence only.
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
			// No XA resources are offered for recovery.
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
			// Asserts the TCP/IP destination named by programID on the backend, through the given
			// client, with the gateway and unicode settings found in start(int).
			Function function = null;
			try
			{
				// If the repository has no such function, the null template causes a
				// NullPointerException, which is caught to skip the step with a log line.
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
			// The destination is named after the program ID.
			input.setValue(programID, "DESTINATION");
			// RFCUNICODE is sent only if the function has that field: "2" for two bytes per
			// character, "1" otherwise.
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

			// Gateway host and service are sent only for client type "B" or when a server gateway
			// is configured explicitly.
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
				// Each known ABAP exception key becomes an explanatory message; an unknown key
				// leaves the message empty while the linked exception keeps the details.
				String err_mess = "";
				if (ex.getKey().equals("WRONG_GWHOST"))
				{
					// The wrong-gateway message depends on whether the administrator set
					// ServerGatewayServer.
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
					// The message is worded from the adapter's side: byte length 1 means the
					// adapter expected non-unicode.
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
				// Any ABAP exception aborts the adapter start with the linked exception attached.
				throw re;
			}
			catch (java.lang.Exception e)
			{
				// Any other failure, such as a communication error, is wrapped the same way.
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
			ManagedConnectionFactoryImpl.writeLog(
				super.m_log_writer,
				"ResourceAdapterImpl.setTCPIPDestination()",
				2);
		}

		public final String getEIS_URL()
		{
			return m_eis_url;
		}

		/**
		 * Fires an "EIS_URL" property change to the factory's listeners.
		 */
		public final void setEIS_URL(String eisUrl)
		{
			String old_eisUrl = m_eis_url;
			m_eis_url = eisUrl;
			super.pcs.firePropertyChange("EIS_URL", old_eisUrl , m_eis_url);
		}
        
		/**
		 * The program ID lives in the connection properties under jco.server.progid, so setRA
		 * never copies it into client factories.
		 */
		public String getProgramID() {
			return getProperty(ConnectionPropertiesImpl.Parameter.SERVER_PROGID.name);
		}
		public void setProgramID(String progid) {
			setProperty(ConnectionPropertiesImpl.Parameter.SERVER_PROGID.name,progid);
		}
		protected final Boolean getUnicode()
		{
			// Reflects the flag set by start(int) unless setUnicode has changed it since.
			return new Boolean(isUnicode);
		}
		protected final void setUnicode(Boolean unicode)
		{
			isUnicode = unicode.booleanValue();
		}

		public Boolean getActivateDefaultTCPIPDestination() {
			return new Boolean(m_activate_default_tcpip);
		}
		/**
		 * Fires an "activateDefaultTcpip" change with boolean old and new values.
		 */
		public void setActivateDefaultTCPIPDestination(Boolean activateDefaultTcpip) {
			boolean old_activateDefaultTcpip = m_activate_default_tcpip;
			m_activate_default_tcpip = activateDefaultTcpip.booleanValue();
			super.pcs.firePropertyChange("activateDefaultTcpip", old_activateDefaultTcpip, m_activate_default_tcpip);
		}
        
		public final String getJMSQueueName()
		{
			return m_jms_queue_name;
		}
		/**
		 * Changing the name does not clear an already looked-up queue.
		 */
		public final void setJMSQueueName(String jmsQueueName)
		{
			System.out.println("call setJMSQueueName");
			m_jms_queue_name = jmsQueueName;
		}

		/**
		 * A failed lookup is thrown as JRAException rather than a checked exception.
		 */
		protected final Queue getJMSQueue()
		{
			// The lookup fills both the queue and the connection factory.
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
			// Lazily looked up by the same method as the queue.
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
		/**
		 * Read by WorkMonitor when a reader completes.
		 */
		public final void setMinReaderThreadCount(Integer minServerCount) {
			m_min_reader_thread_count = minServerCount.intValue();
		}        
		/**
		 * Takes effect at the next start; readers already running are not changed.
		 */
		public final void setMaxReaderThreadCount (Integer maxServerCount) {
			m_max_reader_thread_count = maxServerCount.intValue();
		}
		public final Integer getMaxReaderThreadCount() {
			return new Integer(m_max_reader_thread_count);
		}
		/**
		 * Read by notifyWorkerThread before each new worker.
		 */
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
			// Replaces the in-memory queue, dropping any maps still waiting in the old one.
			m_simple_queue = new Vector();
			useJmsQueue = usejmsqueue.booleanValue();
		}

		/**
		 * Should be set before start, because start and stop both read it to add and remove the
		 * listener.
		 */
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
			// Read only by start.
			useJCAPoolManager = use.booleanValue();
		}
       
        
		protected final Boolean getCalerValidation()
		{
			return new Boolean(m_caller_validation);
		}
		/**
		 * Read on every inbound call by validateCaller.
		 */
		protected final void setCalerValidation(Boolean validate)
		{
			m_caller_validation = validate.booleanValue();
		}

		public String getServerGatewayServer() {
			// Stored as jco.server.gwhost; an empty value counts as unset in start(int) and
			// setTCPIPDestination.
			return getProperty(ConnectionPropertiesImpl.Parameter.SERVER_GWHOST.name);
		}

		public void setServerGatewayServer(String gwhost) {
			setProperty(ConnectionPropertiesImpl.Parameter.SERVER_GWHOST.name,gwhost);
		}

		public String getServerGatewayService() {
			// Stored as jco.server.gwserv; start(int) adds the "sapgw" prefix.
			return getProperty(ConnectionPropertiesImpl.Parameter.SERVER_GWSERV.name);
		}

		public void setServerGatewayService(String gwserv) {
			setProperty(ConnectionPropertiesImpl.Parameter.SERVER_GWSERV.name,gwserv);
		}

		/**
		 * Inner helper that fills the adapter's JMS fields from JNDI.
		 */
		protected class JMSResource
		{
			/**
			 * Looks up the connection factory and the queue under the adapter's configured names
			 * using a default InitialContext. The completeness check only applies when useJmsQueue
			 * is set.
			 */
			protected void initializeMessaging()
				throws ResourceAllocationException
			{
				Context jndiContext = null;
System.out.println("initializeMessaging(), befor creating JndiContext");
				try
				{
					// Uses the JNDI environment of the running JVM.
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
					// A failed lookup aborts before the queue is looked up, leaving the factory
					// field unchanged.
					Object o = jndiContext.lookup(m_jms_connection_factory_name);
System.out.println("got from lookup "+o);
                    // A bound object of another type causes a ClassCastException here, which is
                    // not wrapped.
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
				// Lookups that returned null are rejected only in JMS mode.
				if (useJmsQueue &&( m_jms_connection_factory == null || m_jms_queue == null))
				{
					throw new ResourceAllocationException("ConnectionFactory or Queue were not defined. ");
				}
System.out.println("initializeMessaging(), messaging successfully initialized");
			}
		}
	}

  static
  class WorkerThread
     implements Work
  {
    /**
     * Drains queued messages in a loop and delivers each through sendToMdb. It waits on
     * m_semaphore when the queue is empty and is woken by a reader.
     */
    protected ResourceAdapterImpl m_resource_adapter = null;

    /**
     * State bits as in createStateChange: 1 stopped, 2 started, 4 busy, 0x40 suspended. It starts
     * as stopped.
     */
    private byte state = 1;
    /**
     * Created on the first pass in JMS mode and closed whenever the queue turns out empty.
     */
    QueueConnection m_jms_connection = null;
    QueueReceiver  m_message_consumer = null;
    QueueSession m_session = null;
    /**
     * Readers notify this monitor to wake a suspended worker.
     */
    protected Object m_semaphore = new Object();

    /**
     * Setting the same state again does nothing. Changes are traced only when the adapter monitors
     * threads.
     */
    protected void setState(byte state)
    {
      if(this.state == state) return;
      int old_state = this.state;
      this.state = state;
      if(m_resource_adapter.m_monitor_threads)
      {
        fireServerStateChangeOccurred(old_state,this.state);
      }
    }

    protected byte getState()
    {
      return state;
    }

    /*
     * Writes a state change of this thread to the log.
     */
    public void fireServerStateChangeOccurred(int old_state, int new_state)
    {
      // The line is prefixed "Writer" plus the thread name, then the state change text.
      StringBuffer sb = new StringBuffer("Writer");
      sb.append(Thread.currentThread().getName());
      sb.append(WorkMonitor.createStateChange(old_state,new_state));
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,sb.toString(),3);
    }


    public
    void release()
    {
      // Sets the stopped bit, which ends the run loop at its next check.
      setState((byte) 1);
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.release()",
        1);
    } // WorkerThread.release

    private void sendToMdbFromWorkerThread(Message msg)
    {
      // The queued message must be a TextMessage carrying request XML.
      System.out.println("TextMessage is of type: " + msg.getClass().getName());
      // The queued request XML goes the way of a direct call: sendToMdb delivers it to the
      // asynchronous or map endpoint registered for its function.
      Map hm = new HashMap();
      try
      {
        hm.put("JRA_MESSAGE", ((TextMessage)msg).getText());
        // Neither tid nor properties travel through the queue, so the endpoint receives null for
        // both.
        m_resource_adapter.sendToMdb(hm, null, null, m_log_writer);
      } catch (java.lang.Exception ex) {
         throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
            "Couldn't send message from JMS queue to MDB. ",ex.getMessage());
      }

    } //sendToMdbFromWorkerThread


    public
    void run()
    {
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run()", 0);
      Message msg = null;

      // Marks the worker as started before the first pass.
      setState((byte) 2);

      // Loops until release sets bit 1.
      while ((state & 1)==0)
      {
        if (!m_resource_adapter.useJmsQueue)
        {
          if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), use SQ",1);
          // Delivery happens while the queue's monitor is held, so readers adding to the Vector
          // block until the message has been delivered.
          synchronized (m_resource_adapter.m_simple_queue) {
            if (!m_resource_adapter.m_simple_queue.isEmpty()) 
            {
              Object hm = null;
              // The head is delivered before it is removed, so a failed delivery leaves it at the
              // front.
              hm = m_resource_adapter.m_simple_queue.firstElement();
              if (hm != null) 
              {
                try 
                {
                  if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), before sending from SQ to MDB",1);
                  m_resource_adapter.sendToMdb(hm,null,null,m_log_writer);
                  m_resource_adapter.m_simple_queue.remove(hm); 
                  if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), after consuming SQ size="+m_resource_adapter.m_simple_queue.size(),1);
                  // Goes straight to the next element without waiting, draining the queue.
                  continue;
                } catch (Throwable ex) {
                  // Any delivery failure ends the worker's run with a JRAException.
                  throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
                    "Couldn't send message from SQ to MDB. ",ex.getMessage());
                }
              }
            }
          }
        }
        else // USE-JMS-QUEUE
        {
          if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), managed, useJmsQueue",1);
          // Connection, session and receiver are created together whenever no receiver exists, for
          // instance after an empty queue released them.
          if (m_message_consumer == null) 
          {
            try {
              m_jms_connection = m_resource_adapter.getJMSConnectionFactory().createQueueConnection();
            } catch (javax.jms.JMSException ex) {
              throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
                "Couldn't create JMS.Connection from JMS.ConnectionFactory. ",ex.getMessage());
            }

            try {
              // Each received message is acknowledged, so closing the connection does not put it back.
              m_session = m_jms_connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            } catch (javax.jms.JMSException ex) {
              throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
                "Couldn't create jms.Session from JMS.Connection. ",ex.getMessage());
            }

            try {
              m_message_consumer = (QueueReceiver)m_session.createReceiver(m_resource_adapter.getJMSQueue());
            } catch (java.lang.Exception ex) {
              throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
                "Couldn't create MessageConsumer.",ex.getMessage());
            }
          }

          try {
            // The connection is started on every pass before receiving; receiveNoWait returns null
            // at once when the queue is empty.
            m_jms_connection.start();
            // A non-text message causes a ClassCastException here, which ends the worker.
            msg = (TextMessage)m_message_consumer.receiveNoWait();
          } catch (javax.jms.JMSException ex) {
              JRAException re = new JRAException(JRAException.JRA_MESSAGING_ERROR,
                "Couldn't receive a message from queue. ",ex.getMessage());
              throw re;
          }

          if (msg!=null)
          {
            // Delivered messages are followed straight by the next receive.
            sendToMdbFromWorkerThread(msg);
            continue;
          }
        } // end USE-JMS-QUEUE

        // no more messages in the queue: release resources and wait to be notified
        if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), no more messages in Queue, release resources",1);    
        // In JMS mode the connection is closed whenever the queue is empty, so the next pass
        // builds a new connection, session and receiver.
        if (m_resource_adapter.useJmsQueue)
        {
          System.out.println("there were no more messages in the Queue");
          try
          {
            releaseJMSResources();
            // Clearing the receiver is what triggers their re-creation on the next pass.
            m_message_consumer = null;
          } catch (ResourceAllocationException ex) {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer,
              "Couldn't release JMS Resources. "+ex.getMessage(),2);
            if (m_log_writer!=null)
            {
              ex.printStackTrace(m_log_writer);
            }
            ex.printStackTrace();
            JRAException re = new JRAException(JRAException.JRA_MESSAGING_ERROR,
              "Couldn't release JMS Resources. ",ex.getMessage());
            throw re;
          }
        }

        // Suspended (0x40) is the state notifyWorkerThread looks for when choosing a worker to
        // wake.
        setState((byte) 64);
        try
        {
          synchronized(m_semaphore)
          {
            // Waits until a reader calls notify; a wake-up goes back to checking the queue.
            m_semaphore.wait();
          }
        } // try
        catch (java.lang.Exception ex)
        {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "WorkerThread Synchronization failed. "+ex.getMessage(),2);
          if (m_log_writer!=null) {
            ex.printStackTrace(m_log_writer);
          }
          ex.printStackTrace();
          JRAException re = new JRAException(JRAException.JRA_MESSAGING_ERROR,
            "WorkerThread Synchronization failed. ",ex.getMessage());
          // An interrupted wait ends the worker with a JRAException.
          throw re;

        } // catch
        // Marks the worker busy (4) while it drains again.
        setState((byte) 4);
      } // while ((state & 1)==0)

      ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run()", 2);


    }
    /*
     * Creates a new WorkerThread instance.
     */
    public WorkerThread(ResourceAdapterImpl ra)
    {
      super();
      m_resource_adapter = ra;

      PrintWriter pw = null;
      try
      {
        // Trace file suffix "WT"; null when JRA tracing is off.
        pw = ((ManagedConnectionFactoryImpl)m_resource_adapter).createPrintWriter("WT");
        if (pw != null)
        {
          setLogWriter(pw);
        }
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread()",1);
      } catch (ResourceException ex) {
        throw new JRAException(JRAException.JRA_TRACE_ERROR,
          "Couldn't write trace.",ex.getMessage());
      }
    }
 
    private void releaseJMSResources() throws ResourceAllocationException
    {
      // close the jms connection and drop it
      try{
        // Closing the connection also closes its session and receiver under JMS rules.
        m_jms_connection.close();
      } catch (javax.jms.JMSException ex) {
        ResourceAllocationException re = new ResourceAllocationException("Couldn't close JMS Connection to the queue. "
          +ex.getMessage());
        throw re;
      }
      m_jms_connection=null;
    } //releaseJMSResources

    protected PrintWriter m_log_writer = null;
    public PrintWriter getLogWriter() throws ResourceException 
    {
      return m_log_writer;
    }

    public void setLogWriter(PrintWriter out) throws ResourceException 
    {
      // Prints the JRA header to the new writer.
      m_log_writer=out;
      ((ManagedConnectionFactoryImpl)m_resource_adapter).printHeader(m_log_writer);
    }

  } // class WorkerThread

  //=======================================================================================
  // C L A S S   R E A D E R T H R E A D
  //=======================================================================================
  static
  class ReaderThread
         extends JCO.Server
         implements Work
  {
    /**
     * Reader's own trace writer, also used by sendToMdb calls made for it.
     */
    protected PrintWriter m_log_writer = null;
    /**
     * Set by onCheckTID and cleared by onConfirmTID. While it is non-null, handleRequest treats
     * calls as asynchronous.
     */
    private String tid = null;
    /**
     * The endpoint that got the transactional call of tid; told of its commit, rollback and confirm.
     */
    private TIDHandler m_tid_handler = null;
    protected ResourceAdapterImpl m_resource_adapter = null;
    /**
     * Used for the startup delay and for waiting while suspended; stop notifies it.
     */
    private Object m_semaphore = new Object(); 
    /**
     * Seconds to wait before each listen when positive.
     */
    private int m_startup_delay = 0;
    QueueConnection m_jms_connection = null;
    QueueSession m_session = null;
    QueueSender m_message_producer = null;
    /**
     * Built on first use; the program ID entries are fixed and the partner entries are refreshed
     * on every call.
     */
    Properties m_system_attributes = null;
    /**
     * Accumulates bits seen by printState.
     */
    private byte saved_state = 1;

    /**
     * The reader runs inside a Work thread, so JCO may not hand it a thread of its own.
     */
    public Thread getThread() {
        throw new JCO.Exception(0,null,"not allowed to call getThread from JRA.ReaderThread");
    }

    protected void setThread(IServerThread thread) {
        throw new JCO.Exception(0,null,"not allowed to call setThread from JRA.BasisServer");
    }

    /**
     * Releasing a reader stops it during adapter stop and only suspends it otherwise, so the work
     * manager can take its thread back without ending the server.
     */
    public void release()
    {      
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,
        "ReaderThread.release()",0);
      if (m_resource_adapter.isStopped) {
        stop();
      } else {
        suspend();
      }
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,
        "ReaderThread.release()",2);
    } // ReaderThread.release

    /*
     * Removes this reader from the resource adapter's reader threads.
     */
    private void unregisterWork() {
      // Called from run's finally, so a finished reader no longer counts for WorkMonitor.
      m_resource_adapter.reader_threads.remove(this);
    }

    /*
     * Adds this reader to the resource adapter's reader threads.
     */
    private void registerWork() {
      m_resource_adapter.reader_threads.add(this);
    }

    /**
     * Describes the calling partner for endpoints: program ID and destination, plus system, host,
     * system number, client, user and language from the current call's attributes.
     */
    private Properties getSystemAttributes() 
    {
      if (m_system_attributes == null) 
      {
        m_system_attributes = new Properties();
        m_system_attributes.put("ProgramID", getProgID ());
        m_system_attributes.put("Destination", getProgID ());
      } //if 
      JCO.Attributes attributes = getAttributes();

      // Properties rejects null values, so an attribute that returns null throws here.
      m_system_attributes.put("SystemID", attributes.getSystemID ());
      m_system_attributes.put("ServerName", attributes.getPartnerHost ());
      m_system_attributes.put("PortNumber", attributes.getSystemNumber ());
      m_system_attributes.put("SAPClient", attributes.getClient ());

      m_system_attributes.put("UserName", attributes.getUser ());
      m_system_attributes.put("Language", attributes.getLanguage ());

      return m_system_attributes;
    } 

    /**
     * Adds a map with the request XML and partner properties to the in-memory queue; Vector.add is
     * synchronized on the same monitor WorkerThread uses for draining.
     */
    private void sendToJraQueue(String xmlRequest) throws ResourceException
    {
      Map msg = new HashMap();

      msg.put("JRA_MESSAGE",xmlRequest);
      msg.put("JRA_PARTNER_SYSTEM_PROPERTIES",getSystemAttributes());

      m_resource_adapter.m_simple_queue.add(msg);
      if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.sendToJraQueue, added message to Simple Queue, size="+m_resource_adapter.m_simple_queue.size(),1);
      return;
    }
    /**
     * Sends the request XML as a TextMessage over a new connection, which is always closed again
     * before returning.
     */
    private void sendToJmsQueue(String xmlRequest) throws ResourceException
    {
      TextMessage msg = null;
  
      System.out.println("In handleRequest Asynchronous call function, used JMS Queue " );
      try
      {
        m_jms_connection = m_resource_adapter.getJMSConnectionFactory().createQueueConnection();
      } catch (javax.jms.JMSException ex) {
        System.out.println("Couldn't create JMS.Connection from JMS.ConnectionFactory. "
          +ex.getMessage());
        ResourceAllocationException re = new ResourceAllocationException("Couldn't create JMS.Connection from JMS.ConnectionFactory. "
          +ex.getMessage());
        throw re;
      }
      System.out.println("JMS Connection is created " );

      try
      {
        System.out.println("m_jms_connection.getMetaData().getJMSVersion()="+m_jms_connection.getMetaData().getJMSVersion());
        System.out.println("m_jms_connection.getClientID()="+m_jms_connection.getClientID());
        try {
          // The session is not transacted and auto-acknowledges.
          m_session = m_jms_connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        } catch (java.lang.Exception ex) {
          ResourceAllocationException re = new ResourceAllocationException("Couldn't create sesssion for jms connection. "
            +ex.getMessage());
          re.setLinkedException(ex);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "Couldn't create sesssion. "+ex.getMessage(),1);
          if (m_log_writer!=null)
          {
            ex.printStackTrace(m_log_writer);
          }
          throw re;
        }
        System.out.println("JMS Session is created " );
      } catch (javax.jms.JMSException ex) {
          ResourceAllocationException re = new ResourceAllocationException("Couldn't create new message from IDOC. "
            +ex.getMessage());
          re.setLinkedException(ex);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "Couldn't create new message from IDOC. "+ex.getMessage(),1);
          if (m_log_writer!=null)
          {
            ex.printStackTrace(m_log_writer);
          }
          throw re;
      }


      try
      {
        msg = m_session.createTextMessage();
        System.out.println("TextMessage is of type: " + msg.getClass().getName());
        msg.setText(xmlRequest);
        System.out.println("messageText="+msg.getText());

        msg.setJMSMessageID("ID"+tid);
        // The partner properties travel only as their toString text in a string property.
        msg.setStringProperty("JRA_PARTNER_SYSTEM_PROPERTIES",getSystemAttributes().toString());

      } catch (javax.jms.JMSException ex) {
          ResourceAllocationException re = new ResourceAllocationException("Couldn't create new message from IDOC. "
            +ex.getMessage());
          re.setLinkedException(ex);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "Couldn't create new message from IDOC. "+ex.getMessage(),1);
          if (m_log_writer!=null)
          {
            ex.printStackTrace(m_log_writer);
          }
          throw re;
      }

      try
      {
        // A new sender is created for each message.
        m_message_producer = (QueueSender)m_session.createSender(m_resource_adapter.getJMSQueue());

        m_message_producer.send(msg);
        if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.sendToJMSQueue, added message to JMS Queue",1);
      } catch (javax.jms.JMSException ex) {
          ResourceAllocationException re = new ResourceAllocationException("Couldn't send a message to the queue. "
            +ex.getMessage());
          re.setLinkedException(ex);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "Couldn't send a message to the queue. "+ex.getMessage(),1);
          if (m_log_writer!=null)
          {
            ex.printStackTrace(m_log_writer);
          }
          throw re;
      } finally {
        try {
          // Closing the connection also closes session and sender; a close error is only logged.
          m_jms_connection.close();
        } catch (javax.jms.JMSException ex) {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "Couldn't close JMS Connection to the queue. "+ex.getMessage(),1);
        }
      }
      return;
    }


    /**
     * Finds the first synchronous spec for the function, asks its endpoint for a response, and
     * copies that response into the JCo response field by field.
     */
    private void sendSynchRequest(JCO.Request request, JCO.Response response ) throws ResourceException
    {
      MappedRecord synchrRequest =  new MappedRecordImpl(request);
      MappedRecord synchrResponseTemplate = new MappedRecordImpl(response);
      MappedRecord synchrResponse=null;
      MessageEndpointFactory endpointFactory = null;

      // Fails at once when no spec at all is registered; an empty match is reported further below.
      if (m_resource_adapter.getActivationSpecs().size() == 0)
      {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,
          "No Endpoints configured for this Resource Adapter", 1);
        throw new ResourceException("No Endpoints configured for this Resource Adapter");
      }


      // Holding the spec vector's monitor keeps endpointActivation, whose Vector.addElement takes
      // the same monitor, from adding during the search.
      synchronized (m_resource_adapter.getActivationSpecs())
      {
        Vector list = m_resource_adapter.getActivationSpecs();
        int num_specs = list.size();
        for(int i=0; i < num_specs; i++ )
        {
          // Only synchronous specs take part; asynchronous and map specs in the same list are
          // skipped.
          if ((list.elementAt(i) instanceof SynchronousActivationSpec) )
          {
            SynchronousActivationSpec sas = (SynchronousActivationSpec)list.elementAt(i);

            // a spec matches the called function by name or via "any"
            if (sas.getFunctionName().equals(((JCO.MetaData)request).getName()) || (sas.getFunctionName().equals("any"))) 
            {
              endpointFactory = sas.m_message_endpoint_factory;
              break; 
            }
          }
        }
      }
      MessageEndpoint  obj = null;
      if (endpointFactory == null)
      {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,
          "endpointFactory could'n be created", 1);
        throw new ResourceException("endpointFactory could'n be created");

      } 
      try
      {
        // A new endpoint for each call.
        obj = endpointFactory.createEndpoint(null);
      } catch (UnavailableException ex) {
        throw new ResourceException("Endpoint couln't be created from given MessageEndpointFactory");
      }

      SynchronousMessageListener endpoint = (SynchronousMessageListener)obj;

      if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"sendSynchRequest(), send request to MDB ",1);
      // The endpoint receives the request, the response template and the partner attributes.
      synchrResponse = endpoint.onMessage(synchrRequest,synchrResponseTemplate,getSystemAttributes());
      obj.release();

      if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"sendSynchRequest(), recieve response from MDB ",1);

      if (synchrResponse == null)
      {
        // A null response fails the call.
        throw new ResourceException("Returned synchrResponse is null");
      } else 
      {
        JCO.Response jraresponse = (JCO.Response)((MappedRecordImpl)synchrResponse).getRecord();
        for (int i=0; i < ((JCO.MetaData)jraresponse).getFieldCount();i++ )
        {
          // Field i of the returned record is written into field i of the JCo response, so the
          // returned record must have the response's field layout; filling the given template
          // keeps that layout.
          response.setValue((Object)jraresponse.getValue(i),i);
        } // for
      } // else
     return;
    } //void sendSynchRequest(JCO.Request request, JCO.Response response )


    /**
     * Routes a tid call either through the JMS queue or straight to an endpoint.
     */
    private void sendAsynchRequest (JCO.Request request ) throws ResourceException
    {
      // JMS is used only in managed mode with useJmsQueue; a non-managed adapter always delivers
      // directly.
      if (m_resource_adapter.useJmsQueue && ((ManagedConnectionFactoryImpl)m_resource_adapter).isManaged)
      {
        if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"sendRequest(String), managed, useJmsQueue",1);

        sendToJmsQueue(((JCO.Record)request ).toXML());

        // A worker is woken or started after the message is queued.
        notifyWorkerThread();
      }
      else
      {
        if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"sendRequest(String), send direct to MDB",1);
        MessageEndpoint endpoint = m_resource_adapter.sendToMdb(request, tid, getSystemAttributes(),m_log_writer);
        // An endpoint that implements TIDHandler receives the later commit, rollback and confirm
        // for this tid.
        if (endpoint instanceof TIDHandler)
          m_tid_handler = (TIDHandler)endpoint;
      }
    } //private void sendAsynchRequest (JCO.Request request ) 

    protected void handleRequest(JCO.Request     request,
                                 JCO.Response    response) throws ResourceException
    {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName()+", H" + getConnectionHandle() +
                 ", handleRequest " + ((JCO.MetaData)request).getName(), 0);
	    
        // Caller validation runs before dispatch and is not wrapped by the catch below.
        validateCaller();
	    
        TextMessage msg = null;
        try {
            // A call without a tid is synchronous and fills the response; a call with a tid is
            // routed as asynchronous.
            if(tid == null) {
                sendSynchRequest(request, response);
            } else { 
                if(m_trace_level_JRA>=TRACE_LEVEL_LOGIC_IN_DETAILS) {
                    ManagedConnectionFactoryImpl.writeLog(m_log_writer, "handleRequest(), "+tid, 1);
                }
                sendAsynchRequest(request);
            }
        } catch (Throwable ex) {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer,"handleRequest(), exception sent to client: " + ex.getMessage(),1);
            // Every failure reaches JCO.Server as a ResourceException carrying only the original
            // message.
            throw new ResourceException(ex.getMessage());
        }
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName()+", H" + getConnectionHandle() +
                 ", handleRequest " + ((JCO.MetaData)request).getName(), 2);
    }

    private void notifyWorkerThread() throws ResourceAllocationException {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName() + ", notifyWorkerThread() ", 0);
        // The live worker list is read; its size is taken once.
        Vector list = m_resource_adapter.worker_threads;	    
        int num_servers = list.size();

        boolean startNewWorkerThread = true;
        WorkerThread work  = null;
        // Wakes the first worker whose state has the suspended bit (0x40) set.
        if (num_servers > 0) {
            int num_worker_threads = 0;
		
            for (int i = 0; i < num_servers; i++) {
                work = (WorkerThread) list.elementAt(i);
                // wake up the first worker thread that is waiting
                if ((work.getState() & 0x40) != 0) {
                    synchronized (work.m_semaphore) {
                        // Notifying under the worker's monitor releases it from its wait in run.
                        work.m_semaphore.notify();
                        startNewWorkerThread = false;
                        break;
                    }
                }
            }
        }
	    
        if(startNewWorkerThread) {
            // A new worker is started only below the maximum; for example, with the default
            // maximum 2 and two busy workers none is started, and the queued message waits for a
            // running worker's next pass.
            if(m_resource_adapter.getMaxWorkerThreadCount().intValue() > num_servers) {
                work = new WorkerThread(m_resource_adapter);
                try {
                    // The worker is added to the list only after it has been started.
                    m_resource_adapter.m_work_manager.startWork(work);
                    m_resource_adapter.worker_threads.addElement(work);
                } catch (WorkException we) {
                    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName()+ ", notifyWorkerThread(), "+
                             "Couldn't proceed Work: " + we,
                             1);
                    if (m_log_writer != null) {
                        we.printStackTrace (m_log_writer);
                    }
                    JRAException re = new JRAException(JRAException.JRA_WORK_ERROR, "NotifyWorkerThread(), "+
                                                       "Couldn't proceed Work", we.getMessage());
                    throw re;
                } 
            } 
        }
	    
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "Reader"+Thread.currentThread().getName()+", notifyWorkerThread() ",2);
    }
	
    private void validateCaller() throws ResourceAllocationException {
        // Only active when caller validation is on.
        if (m_resource_adapter.m_caller_validation) {
            Attributes attr = getAttributes();
            // Compares the caller's system ID with the one recorded by start(int).
            if (!attr.getSystemID().equals(m_resource_adapter.m_ra_system_ID)) {
                StringBuffer sb = new StringBuffer();
                sb.append("RA configured for system ").append(
                    ((ManagedConnectionFactoryImpl)m_resource_adapter).getSystemID());
                sb.append(", but the call came from system ").append(attr.getSystemID());
		    
                ManagedConnectionFactoryImpl.writeLog(m_log_writer,"handleRequest(), Caller is not validated, " + sb.toString(), 3);
		    
                // A mismatch rejects the call before any endpoint is involved.
                throw new ResourceAllocationException(sb.toString());
            } else {
                ManagedConnectionFactoryImpl.writeLog(m_log_writer, "handleRequest(), Caller is validated", 3);
            }
        }
    }

    /**
     * Test handler: echoes REQUTEXT as ECHOTEXT and sets a fixed RESPTEXT.
     */
    protected static void testStfcConnection(JCO.Request     request,
                                      JCO.Response    response)
    {
        //construct response to the STFC_CONNECTION
        System.out.println("STFC_CONNECTION in non-Managed mode called");
        System.out.println("RequestText was: "+request.getString("REQUTEXT"));
        response.setValue(((JCO.Record)request).getString("REQUTEXT"), "ECHOTEXT");
        response.setValue("This is a response from JRASERVER for STFC_CONNECTION call", "RESPTEXT");
    }

    /**
     * Test handler: fills ITAB1000 with LGIT1000 rows, prints them twice, copies the result into
     * the JCo response and prints it as XML.
     */
    protected static void testStfcPerformance(JCO.Request request, JCO.Response  response)
    {
        System.out.println("STFC_PERFORMANCE in non-Managed mode called");
        int rows = 0;
	    
        MappedRecord synchrRequest = new MappedRecordImpl((JCO.Request)request);
        MappedRecord synchrResponseTemplate = new MappedRecordImpl((JCO.Response)response);
	    
        rows = Integer.parseInt( synchrRequest.get("LGIT1000").toString() );
	    
        System.out.println("fill table with "+rows+" lines");
        ResultSet itab1000 = (ResultSet) synchrResponseTemplate.get("ITAB1000");
	    
        synchrResponseTemplate.put("TEXT1000", rows+" lines will be set in the ITAB1000 table with dummi characters");
        try {
            for (int irow = 0; irow < rows; irow++) {
                // Row texts start with "ROW<n>,"; for example, row 0's LINE1 is "ROW0,COLUMN1".
                String row = "ROW"+Integer.toString(irow)+",";
                itab1000.moveToInsertRow();
                itab1000.updateObject("LINE1", row+"COLUMN1");
                itab1000.updateObject("LINE2", row+"OLUMN2");
                itab1000.updateObject("LINE3", row+"LUMN3");
                itab1000.updateObject("LINE4", row+"UMN4");
                itab1000.updateObject("LINE5", row+"MN5");
                itab1000.insertRow();
            };
        } catch (java.lang.Exception ex) { ex.printStackTrace();}

        try {
            System.out.println("retrieving data from the same object");
            do
            {
                itab1000.next();
		    
                // Prints the first four columns of each row.
                for(int icol = 1; icol < 5; icol++) {
                    System.out.print( itab1000.getString(icol)+", ");
                }
                System.out.println("");
            } while(! itab1000.isLast() );
            System.out.println("after retrieving data");
		
        } catch (java.lang.Exception ex) { ex.printStackTrace();}
	    
	    
        try {
            System.out.println("retrieving data from respone");
            itab1000 = (ResultSet) synchrResponseTemplate.get("ITAB1000");
            itab1000.beforeFirst();
            do
            {
                itab1000.next();
		    
                for(int icol = 1; icol < 5; icol++) {
                    System.out.print( itab1000.getString(icol)+", ");
                }
                System.out.println("");
            } while(! itab1000.isLast() );
            System.out.println("after retrieving data");
		
        } catch (java.lang.Exception ex) { ex.printStackTrace();}
	    
        // The wrapped response is copied back into the JCo response.
        response.copyFrom((JCO.Response)((MappedRecordImpl)synchrResponseTemplate).getRecord());
	    
        System.out.println("after copying MappedRecord to JCO.Response");
	    
        try{
            response.writeXML(new PrintWriter(System.out,true));
        }  catch (java.lang.Exception ex) { ex.printStackTrace();}

    }
	
      
    /**
     * Test handler: echoes IMPORTSTRUCT as ECHOSTRUCT, appends one RFCTABLE row, and copies the
     * result back into the response.
     */
    protected static void testStfcStructure(JCO.Request     request,
                                      JCO.Response    response)  {

        System.out.println("STFC_STRUCTURE in non-Managed mode called");

        // Works on clones, so the real response changes only in the copy loop below.
        MappedRecord synchrRequest = new MappedRecordImpl((JCO.Request)((JCO.Record)request).clone());
        MappedRecord synchrResponseTemplate = new MappedRecordImpl(
                                    (JCO.Response) ((JCO.Record)response).clone() );
	    
        MappedRecord importstruct =(MappedRecord) synchrRequest.get("IMPORTSTRUCT");
        MappedRecord echostruct =(MappedRecord) synchrResponseTemplate.get("ECHOSTRUCT");
        echostruct.putAll(importstruct);
        System.out.println("after echostruct.putAll(importstruct)");

        ResultSet inrfctable =(ResultSet) synchrRequest.get("RFCTABLE");
	    
        ResultSet outrfctable = (ResultSet) synchrResponseTemplate.get("RFCTABLE");
   
        try {
            outrfctable.moveToInsertRow();
            outrfctable.updateString("RFCDATA1", "string for rfcdata1");
            outrfctable.updateString("RFCDATA2", "string for rfcdata2");
            outrfctable.insertRow();
        } catch (java.lang.Exception ex) { ex.printStackTrace();}
	    
        JCO.Response temp = (JCO.Response) ((MappedRecordImpl)synchrResponseTemplate).getRecord();
	    
	    
        // Tables are cleared and refilled from the clone; all other fields are set directly by
        // index.
        for(int j = 0; j < ((JCO.MetaData)response).getFieldCount(); j++) {
            Object o  = ((JCO.Record)temp).getValue(j);
		
            if (o instanceof Table) {
                response.getTable(j).clear();
                response.getTable(j).copyFrom((JCO.Record)o);
            }  else {
                response.setValue(o, j);
            }
        }
    }

    private void testDirectLookupBean(JCO.Request  request, JCO.Response response) {
	System.out.print("In handleRequest Synchronous call function, non-Managed, direct lookup from RA for beans");
    }
    
    private void testNonManagedDirectToR3(String xmlRequest) {
    }
    
    /**
     * Test path: writes the XML to a file, rebuilds an INBOUND_IDOC_PROCESS request from it, and
     * sends it back to the backend with a fresh tid and confirmation. Failures end the JVM.
     */
    private void testNonManagedUsingSimpleQueue(String xmlRequest, boolean localcall) {
	System.out.println("In handleRequest Asynchronous call function, used SimpleQueue ");
	// Does nothing unless called locally.
	if(!localcall) {
	    return;
	}       
	
	try {
	    FileOutputStream os = new FileOutputStream("_incomming_idoc.xml");
	    PrintStream ps = new PrintStream(os);
	    ps.print(xmlRequest);
	    ps.close();
	    os.close();
	} catch (java.lang.Exception ex) { ex.printStackTrace(); System.exit(1);	}

	IRepository  repository = getRepository();
	JCO.Request newRequest = repository.getFunctionTemplate("INBOUND_IDOC_PROCESS").getRequest();
	((JCO.Record)newRequest).fromXML( xmlRequest);
	
	try {
	    FileOutputStream os1 = new FileOutputStream(((JCO.MetaData)newRequest).getName()+"_reader_thread_idoc.xml");
	    PrintStream ps1 = new PrintStream(os1);
	    ps1.print(((JCO.Record)newRequest).toXML());
	    ps1.close();
	    os1.close();
	} catch (java.lang.Exception ex) { ex.printStackTrace(); }
	
	JCO.Client client = null;
	String tid = "";
	try {
	    // The client comes from the JCO pool named after the repository.
	    client = JCO.getClient(getRepository().getName());
	    tid    = client.createTID();
	    
	    System.out.println("create tid in the Reader Thread ="+tid);
	    
	    // Executes under the new tid and confirms it at once.
	    client.execute(newRequest, tid);
	    client.confirmTID(tid);
	} catch  (JCO.Exception ex) {	ex.printStackTrace();System.exit(1);}
	
    }

    /**
     * Every tid is accepted, and it stays stored until confirmed.
     */
    protected boolean onCheckTID(String tid) {
        this.tid = tid;
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName() +", onCheckTID(), "+tid,3);
        return true;
    }

    protected void onCommit(String tid) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName() +", onCommit(), "+tid,3);
        // Forwarded only if the asynchronous call's endpoint registered as TIDHandler.
        if (m_tid_handler != null)
            m_tid_handler.onCommit(tid);
    }

    protected void onRollback(String tid) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName() +", onRollback(), "+tid,3);
        if (m_tid_handler != null)
            m_tid_handler.onRollback(tid);
    }

    protected void onConfirmTID(String tid) {
        // Confirmation ends the tid: the handler and tid are cleared, so the next call without tid
        // is handled as synchronous.
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName()+", onConfirmTID(), "+
                 tid, 3);
        if (m_tid_handler != null)
            m_tid_handler.onConfirm(tid);
        m_tid_handler = null;
        this.tid = null;
    }
	
    public ReaderThread(String gwhost, String gwserv, String progid,
                        IRepository repository,
                        ResourceAdapterImpl ra) 
    {
        // Gateway host, service and program ID come from start(int).
        super(gwhost, gwserv, progid);
        // Shares the adapter's repository for looking up incoming function interfaces.
        setRepository(repository);
        setCallModel(1);
        m_resource_adapter = ra;
	    
        // Reads the unicode flag that start(int) set before creating readers.
        setProperty ("jco.server.unicode", (m_resource_adapter.isUnicode) ? "1" : "0");
        setProperty ("jco.jra_conn", "true");

        // take over the trace and SNC settings of the resource adapter
        Properties ra_properties = ( (ConnectionPropertiesImpl) m_resource_adapter).m_properties;
        // Copies server trace settings as they are, and maps three client SNC keys to server keys;
        // for example, jco.client.snc_qop becomes jco.server.snc_qop. Other SNC keys are not
        // copied.
        for(Enumeration keys = ra_properties.keys();keys.hasMoreElements();) {
            String key = (String)keys.nextElement();
            if(key.indexOf("jco.server.trace") != -1) {
                setProperty(key, ra_properties.getProperty(key));
            } else if(key.indexOf("jco.client.snc") != -1) {
                if(key.equals("jco.client.snc_qop")) {
                    setProperty("jco.server.snc_qop", ra_properties.getProperty(key));
                } else if(key.equals("jco.client.snc_lib")) {
                    setProperty("jco.server.snc_lib", ra_properties.getProperty(key));
                } else if(key.equals("jco.client.snc_myname")) {
                    setProperty("jco.server.snc_myname", ra_properties.getProperty(key));
                }
            }	    
        }

        PrintWriter pw = null;
        try {
            // Trace file suffix "RT"; null when JRA tracing is off.
            pw = ((ManagedConnectionFactoryImpl)m_resource_adapter).createPrintWriter("RT");
            if(pw != null) {
                setLogWriter(pw);
            }
            ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread()",1);
        } catch (ResourceException ex)  {
            throw new JRAException(JRAException.JRA_TRACE_ERROR, 
                                   "Couldn't write trace.", ex.getMessage()); 
        }
	    
    }

    /**
     * Traces only new states and only at level TRACE_LEVEL_THREAD_STATES or above. The saved state
     * is ORed with each new one, so, for example, saved 1 and state 2 make saved 3.
     */
    protected void printState(byte state) {
	System.out.println("saved_state="+saved_state+", state="+state);
	if (saved_state == state) {
	    return;
	}
	if (m_trace_level_JRA < TRACE_LEVEL_THREAD_STATES) {
	    return;
	}
	StringBuffer sb = WorkMonitor.createStateChange(saved_state, state);
	saved_state |= state;
	System.out.println("end printState");
	ManagedConnectionFactoryImpl.writeLog(m_log_writer, sb.toString(), 3);
    }

    public void run() 
    {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.run(), gwhost="+getGWHost()+", gwserv="+getGWServ()+
                 ", progID="+getProgID(),0);
	    
        // Marks the server as started before it registers.
        setState((byte) 2);
        if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.run(), before registering Work", 1);
        }

        try {			
            // Registering makes the reader visible to stop and to WorkMonitor.
            registerWork();
		
            // The reader is recorded in ServerThreadMap for the time it runs and removed in the
            // finally block.
            ServerThreadMap.addServerThread(this);
            // Each pass waits for the startup delay, listens, then blocks while suspended, until
            // stop sets bit 1.
            while ((state & 1) == 0) {
                if(m_startup_delay > 0) {
                    synchronized(m_semaphore) {
                        try {
                            // The delay is in seconds; stop's notifyAll ends it early.
                            m_semaphore.wait(m_startup_delay*1000);
                        } catch (InterruptedException ex) {
                        }
                    }
                }

                if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) {
                    ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.run(), before listen()", 1);
                }
                listen();
                if (m_trace_level_JRA >= TRACE_LEVEL_LOGIC_IN_DETAILS) {
                    ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.run(), after listen(), H" + getConnectionHandle(), 1);
                }

                // while suspended, wait until the flag is cleared
                synchronized (m_semaphore) {
                    // A reader suspended by release waits here, after listen returns.
                    if((state & 0x40) != 0) {
                        // Reports the change into the suspended state to the JCO state listeners.
                        JRA.fireServerStateChanged(this, state & ~0x40, state);

                        while((state & 0x40) != 0) {
                            try {
                                m_semaphore.wait();
                            } catch (InterruptedException ex) {}
                        };
			    
                        // Clears the suspended bit again once the wait ends.
                        setState ((byte)(state & (~0x40)));
                    }
                }
            }
} 
                          catch (java.lang.Exception ex) {
				
                            // Any exception ends the reader, after logging, with a JRAException.
                            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.run(), "+getConnectionHandle(), 2);
                            if (m_log_writer != null) {
                                ex.printStackTrace(m_log_writer);
                            }
                            ex.printStackTrace();
                            throw new JRAException(JRAException.JRA_WORK_ERROR, "ReaderThread .",
                                                   ex.getMessage());
                          }
              finally {
                      // Runs on every exit, so the reader list shrinks before WorkMonitor's
                      // completion handler checks it.
                      unregisterWork();
                      ServerThreadMap.removeServerThread();
		  
                  }
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.run(), " + getConnectionHandle() ,2);
    }
	
    public synchronized void stop () {
	ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.stop()",0);

	try {

	    if (JCO.trace_level > 0) JCO.fireTrace (1, "[JAV-LAYER] JCO.Server.stop() on ["+getConnectionHandle()+"]                     [enter]");

	    // Wakes a reader waiting on the startup delay or while suspended. Then the state gets bit
	    // 1 and loses bit 8; for example, 0x0A (started and listening) becomes 0x03.
	    synchronized(m_semaphore) {
		m_semaphore.notifyAll();
	    }

	    // Clears bit 8 of state and sets bit 1, which ends the run() loop.
	    state = (byte)((state & ~8) | 1);

	} finally {
	    if (JCO.trace_level > 0) JCO.fireTrace (1, "[JAV-LAYER] JCO.Server.stop() on ["+getConnectionHandle()+"]                     [leave]");
	}
	ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.stop()",2);
    }

    /**
     * "Suspends" the reader thread by updating the state flags of the
     * underlying server connection.
     */
    public synchronized void suspend()
    {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.suspend()", 0);
			
        // Clears the listening bit and sets the suspended bit; for example, 0x0A becomes 0x42,
        // which run notices after listen returns.
        try
        {
            if (JCO.trace_level > 0)
            {
                JCO.fireTrace(1, "[JAV-LAYER] JCO.Server.suspend() on [" + getConnectionHandle() + "]                     [enter]");
            }
	
            // clear state bit 0x08 and set state bit 0x40
            state = (byte)((state & ~8) | 0x40);
        }
        finally
        {
            if (JCO.trace_level > 0)
            {
                JCO.fireTrace(1, "[JAV-LAYER] JCO.Server.suspend() on [" + getConnectionHandle() + "]                     [leave]");
            }
        }
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.suspend()", 2);
    }
		
    public PrintWriter getLogWriter() throws ResourceException
    {
        return m_log_writer;
    }
		
    public void setLogWriter(PrintWriter out) throws ResourceException
    {
        // Prints the JRA header to the new writer.
        m_log_writer = out;
        ((ManagedConnectionFactoryImpl)m_resource_adapter).printHeader(m_log_writer);
    }
  }
	
	
    //=======================================================================================
    // C L A S S   R E C O R D F A C T O R Y I M P L
    //=======================================================================================
    static class RecordFactoryImpl implements RecordFactory, Serializable
	{
		private static final long serialVersionUID = SERIAL_VERSION_UID;
		
		/**
		 * The factory whose repository supplies the function templates.
		 */
		protected ManagedConnectionFactoryImpl m_managed_connection_factory = null;		
		
		protected RecordFactoryImpl(ManagedConnectionFactoryImpl managed_connection_factory)
		{
			m_managed_connection_factory = managed_connection_factory;
		}

		
		protected IRepository getRepository() throws ResourceException
		{
			// Getting the repository may create the pool and repository on first use.
			return m_managed_connection_factory.getRepository();
		}


		/**
		 * Create a MappedRecord instance. This method creates an empty MappedRecord
		 * instance with the specified recordName.
		 * 
		 * @param recordName name of the MappedRecord
		 * @return a new MappedRecord
		 */
		public MappedRecord createMappedRecord(String recordName)
			throws ResourceException
		{
			ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.m_log_writer, "RecordFactory.createMappedRecord(\"" + recordName + "\")", 0);
			
			IRepository repository = getRepository();
			IFunctionTemplate ftemplate = null;
			JCO.Request request = null;
			
			try
			{
				try
				{
					// Each call gets a fresh, empty request from the function template.
					ftemplate = repository.getFunctionTemplate(recordName);
					if(ftemplate != null)
					{
						request = ftemplate.getRequest();
						// "JRA_ASYNC" is found too, because getRepository adds it to the
						// repository cache.
						return new MappedRecordImpl(request);
					}
					else
					{
						// This ResourceException is not a JCO.Exception, so it passes the catch
						// below unchanged.
						throw new ResourceException("Could not find function template " + recordName + " in interface repository");
					}
				}
				catch(JCO.Exception ex)
				{
					// Repository errors are wrapped with the JCO exception linked.
					ResourceException re = new ResourceException("Couldn't create MappedRecord. " + ex.toString());
					re.setLinkedException(ex);
					throw re;
				}
			}
			finally
			{
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.m_log_writer, "RecordFactory.createMappedRecord()", 2);
			}
		}


		/**
		 * Create an IndexedRecord instance. This method creates an empty IndexedRecord
		 * instance with the specified recordName. For JCO - not supported.
		 * 
		 * @param recordName name of the IndexedRecord
		 * @return a new IndexedRecord
		 */
		public IndexedRecord createIndexedRecord(String recordName)
			throws ResourceException
		{
			// Only mapped records are supported.
			throw new NotSupportedException("Indexed records are not supported");
		}
	}
	
	
    //=======================================================================================
    // C L A S S   I N T E R A C T I O N I M P L
    //=======================================================================================
	static class InteractionImpl implements Interaction
	{
        /**
         * Cleared by close; every use checks it first.
         */
        ConnectionImpl m_connection = null;

		protected InteractionImpl(ConnectionImpl connection) throws ResourceException
        {
            m_connection = connection;
            // An interaction always starts attached to a connection.
            if(m_connection == null)
            {
                throw new ResourceException("Cannot create an interaction which is associated with a 'null' connection");
            }
        }


        /**
         * Asserts that this interaction is still associated with a
         * connection object.
         */
		protected void assertConnection()
			throws ResourceException
        {
            if(m_connection == null)
            {
                throw new ResourceException("Connection handle of this Interaction has already been closed");
            }
        }


        /**
         * Dissociate from the connection object.
         */
        public void close()
			throws ResourceException
        {
            assertConnection();
            // A second close throws, because the reference is already gone.
            m_connection = null;
        }


        /**
         * Return connection object this interaction is associated with.
         * @return connection object
         */
        public javax.resource.cci.Connection getConnection()
        {
            return m_connection;
        }


        /**
         * Execute an EIS function. Execution of input javax.resource.cci.Record results in
         * a output Record. For JCO - not supported.
         * @param ispec interaction specification
         * @param input input javax.resource.cci.Record for execution
         * @param output output record of this execution
         * @return true, if execution was successful
         * @throws ResourceException
         */
		public boolean execute(InteractionSpec ispec, javax.resource.cci.Record input,
				javax.resource.cci.Record output) throws ResourceException
		{
			// Only the two-argument execute is supported.
			throw new NotSupportedException(
					"This method is not supported. Use javax.resource.cci.Record execute(InteractionSpec ispec, javax.resource.cci.Record input)");
		}


		/**
		 * Execute an EIS function, with record return type.
		 * 
		 * @param ispec interaction specification
		 * @param input input record for execution
		 * @return output javax.resource.cci.Record
		 * @throws ResourceException
		 */
		public javax.resource.cci.Record execute(InteractionSpec ispec, javax.resource.cci.Record input) throws ResourceException
		{
			// The interaction spec is ignored; the function to call comes from the request inside
			// the record.
			if((input instanceof MappedRecordImpl) == false)
			{
				throw new ResourceException("Input record not of type MappedRecordImpl");
			}
			JCO.Request request = (JCO.Request) ((MappedRecordImpl) input).getRecord();
			Response response = null;

			// check by cci defined spi features
			if(request == null)
			{
				throw new ResourceException("JCO.Request == null in request record");
			}

			// call spi function
			assertConnection();
			MappedRecordImpl output = null;
			// A handle dissociated by a lazy connection manager gets a managed connection again
			// before the call.
			m_connection.reassociateManagedConnection();
			
			if (m_connection.m_managed_connection == null) {
				throw new ResourceException("Used connection wasn't re-associated with a physical connection");	
			}

			// Locking the managed connection's handle list serializes interactions on one physical
			// connection with cleanup and dissociation, which lock the same list.
			synchronized(m_connection.m_managed_connection.m_associated_connections)
			{			
				ManagedConnectionFactoryImpl    mcf = m_connection.m_managed_connection.m_managed_connection_factory;
				
				// The connection handle is traced only at the RFC handle level.
				if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
					ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "InteractionImpl.execute(), H" + ((Connection)m_connection.m_managed_connection.m_client).getConnectionHandle(), 0);
				}
				else {
					ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "InteractionImpl.execute()", 0);
				}
				
				try
				{
					// execute interaction
					Client c = m_connection.getClient();
					response = c.execute(request);
					// The response is wrapped as the output record.
					output = new MappedRecordImpl(response);
					// commit interaction if auto commit mode in connection handler
					// and connection handler's managed connection factory
					//    are both set
					boolean autocommit = m_connection.getAutoCommit();
					// Auto commit needs both the handle and the factory to agree. Inside a local
					// transaction the handle's flag is false, so nothing is committed here; the
					// factory flag comes from jco.client.auto_commit and defaults to true.
					if((autocommit == true)
							&& (m_connection.m_managed_connection.m_managed_connection_factory
							.getAutoCommit() == true))
					{
						try
						{
							// Executes the shared commit function created in the static
							// initializer.
							c.execute(COMMIT_FUNCTION);
							ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "Interacation committed over auto commit", 1);
						}
						catch(JCO.Exception ex)
						{
							JRA.monitorConc(ex, m_connection.m_managed_connection, null);
							ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "Couldn't commit interaction with auto commit", 1);
							if(mcf.m_log_writer != null)
								ex.printStackTrace(mcf.m_log_writer);
							// recoverManagedConnection always throws: a plain ResourceException if
							// the connection is still valid, otherwise an EISSystemException after
							// an error event.
							m_connection.m_managed_connection.recoverManagedConnection(
									"Couldn't commit interaction with auto commit. " +
									"Transaction rollbacked due to connection interruption. " +
									ex.toString(), true);
						}
					}
				}
				catch(JCO.Exception ex)
				{
					JRA.monitorConc(ex, m_connection.m_managed_connection, null);
					ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "Couldn't execute interaction ", 1);
					if(mcf.m_log_writer != null)
					{
						ex.printStackTrace(mcf.m_log_writer);
					}
					
					// The message tells the application whether a running transaction was lost.
					if ((m_connection.m_managed_connection.m_transaction != null) &&
							(m_connection.m_managed_connection.m_transaction.m_processing_transaction == true))
					{
						m_connection.m_managed_connection.recoverManagedConnection(
							"Couldn't execute interaction. " +
							"Transaction rollbacked due to connection interruption. " +
							ex.toString(), true);
					}
					else
					{
						m_connection.m_managed_connection.recoverManagedConnection(
							"Couldn't execute interaction. " +
							ex.toString(), true);						
					}
				}
				ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "InteractionImpl.execute()", 2);
			}
			// Always holds a result here, because every failure path above throws.
			return( output );
		}


		/**
		 * Get warnings caught while execution.
		 * 
		 * @return always null
		 * @throws ResourceException
		 */
		public ResourceWarning getWarnings() throws ResourceException
		{
			// No warnings are ever collected.
			return null;
		}


		/**
		 * Clear all warnings linked to this interaction. Does nothing.
		 */
		public void clearWarnings() throws ResourceException
		{
		}
	}
	

    //=======================================================================================
    // C L A S S   I N T E R A C T I O N S P E C I M P L
    //=======================================================================================
    static class InteractionSpecImpl implements InteractionSpec, java.io.Serializable
	{
		private static final long serialVersionUID = SERIAL_VERSION_UID;
		
        /**
         * Kept for callers; InteractionImpl.execute does not read the spec.
         */
        private String m_function_name = null;
        /**
         * Defaults to SYNC_SEND.
         */
        private int m_interaction_verb = InteractionSpec.SYNC_SEND;
        public InteractionSpecImpl()
        {
        }

        
        private PropertyChangeSupport pcs;
        
        {
        	// The instance initializer makes the change support before any constructor body runs.
        	pcs = new PropertyChangeSupport(this);
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            pcs.addPropertyChangeListener(listener);
        }
        
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            pcs.removePropertyChangeListener(listener);
        }

        /**
         * Gets name of function to execute.
         */
        public String getFunctionName() {
            return m_function_name;
        }


        /**
         * Sets function to execute.
         */
        public void setFunctionName(String a_function_name)
        {
        	String old_function_name = m_function_name;
        	m_function_name = a_function_name;

        	// Listeners get a "function_name" event; PropertyChangeSupport sends none when old and
        	// new values are equal and not null.
        	pcs.firePropertyChange("function_name",old_function_name,m_function_name);
        }


        /**
         * Gets interaction verb as defined in the JCA specification.
         * @return interaction verb
         */
        public int getInteractionVerb()
        {
            return m_interaction_verb;
        }


        /**
         * Sets interaction verb as defined in the JCA specification.
         */
        public void setInteractionVerb(int interactionVerb)
        {
        	int old_interaction_verb = m_interaction_verb;
        	m_interaction_verb = interactionVerb;
        	
        	// Fires "interaction_verb" with boxed int values.
        	pcs.firePropertyChange("interaction_verb",old_interaction_verb,m_interaction_verb);
        }
	}
	
	
	//=======================================================================================
	// C L A S S   L O C A L T R A N S A C T I O N I M P L
	//=======================================================================================
	static class LocalTransactionImpl implements LocalTransaction, javax.resource.spi.LocalTransaction
	{
		//=======================================================================================
		// P R I V A T E   C L A S S   M E M B E R S
		//=======================================================================================

		private ManagedConnectionImpl           m_managed_connection    = null;
		/**
		 * Set by ConnectionImpl.getLocalTransaction so begin can reassociate a dissociated handle
		 * first.
		 */
		private ConnectionImpl                  m_connection            = null;

		/**
		 * True between begin and commit or rollback. InteractionImpl, XAResourceImpl,
		 * ConnectionImpl and cleanup all read it.
		 */
		protected boolean                       m_processing_transaction = false;
		/**
		 * Transaction events are fired only when true. It becomes true when obtained through a
		 * ConnectionImpl, or when runsOnInQmy was set at creation or later.
		 */
		protected boolean                       m_cci_transaction = false;

		//=======================================================================================
		// P U B L I C   M E T H O D S
		//=======================================================================================

		protected LocalTransactionImpl(ManagedConnectionImpl managed_connection)
		{
			// One transaction object per managed connection, created lazily by
			// getLocalTransaction.
			m_managed_connection = managed_connection;
			m_cci_transaction = runsOnInQmy;
		}
		

		/**
		* Begin a new transaction on a wrapped JCO connection provided in JCO ManagedConnection.
		* @throws ResourceException
		*/
		public void begin()
			throws ResourceException
		{
			// reassociate managed connection if connection is joined
			if (m_connection != null) {
				// Without this step a dissociated handle would have no managed connection while in
				// the transaction.
				m_connection.reassociateManagedConnection();
			}
			
			if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.begin(), H" + ((Connection)m_managed_connection.m_client).getConnectionHandle() + ((m_cci_transaction)?", cci":", spi"), 1);
			}
			else {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.begin()", 3);
			}
			
			// A second begin is reported by monitorConc and refused.
			if(m_processing_transaction == true)
			{
				if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
					ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.begin(), try to start already started transaction", 1);
				}
				monitorConc(new Throwable(), this.m_managed_connection, "Start");
				throw new ResourceException("The transaction has already been started");
			}
			m_processing_transaction = true;
			// Switches every handle of the connection to bracketed mode, so InteractionImpl stops
			// auto-committing.
			m_managed_connection.setAutoCommit(false);
			if (m_cci_transaction) {
				// The started event goes only to listeners of cci-style transactions.
				m_managed_connection.fireLocalTransactionStartedEvent();
			}
		}
		


		/**
		* Commit a JCO transaction on the provided wrapped JCO connection.
		* @throws ResourceException if no transaction has been started
		*/
		public void commit()
			throws ResourceException
		{
			if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.commit(), H" + ((Connection)m_managed_connection.m_client).getConnectionHandle() + ((m_cci_transaction)?", cci":", spi"), 0);
			}
			else {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.commit()", 0);
			}
			// Committing without begin is reported and refused.
			if(m_processing_transaction == false)
			{
				monitorConc(new Throwable(), this.m_managed_connection, "Commit");
				throw new ResourceException("Cannot commit a transaction which has never been started");
			}
			try
			{
				// getClient may reconnect or throw before the commit is sent.
				Client c = m_managed_connection.getClient();
				c.execute(COMMIT_FUNCTION);
			}
			catch(JCO.Exception ex)
			{
				JRA.monitorConc(ex, this.m_managed_connection, null);
				// Recovery always throws, so after a failed commit the state reset below is
				// skipped.
				m_managed_connection.recoverManagedConnection(
					"Couldn't commit transaction due to connection interruption. " +
					ex.toString(), true);
			}

			// The transaction is over: handles go back to auto commit.
			m_processing_transaction = false;
			m_managed_connection.setAutoCommit(true);
			if (m_cci_transaction) {
				m_managed_connection.fireLocalTransactionCommittedEvent();
			}
			// Once true the flag stays true, and it also picks up runsOnInQmy if that was set
			// after creation.
			m_cci_transaction = m_cci_transaction || runsOnInQmy;
			ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.commit()", 2);
			
		}


		/**
		* Rollback a JCO transaction in a wrapped JCO connection.
		* @throws ResourceException if no transaction has been started
		*/
		public void rollback()
			throws ResourceException
		{
			// The public form always fires the rolled-back event for cci transactions.
			rollback(true);
		}
		
		/**
		 * fire_event false is used by XAResourceImpl and by cleanup, so no event reaches listeners
		 * in those cases.
		 */
		protected void rollback(boolean fire_event)
			throws ResourceException
		{
			if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.rollback(" + fire_event + "), H" + ((Connection)m_managed_connection.m_client).getConnectionHandle() + ((m_cci_transaction)?", cci":", spi"), 0);
			}
			else {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.rollback(" + fire_event + ")", 0);
			}
			if(m_processing_transaction == false)
			{
				monitorConc(new Throwable(), this.m_managed_connection, "Rollback");
				throw new ResourceException("Cannot rollback a transaction which has never been started");
			}

			try
			{
				// The rollback function is executed by name with no parameter lists.
				m_managed_connection.getClient().execute("BAPI_TRANSACTION_ROLLBACK", null, null);
			}
			catch(JCO.Exception ex)
			{
				JRA.monitorConc(ex, this.m_managed_connection, null);
				m_managed_connection.recoverManagedConnection(
					"Transaction rollbacked due to connection interruption. " +
					ex.toString(), true);
			}
			
			m_processing_transaction = false;
			m_managed_connection.setAutoCommit(true);
			// The event fires only when requested and for cci transactions.
			if (fire_event && m_cci_transaction) {
				m_managed_connection.fireLocalTransactionRolledbackEvent();
			}
			m_cci_transaction = m_cci_transaction || runsOnInQmy;
			ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.rollback(" + fire_event + ")", 2);
		}
	}

  /**
   *  Manager of <code>javax.resource.spi.ManagedConnection</code> instances.
   *
   *  @see javax.resource.spi.ManagedConnection
   */
  private static class ConnectionManagerImpl implements ConnectionManager, Serializable {

    /**
     * Used when no container connection manager is given.
     */
    private static final long serialVersionUID = SERIAL_VERSION_UID;

    /**
     *  Allocates a <code>javax.resource.spi.ManagedConnection</code> instance.
     *
     *  @param mcf Managed connection factory which created managed connections
     *  @param request_info connection request information containing properties assigned by application server
     *
     *  @throws  javax.resource.ResourceException
     *
     *  @see ConnectionRequestInfo
     *  @see ManagedConnectionFactory
     *  @see javax.resource.spi.ManagedConnection
     */
    public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo request_info) throws ResourceException {

      // There is no pooling: every allocation creates a new managed connection without Subject and
      // returns a new handle on it.
      ManagedConnectionFactoryImpl impl = (ManagedConnectionFactoryImpl)mcf;
      ManagedConnectionFactoryImpl.writeLog(mcf.getLogWriter(), "ConnectionManagerImp.allocateConnection()", 3);

      ManagedConnection mc = mcf.createManagedConnection(null, request_info);

      return mc.getConnection(null, request_info);
    }

  }

  /**
   *  <code>ConnectionImpl</code> implements the generic <code>javax.resource.cci.Connection</code> interface
   *   <P>
   *     The <code>ConnectionImpl</code> delegates its methods to the managed connection it is associated with.
   *     <P>
   *     If the instance has been dissociated from its managed connection, subsequent calls to
   *     methods that call <code>reassociateManagedConnection</code> force the instance
   *     to reassociate with a ManagedConnection instance.
   *     <P>
   *     Autocommit is enabled by default.
   *  <p>
   *  Once an application uses a connection it must close it by calling
   *  the close method. Afterwards, any further use of this connection
   *  instance results in a <code>ResourceException</code> indicating
   *  that the connection is closed.
   *  <P>
   *  The non-public method <code>getClient</code> returns the
   *  <code>JCO.Client</code> which is used to communicate with
   *  external systems. This method is not accessible to the JCA clients.
   *
   */
  public static class ConnectionImpl implements javax.resource.cci.Connection  {

    /**
     *  The current transaction mode which is set either by the Application Server or by the user.
     */
    private boolean m_auto_commit = true;

    /**
     *  Reference to the managed connection which currently underlines the connection implementation
     */
    private ManagedConnectionImpl m_managed_connection;

    /**
     *  Reference to the managed connection factory which created the current managed connection
     */
    private ManagedConnectionFactoryImpl m_managed_connection_factory = null;

    /**
     *  Reference to the property that was assigned by the calling Application Server
     */
    protected ConnectionPropertiesImpl m_request_info = null;

    /**
     *  Bit which indicates that the current instance of ConnectionImpl should be re-associated to a new managed connection upon the next method call to this instance.
     */
    protected boolean is_dissosiated = false;

    /**
     *  Stack trace of the first call to <code>close</code>, recorded when close monitoring is on
     */
    private Throwable closeStackTrace = null;

    /**
     *  Description of the first call to <code>close</code>, recorded when close monitoring is on
     */
    private String objectData = null;

    public final JCO.Throughput getThroughput() throws ResourceException {
      // Reassociation comes first so a dissociated handle still works.
      reassociateManagedConnection();
      assertConnection();

      return m_managed_connection.getThroughput();
    }

    /**
     *  Creates an empty instance of <code>ConnectionImpl</code>
     */
    public ConnectionImpl() {
    }

    /**
     *  Instantiates a <code>ConnectionImpl</code> which is associated to a <code>ManagedConnection</code> object.
     *
     *  @param managed_connection stateful object that is used for communication with an external SAP system
     *
     */
    protected ConnectionImpl(ManagedConnectionImpl managed_connection) throws ResourceException {
      // A new handle registers with its managed connection straight away.
      associateManagedConnection(managed_connection);
    }

    /**
     *  Verifies whether a <code>ConnectionImpl</code> object is a valid connection (i.e. whether the ConnectionImpl
     *  object is associated to a <code>ManagedConnection</code> object).
     *
     *  @throws <code>javax.resource.ResourceException</code>
     */
    protected void assertConnection() throws ResourceException {

      // A closed or dissociated handle has no managed connection.
      if(m_managed_connection == null) {
        throw new ResourceException("Connection is already closed and no longer associated with a managed connection");
      }



    }

    /**
     *  Force to re-associate <code>ConnectionImpl</code> object to a <code>ManagedConnection</code>
     *
     *  @see com.sap.mw.jco.jra.JRA.ManagedConnectionImpl
     */
    protected void reassociateManagedConnection() throws ResourceException {

      // Only handles marked by dissociateConnections are reassociated; the others return at once.
      if(!is_dissosiated) {
        return;
      }

      // The connection manager is cast to LazyAssociatableConnectionManager below, which
      // associates this handle with some managed connection.
      if(m_trace_level_JRA >= TRACE_LEVEL_JRA_LOGIC) {
        ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.m_log_writer, "ManagedConnectionImpl.reassociateManagedConnection()", 0);
      }

      ((LazyAssociatableConnectionManager)m_managed_connection_factory.m_connection_manager).associateConnection(this, m_managed_connection_factory, m_request_info);
      // The factory reference was set only for this step and is dropped afterwards.
      is_dissosiated = false;
      m_managed_connection_factory = null;
    }

    /**
     *  Associates this instance of <code>ConnectionImpl</code> with a managed connection. The current association is
     *  removed by calling <code>dissociateManagedConnection</code>.
     *
     *  @param managed_connection the managed connection which should be associated to this <code>ConnectionImpl</code>
     *
     *  @see ManagedConnectionFactoryImpl#createManagedConnection
     *  @see #dissociateManagedConnection
     *  @see com.sap.mw.jco.jra.JRA.ManagedConnectionFactoryImpl
     *
     */
    protected void associateManagedConnection(ManagedConnectionImpl managed_connection) {

      // Dissociating first keeps a handle registered with only one managed connection.
      dissociateManagedConnection();
      m_managed_connection = managed_connection;

      if(m_managed_connection != null) {
        m_managed_connection.registerConnection(this);

        if(m_managed_connection.m_transaction != null) {
          // A handle joining a running transaction turns auto commit off; one joining an idle
          // transaction object turns it on.
          setAutoCommit(! m_managed_connection.m_transaction.m_processing_transaction);
        }
      }
    }

    /**
     *  Dissociates this instance of <code>ConnectionImpl</code> from a managed connection.
     */
    protected void dissociateManagedConnection() {
      // Removes this handle from the managed connection's list; the cleanup loops rely on this
      // removal.
      if(m_managed_connection != null) {
        m_managed_connection.unregisterConnection(this);
      }

      m_managed_connection = null;
    }

    /**
     *  Create a new communication channel (<code>Interaction</code>) over this connection.
     *
     *  @return javax.resource.cci.Interaction interface
     *
     *  @see javax.resource.cci.Interaction
     */
    public Interaction createInteraction() throws ResourceException {
      // The interaction checks only that this handle is not null; the managed connection is
      // checked at execute time.
      return new InteractionImpl(this);
    }

    /**
     *  Returns the <code>javax.resource.cci.LocalTransaction</code> of the underlying managed connection
     *  that supports transaction management demarcation on a <code>javax.resource.cci.Connection</code>.
     *
     *  @return javax.resource.cci.LocalTransaction
     *
     *  @see javax.resource.cci.LocalTransaction
     *
     */
    public LocalTransaction getLocalTransaction() throws ResourceException {
      reassociateManagedConnection();
      assertConnection();

      // Marks the transaction as cci-style, so its events are fired, and links this handle for
      // reassociation in begin.
      LocalTransactionImpl lt = (LocalTransactionImpl)m_managed_connection.getLocalTransaction();
      lt.m_cci_transaction = true;
      lt.m_connection = this;

      return lt;
    }

    /**
     *  Sets the auto commit mode.
     *
     *  @param auto_commit true for unbracketed transaction mode, false for bracketed mode.
     *
     */
    void setAutoCommit(boolean auto_commit) {
      m_auto_commit = auto_commit;
    }

    /**
     * Returns the auto commit mode.
     * @return true for unbracketed transaction mode, false for bracketed mode.
     */
    boolean getAutoCommit () {
      return m_auto_commit;
    }

    /**
     *  Get the connection meta data.
     *  <p>
     *  Gets the <code>ConnectionMetaData</code> interface for this connection.
     *  The <code>ConnectionMetaData</code> interface is used to access
     *  information about the backend SAP System and its attributes.
     *  <p>
     *
     *  @return javax.resource.cci.ConnectionMetaData interface
     *
     *  @see ConnectionMetaData
     */
    public ConnectionMetaData getMetaData() throws ResourceException {
      reassociateManagedConnection();
      assertConnection();

      // ConnectionMetaDataImpl implements both meta data interfaces, so the cast holds.
      return (ConnectionMetaData)m_managed_connection.getMetaData();
    }

    /**
     *  <code> getResultSetInfo</code> is not supported and will throw an <code>javax.resource.NotSupportedException</code>
     *
     *  @see ConnectionMetaData
     *  @see ResultSetInfo
     */
    public ResultSetInfo getResultSetInfo() throws ResourceException {
      throw new NotSupportedException("Not supported");
    }

    /**
     *  Close application connection. With the default connection manager the
     *  underlying <code>ManagedConnection</code> object is destroyed; otherwise the
     *  connection manager is notified that the connection was closed.
     *
     */
    public void close() throws ResourceException {
      // A dissociated handle only clears its flag; unless the default connection manager is used,
      // its managed connection reference is also dropped.
      if(is_dissosiated == true) {
        ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.m_log_writer, "ConnectionImpl.close() for dissosiated connection", 3);

        if(! m_managed_connection_factory.m_defaultCM) {
          m_managed_connection = null;
        }

        is_dissosiated = false;
        return;
      }

      // With close monitoring, the first close records its stack and a later close prints both
      // stacks.
      if(JRA_MONITOR_CLOSE) {
        PrintWriter pw = new PrintWriter(System.out, false);

        if(closeStackTrace == null) {
          closeStackTrace = new Throwable();
          objectData = "Connection " + this + " closed first time in the thread " + Thread.currentThread().getName() + " on " + new Date();
        } else {
          pw.println(objectData + " in the call:");
          closeStackTrace.printStackTrace(pw);

          pw.println("Connection " + this + " was closed again in the thread " + Thread.currentThread().getName() + " on " + new Date() + " in the call:");
          new Throwable().printStackTrace(pw);
        }

        pw.flush();
        pw.close();
      }


      // Without monitoring, closing twice fails here, because the first close cleared the managed
      // connection.
      assertConnection();

      if(m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "ConnectionImpl.close(), H" + ((JCO.Connection)m_managed_connection.m_client).getConnectionHandle() + ", C" + m_managed_connection.m_associated_connections.size(), 3);
      } else {
        ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "ConnectionImpl.close()", 3);
      }

      // With the default connection manager there is no pool, so the physical connection is
      // destroyed; otherwise the closed event lets the container take it back.
      if(m_managed_connection.m_managed_connection_factory.m_defaultCM) {
        m_managed_connection.destroy();
      } else {
        m_managed_connection.fireConnectionClosedEvent(this);
      }

      // The handle then leaves the managed connection for good.
      dissociateManagedConnection();
      m_managed_connection = null;
    }

    /**
     * Return the <code>JCO.Client</code> of the underlying
     * <code>ManagedConnectionImpl</code>.
     */
    protected JCO.Client getClient() throws ResourceException {
      // Gives InteractionImpl access to the JCo client; it throws when the handle is closed.
      assertConnection();
      return m_managed_connection.getClient();
    }

  }

  /**
   *  The <code>ConnectionFactoryImpl</code> is used to create instances of
   *  <code>ConnectionImpl</code>.
   *  <p>
   *  Implementation of <code>javax.resource.cci.ConnectionFactory</code> interface.
   *  <p>
   *
   *  @see ConnectionFactory
   *  @see javax.naming.Referenceable
   *  @see ManagedConnectionFactoryImpl
   *  @see ConnectionManagerImpl
   *  @see ConnectionSpec
   *  @see ConnectionImpl
   *
   */
  public static class ConnectionFactoryImpl implements Serializable, Referenceable, ConnectionFactory {

    private static final long serialVersionUID = SERIAL_VERSION_UID;

    /**
     * Reference to the ManagedConnectionFactory instance which allocates
     * managed connections.
     */
    private ManagedConnectionFactoryImpl m_managed_connection_factory;

    /**
     * Reference to the connection manager which is used as callback
     * when <code>getConnection</code> is invoked.
     */
    private ConnectionManager m_connection_manager;

    /**
     * JNDI reference symbol.
     */
    private Reference m_reference;

    /**
     * Constructs an instance of <code>ConnectionFactoryImpl</code> with a new
     * instance of <code>ConnectionManagerImpl</code> as connection
     * manager.
     */
    public ConnectionFactoryImpl() {
      // Leaves the managed connection factory unset.
      m_connection_manager = new ConnectionManagerImpl();
    }

    /**
     *  Constructs an instance of <code>ConnectionFactoryImpl</code> and sets the
     *  <code>ManagedConnectionFactoryImpl</code> which allocates application connections.
     *
     *  @param connection_manager connection manager which is used as callback when <code>getConnection</code> is invoked.
     *  @param managed_connection_factory creates the underlying <code> ManagedConnection</code> objects
     *  @see   ManagedConnectionFactoryImpl
     */
    public ConnectionFactoryImpl (ConnectionManager connection_manager, ManagedConnectionFactoryImpl managed_connection_factory) {
      m_connection_manager = connection_manager;
      m_managed_connection_factory = managed_connection_factory;
    }

    /**
     *  Get a connection from the factory.
     *
     *  @return an instance of the <code>CCI Connection</code> interface
     *
     *  @throws <code>javax.resource.ResourceException</code> exception during connection acquisition
     *
     *  @see ConnectionImpl
     *  @see ConnectionManagerImpl
     */
    public javax.resource.cci.Connection getConnection() throws ResourceException {
      ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.getLogWriter(), "ConnectionFactoryImp.getConnection()", 3);
      // A null spec lets the managed connection use the factory's own properties.
      return getConnection(null);
    }

    /**
     *  Get a connection from the factory. This method enables an application component
     *  to pass connection request specific properties.
     *
     *  @return an instance of the <code>CCI Connection</code> interface
     *  @param properties application connection request parameters.
     *
     *  @throws <code>javax.resource.ResourceException</code> exception during connection acquisition
     *
     *   @see ConnectionImpl
     * @see ConnectionManagerImpl
     */
    public javax.resource.cci.Connection getConnection(ConnectionSpec properties) throws ResourceException {
      ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.getLogWriter(), "ConnectionFactoryImp.getConnection(ConnectionSpec)", 3);
      // The spec must also be a ConnectionRequestInfo, as ConnectionSpecImpl is through
      // ConnectionPropertiesImpl; other spec classes cause a ClassCastException.
      return (javax.resource.cci.Connection)m_connection_manager.allocateConnection(m_managed_connection_factory, (ConnectionRequestInfo)properties);
    }

    /**
     *  Gets the <code>RecordFactory</code> interface from the
     * <code>ConnectionFactoryImpl</code>.
     *
     *  @return RecordFactory of the managed connection factory
     *
     *  @see RecordFactory
     */
    public RecordFactory getRecordFactory() throws ResourceException {
      ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.getLogWriter(), "ConnectionFactoryImp.getRecordFactory()", 3);
      // Uses the factory's cached record factory.
      return m_managed_connection_factory.getRecordFactory();
    }

    /**
     *  Gets the <code>ResourceAdapterMetaData</code> interface from the
     * <code>ConnectionFactoryImpl</code>.
     *
     *  @return ResourceAdapterMetaData as <code>ResourceAdapterMetaDataImpl</code> singleton
     *
     *  @see ResourceAdapterMetaDataImpl
     */
    public ResourceAdapterMetaData getMetaData() throws ResourceException {
      // One shared meta data object for all factories.
      return ResourceAdapterMetaDataImpl.singleton();
    }

    /**
     * Returns the JNDI reference.
     *
     * @see javax.naming.Reference
     */
    public Reference getReference() throws NamingException {
      // The reference is whatever the container set.
      return m_reference;
    }

    /**
     * Sets the JNDI reference.
     *
     * @see javax.naming.Reference
     */
    public void setReference(Reference reference) {
      m_reference = reference;
    }

  }

  static class ConnectionMetaDataImpl  implements ConnectionMetaData, ManagedConnectionMetaData {

    /**
     * A snapshot of the client attributes taken when the meta data object is built.
     */
    JCO.Attributes m_attributes;

    /**
     * Creates an instance of the <code>ConnectionMetaDataImpl</code> interface.
     * The attributes of the client of the managed connection are used.
     *
     * @see javax.resource.cci.ConnectionMetaData
     * @see javax.resource.spi.ManagedConnectionMetaData
     */
    protected ConnectionMetaDataImpl(ManagedConnectionImpl managed_connection) throws ResourceException {

      // get Attributes from the client object
      try {
        // getClient reconnects a broken client or throws first.
        m_attributes = managed_connection.getClient().getAttributes();
      } catch(JCO.Exception ex) {
        ResourceException re = new ResourceException(ex.toString());
        re.setLinkedException(ex);
        throw re;
      }
    }

    /**
     * Return the <code>JCO.Attributes</code> interface for
     * the specified connection.
     *
     * @see JCO.Attributes
     */
    protected JCO.Attributes getAttributes() throws ResourceException {
      return m_attributes;
    }

    /**
     * Return EIS system data.
     *
     * @return Name of the EIS system data
     *
     * @see #getEISProductVersion()
     */
    public String getEISProductName() throws ResourceException {

      // get the partner type
      char type = getAttributes().getPartnerType();

      // Maps the partner type character to a product text; any other character gives "Unknown
      // Program".
      switch(type) {
        case '2':
          return "mySAP R/2";

        case '3':
          return "mySAP R/3";

        case 'E':
          return "External Program";

        case 'R':
          return "Registered External Program";

        default:
          return "Unknown Program";
      }
    }

    /**
     * Return version of the EIS system data.
     *
     * @return Version of the EIS system data
     *
     * @see #getEISProductName()
     */
    public String getEISProductVersion() throws ResourceException {
      // The partner's release as reported by JCo.
      return getAttributes().getPartnerRelease();
    }

    /**
     * Return upper limit of connections
     */
    public int getMaxConnections() throws ResourceException {

      // 0: no limit is reported

      return 0;
    }

    /**
     * Return used EIS user for system authentication.
     *
     * @return Name of the EIS user
     */
    public String getUserName() throws ResourceException {
      return getAttributes().getUser();
    }

    /**
     * Return a String representation of this instance. Used for logging and debugging
     * reasons.
     *
     * @return String representation of this instance
     */
    public String toString() {
      // Never throws; if the attributes fail, a fixed text is returned.
      try {
        return getSystemAttributes().toString();
      } catch(Throwable ex) {}

      return "Error retrieving connction meta data";
    }

    private Properties getSystemAttributes() throws ResourceException {
      // get system properties

      Properties systemAttributes = new Properties();

      JCO.Attributes attributes = getAttributes();

      systemAttributes.put("SystemID", attributes.getSystemID());
      systemAttributes.put("ServerName", attributes.getPartnerHost());
      systemAttributes.put("PortNumber", attributes.getSystemNumber());
      systemAttributes.put("SAPClient", attributes.getClient());

      String user = attributes.getUser();

      // Properties rejects null values, so a missing user is stored as the text "null".
      if(user != null) {
        systemAttributes.put("UserName", user);
      } else {
        systemAttributes.put("UserName", "null");
      }

      systemAttributes.put("Language", attributes.getLanguage());
      return systemAttributes;
    }

  }

  /**
   * An instance of <code>ManagedConnectionImpl</code> can be used to communicate with
   * an external SAP system.
   *
   * <p><code>ManagedConnectionImpl</code> implements the <code>javax.resource.spi.ManagedConnection</code>
   * interface. It wraps the underlying physical connection, a <code>JCO.Client</code>.
   * <p>
   * Internal use: both the <code>ConnectionImpl</code> and <code>ManagedConnectionImpl</code> implement
   * a thread-unsafe connection. (The <code>ConnectionImpl</code> delegates its methods
   * to the <code>ManagedConnectionImpl</code> instance it is associated with.)
   * </p>
   * This class is non-public and therefore the implementation can not be seen by
   * JCA clients.
   *
   *  @see ManagedConnection
   *  @see ManagedConnectionFactoryImpl
   *  @see javax.resource.spi.ConnectionManager
   */

  static class ManagedConnectionImpl implements ManagedConnection  {

    /**
     * Tracks all connection listeners for this ManagedConnection
     * The application server (RA's client) is an implementation of
     * javax.resource.spi.ConnectionEventListener.
     */
    protected Vector m_connection_listeners = null;

    /**
     * Output Stream to write log/trace information.
     */
    protected PrintWriter m_log_writer = null;

    /**
     * Connection definitions and properties.
     */
    protected ManagedConnectionFactoryImpl m_managed_connection_factory;

    /**
     * Current subject of this managed connection.
     */
    protected Subject m_subject;

    /**
     * Connection requests properties passed from the application server.
     */
    protected ConnectionPropertiesImpl m_request_info;

    /**
     * Reference to SAP JCO client which this ManagedConnection is wrapping
     */
    protected JCO.Client m_client;

    /**
     * Vector of ConnectionImpl instances relying on this ManagedConnection.
     */
    protected Vector m_associated_connections = new Vector();

    /**
     * Reference to transaction object for this ManagedConnection.
     */
    protected LocalTransactionImpl m_transaction;

    /** thread and stack trace on connection handle creation */
    Throwable originStackTrace = null;

    /** origin thread name */
    String originThreadName = null;

    /**
     * Identifies the first handle issued while concurrent-use monitoring is on; cleared by
     * cleanup.
     */
    String originData = null;

    /**
     * Requires a live client; throughput exists only if the factory activated it.
     */
    protected final JCO.Throughput getThroughput() throws ResourceException {
      assertManagedConnection();

      JCO.Throughput t = ((JCO.Connection)m_client).getThroughput();

      if(t == null) {
        throw new ResourceException("Throuhgput was not activated");
      }

      return t;
    }

    /**
     * Logs the principals and private credentials of a Subject and returns its
     * PasswordCredentials.
     */
    protected class PrivilegedActionImpl implements PrivilegedAction {

      private Subject m_subject = null;

      protected PrivilegedActionImpl(Subject subject) {
        m_subject = subject;
        // The Subject is written to the trace at construction.
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "PrivilegedActionImpl(), m_subject=" + m_subject.toString(), 0);
      }

      public Object run() {
        
        Set s = m_subject.getPrincipals();

        if(s != null) {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "Size of m_subject.getPrincipals()=" + s.size(), 0);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "m_subject.getPrincipals()=" + s, 0);
        }

        s = null;
        s = m_subject.getPrivateCredentials();

        if(s != null) {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "Size of m_subject.getPrivateCredentials()=" + s.size(), 0);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "m_subject.getPrivateCredentials()=" + s, 0);
          Iterator iterator = s.iterator();

          if(iterator.hasNext()) {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "m_subject.getPrivateCredentials() contains instance " + iterator.next(), 0);
          }
        } else {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "m_subject.getPrivateCredentials()=null", 0);
        }

        // The returned set holds only PasswordCredentials.
        Object o = m_subject.getPrivateCredentials(PasswordCredential.class);
        Set passwc = (Set)o;
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "Size of m_subject.getPrivateCredentials(PasswordCredential.class)=" + passwc.size(), 0);
        return o;
      }
    }

    /**
     * Return credentials associated with the passed subject instance.
     *
     * @param subject      Subject containing credentials
     */
    protected final PasswordCredential getPasswordCredential(final Subject subject, final ManagedConnectionFactory managedConnectionFactory) throws ResourceException {
      // Returns the first PasswordCredential bound to the given factory, or null.
      ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential()", 0);

      // Either argument being null means no credentials.
      if(subject == null || managedConnectionFactory == null) {
        return null;
      }

      Set passwordCredentials = null;

      // Reading private credentials may need a permission, hence the privileged block.
      passwordCredentials = (Set) AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          return subject.getPrivateCredentials(PasswordCredential.class);
        }
      });

      Iterator iterator = passwordCredentials.iterator();

      // A credential with no factory aborts the search with a SecurityException, even if a later
      // credential would match.
      while(iterator.hasNext()) {
        PasswordCredential pc = (PasswordCredential)iterator.next();

        if(pc == null) {
          continue;
        }

        if(JRA.debug) {
          // the password array is logged by identity only, not by content
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential(). User=" + pc.getUserName() + ", password=" + (Object) pc.getPassword(), 1);
        }

        if(pc.getManagedConnectionFactory() == null) {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential(). PasswordCredential was not associated with any MCF", 1);
          throw new javax.resource.spi.SecurityException("PasswordCredential was not associated with any MCF");
        }

        // Factory equality is ManagedConnectionFactoryImpl.equals, which compares connection
        // properties, so a factory with identical properties also matches.
        if(pc.getManagedConnectionFactory().equals(managedConnectionFactory)) {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential(). Credentials were found", 2);
          return pc;
        }

        if(JRA.m_trace_level_JRA >= TRACE_LEVEL_JRA_SECURITY_TYPES) {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential(). Found PC associated with wrong MCF", 1);
        }
      }

      ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential(). No credentials were found", 2);
      return null;
    }

    /**
     * Return credentials associated with the passed subject instance.
     *
     * @param subject      Subject containing credentials
     */
    protected final GenericCredential getGenericCredential(final Subject subject, final ManagedConnectionFactory managedConnectionFactory) {
      // Returns the first non-null GenericCredential of the Subject, whatever factory it belongs
      // to.
      ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getGenericCredential()", 0);

      if(subject == null || managedConnectionFactory == null) {
        return null;
      }

      Set genericCredentials = (Set) AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          return subject.getPrivateCredentials(GenericCredential.class);
        }
      });

      Iterator iterator = genericCredentials.iterator();

      while(iterator.hasNext()) {
        GenericCredential gc = (GenericCredential)iterator.next();

        if(gc == null) {
          continue;
        }

        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getGenericCredential(). Credentials were found", 2);
        return gc;
      }

      ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getGenericCredential(). No credentials were found", 2);
      return null;
    }
		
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
        // Order: create the client from the factory's properties, apply throughput, apply
        // credentials or request properties, then connect. Only JCO errors are wrapped as
        // ResourceException.
        m_managed_connection_factory = managed_connection_factory;
        m_log_writer = managed_connection_factory.m_log_writer;
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl()", 0);
        m_subject = subject;
        m_request_info = request_info;
        try
        {
            m_client = JCO.createClient(((ConnectionPropertiesImpl)managed_connection_factory).m_properties);
                           										
            // Throughput mode 1 shares the factory's throughput object across its connections; any
            // other positive mode gives each connection its own.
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
            // With a Subject, a generic credential is preferred over a password credential;
            // without one, the request properties apply.
            if(subject != null)
            {							
                GenericCredential gc = getGenericCredential(subject, m_managed_connection_factory);	
                if(gc != null)
                {				
                    //GenericCredential
                    byte[] cd = gc.getCredentialData();
                    // The credential bytes become the password text using the platform's default
                    // charset.
                    String based64 = new String(cd);
						
                    m_client.setProperty(ConnectionPropertiesImpl.Parameter.PASSWD.name, based64);
                    String mechType = gc.getMechType();
						
                    // A ticket credential sets the user to "$MYSAPSSO2$" so the password field is
                    // taken as the ticket.
                    if (mechType.equals(SAPSSO2_OID))
                    {
                        m_client.setProperty(ConnectionPropertiesImpl.Parameter.USER.name, "$MYSAPSSO2$");
                    }
						
                    if (m_trace_level_JRA >= TRACE_LEVEL_JRA_PROPERTIES)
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
                    // A Subject without any suitable credential is refused; this SecurityException
                    // is not wrapped by the catch below.
                    if (pc == null)
                    {
                        throw new javax.resource.spi.SecurityException("Container passed Subject without suitable credentials.");
                    }
                        
                    m_client.setProperty(ConnectionPropertiesImpl.Parameter.USER.name, pc.getUserName());
                    m_client.setProperty(ConnectionPropertiesImpl.Parameter.PASSWD.name, new String(pc.getPassword()));
					
                    if (m_trace_level_JRA >= TRACE_LEVEL_JRA_PROPERTIES)
                    {	
                        String p = "****"; 
							
                        ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("Found PC=").append(pc.toString()).toString(), 1);																									
                        ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl(), User=").append(pc.getUserName()).append(", passw=").append(p).toString(), 1);						
                    }															 
                }
					         
            }
            else
            {
                // Without a Subject, every request property overrides the same client property.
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
            // Connects at once; the managed connection is never handed out unconnected.
            m_client.connect();

            if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE)
            {	
                ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl(), created connection with: ").append(Util.hidePassword(((Connection)m_client).getProperties())).append(", H").append(((Connection)m_client).getConnectionHandle()).toString(), 1);
            }
            else if (m_trace_level_JRA >= TRACE_LEVEL_JRA_PROPERTIES)
            {	
                ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl(), created connection with: ").append(Util.hidePassword(((Connection)m_client).getProperties())).toString(), 1);
            }
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl()", 2);
        }
        catch (JCO.Exception ex)
        {
            // m_client is still null if the client itself couldn't be created
            Object props = m_client != null ? Util.hidePassword(((Connection)m_client).getProperties()) : null;
            // The properties shown have passwords hidden by Util.hidePassword.
            ResourceException re = new ResourceException(new StringBuffer().append("Couldn't create ManagedConnection with . ").append(props).append(ex).toString());
            re.setLinkedException(ex);
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("Couldn't create ManagedConnection with . ").append(props).append(ex).toString(), 2);
            if (m_managed_connection_factory.m_log_writer != null)
            {
                ex.printStackTrace(m_managed_connection_factory.m_log_writer);
            }
            throw re;
        }
			
        // A non-managed factory has no container listening, so the default listener prints the
        // events.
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
        // A destroyed connection is refused; an invalid one goes through recovery, which always
        // throws.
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
        // If a message is given and the connection is still valid, the failure is reported as a
        // plain ResourceException without recovery.
        if (message!=null && (((Connection)m_client).isValid()))
        {
            throw new ResourceException(message);
        }
        else
        {
            String newMessage = "";
            // A pending transaction is dropped without a rollback, since the connection that held
            // it is gone.
            if (m_transaction != null)
            {
                m_transaction = null;
            }
            else
            {
                // Without a transaction, auto commit mode tries one reconnect. For example, with
                // notifyApp true the "Encountered invalid managed connection" exception thrown
                // after a successful reconnect is caught below, and its text becomes part of the
                // final message.
                if (m_managed_connection_factory.getAutoCommit())
                {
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
                        // A failed reconnect or the notification exception both end up only as
                        // text.
                        newMessage = ex.getMessage();
                    }
                }
            }

            // Listeners, usually the container, learn that this managed connection is broken.
            fireConnectionErrorOccuredEvent();

            if (message==null)
            {
                // Recovery always ends with an exception, so callers never continue after it.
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
        // Reconnects or throws first, so the returned client is at least not known to be invalid.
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
        if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.equals()", 0);
        }
        // Both Subjects must be null, or both present and equal.
        if (((m_subject != null) && (subject == null)) ||
            ((m_subject == null) && (subject != null)))
        {
            return false; // one Subject is null but not the other
        }
        else if (m_subject != null && !m_subject.equals(subject))
        {
            return false;
        }
        if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.equals(). Subjecs were equal", 1);
        }
        // The factory is compared only when one is passed; getConnection passes null.
        if (managed_connection_factory != null && !m_managed_connection_factory.equals(managed_connection_factory))
        {
            return false;
        }
        if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.equals(). MCFs were equal", 1);
        }
        // Request properties matter only without a Subject. For example, getConnection(null, null)
        // on a connection without Subject always matches.
        if (subject == null && request_info != null && !compareProperties(request_info))
        {
            return false;
        }
        if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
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
        if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties()", 0);
        }
        ConnectionPropertiesImpl request_info = null;
        // No request info means the factory's properties are used as the request.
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
        // A request without properties takes the factory's properties object itself, so that
        // request now shares it.
        if (request_info.m_properties == null)
        {
            request_info.m_properties = ((ConnectionPropertiesImpl)m_managed_connection_factory).m_properties;
        }

        // A request with more properties than the client can never match; for example, 5 requested
        // keys against 4 client keys gives false.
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

            // Walks the client's keys and stops at the first mismatch. For example, client
            // language EN against requested DE fails; if nothing is requested, the factory's value
            // EN must match.
            for(Enumeration keys =((Connection)m_client).getProperties().keys(); keys.hasMoreElements() && is_equal;)
            {
                key = (String)keys.nextElement();
                valueMC = ((Connection)m_client).getProperty(key);
                valueMCF = ((ConnectionPropertiesImpl)m_managed_connection_factory).getProperty(key);
                valueNew = request_info.m_properties.getProperty(key);

                // A client value set by neither the factory nor the request makes the connection
                // too specific; jco.client.type is exempt.
                if (valueMC != null && valueMCF == null && valueNew == null
                    && !"jco.client.type".equals(key))
                {
                    is_equal = false; // Managed connection is underdefined
                    if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
                    {
                        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties(). Properties underdefiened", 3);
                    }
                    continue;
                }
                else if (valueMC == null && valueNew != null)
                {
                    is_equal = false; // Managed connection is overdefined
                    if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
                    {
                        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties(). Properties overdefiened", 3);
                    }
                    continue;
                }
                else if (valueMC != null)
                {
                    // A requested value overrides the factory default and must equal the client's
                    // value.
                    if (valueNew != null)
                    {
                        if (!valueMC.equals(valueNew))
                        {
                            is_equal = false; // properties are overwritten
                            if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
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
                            if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
                            {
                                ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties(). Pooled connection and default properties are different", 3);
                            }
                        }
                    }
                }
            }
            if (m_trace_level_JRA >= TRACE_LEVEL_JRA_EQUALS)
            {
                if (is_equal)
                {
                    ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.compareProperties(). compareConnection returns true", 2);
                }
                else
                {
                    // The last compared key and its three values are logged to show which property
                    // failed.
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
        // Called by ConnectionImpl when a handle attaches.
        m_associated_connections.addElement(connection);
    }

    /**
     * Removes a connection handle from this MC.
     */
    protected void unregisterConnection(ConnectionImpl connection)
    {
        // Called by ConnectionImpl.dissociateManagedConnection when a handle leaves.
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
        // Issues a new handle after checking that Subject and request match this connection.
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getConnection()", 0);
        if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE)
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.getConnection(), connection properties: ").append(Util.hidePassword(((Connection)m_client).getProperties())).append(", H").append(((Connection)m_client).getConnectionHandle()).append(", C").append(m_associated_connections.size()).toString(), 1);
        }
        if (m_trace_level_JRA >= TRACE_LEVEL_JRA_SECURITY_TYPES)
        {
            ManagedConnectionFactoryImpl.printSubject(m_log_writer, m_managed_connection_factory, null, subject);
            ManagedConnectionFactoryImpl.printRequestInfo(m_log_writer, m_managed_connection_factory, null, cxRequestInfo);
        }

        // Subject and request info may be null.
        if (!equals(null, subject, (ConnectionPropertiesImpl)cxRequestInfo))
        {	
            // A handle with other credentials or properties is refused rather than
            // reauthenticating the open connection.
            throw new javax.resource.spi.SecurityException("Cannot create a connection with settings different from the ManagedConnection. The R/3 doesn't support the reauthentication.");
        }
							
        // The new handle registers itself with this managed connection.
        ConnectionImpl c = new ConnectionImpl(this);
			
        // The first handle records its origin. A later handle from another thread prints both
        // stacks, while a later handle from the same thread prints nothing.
        if (JRA_MONITOR_CONC) {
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
        // Destroying twice is harmless: a destroyed connection has no client.
        if (m_client == null)
        {
            return;
        }

        if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE)
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.destroy(), before destroying, H").append(((Connection)m_client).getConnectionHandle()).toString(), 1);
        }
        // Dissociates all handles and rolls back a running transaction before the disconnect.
        cleanup(true);
        // After destroy no events reach listeners.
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
            if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE)
            {
                // The handle is traced even if disconnect failed, before the client reference is
                // dropped.
                ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.destroy(), after destroying, H").append(((Connection)m_client).getConnectionHandle()).toString(), 1);
            }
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
        // Prepares the connection for reuse from the pool: drops handles and transaction, resets
        // the client, and reconnects it if it became invalid.
        if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE)
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, new StringBuffer().append("ManagedConnectionImpl.cleanup(), H").append(((Connection)m_client).getConnectionHandle()).toString(), 0);
        }
        else
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.cleanup()", 0);
        }
        cleanup(true);
        try
        {
            if (m_client != null)
            {
                // Resetting clears the client's session state for the next user.
                m_client.reset();
            }
            // A client that became invalid after the reset is reconnected right away.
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
        if (m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE)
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
        // The parameter is not read; every caller passes true.
        if (m_trace_level_JRA > TRACE_LEVEL_LOGIC_IN_DETAILS)
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.cleanup(true)", 0);
        }
        synchronized (m_associated_connections)
        {
            int num_connections = m_associated_connections.size();
            // Walks backwards because each dissociation removes the handle from this same Vector;
            // going forwards would skip elements.
            for (int i = num_connections - 1; i >= 0; i--)
            {
                ((ConnectionImpl)m_associated_connections.elementAt(i)).dissociateManagedConnection();
            }
            // Empties the list even if some handle failed to remove itself.
            m_associated_connections.removeAllElements();
        }
        try
        {
            if (m_transaction != null)
            {
                if (m_transaction.m_processing_transaction)
                {
                    // Rolls back silently: no rolled-back event is fired.
                    m_transaction.rollback(false);
                }
            }
        }
        catch (JCO.Exception ex)
        {
            // Only JCO errors are wrapped; a ResourceException from the rollback passes through
            // unchanged.
            ResourceException re = new ResourceException(new StringBuffer().append("Couldn't rollback pending trancaction. ").append(ex.toString()).toString());
            re.setLinkedException(ex);
            throw re;
        }
        // The next getLocalTransaction creates a fresh transaction object.
        m_transaction = null;
        // The next handle becomes the new origin for concurrent-use reports.
        if (JRA_MONITOR_CONC) {
            originStackTrace = null;
            originThreadName = null;
            originData = null;
        }
        if (m_trace_level_JRA > TRACE_LEVEL_LOGIC_IN_DETAILS)
        {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.cleanup(true)", 2);
        }
    }

    /**
     * associate the given connection handle with this managed connection
     * @param connection           connection handle, must be a ConnectionImpl
     * @throws   ResourceException      if error occurs
     */
    public void associateConnection(Object connection)
        throws ResourceException {
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.associateConnection(), connection properties: ", 0);
      }
      // Only ConnectionImpl handles can be associated.
      if (connection == null) {
        throw new ResourceException("Cannot associate a 'null' connection");
      }
      if (!(connection instanceof ConnectionImpl)) {
        throw new ResourceException("Cannot associate a connection of class " + connection.getClass());
      }

      // A broken client is recovered or refused before the handle is attached.
      assertManagedConnection();
      ConnectionImpl c = (ConnectionImpl) connection;
      // The handle leaves its previous managed connection and joins this one.
      c.associateManagedConnection(this);
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.associateConnection(), connection properties: "
                                              + Util.hidePassword(m_client.getProperties()) + ", H" + m_client.getConnectionHandle() + ", C" + m_associated_connections.size(), 2);
      }
    }

    /**
     * dissociate all connections
     * @throws   ResourceException      if error occurs
     */
    public void dissociateConnections()
        throws ResourceException {
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.dissociateConnections(), connection properties: "
                                              + Util.hidePassword(m_client.getProperties()) + ", H" + m_client.getConnectionHandle() + ", C" + m_associated_connections.size(), 0);
      }
      // A running transaction keeps its handles attached.
      if (m_transaction != null
          && m_transaction.m_processing_transaction) {
        throw new ResourceException("Cannot dissociate connection within open transaction");
      }

      ConnectionImpl c = null;
      synchronized (m_associated_connections) {

        int num_connections = m_associated_connections.size();

        // Backwards for the same reason as cleanup. Each handle keeps a reference to the factory
        // and is marked, so its next call reassociates through the lazy connection manager.
        for (int i = num_connections - 1; i >= 0; i--) {
          c = (ConnectionImpl) m_associated_connections.elementAt(i);
          c.m_managed_connection_factory = m_managed_connection_factory;
          c.dissociateManagedConnection();
          c.is_dissosiated = true;
        }
        m_associated_connections.removeAllElements();
      }
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog( m_log_writer ,"ManagedConnectionImpl.dissociateConnections(), H" + m_client.getConnectionHandle() + ", C" + m_associated_connections.size(), 2);
      }
    }

    /**
     * add ConnectionEventListener to the MCI (used to notify appserver about stateChanges e.g. broken client connection)
     * @param  listener (registered by appserver)
     */
    public void addConnectionEventListener(javax.resource.spi.ConnectionEventListener listener) {
      // The listener list is created lazily; after destroy it is null again until a listener is
      // added.
      if (m_connection_listeners == null) {
        m_connection_listeners = new Vector();
      }
      m_connection_listeners.addElement(listener);
    }

    /**
     * delete ConnectionEventListener from the MCI (used to notify appserver about stateChanges e.g. broken client connection)
     * @param  listener (registered by appserver)
     */
    public void removeConnectionEventListener(javax.resource.spi.ConnectionEventListener listener) {
      if (m_connection_listeners != null) {
        m_connection_listeners.removeElement(listener);
      }
    }

    /**
     * XA transactions are not supported
     * @throws NotSupportedException always
     */
    public javax.transaction.xa.XAResource getXAResource()
        throws ResourceException {
      // Only local transactions are supported.
      throw new NotSupportedException("XAResources are not supported by mySAP systems");
    }

    /**
     * get localTransaction
     * @return localTransaction of this ManagedConnectionImpl
     */
    public javax.resource.spi.LocalTransaction getLocalTransaction()
        throws ResourceException {
      assertManagedConnection();
      // One transaction object per connection until cleanup or recovery clears it.
      if (m_transaction == null) {
        m_transaction = new LocalTransactionImpl(this);
      }
      return m_transaction;
    }

    /**
     * @return ConnectionMetaData
     */
    public ManagedConnectionMetaData getMetaData()
        throws ResourceException {
      assertManagedConnection();
      // Built fresh on each call from the client's current attributes.
      return new ConnectionMetaDataImpl(this);
    }

    synchronized void setAutoCommit(boolean autoCommit)
        throws ResourceException {
      // Iterates a snapshot, so handles joining or leaving meanwhile do not disturb the loop.
      Vector list = (Vector) m_associated_connections.clone();
      int num_connections = list.size();

      for (int i = 0; i < num_connections; i++) {
        ((ConnectionImpl) list.elementAt(i)).setAutoCommit(autoCommit);
      }
    }

    public void setLogWriter( PrintWriter out ) throws ResourceException {
      // Only this connection's writer changes; the factory keeps its own.
      m_log_writer = out;
    }

    /**
     * get current logWriter of this MCI
     * @return logWriter of this MCI
     */
    public PrintWriter getLogWriter() throws ResourceException {
      return m_log_writer;
    }

    protected void fireConnectionClosedEvent(javax.resource.cci.Connection connection)
        throws ResourceException {
      // Connections without listeners, for example after destroy, fire nothing.
      if (m_connection_listeners == null) {
        return;
      }
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "fireConnectionClosedEvent(), H" + m_client.getConnectionHandle(), 3);
      }
      javax.resource.spi.ConnectionEvent event = new javax.resource.spi.ConnectionEvent( this, javax.resource.spi.ConnectionEvent.CONNECTION_CLOSED);
      // The event names the handle that was closed, so the container knows which one.
      event.setConnectionHandle(connection);
      // Listeners are called on a copy, so they may remove themselves while handling the event.
      Vector list = (Vector) m_connection_listeners.clone();

      for (int i = 0; i < list.size(); i++) {
        ((javax.resource.spi.ConnectionEventListener) list.elementAt(i)).connectionClosed(event);
      }
    }

    protected void fireLocalTransactionStartedEvent()
        throws ResourceException {
      if (m_connection_listeners == null) {
        return;
      }
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "fireLocalTransactionStartedEvent(), H" + m_client.getConnectionHandle(), 3);
      }
      javax.resource.spi.ConnectionEvent event = new javax.resource.spi.ConnectionEvent( this, javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_STARTED);

      Vector list = (Vector) m_connection_listeners.clone();
      for (int i = 0; i < list.size(); i++) {
        ((javax.resource.spi.ConnectionEventListener) list.elementAt(i)).localTransactionStarted(event);
      }
    }

    protected void fireLocalTransactionCommittedEvent()
        throws ResourceException {
      if (m_connection_listeners == null) {
        return;
      }
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "fireLocalTransactionCommittedEvent(), H" + m_client.getConnectionHandle(), 3);
      }
      javax.resource.spi.ConnectionEvent event = new javax.resource.spi.ConnectionEvent( this, javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);

      Vector list = (Vector) m_connection_listeners.clone();
      for (int i = 0; i < list.size(); i++) {
        ((javax.resource.spi.ConnectionEventListener) list.elementAt(i)).localTransactionCommitted(event);
      }
    }

    protected void fireLocalTransactionRolledbackEvent()
        throws ResourceException {
      if (m_connection_listeners == null) {
        return;
      }
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "fireLocalTransactionRolledbackEvent(), H" + m_client.getConnectionHandle(), 3);
      }
      javax.resource.spi.ConnectionEvent event =
          new javax.resource.spi.ConnectionEvent(this, javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);

      Vector list = (Vector) m_connection_listeners.clone();
      for (int i = 0; i < list.size(); i++) {
        ((javax.resource.spi.ConnectionEventListener) list.elementAt(i)).localTransactionRolledback(event);
      }
    }

    /**
     * Fired by recoverManagedConnection before it throws, telling listeners to discard this
     * connection.
     */
    protected void fireConnectionErrorOccuredEvent()
        throws ResourceException {
      if (m_connection_listeners == null) {
        return;
      }
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "fireConnectionErrorOccuredEvent(), H" + m_client.getConnectionHandle(), 3);
      }
      javax.resource.spi.ConnectionEvent event = new javax.resource.spi.ConnectionEvent( this, javax.resource.spi.ConnectionEvent.CONNECTION_ERROR_OCCURRED);
      Vector list = (Vector) m_connection_listeners.clone();
      for (int i = 0; i < list.size(); i++) {
        ((javax.resource.spi.ConnectionEventListener) list.elementAt(i)).connectionErrorOccurred(event);
      }
    }

  }

  /*
   * connection low level management via JCA
   */
  public static class ManagedConnectionFactoryImpl extends ConnectionPropertiesImpl
      implements javax.resource.spi.ManagedConnectionFactory, java.io.Serializable {
    private static final long serialVersionUID = SERIAL_VERSION_UID;
    /**
     * Static, so all factories and adapters in the class loader share one pool manager;
     * ResourceAdapterImpl.stop clears it for all of them.
     */
    protected static transient JCO.PoolManager m_pool_manager = null;
    /**
     * Computed from the client properties in getRepository; it keys both the pool and the
     * repository.
     */
    protected String m_hash_key = null;
    /**
     * Created once per factory by getRepository, or shared from the adapter by setRA.
     */
    transient IRepository m_repository = null;
    /**
     * True for container use; the Properties constructor makes it false, which adds the default
     * event listener to new connections.
     */
    protected boolean isManaged = true;
    /**
     * 0 means no throughput, 1 means one shared object, any other positive value means one object
     * per connection.
     */
    protected int m_activate_throughput = 0;
    protected transient Throughput m_throughput = null;
    /**
     * Set by createConnectionFactory and used by ConnectionImpl for lazy reassociation.
     */
    protected ConnectionManager m_connection_manager = null;
    protected boolean is_lazy_associatable = false;
    protected boolean is_lazy_enlistable = false;
    protected RecordFactoryImpl m_record_factory = null;
    /**
     * True after the no-argument createConnectionFactory; ConnectionImpl.close then destroys
     * instead of firing a closed event.
     */
    protected boolean m_defaultCM = false;
    /**
     * Path of this factory's trace file, reopened by resetLogWriter.
     */
    private String jra_trace_file= "";
    /**
     * Static: true once any trace file was created, which lets resetLogWriter reopen files.
     */
    private static boolean JRA_TRACE_ENV = false;
    /**
     * Trace lines wrap at this width.
     */
    private static int JRA_TRACE_LINE_LENGTH = 55;
    private static java.text.DateFormat fTime = null;
    protected transient PrintWriter m_log_writer = null;
    /**
     * Set by createPrintWriter for negative trace levels; makes ResourceAdapterImpl.start add the
     * JCO trace listener.
     */
    boolean use_jco_trace = false;
    /**
     * Class-based name used in log lines.
     */
    String name = "";

    /**
     * Passed as the third argument of addPool when the pool for m_hash_key is created.
     */
    private int m_repository_size = 10;

    private boolean isLocal = false;

    /**
     * Listeners registered here get the adapter's property change events.
     */
    java.beans.PropertyChangeSupport pcs = new java.beans.PropertyChangeSupport(this);

    // internal
    protected ManagedConnectionFactoryImpl m_resource_adapter = null;

    /**
     * default constructor
     */
    public ManagedConnectionFactoryImpl()
        throws javax.resource.ResourceException{

      PrintWriter pw = null;
      // A plain factory traces into a file with suffix "MCF"; subclasses such as
      // ResourceAdapterImpl use "RA".
      name = this.getClass().getName();
      if (name.indexOf("ManagedConnectionFactoryImpl") != -1) {
        pw = createPrintWriter("MCF");
      } else {
        pw = createPrintWriter("RA");
      }
      // Without tracing no writer exists and nothing is logged.
      if (pw != null) {
        setLogWriter(pw);
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, name, 3);
        writeLog(m_log_writer, (isJRFC ? " runs over JRFC" : "runs over RFC"), 3);
      }
    }

    /**
     * constructor for non-managed use with the given connection properties
     */
    public ManagedConnectionFactoryImpl( Properties properties )
        throws javax.resource.ResourceException {
      super(properties);
      // The Properties constructor is the non-managed mode used by message endpoints and
      // standalone code.
      isManaged = false;
      PrintWriter pw = null;
      name = this.getClass().getName();
      if (name.indexOf("ManagedConnectionFactoryImpl") != -1) {
        pw = createPrintWriter("MCF");
      } else {
        pw = createPrintWriter("RA");
      }
      if (pw != null) {
        setLogWriter(pw);
        // Drops the first 23 characters of the class name; for example,
        // "com.sap.mw.jco.jra.JRA$ResourceAdapterImpl" becomes "ResourceAdapterImpl()".
        name = this.getClass().getName().substring(23) + "()";
        System.out.println("pw!=null for" + name);
        writeLog(m_log_writer, name, 0);
        writeLog(m_log_writer, " runs in " + (this.isManaged ? "managed" : "non-managed") + " mode", 1);
        writeLog(m_log_writer, "ClassLoader Name is " + JRA.class.getClassLoader().getClass().getName(), 2);
      }
    }

    /**
     * create JavaCompatible Properties for the JCO Runtime (not for JCA runtime)
     */
    Properties getClientProperties(Properties prop) {
      // Copies all properties except keys containing "server"; for example, jco.server.progid is
      // left out.
      Properties new_p = new Properties();
      for (Iterator keys = prop.keySet().iterator(); keys.hasNext(); ) {
        String k = (String) keys.next();
        //server properties are not passed to the client
        if (k.indexOf("server") != -1) {
          continue;
        }
        new_p.setProperty(k, prop.getProperty(k));
      }
      return new_p;
    }

    protected IRepository getRepository()
        throws javax.resource.spi.ResourceAdapterInternalException{
      // The repository is built once and then reused.
      if (m_repository != null) {
        return m_repository;
      }
      writeLog(m_log_writer, name+".getRepository()", 0);
      Properties props = null;
      Client client = null;
      try {
        //1. create JCO client from ConnectionProperties
        props = getClientProperties(super.m_properties);
        // Pooled clients and the repository are created without jco.client.abap_debug.
        if ((props.containsKey("jco.client.abap_debug"))) {
          props.remove("jco.client.abap_debug");
        }
        client = JCO.createClient(props);

        // The hash key of the client properties keys the pool, so factories with the same client
        // properties share a pool.
        m_hash_key = client.getHashKey(false);
        //2. create/get PoolManager, Pool and Repository
        if ( m_pool_manager == null ) {
          this.setPoolManager(JCO.getClientPoolManager());
          writeLog(m_log_writer, name + ".getRepository(), create JCO.PoolManager", 0);
        }
        // A pool is added only once per key, with 20 s timeout checks and connection timeout; a
        // second factory with equal properties reuses it.
        if ( this.getPoolManager().getPool( m_hash_key ) == null ) {
          //add pool
          this.getPoolManager().addPool( m_hash_key,
                                         client,
                                         this.getRepositorySize() );
          this.getPoolManager().getPool( m_hash_key ).setTimeoutCheckPeriod( 20000 ); //20s
          this.getPoolManager().getPool( m_hash_key ).setConnectionTimeout( 20000 ); //20s
        }
        else {
          writeLog(m_log_writer, name + ".getRepository(), Pool " + m_hash_key + " already exists", 0);
        }

        // The repository reads function interfaces through the pool named by the hash key.
        m_repository = JCO.createRepository(m_hash_key, m_hash_key);
        if(debug) {
          testRepository();
        }
        //add JRA_ASYNC function for Async Connections
        MetaData meta = new MetaData("JRA_ASYNC");
        meta.addInfo("JRA_MESSAGE", JCO.TYPE_STRING, 0,0,0,JCO.IMPORT_PARAMETER, null);
        m_repository.addFunctionInterfaceToCache(meta);
      }
      catch (JCO.Exception ex) {
        ResourceAdapterInternalException re = new ResourceAdapterInternalException("Couldn't create Repository. " + ex);
        re.setLinkedException(ex);
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "Couldn't create Repository. ", 2);
        if (m_log_writer != null) {
          ex.printStackTrace(m_log_writer);
        }
        // Any JCO failure during setup becomes a ResourceAdapterInternalException with the cause
        // linked.
        throw re;
      }
      writeLog(m_log_writer, name + ".getRepository()", 2);
      return m_repository;
    }

    /**
     * Debug check: calls STFC_CONNECTION through a pooled client, prints ECHOTEXT, and returns the
     * client.
     */
    private void testRepository() throws ResourceAdapterInternalException {
      System.out.println("start testRepository()");
      if (m_repository == null) {
        System.out.println("m_repository == null");
        throw new ResourceAdapterInternalException("JRA: Repository wasn't created ");
      } 
      Client testClient = getPoolManager().getClient(this.m_hash_key);
      System.out.println("pooled client attr.:"+testClient.getAttributes());
      m_repository.getFunctionInterface("STFC_CONNECTION");
      com.sap.mw.jco.JCO.Function function = m_repository.getFunctionTemplate("STFC_CONNECTION").getFunction();
      ((JCO.Record)function.getImportParameterList()).setValue("Test from MCF.getReposotory", "REQUTEXT");
      testClient.execute(function);
      String returnString = ((JCO.Record)function.getExportParameterList()).getString("ECHOTEXT");
      System.out.println("ECHOTEXT = "+returnString);
      System.out.println("after execute");
      JCO.releaseClient(testClient);
      System.out.println("end testRepository()");
    }

    /**
     * Debug check that the local JRA_ASYNC definition accepts a value.
     */
    private void testMessageContainer() {
      IFunctionTemplate template = m_repository.getFunctionTemplate("JRA_ASYNC");
      ParameterList input = template.getFunction().getImportParameterList();
      ((JCO.Record)input).setValue("tatata", "JRA_MESSAGE");
      System.out.println("Messaage"+((JCO.Record)input).getValue("JRA_MESSAGE"));
    }

    protected PrintWriter createPrintWriter(String suffix) throws ResourceException {
      PrintWriter pw = null;
      //only create PrintWriter if necessary
      if (JRA.m_trace_level_JRA == TRACE_LEVEL_JRA_OFF) {
        return null;
      }
      // A negative level enables the JCO trace listener and is made positive; for example, -3
      // becomes 3 for the whole class loader.
      if (JRA.m_trace_level_JRA < 0) {
        this.use_jco_trace = true;
        JRA.m_trace_level_JRA = -JRA.m_trace_level_JRA;
      }
      // File name "JRA" + yyMMdd + "_" + HHmmssSSS + "_" + suffix + ".trc"; for example, at
      // 13:05:07.123 a reader's file ends in "_130507123_RT.trc".
      java.text.DateFormat fName = new java.text.SimpleDateFormat("'JRA'yyMMdd'_'HHmmssSSS'_"+suffix+".trc'");
      StringBuffer traceFileName = new StringBuffer(JRA.m_trace_path_JRA);
      traceFileName.append(File.separator);
      traceFileName.append(fName.format(new Date()));
      jra_trace_file = traceFileName.toString();
      try {
        // Auto-flush makes every println reach the file at once.
        pw = new PrintWriter(new FileWriter(jra_trace_file), true);
        JRA_TRACE_ENV = true;
      }
      catch (Throwable ex) {
        ResourceException re = new ResourceException("Couldn't create default PrintWriter. " + ex.toString());
        throw re;
      }

      return pw;
    }

    /**
     * reopen the trace file for appending if the log writer was cleared while tracing is active
     */
    protected void resetLogWriter() throws ResourceException {
      // Reopens for appending only when the writer is gone, tracing was active and the file still
      // exists.
      if ((m_log_writer == null) && JRA_TRACE_ENV) {
        try {
          if( new File( jra_trace_file ).exists() ) {
            m_log_writer = new PrintWriter(new FileWriter( jra_trace_file, true), true);
          }
        }
        catch(Throwable ex) {
          ResourceException re = new ResourceException("Couldn't reset default PrintWriter. " + ex.toString());
          if(ex instanceof JCO.Exception) {
            re.setLinkedException(( JCO.Exception)ex);
          }
          throw re;
        }
      }
    }

    public java.io.PrintWriter getLogWriter() throws javax.resource.ResourceException {
      return m_log_writer;
    }

    public void setLogWriter(java.io.PrintWriter out) throws javax.resource.ResourceException {
      // A new writer gets the JRA header.
      m_log_writer = out;
      printHeader(m_log_writer);
    }

    protected void printHeader(PrintWriter out) {
      // A null writer is ignored.
      if (out != null) {
        ((com.sap.mw.jco.util.AboutDialog)new About()).printTo(out);
        out.println("********************  " + new java.util.Date() + "   ***************************");
        out.println("--------------------------------------------------------------------------------------");
        ManagedConnectionFactoryImpl.writeLog(out, "LogWriter with level=" + JRA.m_trace_level_JRA + " was created", 3);

      }
    }

    /**
     * write Log into PrintWriter pw
     * @param   pw print Writer
     * @param   method name of the method
     * @param   status 0 enter, 1 inside, 2 leave, any other value in-out
     */
    protected static void writeLog(PrintWriter pw, String method, int status) {
      // Nothing is written when tracing is off or there is no writer.
      if ((JRA.m_trace_level_JRA == TRACE_LEVEL_JRA_OFF) ||
          (pw == null)) {
        return;
      }

      StringBuffer sb = new StringBuffer("");

      // The thread name is added from TRACE_LEVEL_THREADS and a time stamp from TRACE_LEVEL_TIME.
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_THREADS) {
        sb.append(Thread.currentThread().getName()).append(" ");
      }
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_TIME) {
        fTime = new java.text.SimpleDateFormat("HH':'mm':'ss':'SSS");
        sb.append(" [");
        sb.append(fTime.format(new java.util.Date()));
        sb.append("] ");
      }
      sb.append(method);
      String line = sb.toString();
      // Each entry starts with a 12-character prefix, and continuation lines are indented by 12
      // spaces.
      pw.print("[SAPJRA]    ");

      // Long text is cut into 55-character pieces; for example, 120 characters print as 55, 55 and
      // a last line of 10.
      while (line.length() > JRA_TRACE_LINE_LENGTH) {
        pw.println(line.substring(0, JRA_TRACE_LINE_LENGTH));
        line = line.substring(JRA_TRACE_LINE_LENGTH);
        pw.print("            ");
      }
      pw.print(line);

      // Pads the last piece to a column before the status; for example, a 40-character remainder
      // gets 55 - 40 + 6 = 21 spaces.
      int istart = JRA_TRACE_LINE_LENGTH -line.length() + 6;
      for (int i = istart; i > 0; i--) {
        pw.print(' ');
      }
      // Status 0 logs enter, 1 inside, 2 leave, and anything else in-out.
      if (status == 0) {
        pw.println("enter, [SUCCESS]");
      }
      else if (status == 1) {
        pw.println("inside,[SUCCESS]");
      }
      else if (status == 2) {
        pw.println("leave, [SUCCESS]");
      }
      else {
        pw.println("in-out,[SUCCESS]");
      }
    }

    /**
     * get the corresponding PoolManager
     * @return pool manager
     */
    protected final JCO.PoolManager getPoolManager() {
      // Returns the static manager shared by all factories.
      return m_pool_manager;
    }

    /**
     * set the corresponding PoolManager
     * @param pm pool manager
     */
    protected final void setPoolManager(JCO.PoolManager pm) {
      m_pool_manager = pm;
    }

    /**
     * get RFC trace level | 0 = no traces | 1 = traces on
     * @Return trace state
     */
    public Boolean getTraceRFC() {
      String value = this.getProperty(Parameter.TRACE.name);
      // Only "1" counts as on.
      return new Boolean(value != null && value.equals("1"));
    }

    /**
     * switch RFC tracing on or off for client and server
     */
    public void setTraceRFC(Boolean trace) {
      // Switches the RFC trace for both client and server connections.
      this.setProperty(Parameter.TRACE.name, trace.booleanValue() ? "1" : "0");
      this.setProperty(Parameter.SERVER_TRACE.name, trace.booleanValue() ? "1" : "0");
    }

    /**
     * get JRA trace level | 0 = no traces | 1 = traces on
     * @Return trace state
     */
    public Boolean getTrace() {
      return new Boolean(JRA.m_total_trace);
    }


    // JRA properties
    /**
     * Switches the internal R/3 RFC tracing on (JCO T flag) and the R/3 JRA tracing
     * @param trace new value
     */
    public void setTrace(Boolean trace) //for both JCO trace and JRA, level is set to 10 if the level is zero
    {
        // Also sets the client and server RFC trace properties.
        m_total_trace = trace.booleanValue();
        setTraceRFC(trace);

        // This runs only when tracing is switched on; a zero level then becomes 10.
        if (m_total_trace) {
            if(JCO.getTraceLevel() == 0)
                  JCO.setTraceLevel(10);
            if(m_trace_level_JRA == TRACE_LEVEL_JRA_OFF)
                  m_trace_level_JRA = 10;
        }
    }
    
    /**
    * get Trace level for JCO layer
    * @return trace JCO level for JCO layer
    */
    public Integer getTraceJCO() 
    {
        return new Integer(JCO.getTraceLevel());
    }

     /**
   * set JCO trace level for the JCO layer 
   * @param level
   * @see JCO.setTraceLevel
   */

    public void setTraceJCO(Integer level)
    {
      // Changes the JCO trace level for the whole JVM.
      JCO.setTraceLevel(level.intValue());
    }

    /**
   * get trace level for JRA layer 
   * @return trace level for JRA layer
   * @see com.sap.mw.jco.jra.JRA#m_trace_level_JRA
   */
    public Integer getTraceJRA()
    {
          return new Integer(m_trace_level_JRA);
    }
	    
   /**
   * set trace level for JRA layer 
   * @param level trace level for the JRA layer
   * @see com.sap.mw.jco.jra.JRA#m_trace_level_JRA
   */
    public void setTraceJRA(Integer level)
    {
          // Changes the static JRA level for every adapter in the class loader.
          m_trace_level_JRA = level.intValue();
    }
      
   /**
   * get trace Files path for JCO layer and JRA layer
   * @return trace files path
   */
		
    public String getTracePath()
    {
        return m_trace_path_JRA;
    }

    /**
   * trace Files path for JCO layer and JRA layer
   * @param path trace file path
   */
    public void setTracePath(String path)
    {
        // Creates the directory at once; only trace files created later use the new path.
        m_trace_path_JRA = path;
        new File(m_trace_path_JRA).mkdirs();
    }
     
    /**
   * system number of the remote R/3 server
   * @return system number of the R3 server
   */
    public final String getSystemNumber()
    {
        return getProperty(Parameter.SYSNR.name);
    }
      
    /**
   * set system number of the remote R/3 server
   * @param nr system number of the R3 server
   */
      
    public final void setSystemNumber(String nr)
    {
        setProperty(Parameter.SYSNR.name, nr);
    }

    /**
   * port number of the remote R/3 gateway server
   * @return port number of the remote R/3 gateway server
   */
    public String getPortNumber()
    {
      // An alias for the system number property.
      return getProperty(Parameter.SYSNR.name);
    }

    /**
   * set port number of the remote R/3 gateway server
   * @param port number of the remote R/3 gateway server
   */
      
    public void setPortNumber(String port)
    {
          setProperty(Parameter.SYSNR.name, port);
    }
 
    /**
   * name or IP address of the application server
   * @return name or IP address of the application server
   */
      
    public final String getApplicationServer()
    {
        return getProperty(Parameter.ASHOST.name);
    }
      
   /**
   * set name or IP address of the application server
   * @param ashost name or IP address of the application server
   */
    public final void setApplicationServer(String ashost)
    {
        setProperty(Parameter.ASHOST.name, ashost);
    }

    /**
   * get host name or IP address of the server
   * @return server host name or IP
   */
    public String getServerName()
    {
        // An alias for the application server property.
        return getProperty(Parameter.ASHOST.name);
    }
     
   /**
   * set host name or IP address of the server
   * @param server_name server host name or IP
   */
    public void setServerName(String server_name)
    {
        setProperty(Parameter.ASHOST.name, server_name);
    }
      
   /**
   * get name of the message R/3 server
   * @return name of the message R/3 server
   */

    public String getMessageServer()
    {
        return getProperty(Parameter.MSHOST.name);
    }
     
   /**
    * set name of the message R/3 server
    * @param server_name name of the message R/3 server
    */
      
    public void setMessageServer(String server_name)
    {
        setProperty(Parameter.MSHOST.name, server_name);
    }

    /** 
    * get name or IP of the R/3 gateway server
    * @return name or IP of the R/3 gateway server
    */

    public String getGatewayServer()
    {
        return getProperty(Parameter.GWHOST.name);
    }

    /**
    * set gateway host name or IP
    * @param server_name gateway host name or IP 
    */
      
    public void setGatewayServer(String server_name)
    {
        setProperty(Parameter.GWHOST.name, server_name);
    }

   /**
   * get name of thr R/3 system
   * @return name of thr R/3 system
   */
      
    public String getSystemID()
    {
        return getProperty(Parameter.R3NAME.name);
    }

   /**
   * set name of thr R/3 system
   * @param system_id name of thr R/3 system
   */
    public void setSystemID(String system_id)
    { 
      setProperty(Parameter.R3NAME.name, system_id);
    }

    /**
   * get load balancing group of the whole R/3 system
   * @return get load balancing group of the whole R/3 system
   */
    public String getGroup()
    {
        return getProperty(Parameter.GROUP.name);
    }
      
   /**
    * set load balancing group
    * @param server_name load balancing group of the whole R/3 system
    */
      
    public void setGroup(String server_name)
    {
        setProperty(Parameter.GROUP.name, server_name);
    }
      
    /**
    * get name or IP of the R/3 gateway service
    * @return name or IP of the R/3 gateway service
    */

    public String getGatewayService()
    {
        return getProperty(Parameter.GWSERV.name);
    }
      
    /**
    * set name or IP of the R/3 gateway service
    * @param server_name of the R/3 gateway service 
    */
      
    public void setGatewayService(String server_name)
    {
        setProperty(Parameter.GWSERV.name, server_name);
    }
     
    /**
     * set local
     * @param local
     */
    public void setLocal(Boolean local)
    {
        // first, check the system property to be configured
        isLocal = local.booleanValue();
        // Needs the SAPSYSTEM system property; without it a configuration error is thrown after
        // isLocal has already been set.
        String sysNr = System.getProperty("SAPSYSTEM","");
        if("".equals(sysNr))
        {
          String s = "The PortNumber could not be retrieved";
          writeLog(m_log_writer, s , 2);
          throw new JRAException(JRAException.JRA_CONFIGURATION_ERROR, s, s);		  			  	
        }
        else
        {
          // Uses the system number from SAPSYSTEM.
          setPortNumber(sysNr);
        }
	  	
        try {
          // then current host
          setServerName(InetAddress.getLocalHost().getHostName());		
        } catch (UnknownHostException ex) {
          writeLog(m_log_writer, "the host could not be retrieved " + ex.getMessage() , 2);
          throw new JRAException(JRAException.JRA_CONFIGURATION_ERROR, "the host could not be retrieved " + ex.getMessage(), ex.getMessage());
        }		  
    }

    /**
     * get local
     * @return <code>true</code> if local
     */
    public final Boolean getLocal()
    {
          return new Boolean(isLocal);
    }

    /**
     * set local call to a shared memory 
     * @param sharedMemory
     */
    public void setSharedMemory(Boolean sharedMemory)
    {
        // False stores an empty type rather than removing the property.
        setProperty(Parameter.TYPE.name, sharedMemory.booleanValue() ? "F" : "");
    }

    /**
     * test if a call to shared memory is defined
     * @return <code>true</code> if shared memory is used
     */
    public final Boolean getSharedMemory()
    {
        String value = getProperty(Parameter.TYPE.name);    
        // Only type "F" counts as shared memory.
        return new Boolean(value != null && value.equals("F"));
    }

    /**
     * get the profile name
     * @return the profile name
     */
	  
    public final String getProfileName()
    {
      return getProperty(Parameter.PROFILE_NAME.name);
    }

    /**
     * sets the profile name
     * @param profileName
     */
    public final void setProfileName(String profileName)
    {
        setProperty(Parameter.PROFILE_NAME.name, profileName);
    }

    /**
     * activate SNC for the R/3 connection
     * @param activateSNC <code>true</code> or <code>false</code>
     */
    public final void setSNC(Boolean activateSNC)
    {
        // setSNC and setActivateSNC write the same property.
        setProperty(Parameter.SNC_MODE.name, activateSNC.booleanValue() ? "1" : "0");
    }
	  
    /**
     * test if SNC is activated for the R/3 connection
     * @return <code>true</code> if SNC is activated
     */
    public final Boolean getSNC()
    {
       String value = getProperty(ConnectionPropertiesImpl.Parameter.SNC_MODE.name);
       return new Boolean(value != null && value.equals("1"));
    }
	  
    /**
     * activates SNC for the R/3 connection
     * @param activateSNC <code>true</code> or <code>false</code>
     */
    public final void setActivateSNC(Boolean activateSNC)
    {
        setProperty(ConnectionPropertiesImpl.Parameter.SNC_MODE.name, activateSNC.booleanValue() ? "1" : "0");
    }

    /**
     * tests if SNC is activated for the R/3 connection
     * @return <code>true</code> if SNC is activated
     */
    public final Boolean getActivateSNC()
    {
        String value = getProperty(ConnectionPropertiesImpl.Parameter.SNC_MODE.name);
        return new Boolean(value != null && value.equals("1"));
    }

    /**
     * get SNC level
     * @return the SNC level
     */
    public final String getSNCLevel()
    {
      return getProperty(ConnectionPropertiesImpl.Parameter.SNC_QOP.name);
    }

    /**
     * set SNC level
     * @param sncLevel
     */
    public final void setSNCLevel(String sncLevel)
    {
      setProperty(ConnectionPropertiesImpl.Parameter.SNC_QOP.name, sncLevel);
    }

    /**
     * get SNC partner name
     * @return SNC partner name
     */
    public final String getSNCPartnerName()
    {
      return getProperty(ConnectionPropertiesImpl.Parameter.SNC_PARTNERNAME.name);
    }

    /**
     * set SNC partner name
     * @param partnerName
     */
    public final void setSNCPartnerName(String partnerName)
    {
      setProperty(ConnectionPropertiesImpl.Parameter.SNC_PARTNERNAME.name, partnerName);
    }

    /**
     * get own SNC name
     * @return own SNC name
     */
    public final String getSNCMyName()
    {
      return getProperty(ConnectionPropertiesImpl.Parameter.SNC_MYNAME.name);
    }

    /**
     * set own SNC name
     * @param myName
     */
    public final void setSNCMyName(String myName)
    {
      setProperty(ConnectionPropertiesImpl.Parameter.SNC_MYNAME.name, myName);
    }

    /**
     * get the path of the SNC library
     * @return the path of the SNC library
     */
    public final String getSNCLibPath()
    {
      return getProperty(ConnectionPropertiesImpl.Parameter.SNC_LIB.name);
    }

    /**
     * set the path of the SNC library
     * @param libPath the path of the SNC library
     */
    public final void setSNCLibPath(String libPath)
    {
        setProperty(ConnectionPropertiesImpl.Parameter.SNC_LIB.name, libPath);
    }


    /**
    * Get the maximum number  of meta data an R/3 repository can hold in memeory.
    * @return maximum repository size in number of function modules
    */
    public final Integer getRepositorySize()
    {
        return new Integer(m_repository_size);
    }
     
   /**
  * Set the maximum number  of meta data an R/3 repository can hold in memeory.
  * @param repositorySize maximum repository size in number of function modules
  */
    public final void setRepositorySize(Integer repositorySize)
    {
        m_repository_size = repositorySize.intValue();
    }

    /**
  * @return <b>auto commit</b> flag, <code>true</code> if not set
  */
    public final Boolean getAutoCommit()
    {      
       // Unset or "1" means auto commit; any other value turns it off.
       String value = getProperty(ConnectionPropertiesImpl.Parameter.AUTO_COMMIT.name);
       return new Boolean(value == null || value.equals("1"));
    }

   /**
  * Sets the <b>auto commit</b> flag
  * @param autoCommit auto commit if true
  */

    public final void setAutoCommit(Boolean autoCommit)
    {      	
      setProperty(ConnectionPropertiesImpl.Parameter.AUTO_COMMIT.name, autoCommit.booleanValue() ? "1" : "0");
    }
    
  /**
  * Get how the visualization of the SAPGUI is handled
  * @return 0 : never create SAPGUI, 1 : use SAPGUI for logon and get/logoff, 2 Always use SAPGUI
  */
    public Integer getSapGui()
    {
        int intvalue;

      // Default is SAPGUI would never be used
      String value = getProperty(ConnectionPropertiesImpl.Parameter.USE_SAPGUI.name);
      // Only "0", "1" and "2" are recognized; null and other values give 0.
      if (value == null)
          intvalue = 0;
      else if (value.equals("0"))
          intvalue = 0;
      else if (value.equals("1"))
          intvalue = 1;
      else if (value.equals("2"))
          intvalue = 2;
      else
          intvalue = 0;	// unrecognized values map to "never use SAPGUI"
      	
      return new Integer(intvalue);
    }

  /**
  * Set how the visualization of the SAPGUI is handled
  * @param sapgui 0 never create SAPGUI, 1 : use SAPGUI for logon and get/logoff, 2 Always use SAPGUI
  */
    public void setSapGui(Integer sapgui)
    {
          int use_sapgui = sapgui.intValue();
            
          // Out-of-range values are clamped; for example, -1 becomes 0 and 5 becomes 2.
          if(use_sapgui < 0)
              use_sapgui = 0;

          if(use_sapgui > 2)
              use_sapgui = 2;

      setProperty(ConnectionPropertiesImpl.Parameter.USE_SAPGUI.name, Integer.toString(use_sapgui));
    }
 

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
      }
	  
    public void removePropertyChangeListener(PropertyChangeListener listener) {
      pcs.removePropertyChangeListener(listener);
    }
      
    /**
     * Binds this factory to its resource adapter, registers it there and takes over
     * the adapter's properties that are not set for this factory.
     * May be called only once per instance.
     */
    void setRA(ManagedConnectionFactory ra) 
          throws ResourceException
    {
        writeLog(m_log_writer, "setResourceAdapter()", 0);

        // Binds this factory to its adapter once, registers it, shares the adapter's repository,
        // and takes over the adapter's client properties this factory has not set.
        if(ra == null)
            throw new ResourceException("ResourceAdapter is not initialized");

        if ( m_resource_adapter == null )
        {
            m_resource_adapter = (ManagedConnectionFactoryImpl) ra;

            ResourceAdapterImpl ra_impl = (ResourceAdapterImpl) m_resource_adapter;
            // The adapter keeps a list of its factories.
            ra_impl.registerManagedConnectionFactory(this);

            // Calling the adapter's getRepository may create the shared pool.
            this.m_repository = ((ManagedConnectionFactoryImpl) ra_impl).getRepository();
            // more than one MCF can share the same PoolManager
            this.m_pool_manager = this.m_pool_manager;
  	  	
            // override resource adapter properties if properties are not set for this MCF
            Properties ra_properties = ((ConnectionPropertiesImpl)ra_impl).m_properties;

            for( Enumeration e = ra_properties.keys(); e.hasMoreElements() ; )
            {
               String key = (String)e.nextElement();
	          
               // Server properties stay with the adapter and are never copied into client
               // factories.
               if( key.indexOf("server") != -1 )
                  continue;                 // override non server related properties only
	          	
               // A property already set to a non-empty value here keeps its value; for example, an
               // empty client is replaced by the adapter's "800".
               if( super.m_properties.containsKey( key ) && !super.m_properties.getProperty(key).equals("") )
                  continue;	
	          	
               setProperty(key, ra_properties.getProperty(key));
           }

           writeLog(m_log_writer, "setResourceAdapter()", 2);
           return;
        }
        else
        {
            // A second binding of the same factory is refused.
            throw new ResourceException("Calling this method more then one time for the same MangedConnectionFactory instance is not allowed");
        }
    }

    /**
     * Sets the throughput monitoring mode and creates a new throughput instance.
     */
    public final void setActivateThroughput(Integer activate)
    {
        m_activate_throughput = activate.intValue();

        // Each call creates a new throughput object; connections made earlier keep the old one.
        m_throughput = new JCO.Throughput();
    }
      
    public final Integer getActivateThroughput()
    {
      return new Integer(m_activate_throughput);
    }

    //JRA
    /** 
     * Creates a connection factory that uses the given connection manager.
     */
    public Object createConnectionFactory(ConnectionManager cxManager)
          throws ResourceException
    {
        // Opens a trace file if tracing is on and none is set.
        if(getLogWriter() == null && m_trace_level_JRA != TRACE_LEVEL_JRA_OFF)
            // initialize tracing/logging based on the trace level settings
            this.setLogWriter(createPrintWriter("MCF"));

        // JCO tracing writes into the JRA trace path.
        if ( JCO.getTraceLevel() != 0 || getTraceRFC() )
            // enable JCO static tracing
            JCO.setTracePath(m_trace_path_JRA);
          
        writeLog(m_log_writer, "createConnectionFactory(ConnectionManager), CM=" + cxManager, 3);
          
      if (m_trace_level_JRA >= TRACE_LEVEL_JRA_PROPERTIES)
            writeLog(m_log_writer, "having properties: " + Util.hidePassword(m_properties), 3);

        this.m_connection_manager = cxManager;

        // Checks the connection manager's class name once; the flag is never reset.
        if (!runsOnInQmy) {
          String cmName = m_connection_manager.getClass().getName();
          if ( cmName.startsWith("com.inqmy") )
              runsOnInQmy = true;
        }
            
        // the interface classes may be missing at runtime
        try{
          // Records whether the container supports lazy enlistment.
          if ( m_connection_manager instanceof javax.resource.spi.LazyEnlistableConnectionManager )
          {
              this.is_lazy_enlistable = true;
              writeLog(m_log_writer, "createConnectionFactory(ConnectionManager), LazyEnlistableConnectionManager", 3);
          }
          else
          {
              this.is_lazy_enlistable = false;
          }    
        }
        catch(java.lang.NoClassDefFoundError e)
        {	
          // A missing interface class at runtime counts as no support.
          writeLog(m_log_writer, "createConnectionFactory(ConnectionManager), non LazyEnlistableConnectionManager", 3);
          this.is_lazy_enlistable = false;
        }

        try{
        // ConnectionImpl.reassociateManagedConnection casts to this interface, so it matters only
        // when true.
        if ( m_connection_manager instanceof javax.resource.spi.LazyAssociatableConnectionManager )
        {
              this.is_lazy_associatable = true;
              writeLog(m_log_writer, "createConnectionFactory(ConnectionManager), LazyAssociatableConnectionManager", 3);
        }
        else
        {
              this.is_lazy_associatable = false;
        }
        }          
        catch(java.lang.NoClassDefFoundError e)
        {	
          writeLog(m_log_writer, "createConnectionFactory(ConnectionManager), non LazyAssociatableConnectionManager", 3);
          this.is_lazy_associatable = false;
        }

        // The connection factory keeps both this factory and the connection manager.
        return new JRA.ConnectionFactoryImpl(this.m_connection_manager, this);
    }

    /** 
     * Creates a connection factory that uses a default connection manager.
     */
    public Object createConnectionFactory()
          throws ResourceException
    {
        writeLog(m_log_writer, "createConnectionFactory()", 3);

        // Uses the non-pooling ConnectionManagerImpl and marks the default case so closing handles
        // destroys connections.
        this.m_connection_manager = new ConnectionManagerImpl();
        this.m_defaultCM = true;

        return this.createConnectionFactory(m_connection_manager);
    }

    /** 
     * Creates a new managed connection for the given subject and request info.
     */
    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo request_info)
          throws ResourceException
    {
        // A cleared writer is reopened before logging.
        this.resetLogWriter();

        writeLog(m_log_writer, "createManagedConnection()", 0);

        if(m_trace_level_JRA >= TRACE_LEVEL_JRA_SECURITY_TYPES)
        {
            printSubject(m_log_writer, this, null, subject);
            printRequestInfo(m_log_writer, this, null, request_info);
        }

        // request_info must be a ConnectionPropertiesImpl, or the cast fails.
        ManagedConnectionImpl mc = new ManagedConnectionImpl(this, subject, (ConnectionPropertiesImpl) request_info);

        writeLog(m_log_writer,  "createManagedConnection()", 2);
        return mc;
    }

    protected static void printRequestInfo(java.io.PrintWriter logWriter, JRA.ManagedConnectionFactoryImpl mcf, String info,
                                         ConnectionRequestInfo request_info)
    {
        if ( request_info == null )
        {
            // A null request info is only noted.
            writeLog(logWriter, "printRequestInfo(), request_info = null", 1);
            return;
        }
          
        if ( m_trace_level_JRA >= TRACE_LEVEL_JRA_PROPERTIES )
        {
            Properties p = null;

            p = ((ConnectionPropertiesImpl) request_info).m_properties;
              
            // At the properties level, the request's properties are logged with passwords hidden.
            writeLog(logWriter, (info + ", properties: " + Util.hidePassword(p)), 1);
        }
        else
        {
            writeLog(logWriter, "printRequestInfo(), request_info = " + request_info , 1);
        }
          
    }

    protected static void printSubject(java.io.PrintWriter logWriter, JRA.ManagedConnectionFactoryImpl mcf, String info, final Subject subject)
    {
        if ( subject == null )
        {
            writeLog(logWriter, "printSubject(), subject = null", 1);
            return;
        }

        StringBuffer output = new StringBuffer("printSubject()");

        output.append(", subject.hashCode()=").append(subject.hashCode());
        output.append(" ,").append(subject.toString());
        output.append(", Principals.size=").append(subject.getPrincipals().size());
        // Reading private credentials may need a permission, hence the privileged block.
        Set privateCredentials = (Set) AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return subject.getPrivateCredentials();
        }});
        output.append(", PrCr.size=").append(privateCredentials.size());
        output.append(", PuCr.size=").append(subject.getPublicCredentials().size());

        writeLog(logWriter, output.toString(), 1);
    }

    // Returns a pooled connection that matches the request and still answers a ping, or null
    public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject, ConnectionRequestInfo request_info)
      throws ResourceException 
    {
      // Returns the first pooled connection that matches and answers a ping. A match that fails
      // the ping is reconnected, but the search goes on to the next candidate.
      resetLogWriter();
      writeLog(m_log_writer, "matchManagedConnections(), Pool size=" + connectionSet.size(), 0);
      if (JRA.m_trace_level_JRA >= TRACE_LEVEL_JRA_SECURITY_TYPES) {
        printSubject(m_log_writer, this, null, subject);
        printRequestInfo(m_log_writer, this, null, request_info);
      }

      Iterator i = connectionSet.iterator();
      while (i.hasNext()) {
        Object c = i.next();
        // Objects of other classes in the set are skipped.
        if (c instanceof ManagedConnectionImpl) {
          ManagedConnectionImpl mc = (ManagedConnectionImpl) c;
          if (JRA.m_trace_level_JRA >= TRACE_LEVEL_RFC_HANDLE)
            writeLog(m_log_writer, "matchManagedConnections(), H" + mc.m_client.getConnectionHandle(), 1);
          if (JRA.m_trace_level_JRA >= TRACE_LEVEL_JRA_PROPERTIES)
            writeLog(m_log_writer, "matchManagedConnections(), pooled client properties: "
                     + Util.hidePassword(mc.m_client.getProperties()), 1);

          // Passing this factory adds a factory equality check to the Subject and property checks.
          if (mc.equals(this, subject, (ConnectionPropertiesImpl) request_info)) {
            try {
              mc.m_client.ping();
              writeLog(m_log_writer, "matchManagedConnections(), Connection was matched", 2);
              return mc;
            }
            catch (java.lang.Exception ex) {
              writeLog(m_log_writer, "matchManagedConnections(), Connection was matched but ping failed. so reconnect", 1);
              try {
                mc.m_client.connect();
              }
              catch (java.lang.Exception e) {
                // A matched connection that cannot reconnect aborts the whole match.
                throw new EISSystemException("Connectin to R/3 couldn't be reestablish. " + e.toString());
              }
            }
          }
        }
      }

      writeLog(m_log_writer, "matchManagedConnections(), no proper Connections were found in pool", 2);
      return null;
    } // method matchManagedConnections()

    public boolean equals(Object other) {

      // returns boolean
      boolean is_equal = super.equals(other);
      return is_equal; 
    } // method equals()

    public int hashCode() {
      int hash = super.hashCode();
      return hash;
    } // method hashCode()

    protected void finalize()
    {
      // Drops the repository reference when the factory is collected.
      m_repository = null;
    } // method finalize()

    protected RecordFactory getRecordFactory()
      throws ResourceException {
      // One record factory per factory, created on first use.
      if( m_record_factory == null ) {
        
        m_record_factory = new RecordFactoryImpl(this);
      }    

      return m_record_factory;
    }

  }

  // === helper classes =====================================

  static class LazyAssociatableConnectionManagerImpl 
    extends ConnectionManagerImpl
    implements LazyAssociatableConnectionManager
  {
    /**
     * Keeps every managed connection it allocates in a pool and hands them out again when
     * dissociated handles reassociate.
     */
    LazyAssociatableConnectionManagerImpl()
    {
      super();
    }

    /**
     * Pool to hold the connections.
     */
    private Vector pool = new Vector();

    /**
     * Like ConnectionManagerImpl, but the new managed connection is also kept in the pool.
     */
    public Object allocateConnection( ManagedConnectionFactory mcf, 
                                      ConnectionRequestInfo request_info)
      throws ResourceException 
    {
      ManagedConnectionFactoryImpl impl = (ManagedConnectionFactoryImpl)mcf;
      impl.writeLog(mcf.getLogWriter(),"LasyAssociatableConnectionManagerImpl.allocateConnection()", 3);
      ManagedConnection mc = mcf.createManagedConnection(null, request_info);
      
      pool.add(mc);

      return mc.getConnection(null, request_info);
    }

    public void associateConnection(Object connection, 
                                    ManagedConnectionFactory mcf, 
                                    ConnectionRequestInfo cxReqInfo)
      throws ResourceException 
    {
      ManagedConnectionImpl mc = null;
      // Takes the oldest pooled connection and removes it from the pool, or creates a new one;
      // either way the handle is associated with it.
      synchronized( pool )
      {
        if( pool.size() > 0 )
        {
          mc = (ManagedConnectionImpl)pool.firstElement();
          pool.remove(mc);
        }
        else
        {
          mc = (ManagedConnectionImpl)mcf.createManagedConnection(null, cxReqInfo);
        }
        
        mc.associateConnection(connection);
        
      }
      
    }

    /**
     * Dissociates the handles of all connections still in the pool; connections taken out by
     * associateConnection are not included.
     */
    public void dissociateConnections()
      throws ResourceException 
    {
      ManagedConnectionImpl mc = null;
      synchronized( pool )
      {
        for( int i=0;i<pool.size();i++)
        {
          mc = (ManagedConnectionImpl)pool.get(i);
          mc.dissociateConnections();
        }
      }

    }
  } // LazyAssociatableConnectionManagerImpl

  static class ConnectionRequestInfoImpl extends ConnectionSpecImpl
    implements ConnectionRequestInfo, Serializable, Cloneable {
      private static final long serialVersionUID = SERIAL_VERSION_UID;

      public ConnectionRequestInfoImpl() {
        super();
      }

      public ConnectionRequestInfoImpl(Properties properties) {
        super(properties);
      }

      /**
       * Goes through ConnectionSpecImpl's Properties constructor, so the same server-parameter
       * check applies.
       */
      public ConnectionRequestInfoImpl(ConnectionSpecImpl connection_spec) {
        super(connection_spec.m_properties);
      }

  } // ConnectionRequestInfoImpl
  
  /**
     Implementation of ConnectionSpec.
     See Common Client Interface (CCI) specification in J2EE Connector
     Architecture for information about this class.
  */
  
  public static class ConnectionSpecImpl extends ConnectionPropertiesImpl
    implements ConnectionSpec, Serializable, Cloneable {
      private static final long serialVersionUID = SERIAL_VERSION_UID;

      public ConnectionSpecImpl() {
        super();
      }

      /**
       * Copies the properties first, then rejects any server-specific key; for example,
       * jco.client.ashost throws, while client, user, password and language are allowed.
       */
      public ConnectionSpecImpl(Properties properties) {
        super(properties);
        // server-specific parameters may not be set by an application
        if( properties.containsKey(ConnectionPropertiesImpl.Parameter.SYSNR.name) ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.ASHOST.name) ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.MSHOST.name) ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.GWHOST.name) ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.GWSERV.name) ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.MSHOST.name) ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.R3NAME.name) ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.GROUP.name)  ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.TPNAME.name) ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.TPHOST.name) ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.DEST.name)   ||
            properties.containsKey(ConnectionPropertiesImpl.Parameter.TYPE.name) )
            throw new RuntimeException("ResourceAdapter: Changing server-specific parameters on an application is not allowed");
      }

      /**
       * The no-arg superclass constructor adds the jco.jra_conn marker first.
       */
      public ConnectionSpecImpl(String sap_client, String language) {
        setProperty(ConnectionPropertiesImpl.Parameter.CLIENT.name, sap_client);
        setProperty(ConnectionPropertiesImpl.Parameter.LANG.name,  language);
      }

      public ConnectionSpecImpl(String sap_client, String username, String password, String language) {
        setProperty(ConnectionPropertiesImpl.Parameter.CLIENT.name, sap_client);
        setProperty(ConnectionPropertiesImpl.Parameter.USER.name, username);
        setProperty(ConnectionPropertiesImpl.Parameter.PASSWD.name, password);
        setProperty(ConnectionPropertiesImpl.Parameter.LANG.name, language);
      }
    } // ConnectionSpecImp
  
  /**
     Connection properties shared by connection specs and request infos.
  */

  protected static class ConnectionPropertiesImpl implements ConnectionSpec, ConnectionRequestInfo, Serializable, Cloneable {
    private static final long serialVersionUID = SERIAL_VERSION_UID;

    /**
     * Named property keys, also kept in registration order in m_parameters for hashCode.
     */
    static class Parameter implements Serializable {
      private static final long serialVersionUID = SERIAL_VERSION_UID;
      /**
       * The registry starts with 46 slots. The 47 constants below fill it, so it grows once to 47.
       */
      protected static Parameter[] m_parameters = new Parameter[46];
      
      // SAP Client parameters
      public static final Parameter CLIENT = new Parameter("jco.client.client");
      public static final Parameter USER = new Parameter("jco.client.user") ;
      public static final Parameter PASSWD = new Parameter("jco.client.passwd");
      public static final Parameter LANG = new Parameter("jco.client.lang");
      public static final Parameter SYSNR = new Parameter("jco.client.sysnr");
      public static final Parameter ASHOST = new Parameter("jco.client.ashost");
      public static final Parameter MSHOST = new Parameter("jco.client.mshost");
      public static final Parameter GWHOST = new Parameter("jco.client.gwhost");
      public static final Parameter GWSERV = new Parameter("jco.client.gwserv");
      public static final Parameter R3NAME = new Parameter("jco.client.r3name");
      public static final Parameter GROUP = new Parameter("jco.client.group");
      public static final Parameter TPHOST = new Parameter("jco.client.tphost");
      public static final Parameter TPNAME = new Parameter("jco.client.tpname");
      public static final Parameter TYPE = new Parameter("jco.client.type");

      public static final Parameter TRACE = new Parameter("jco.client.trace");
      public static final Parameter CODEPAGE = new Parameter("jco.client.codepage");
      public static final Parameter ABAP_DEBUG = new Parameter("jco.client.abap_debug");
      public static final Parameter MYSAPSSO2 = new Parameter("jco.client.mysapsso2");
      public static final Parameter GETSSO2 = new Parameter("jco.client.getsso2");
      public static final Parameter X509CERT = new Parameter("jco.client.x509cert");
      public static final Parameter EXTIDDATA = new Parameter("jco.client.extiddata");
      public static final Parameter EXTIDTYPE = new Parameter("jco.client.extidtype");
      public static final Parameter LCHECK = new Parameter("jco.client.lcheck");
      public static final Parameter GRT_DATA = new Parameter("jco.client.grt_data");

      public static final Parameter USE_SAPGUI = new Parameter("jco.client.use_sapgui");
      public static final Parameter GUISERV = new Parameter("jco.client.use_guiserv");
      public static final Parameter GUIHOST = new Parameter("jco.client.use_guihost");
      public static final Parameter GUIPROGID = new Parameter("jco.client.use_guiprogid");
      
      public static final Parameter SNC_PARTNERNAME = new Parameter("jco.client.snc_partnername");
      public static final Parameter SNC_QOP = new Parameter("jco.client.snc_qop");
      public static final Parameter SNC_MYNAME = new Parameter("jco.client.snc_myname");
      public static final Parameter SNC_MODE = new Parameter("jco.client.snc_mode");
      public static final Parameter SNC_LIB = new Parameter("jco.client.snc_lib");

      public static final Parameter DEST = new Parameter("jco.client.dest");

      public static final Parameter PROFILE_NAME = new Parameter("jco.client.profile_name");

      public static final Parameter AUTO_COMMIT = new Parameter("jco.client.auto_commit");

      // SAP Server parameters
      public static final Parameter SERVER_GWHOST = new Parameter("jco.server.gwhost");
      public static final Parameter SERVER_GWSERV = new Parameter("jco.server.gwserv");
      public static final Parameter SERVER_PROGID = new Parameter("jco.server.progid");
      public static final Parameter SERVER_TRACE = new Parameter("jco.server.trace");
      public static final Parameter SERVER_PARAMS = new Parameter("jco.server.params");
      public static final Parameter SERVER_SNC_MYNAME = new Parameter("jco.server.snc_myname");
      public static final Parameter SERVER_SNC_QOP = new Parameter("jco.server.snc_qop");
      public static final Parameter SERVER_SNC_LIBRARY = new Parameter("jco.server.snc_lib");

      public static final Parameter SERVER_PROFILE_NAME = new Parameter("jco.server.profile_name");
      public static final Parameter SERVER_UNICODE = new Parameter("jco.server.unicode");
      public static final Parameter SERVER_MAX_STARTUP_DELAY = new Parameter("jco.server.max_startup_delay");

      /**
       * This initializer runs after the constants above, so the counter goes back to 0 once all of
       * them are registered; m_parameters keeps its entries.
       */
      private static int m_num_parameters = 0;
      public final String name;

      protected Parameter(String name) {
        synchronized (this) {
          this.name = name;
          m_num_parameters++;
          // When full, the array grows to exactly the new count and the old entries are copied.
          if (m_parameters.length < m_num_parameters) {

              Parameter[] old = m_parameters;
              m_parameters = new Parameter[m_num_parameters];
              System.arraycopy(old, 0, m_parameters, 0, old.length);

          } // if

          // Each constant sits at its registration index.
          m_parameters[m_num_parameters -1] = this;
        } // sync

      }

      public String toString() {
        return name;
      }

      /**
       * Consistent with Parameter's name-based identity.
       */
      public int hashCode() {
        return name.hashCode();
      }

    } // class Parameter

    // The properties
    protected Properties m_properties = new Properties();

    protected final void setProperty(String key, String value) 
    {
      // Keys are trimmed and lower-cased; for example, " JCO.Client.User " is stored as
      // "jco.client.user".
      key = key.trim().toLowerCase();
      if (m_properties.get(key) != null) m_properties.remove(key);
      // A null value removes the key, since Properties rejects null.
      if (value != null) m_properties.setProperty(key, value);
    }
  
    protected final String getProperty(String key) 
    {
      // Uses the same normalization as setProperty, so lookups ignore case.
      key = key.trim().toLowerCase();
      return m_properties.getProperty(key);
    }

    public ConnectionPropertiesImpl() {
      // Marks the properties as a JRA connection
      m_properties.setProperty( "jco.jra_conn", "true");
    }

    public ConnectionPropertiesImpl(Properties properties) 
    {
    // Copies through setProperty so keys are normalized; Properties.keys() does not include
    // defaults, so default values are not copied.
    this();
    Enumeration keys = properties.keys();
    while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        setProperty(key, properties.getProperty(key));
      }
    }

    public ConnectionPropertiesImpl(String sap_client, String language) {
      this();
      setProperty(Parameter.CLIENT.name, sap_client);
      setProperty(Parameter.LANG.name, language);
    }
    
    public ConnectionPropertiesImpl(String sap_client, String username, String password, String language) {
      this();
      setProperty(Parameter.CLIENT.name, sap_client);
      setProperty(Parameter.USER.name, username);
      setProperty(Parameter.PASSWD.name, password);
      setProperty(Parameter.LANG.name, language);
    }
    
    public Object clone() 
    {
      // The clone is always a plain ConnectionPropertiesImpl, even for subclasses.
      return new ConnectionPropertiesImpl(m_properties);
    }

    public final String getSAPClient() {
      return getProperty(Parameter.CLIENT.name);
    }

    public final void setSAPClient(String client) {
      setProperty(Parameter.CLIENT.name, client);
    }

    public String getUserName() {
      return getProperty(Parameter.USER.name);
    }

    public void setUserName(String user) {
      setProperty(Parameter.USER.name, user);
    }

    public String getPassword() {
      return getProperty(Parameter.PASSWD.name);
    }

    public void setPassword(String password) {
      setProperty(Parameter.PASSWD.name, password);
    }

    public final String getLanguage() {
      return getProperty(Parameter.LANG.name);
    }

    public final void setLanguage(String language) {
      setProperty(Parameter.LANG.name, language);
    }
    
    public Boolean getAbapDebug() {
      String value = getProperty(Parameter.ABAP_DEBUG.name);
      return new Boolean( (value!=null) && (value.equals("1")) );
    }
    
    public void setAbapDebug(Boolean debug) {
      setProperty(Parameter.ABAP_DEBUG.name,debug.booleanValue() ? "1" : "0");
    }
    
    // Overridden methods
    public int hashCode() 
    {
      // Concatenates the values of registered parameters in registration order and ignores other
      // keys such as jco.jra_conn. For example, client "800" and language "EN" hash as "800EN".
      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < Parameter.m_parameters.length; i++) {

        Parameter p = Parameter.m_parameters[i];

        if (p != null) {
          String value = m_properties.getProperty(p.name);
          if (value != null)
            sb.append(value);
        }
      }
      return sb.toString().hashCode();
    }

    public boolean equals(Object other) 
    {
      // Equal means the same number of keys and the same value for each key.
      if (other == null)
          return false;
      if (!(other instanceof ConnectionPropertiesImpl))
          return false;
      if (other == this)
        return true;

      ConnectionPropertiesImpl obj = (ConnectionPropertiesImpl) other;

      // First compare keyCnt.
      if (m_properties.size() != obj.m_properties.size())
        return false;

      boolean is_equal = true;
      // Since keyCnt equal, iterate over first counter.
      for (Enumeration keys = m_properties.keys(); keys.hasMoreElements()
           && is_equal;) {

        String key = (String) keys.nextElement();
        String value1 = m_properties.getProperty(key);
        String value2 = obj.m_properties.getProperty(key);

        if ((value1 == null && value2 != null)) {
          is_equal = false;
          continue;
        }
        
        if ((value1 != null && value2 == null)) {
          is_equal = false;
          continue;
        }

        // Values from Properties are never null here, since both lookups found the key.
        if (! value1.equals(value2)) 
            is_equal = false;
      }

      return is_equal;
    }

  } // inner class ConectionPropertiesImpl

  static class ResourceAdapterMetaDataImpl implements ResourceAdapterMetaData,Serializable {
    private static final long serialVersionUID = SERIAL_VERSION_UID;
    private static final String ADAPTER_NAME = "SAP Java Resource Adapter";
    private static final String ADAPTER_DESCRIPTION = "The J2EE Connector for mySAP systems";
    private static final String ADAPTER_VENDOR = "SAP AG";

    static final String SPEC_VERSION = "1.0";
    
    private static ResourceAdapterMetaDataImpl resource_adapter_meta_data;
    
    /**
     * Created on first use and then reused by every connection factory.
     */
    public static final ResourceAdapterMetaData singleton() {
	// created lazily on first use
	if( resource_adapter_meta_data == null )
	    resource_adapter_meta_data = new ResourceAdapterMetaDataImpl();
      return resource_adapter_meta_data;
    }
    
    // No public constructor. This is a static singleton.
    protected ResourceAdapterMetaDataImpl() {
    }
    public String getAdapterName() {
      return ADAPTER_NAME;
    }
    
    public String getAdapterShortDescription() {
      return ADAPTER_DESCRIPTION;
    }
    
    public String getAdapterVendorName() {
      return ADAPTER_VENDOR;
    }
    
    public String getAdapterVersion() {
      // The same literal as the VERSION constant of JRA.
      return "6.40.0.1 (2004-08-19)";
    }
    
    public String[] getInteractionSpecsSupported() {
      // No interaction spec classes are advertised.
      return new String[0];
    }
    
    public String getSpecVersion() {
      return SPEC_VERSION;
    }
    
    public boolean supportsExecuteWithInputAndOutputRecord() {
      // Matches InteractionImpl, whose three-argument execute is not supported.
      return false;
    }
    
    /**
     * An execute call supplies only an input record and gets the output record returned.
     */
    public boolean supportsExecuteWithInputRecordOnly() {
      return true;
    }
    
    public boolean supportsLocalTransactionDemarcation() {
      // Local transactions are provided by LocalTransactionImpl.
      return true;
    }

    // Overridden methods
    public String toString() {
      // A multi-line summary for logging.
      return "[ResourceAdapterMetaData]" + '\n' +
        "\tAdapterName: " + this.getAdapterName() + '\n' +
        "\t" + "AdapterShortDescription: " + this.getAdapterShortDescription() + '\n' +
        "\t" + "AdapterVendorName: " + this.getAdapterVendorName() + '\n' +
        "\t" + "AdapterVersion: " + this.getAdapterVersion() + '\n' +
        "\t" + "SpecVersion: " + this.getSpecVersion() + '\n' +
        "\t" + "SupportsLocalTransactionDemarcation: " + this.supportsLocalTransactionDemarcation();
    } // toString()
  
  } // ResourceAdapterMetaDataImpl
}
