package com.sap.mw.jco.jra;

import com.sap.mw.jco.JCO;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import javax.jms.Message;
import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.security.GenericCredential;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkAdapter;
import javax.resource.spi.work.WorkEvent;
import javax.resource.spi.work.WorkException;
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
         * The constant name and its string differ in spelling; anything matching on the text must
         * use the value.
         */
        protected static final String JRA_ASSYNC = "JRA_ASYNC";
        protected static final String JRA_MESSAGE = "JRA_MESSAGE";
	/**
	 * Distinct codes 1 to 5; only their difference from each other matters here.
	 */
	protected static final int JRA_REQUEST = 1;
	protected static final int JRA_HASHMAP = 2;
        protected static final int JRA_JMS = 3;
        protected static final int JRA_MP = 4;
        protected static final int JRA_SYNC = 5;
    
    // minimal compatible JCO runtime
    private static final String REQUIRED_JCO_VERSION = "6.30.1";

    private static final String REQUIRED_MiddlewareJRFC_VERSION = "0.3.4"; 
    private static boolean isJRFC = true;

    private static JCO.Function COMMIT_FUNCTION = null;

    private static boolean runsOnInQmy = false;
    
    /**
     * Checks the JCO version, reads the JRA system properties and creates the commit function.
     */
    static {
        // The version check runs first, so an older JCO stops class loading before any other
        // setup. A RuntimeException here surfaces as ExceptionInInitializerError and leaves JRA
        // unusable.
        String version = "";
        version = JCO.getVersion();
        // Cuts the version at the first blank, so "6.30.1 (x)" is compared as "6.30.1".
        int index = version.indexOf(' ');
        if (index >= 0)
            version = version.substring(0, index);
        // A version that cannot be parsed is accepted; only one parsed as older than the required
        // one is rejected.
        try {
            if (Util.compareVersions(version, REQUIRED_JCO_VERSION) < 0) {
                throw new RuntimeException("Could not initialize SAP Java Resource Adapter Library. "
                    + "Found SAP Java Connector version " + version + " but " + "version "
                    + REQUIRED_JCO_VERSION + " or higher is required.");
            }
        }
        catch (NumberFormatException ex) {
            /* unable to check version, continue... */
        }

        String middleware_layer = JCO.getMiddlewareLayer();
        // Any middleware layer whose name does not end in "MiddlewareRFC" leaves isJRFC true.
        if (middleware_layer.endsWith("MiddlewareRFC")){
            isJRFC = false;
        }
	try {
            m_trace_level_JRA = Integer.parseInt(System.getProperty(JRA_TRACE_LEVEL, "0"));
        } catch (JCO.Exception ex) {
            throw new RuntimeException("JRA: Environment property " + JRA_TRACE_LEVEL + " was set wrong");
        }

        if (JCO.trace_level > 0) {
                System.getProperty(JRA_TRACE_PATH, ".");
        }
    
        ParameterList ip = JCO.createParameterList();
        ip.appendValue("WAIT", 0, 2, "X");
        // The commit function is built once here and shared by the whole class.
        COMMIT_FUNCTION = JCO.createFunction("BAPI_TRANSACTION_COMMIT", ip, null, null);	
			try
			{
				// Only the presence of each property counts; any value switches the monitor on.
				if( System.getProperty( JRA_MONITOR_CLOSE_PROPERTY) != null)
				{
					JRA_MONITOR_CLOSE = true;
				}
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
		try{
			// The file name is the record name, then name, then ".xml", relative to the working
			// directory; an existing file is overwritten. Any failure, including a request that is
			// not a MetaData, is only printed and never thrown.
			FileOutputStream os1 = new FileOutputStream(((MetaData)request).getName() + name  + ".xml" );
			PrintStream ps1 = new PrintStream(os1);
			ps1.print(request.toXML());
        } catch (java.lang.Exception ex) {
			ex.printStackTrace();
        }
	}
	
    /**
	* Print a string to a xml file, for analize.
	*/
	protected static void printStringToFile(String request, String name ){
		try{
			// Same rules as printRecordToFile: overwrites the file, and failures are only printed.
			FileOutputStream os1 = new FileOutputStream( name  + ".xml" );
			PrintStream ps1 = new PrintStream(os1);
			ps1.print(request);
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
	    // Does nothing unless jra.monitor_conc was set when the class was loaded. ex and mc must
	    // not be null.
	    if(!JRA_MONITOR_CONC) return;
	    String currentThreadName = Thread.currentThread().getName();
	    java.io.PrintWriter pw = new java.io.PrintWriter(System.out, false);
	    
	    if (action !=null)
	    	if (action.equals("Start" ))
	    	    pw.println("Start transaction which has already been started. ");    
	    	else
                pw.println(action+" transaction which has never been started. ");	    		    	
            // Despite the indentation, only the line before depends on action; this line and the
            // rest run for any action, null included.
            pw.println("Access on the physical connection " + mc);
            // The origin thread's handle, name and stack are printed only when another thread is
            // calling now; a repeat call from the same thread reports just the current call.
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
	    if (mc.m_transaction != null && mc.m_transaction.m_processing_transaction)	    
	    	pw.println("within transaction " +mc.m_transaction);
	    else
	    	pw.println("without transaction ");
	    pw.println(" in the call: ");   
	    ex.printStackTrace(pw);
            pw.flush();
	    pw.close();
    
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
         * Starts null; it has to be assigned before the first trace call, or trace() fails.
         */
        PrintWriter m_log_writer = null;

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
        private byte[] mLogonTicket;
        private String mName;

        public GenericCredentialImpl(byte[] ticket, String name) {
            mLogonTicket = ticket;
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public String getMechType() {
            return SAPSSO2_OID;
        }

        public byte[] getCredentialData() throws javax.resource.spi.SecurityException {
            return mLogonTicket;
        }

        public boolean equals(Object ticketCredential) {
            return false;
        }

        public int hashCode() {
            return 0;
        }
    }

    /**
     * Client resources are made by the no-argument or connection constructors; only the session-id
     * constructor makes a server.
     */
    private static class XAResourceImpl implements XAResource {
        private Hashtable m_endpoint_list = new Hashtable();
        private ManagedConnectionImpl m_managed_connection = null;
        private String m_session_id = null;
        final int CLIENT = 1, SERVER = 2;
        int type = CLIENT;
        XAResourceImpl() {
        }

        XAResourceImpl(String sessionId) {
            m_session_id = sessionId;
            type = SERVER;
        }

        XAResourceImpl(ManagedConnectionImpl mc) {
            m_managed_connection = mc;
        }

        public void commit(Xid xid, boolean onePhase) throws XAException {
            // Only client resources act; a resource made with a session id is a server and ignores
            // commit, rollback and start.
            if (type == CLIENT) {
                // Only one-phase commit is accepted; prepare always fails, so two-phase completion
                // cannot proceed.
                if (!onePhase)
                    throw new XAException(XAException.XAER_INVAL);
                // With no transaction in progress, commit returns silently instead of failing.
                if (m_managed_connection.m_transaction != null
                    && m_managed_connection.m_transaction.m_processing_transaction) {
                    try {
                        m_managed_connection.m_transaction.commit();
                    } catch (java.lang.Exception ex) {
                        throw new XAException(XAException.XA_RBCOMMFAIL);
                    }
                }
            }
        }

        public void end(Xid xid, int flags) throws XAException {
            if (type == CLIENT) {
                // end() refuses while the local transaction is still in progress; it has to be
                // committed or rolled back first.
                if (m_managed_connection.m_transaction != null
                    && m_managed_connection.m_transaction.m_processing_transaction) {
                    XAException e =
                        new XAException(
                            "Transaction should be completed properly prior to call end() for it");
                    e.errorCode = XAException.XA_RBINTEGRITY;
                    throw e;
                }
                // After end() the connection is detached, so a client resource must not see
                // commit, rollback or start again.
                m_managed_connection = null;
            } else {
                // After end() on a server resource the endpoint list is gone, and addEndpoint,
                // getEndpoint and removeEndpoint must not be called.
                m_endpoint_list = null;
                m_session_id = null;
            }
        }

        public void forget(Xid xid) throws XAException {
        }

        public int getTransactionTimeout() throws XAException {
            return 0;
        }

        public boolean isSameRM(XAResource xares) throws XAException {
            // Resources are the same only by identity, so two resources on one connection count as
            // different.
            if (xares == null) {
                return false;
            } else
                if (this == xares) {
                    return true;
                }
            return false;
        }

        public int prepare(Xid xid) throws XAException {
            throw new XAException(XAException.XA_RBINTEGRITY);
        }

        public Xid[] recover(int flag) throws XAException {
            return new Xid[0];
        }

        public void rollback(Xid xid) throws XAException {
            if (type == CLIENT) {
                // Rollback needs a transaction in progress; unlike commit, its absence is an
                // error.
                if (m_managed_connection.m_transaction == null
                    || !m_managed_connection.m_transaction.m_processing_transaction) {
                    XAException e =
                        new XAException(
                            "No transaction exist for rollback");
                    e.errorCode = XAException.XA_RBINTEGRITY;
                    throw e;
                }
                try {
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

        public void start(Xid xid, int flags) throws XAException {
            if (type == CLIENT) {
                // Fails as soon as any transaction object exists, even one no longer in progress.
                if (m_managed_connection.m_transaction != null) {
                    XAException e =
                        new XAException(
                            "Transactino for this MC already exist");
                    e.errorCode = XAException.XA_RBINTEGRITY;
                    throw e;
                }
                try {
                    m_managed_connection.getLocalTransaction().begin();
                } catch (java.lang.Exception ex) {
                    XAException e = new XAException(ex.toString());
                    e.errorCode = XAException.XA_RBINTEGRITY;
                    throw e;
                }
            }
        }

        void addEndpoint(MessageEndpoint endpoint, String key) {
            // Hashtable rejects null keys and endpoints with a NullPointerException.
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
            // The checker is installed before registration, so the registered manager already
            // holds it.
            super.timeout_checker = new TimeoutChecker(ra, this);
            JCO.PoolManager.registerPoolManager(this);
        }

        /**
        * Returns the timeout checker for pool entries.
        * @return checker for JCO.PoolManager.
        */
        protected TimeoutChecker getTimeoutChecker() {
	    	// The cast holds because the constructor stores a checker of this class.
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
            protected ResourceAdapterImpl m_resource_adapter = null;

            /**
            * Removes the pool of the resource adapter.
            * Writes trace if allowed.
            */
            public void release() {
                // Entry and exit are traced at two different levels around the pool removal.
                ManagedConnectionFactoryImpl.writeLog(m_log_writer, "JRA.PoolManager.TimeoutChecker.release()", TRACE_LEVEL_JRA_OFF);
                ((ManagedConnectionFactoryImpl) m_resource_adapter).getPoolManager().removePool(
                    ((ManagedConnectionFactoryImpl) m_resource_adapter).m_hash_key);
                ManagedConnectionFactoryImpl.writeLog(m_log_writer, "JRA.PoolManager.TimeoutChecker.release()", TRACE_LEVEL_LOGIC_IN_DETAILS);
            }

            /**
            * Creates a new instance of the checker.
            * @param ra the resource adapter.
            * @param pm the pool manager.
            */
            TimeoutChecker(ResourceAdapterImpl ra, PoolManager pm) {
                super(pm);
                m_resource_adapter = ra;
                java.io.PrintWriter pw = null;
                try {
                    // A null writer leaves logging off. A ResourceException becomes an unchecked
                    // JRAException in the trace group.
                    pw = ((ManagedConnectionFactoryImpl) m_resource_adapter).createPrintWriter("TC");
                    if (pw != null)
                        setLogWriter(pw);
                    ManagedConnectionFactoryImpl.writeLog(m_log_writer, "JRA.PoolManager.TimeoutChecker()", TRACE_LEVEL_THREADS);
                } catch (ResourceException ex) {
                    throw new JRAException(JRAException.JRA_TRACE_ERROR, "Couldn't write trace.", ex.getMessage());
                }
            }

            /**
             * This null initializer runs right after super(pm) returns, so a writer set while the
             * super constructor runs is cleared again; only a writer set in the constructor body
             * or later is kept.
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
                // The header is printed again each time a writer is set.
                m_log_writer = out;
                ((ManagedConnectionFactoryImpl) m_resource_adapter).printHeader(m_log_writer);
            }
        }
    }

    /**
    * SAP JCO exception class with group definition.
    */
    static class JRAException extends JCO.Exception {
        public static final int JRA_MESSAGING_ERROR = 201;

        public static final int JRA_WORK_ERROR = 202;

        public static final int JRA_POOL_ERROR = 203;

        public static final int JRA_TRACE_ERROR = 204;

        public static final int JRA_PROXY_ERROR = 205;

        public static final int JRA_CONFIGURATION_ERROR = 206;

        /**
         * The group is one of the codes 201 to 206 above.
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
        private ResourceAdapterImpl m_resource_adapter = null;

        protected WorkMonitor(ResourceAdapter ra) {
            // The adapter passed in must be a ResourceAdapterImpl, or construction fails.
            m_resource_adapter = (ResourceAdapterImpl) ra;
        }

        /**
        * Indicates that a unit of work has been accepted.
        *
        * @param workevent Event that occurred
        */
        public void workAccepted(WorkEvent workevent) {
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workAccepted()", TRACE_LEVEL_THREADS);
        }

        /**
        * Indicates that a unit of work has been rejected.
        *
        * @param workevent Event that occurred
        */
        public void workRejected(WorkEvent workevent) {
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workRejected()", TRACE_LEVEL_THREADS);
        }

        /**
        * Indicates that a unit of work has started.
        *
        * @param workevent Event that occurred
        */
        public void workStarted(WorkEvent workevent) {
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workStarted()", TRACE_LEVEL_THREADS);
        }

        /**
        * Indicates that the work completed.
        *
        * @param workevent Event that occurred
        */
        public void workCompleted(WorkEvent workevent) {
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workCompleted()", TRACE_LEVEL_JRA_OFF);
            // Only reader threads are restarted; other work just gets the trace.
            if (!(workevent.getWork() instanceof ReaderThread)) {
                return;
            }
            // The check and the restart happen under the reader list's lock, so the list size
            // cannot change between them.
            synchronized (m_resource_adapter.reader_threads) {
                // Restarts a completed reader only while the list is non-empty, the minimum count
                // is at least the list size, and the adapter is not stopped. With a minimum of 3,
                // a list of 2 restarts it and a list of 4 does not.
                if ((m_resource_adapter.reader_threads.size() > 0)
                    && (m_resource_adapter.m_min_reader_thread_count >= m_resource_adapter.reader_threads.size())
                    && (!m_resource_adapter.isStopped)) {
                    try {
                        // The same Work object is resubmitted with no start timeout and this
                        // monitor as listener, so its next completion comes back here and the
                        // check repeats.
                        m_resource_adapter.m_work_manager.startWork(workevent.getWork(), 0L, null, this);
                        ManagedConnectionFactoryImpl.writeLog(
                            ((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer,
                            "WorkMonitor.workCompleted(), ReaderThread restarted",
                            TRACE_LEVEL_JRA_LOGIC);
                    } catch (WorkException we) {
                        if (((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer != null) {
                            ManagedConnectionFactoryImpl.writeLog(
                                ((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer,
                                "Couldn't restart ReaderThreads in the ResourceAdapter, " + workevent.getException(),
                                TRACE_LEVEL_LOGIC_IN_DETAILS);
                        }
                        we.printStackTrace(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer);
                        we.printStackTrace();
                        // A failed restart is turned into an unchecked JRAException that leaves
                        // this listener callback. The text carries the work's own exception, which
                        // may be null, and the start failure's message.
                        throw new JRAException(
                            JRAException.JRA_WORK_ERROR,
                            "Couldn't restart ReaderThreads in the ResourceAdapter, " + workevent.getException(),
                             we.getMessage());
                    }
                }
            }
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl) m_resource_adapter).m_log_writer, "WorkMonitor.workCompleted()", TRACE_LEVEL_LOGIC_IN_DETAILS);
        }

        /**
         * Indicates that the server state has changed.
         *
         * @param server Server, which changed its state.
         * @param old_state Old server state.
         * @param new_state New server state.
         */
        public void serverStateChangeOccurred(Server server, int old_state, int new_state) {
            // State changes of other servers are ignored.
            if (server instanceof ReaderThread) {
                ReaderThread rt = (ReaderThread) server;
                StringBuffer sb = new StringBuffer("");
                sb.append( createStateChange(old_state, new_state));
                ManagedConnectionFactoryImpl.writeLog(rt.m_log_writer, sb.toString(), TRACE_LEVEL_THREADS);
            }
        }
        /**
         * Prints the server state change to System.out.
         *
         * @param old_state Old server state.
         * @param new_state New server state.
         */
        protected static void printStateChange(int old_state, int new_state)  {
          // Same flag order and text as createStateChange, but written straight to System.out.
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
          // Flags are tested in the order 1, 2, 8, 0x20, 4, 0x40, not by bit value, and several
          // may be set. createStateChange(2, 0x0C) gives " changed state from [ STARTED ] to [
          // LISTENING  BUSY ]". Bits other than these six are not shown.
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
            // Every server exception goes to System.out; reader threads also get it in their own
            // log.
            System.out.println("Exception in server " + server.getProgID() + ", " + Thread.currentThread().getName() + ":\n");
            ex.printStackTrace();
            if (server instanceof ReaderThread) {
                ReaderThread rt = (ReaderThread) server;
                ManagedConnectionFactoryImpl.writeLog(rt.m_log_writer, ex.getMessage(), TRACE_LEVEL_JRA_OFF);
                // The stack trace goes to the reader's log only when it has a writer.
                if (rt.m_log_writer != null) {
                    ex.printStackTrace(rt.m_log_writer);
                }
            }
        }
    }
}
