package com.sap.mw.jco.jra;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.ResourceAdapterInternalException;

public class JRA extends JCO {
  /**
   * Levels used here: 0 means off, 3 or more adds thread names, 4 or more enables the
   * managed-connection traces, 8 or more adds time stamps, and a negative level selects the JCO
   * trace.
   */
  protected static int      m_trace_level_JRA;             //trace level
  protected static boolean  m_total_trace;
  protected static String   m_trace_path_JRA;              //trace file destination path
  protected static boolean debug;
  
  private static boolean isJRFC;

  /*
   * connection low level management via JCA
   */
  static class ManagedConnectionImpl implements javax.resource.spi.ManagedConnection {
    protected Vector m_connection_listeners = null;
    protected PrintWriter m_log_writer = null;
    protected ManagedConnectionFactoryImpl m_managed_connection_factory;
    protected Client m_client;
    protected Vector m_associated_connections = new Vector();
    protected LocalTransactionImpl m_transaction;

    /**
     * associate the given connection handle with this managed connection
     * @param connection           connection handle, must be a ConnectionImpl
     * @throws   ResourceException      if error occurs
     */
    public void associateConnection(Object connection)
        throws ResourceException {
      if (JRA.m_trace_level_JRA >= 4) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.associateConnection(), connection properties: ", 0);
      }
      // Null and foreign handle types are rejected before any state changes.
      if (connection == null) {
        throw new ResourceException("Cannot associate a 'null' connection");
      }
      if (!(connection instanceof ConnectionImpl)) {
        throw new ResourceException("Cannot associate a connection of class " + connection.getClass());
      }

      assertManagedConnection();
      ConnectionImpl c = (ConnectionImpl) connection;
      c.associateManagedConnection(this);
      if (JRA.m_trace_level_JRA >= 4) {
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
      if (JRA.m_trace_level_JRA >= 4) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.dissociateConnections(), connection properties: "
                                              + Util.hidePassword(m_client.getProperties()) + ", H" + m_client.getConnectionHandle() + ", C" + m_associated_connections.size(), 0);
      }
      // Handles may not lose their managed connection while a local transaction is in progress on
      // it.
      if (m_transaction != null
          && m_transaction.m_processing_transaction) {
        throw new ResourceException("Cannot dissociate connection within open transaction");
      }

      ConnectionImpl c = null;
      synchronized (m_associated_connections) {

        int num_connections = m_associated_connections.size();

        for (int i = 0; i < num_connections; i++) {
          c = (ConnectionImpl) m_associated_connections.elementAt(i);
          // Each handle keeps a reference to the factory after it is detached from this managed
          // connection.
          c.m_managed_connection_factory = m_managed_connection_factory;
          c.dissociateManagedConnection();
          c.is_dissosiated = true;
        }
        // The list is emptied only after every handle has been detached, so the trailing trace
        // always reports C0.
        m_associated_connections.removeAllElements();
      }
      if (JRA.m_trace_level_JRA >= 4) {
        ManagedConnectionFactoryImpl.writeLog( m_log_writer ,"ManagedConnectionImpl.dissociateConnections(), H" + m_client.getConnectionHandle() + ", C" + m_associated_connections.size(), 2);
      }
    }

    /**
     * add ConnectionEventListener to the MCI (used to notify appserver about stateChanges e.g. broken client connection)
     * @param  listener (registered by appserver)
     */
    public void addConnectionEventListener(javax.resource.spi.ConnectionEventListener listener) {
      // The listener list is created on first registration. Until then the fire methods return at
      // once.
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
      // Only local transactions are offered, and this method always throws.
      throw new NotSupportedException("XAResources are not supported by mySAP systems");
    }

    /**
     * get localTransaction
     * @return localTransaction of this ManagedConnectionImpl
     */
    public javax.resource.spi.LocalTransaction getLocalTransaction()
        throws ResourceException {
      assertManagedConnection();
      // One LocalTransactionImpl per managed connection, created on first request and then reused.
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
      // A new metadata object is built on every call.
      return new ConnectionMetaDataImpl(this);
    }

    synchronized void setAutoCommit(boolean autoCommit)
        throws ResourceException {
      // Works on a snapshot of the associated handles, so changes to the association list during
      // the loop do not skip or repeat a handle.
      Vector list = (Vector) m_associated_connections.clone();
      int num_connections = list.size();

      for (int i = 0; i < num_connections; i++) {
        ((ConnectionImpl) list.elementAt(i)).setAutoCommit(autoCommit);
      }
    }

    public void setLogWriter( PrintWriter out ) throws ResourceException {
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
      // With no listener ever registered, no event is built and nothing is traced.
      if (m_connection_listeners == null) {
        return;
      }
      if (JRA.m_trace_level_JRA >= 4) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "fireConnectionClosedEvent(), H" + m_client.getConnectionHandle(), 3);
      }
      javax.resource.spi.ConnectionEvent event = new javax.resource.spi.ConnectionEvent( this, javax.resource.spi.ConnectionEvent.CONNECTION_CLOSED);
      event.setConnectionHandle(connection);
      // Listeners are called on a copy of the list. A listener that adds or removes listeners
      // while being notified then does not shift the indexes of this loop.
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
      if (JRA.m_trace_level_JRA >= 4) {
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
      if (JRA.m_trace_level_JRA >= 4) {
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
      if (JRA.m_trace_level_JRA >= 4) {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer, "fireLocalTransactionRolledbackEvent(), H" + m_client.getConnectionHandle(), 3);
      }
      javax.resource.spi.ConnectionEvent event =
          new javax.resource.spi.ConnectionEvent(this, javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);

      Vector list = (Vector) m_connection_listeners.clone();
      for (int i = 0; i < list.size(); i++) {
        ((javax.resource.spi.ConnectionEventListener) list.elementAt(i)).localTransactionRolledback(event);
      }
    }

    protected void fireConnectionErrorOccuredEvent()
        throws ResourceException {
      if (m_connection_listeners == null) {
        return;
      }
      if (JRA.m_trace_level_JRA >= 4) {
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
    /**
     * Transient fields such as the repository and the log writer are null after deserialization.
     * The repository is then rebuilt on the next getRepository call.
     */
    private static final long serialVersionUID = 1516042004L;
    protected static transient PoolManager m_pool_manager = null;
    protected String m_hash_key = null;
    transient IRepository m_repository = null;
    protected boolean isManaged = true;
    protected int m_activate_throughput = 0;
    protected transient Throughput m_throughput = null;
    protected ConnectionManager m_connection_manager = null;
    protected boolean is_lazy_associatable = false;
    protected boolean is_lazy_enlistable = false;
    protected RecordFactoryImpl m_record_factory = null;
    protected boolean m_defaultCM = false;
    private String jra_trace_file= "";
    private static boolean JRA_TRACE_ENV = false;
    private static int JRA_TRACE_LINE_LENGTH = 55;
    private static java.text.DateFormat fTime = null;
    protected transient PrintWriter m_log_writer = null;
    boolean use_jco_trace = false;
    String name = "";

    private int m_repository_size = 10;

    private boolean isLocal = false;

    java.beans.PropertyChangeSupport pcs = new java.beans.PropertyChangeSupport(this);

    protected ManagedConnectionFactoryImpl m_resource_adapter = null;

    /**
     * default constructor
     */
    public ManagedConnectionFactoryImpl()
        throws javax.resource.ResourceException{

      PrintWriter pw = null;
      name = this.getClass().getName();
      // Classes whose name contains ManagedConnectionFactoryImpl trace to an "MCF" file, and all
      // others to an "RA" file.
      if (name.indexOf("ManagedConnectionFactoryImpl") != -1) {
        pw = createPrintWriter("MCF");
      } else {
        pw = createPrintWriter("RA");
      }
      // The writer is null when tracing is off. In that case no log writer is set and nothing is
      // logged here.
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
      // This constructor alone marks the factory as non-managed.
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
        // For this nested class the first 23 characters are "com.sap.mw.jco.jra.JRA$", so the
        // trace name becomes "ManagedConnectionFactoryImpl()".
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
      // Once the repository is set it is returned as is, and no client or pool is created again.
      if (m_repository != null) {
        return m_repository;
      }
      writeLog(m_log_writer, name+".getRepository()", 0);
      Properties props = null;
      Client client = null;
      try {
        //1. create JCO client from ConnectionProperties
        props = getClientProperties(super.m_properties);
        // abap_debug is left out of the client used to build the pool and repository.
        if ((props.containsKey("jco.client.abap_debug"))) {
          props.remove("jco.client.abap_debug");
        }
        client = JCO.createClient(props);

        // The hash key names both the pool and the repository. Factories with equal client
        // properties therefore share them.
        m_hash_key = client.getHashKey(false);
        //2. create/get PoolManager, Pool and Repository
        if ( m_pool_manager == null ) {
          this.setPoolManager(JCO.getClientPoolManager());
          writeLog(m_log_writer, name + ".getRepository(), create JCO.PoolManager", 0);
        }
        // A pool is added only for a key that has none yet. An existing pool keeps its earlier
        // size and timeouts.
        if ( this.getPoolManager().getPool( m_hash_key ) == null ) {
          //add pool
          this.getPoolManager().addPool( m_hash_key,
                                         client,
                                         this.getRepositorySize() );
          // Both values are in milliseconds: 20000 ms is 20 s.
          this.getPoolManager().getPool( m_hash_key ).setTimeoutCheckPeriod( 20000 ); //20s
          this.getPoolManager().getPool( m_hash_key ).setConnectionTimeout( 20000 ); //20s
        }
        else {
          writeLog(m_log_writer, name + ".getRepository(), Pool " + m_hash_key + " already exists", 0);
        }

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
        throw re;
      }
      writeLog(m_log_writer, name + ".getRepository()", 2);
      return m_repository;
    }

    /**
     * Runs only when debug is set. It calls STFC_CONNECTION through a pooled client and returns
     * that client to the pool.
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

    private void testMessageContainer() {
      IFunctionTemplate template2 = m_repository.getFunctionTemplate("JRA_ASYNC");
      ParameterList myInput = template2.getFunction().getImportParameterList();
      ((JCO.Record)myInput).setValue("tatata", "JRA_MESSAGE");
      System.out.println("Messaage"+((JCO.Record)myInput).getValue("JRA_MESSAGE"));
    }

    protected PrintWriter createPrintWriter(String suffix) throws ResourceException {
      PrintWriter pw = null;
      //only create PrintWriter if necessary
      if (JRA.m_trace_level_JRA == 0) {
        return null;
      }
      // A negative level additionally marks the JCO trace as in use.
      if (JRA.m_trace_level_JRA < 0) {
        this.use_jco_trace = true;
        JRA.m_trace_level_JRA -= 0;
      }
      // The file name is "JRA", then yyMMdd, "_", HHmmssSSS, "_", the suffix and ".trc", placed
      // under m_trace_path_JRA.
      java.text.DateFormat fName = new java.text.SimpleDateFormat("'JRA'yyMMdd'_'HHmmssSSS'_"+suffix+".trc'");
      StringBuffer traceFileName = new StringBuffer(JRA.m_trace_path_JRA);
      traceFileName.append(File.separator);
      traceFileName.append(fName.format(new Date()));
      jra_trace_file = traceFileName.toString();
      try {
        // Auto-flush is on, so every println reaches the file without an explicit flush.
        pw = new PrintWriter(new FileWriter(jra_trace_file), true);
        // Static flag, so resetLogWriter on any factory may reopen a trace file once one factory
        // has created it.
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
      // Reopens only a writer that was cleared after a trace file was created. The file is
      // appended to, not truncated. If the file is gone, the writer stays null.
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

    /**
     * Every newly set writer gets the header first. A null writer is stored and no header is
     * printed.
     */
    public void setLogWriter(java.io.PrintWriter out) throws javax.resource.ResourceException {
      m_log_writer = out;
      printHeader(m_log_writer);
    }

    protected void printHeader(PrintWriter out) {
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
      // Does nothing when tracing is off or the writer is null, so callers may pass a null writer.
      if ((JRA.m_trace_level_JRA == 0) ||
          (pw == null)) {
        return;
      }

      StringBuffer sb = new StringBuffer("");

      // Level 3 and above prefixes the thread name, and level 8 and above also adds a millisecond
      // time stamp.
      if (JRA.m_trace_level_JRA >= 3) {
        sb.append(Thread.currentThread().getName()).append(" ");
      }
      if (JRA.m_trace_level_JRA >= 8) {
        fTime = new java.text.SimpleDateFormat("HH':'mm':'ss':'SSS");
        sb.append(" [");
        sb.append(fTime.format(new java.util.Date()));
        sb.append("] ");
      }
      sb.append(method);
      String line = sb.toString();
      pw.print("[SAPJRA]    ");

      // Text longer than 55 characters is split into 55-character lines. Continuation lines are
      // indented 12 spaces to match the width of the "[SAPJRA]    " prefix. A 130-character text
      // prints as 55, 55 and 20 characters, and the last line gets 41 spaces of padding.
      while (line.length() > JRA_TRACE_LINE_LENGTH) {
        pw.println(line.substring(0, JRA_TRACE_LINE_LENGTH));
        line = line.substring(JRA_TRACE_LINE_LENGTH);
        pw.print("            ");
      }
      pw.print(line);

      // Pads so the status word starts in a fixed column. The last chunk is at most 55 characters,
      // so the padding is always at least 6 spaces. A 40-character chunk gets 55 - 40 + 6 = 21
      // spaces.
      int istart = JRA_TRACE_LINE_LENGTH -line.length() + 6;
      for (int i = istart; i > 0; i--) {
        pw.print(' ');
      }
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
    protected final PoolManager getPoolManager() {
      return m_pool_manager;
    }

    /**
     * set the corresponding PoolManager
     * @param pm pool manager
     */
    protected final void setPoolManager(PoolManager pm) {
      m_pool_manager = pm;
    }

    /**
     * get RFC trace level | 0 = no traces | 1 = traces on
     * @Return trace state
     */
    public Boolean getTraceRFC() {
      String value = this.getProperty(Parameter.TRACE.name);
      // Only the exact value "1" counts as on. An absent property or any other value is off.
      return new Boolean(value != null && value.equals("1"));
    }

    /**
     * switch RFC tracing on or off for client and server
     */
    public void setTraceRFC(Boolean trace) {
      // Switches client and server RFC trace together. The argument must not be null.
      this.setProperty(Parameter.TRACE.name, trace.booleanValue() ? "1" : "0");
      this.setProperty(Parameter.SERVER_TRACE.name, trace.booleanValue() ? "1" : "0");
    }

    /**
     * get JRA trace level | 0 = no traces | 1 = traces on
     * @Return trace state
     */
    public Boolean getTrace() {
      // Reads the static flag, so every factory reports the same value.
      return new Boolean(JRA.m_total_trace);
    }

  }
}
