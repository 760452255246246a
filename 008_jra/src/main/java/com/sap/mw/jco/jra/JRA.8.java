package com.sap.mw.jco.jra;
import com.sap.mw.jco.JCO;
import java.io.PrintWriter;
import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LazyAssociatableConnectionManager;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.security.GenericCredential;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 *  JCo resource adapter.
 *<P>
 *
 *    The <code>JRA</code> class implements the functions defined
 *    in the JCA standard on top of JCo.
 */
public class JRA extends JCO {

  /**
   * The trace level is compared against thresholds: 1 logs reassociation, 4 adds handle details on
   * close, and 5 reports credentials bound to another factory.
   */
  protected static int m_trace_level_JRA;

  /**
   *  Internal use only.
   */
  protected static boolean debug;

  /**
   *  Debug-Mode: monitor when <code>ConnectionImpl.close()</code> is called
   */
  static boolean JRA_MONITOR_CLOSE;

  /**
   *  Manager of <code>javax.resource.spi.ManagedConnection</code> instances.
   *
   *  @see javax.resource.spi.ManagedConnection
   */
  private static class ConnectionManagerImpl implements ConnectionManager, Serializable {

    private static final long serialVersionUID = 1516042004L;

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

      // The cast requires the factory to be a ManagedConnectionFactoryImpl. Any other
      // implementation fails with a ClassCastException before anything is logged.
      ManagedConnectionFactoryImpl impl = (ManagedConnectionFactoryImpl)mcf;
      ManagedConnectionFactoryImpl.writeLog(mcf.getLogWriter(), "ConnectionManagerImp.allocateConnection()", 3);

      // The subject is passed as null, so no container security context is applied. Every call
      // creates a new managed connection and nothing is pooled.
      ManagedConnection mc = mcf.createManagedConnection(null, request_info);

      // The caller receives the application-level handle from the managed connection, not the
      // managed connection itself.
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
      // Reassociation must come before assertConnection. A lazily dissociated handle has a null
      // m_managed_connection and would otherwise be reported as closed.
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
      associateManagedConnection(managed_connection);
    }

    /**
     *  Verifies whether a <code>ConnectionImpl</code> object is a valid connection (i.e. whether the ConnectionImpl
     *  object is associated to a <code>ManagedConnection</code> object).
     *
     *  @throws <code>javax.resource.ResourceException</code>
     */
    protected void assertConnection() throws ResourceException {

      // A null managed connection means the handle was closed, or dissociated and not yet
      // reassociated.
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

      if(!is_dissosiated) {
        return;
      }

      // This point is reached only while is_dissosiated is true, and m_managed_connection_factory
      // must then be non-null. The connection manager must implement
      // LazyAssociatableConnectionManager, or the cast below throws ClassCastException.
      if(m_trace_level_JRA >= 1) {
        ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.m_log_writer, "ManagedConnectionImpl.reassociateManagedConnection()", 0);
      }

      ((LazyAssociatableConnectionManager)m_managed_connection_factory.m_connection_manager).associateConnection(this, m_managed_connection_factory, m_request_info);
      // The flag and the factory are cleared only after associateConnection returns. If it throws,
      // the handle stays dissociated and the next call tries again.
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

      // The handle is first unregistered from its previous managed connection. Without this it
      // would remain in that connection's m_associated_connections.
      dissociateManagedConnection();
      m_managed_connection = managed_connection;

      // A null managed connection is allowed and simply leaves the handle unassociated.
      if(m_managed_connection != null) {
        m_managed_connection.registerConnection(this);

        // Autocommit follows the managed connection's transaction. A running local transaction
        // turns autocommit off for every handle joining it.
        if(m_managed_connection.m_transaction != null) {
          setAutoCommit(! m_managed_connection.m_transaction.m_processing_transaction);
        }
      }
    }

    /**
     *  Dissociates this instance of <code>ConnectionImpl</code> from a managed connection.
     */
    protected void dissociateManagedConnection() {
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
      // No reassociation or closed check happens here; the interaction is created even for a
      // closed handle.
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

      // The managed connection's local transaction must be a LocalTransactionImpl. It is marked as
      // demarcated through the CCI and tied to this handle.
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

      return (ConnectionMetaData)m_managed_connection.getMetaData();
    }

    /**
     *  <code> getResultSetInfo</code> is not supported and will throw an <code>javax.resource.NotSupportedException</code>
     *
     *  @see ConnectionMetaData
     *  @see ResultSetInfo
     */
    public ResultSetInfo getResultSetInfo() throws ResourceException {
      // Always throws; result sets are never offered.
      throw new NotSupportedException("Not supported");
    }

    /**
     *  Close application connection. With the default connection manager the
     *  underlying <code>ManagedConnection</code> object is destroyed; otherwise the
     *  connection manager is notified that the connection was closed.
     *
     */
    public void close() throws ResourceException {
      // A dissociated handle holds no managed connection to destroy or notify, so only the flag is
      // reset. m_managed_connection_factory must still be set at this point.
      if(is_dissosiated == true) {
        ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.m_log_writer, "ConnectionImpl.close() for dissosiated connection", 3);

        if(! m_managed_connection_factory.m_defaultCM) {
          m_managed_connection = null;
        }

        is_dissosiated = false;
        return;
      }

      if(JRA_MONITOR_CLOSE) {
        PrintWriter pw = new PrintWriter(System.out, false);

        // Monitoring runs before assertConnection. A second close is therefore reported with both
        // stack traces, the first close and the current one, before it fails with
        // ResourceException.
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


      // A repeated close throws here, because the first close left m_managed_connection null.
      assertConnection();

      // From trace level 4 the log adds the connection handle and the number of associated
      // handles. This requires m_client to be a JCO.Connection.
      if(m_trace_level_JRA >= 4) {
        ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "ConnectionImpl.close(), H" + ((JCO.Connection)m_managed_connection.m_client).getConnectionHandle() + ", C" + m_managed_connection.m_associated_connections.size(), 3);
      } else {
        ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "ConnectionImpl.close()", 3);
      }

      // With the default manager there is no pool, so the physical connection is destroyed.
      // Otherwise the closed event lets the application server take the managed connection back.
      if(m_managed_connection.m_managed_connection_factory.m_defaultCM) {
        m_managed_connection.destroy();
      } else {
        m_managed_connection.fireConnectionClosedEvent(this);
      }

      // Dissociation comes after destroy or the event, so the managed connection still sees this
      // handle as registered while it handles the close.
      dissociateManagedConnection();
      m_managed_connection = null;
    }

    /**
     * Return the <code>JCO.Client</code> of the underlying
     * <code>ManagedConnectionImpl</code>.
     */
    protected JCO.Client getClient() throws ResourceException {
      // No reassociation happens here, so a dissociated handle fails the check.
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

    private static final long serialVersionUID = 1516042004L;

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
      // No managed connection factory is set by this constructor. getConnection and
      // getRecordFactory dereference it.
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
      // A non-null spec must also implement ConnectionRequestInfo, or the cast throws. A null spec
      // passes through as null request info.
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
      // All factories share the same metadata instance.
      return ResourceAdapterMetaDataImpl.singleton();
    }

    /**
     * Returns the JNDI reference.
     *
     * @see javax.naming.Reference
     */
    public Reference getReference() throws NamingException {
      // Null until setReference is called.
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
        // Attributes are read once, at construction. Later getters return this snapshot, not live
        // values.
        m_attributes = managed_connection.getClient().getAttributes();
      } catch(JCO.Exception ex) {
        // The JCo exception is linked so that its details survive the conversion to
        // ResourceException.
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

      // The partner type character selects the product name; any unlisted character yields
      // "Unknown Program".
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
      // Any failure is swallowed, so that logging a metadata object never throws.
      try {
        return getSystemAttributes().toString();
      } catch(Throwable ex) {}

      return "Error retrieving connction meta data";
    }

    private Properties getSystemAttributes() throws ResourceException {
      // get system properties

      Properties m_system_attributes = new Properties();

      JCO.Attributes attributes = getAttributes();

      m_system_attributes.put("SystemID", attributes.getSystemID());
      m_system_attributes.put("ServerName", attributes.getPartnerHost());
      m_system_attributes.put("PortNumber", attributes.getSystemNumber());
      m_system_attributes.put("SAPClient", attributes.getClient());

      String user = attributes.getUser();

      // Properties rejects null values, so a missing user is stored as the text "null". A null
      // value for any other key throws, and that is caught in toString.
      if(user != null) {
        m_system_attributes.put("UserName", user);
      } else {
        m_system_attributes.put("UserName", "null");
      }

      m_system_attributes.put("Language", attributes.getLanguage());
      return m_system_attributes;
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

    Throwable originStackTrace = null;

    String originThreadName = null;

    String originData = null;

    protected final JCO.Throughput getThroughput() throws ResourceException {
      assertManagedConnection();

      // The cast requires the client to be a JCO.Connection. A null result means throughput
      // collection is off for this client.
      JCO.Throughput t = ((JCO.Connection)m_client).getThroughput();

      if(t == null) {
        throw new ResourceException("Throuhgput was not activated");
      }

      return t;
    }

    /**
     * Logs the subject's principals and private credentials, then returns the subset of
     * PasswordCredential instances.
     */
    protected class PrivilegedActionImpl implements PrivilegedAction {

      private Subject m_subject = null;

      protected PrivilegedActionImpl(Subject subject) {
        m_subject = subject;
        // The subject must not be null, because toString is called on it here.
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

          // Only the first private credential is logged individually.
          if(iterator.hasNext()) {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer, "m_subject.getPrivateCredentials() contains instance " + iterator.next(), 0);
          }
        } else {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "m_subject.getPrivateCredentials()=null", 0);
        }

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
      ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential()", 0);

      // A missing subject or factory means "no credentials": null is returned rather than an
      // exception being thrown.
      if(subject == null || managedConnectionFactory == null) {
        return null;
      }

      Set passwordCredentials = null;

      // Reading private credentials runs inside doPrivileged, so the permission check applies to
      // this code's protection domain rather than to every caller on the stack.
      passwordCredentials = (Set) AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          return subject.getPrivateCredentials(PasswordCredential.class);
        }
      });

      Iterator iterator = passwordCredentials.iterator();

      while(iterator.hasNext()) {
        PasswordCredential pc = (PasswordCredential)iterator.next();

        // Null elements in the credential set are skipped rather than treated as a match or an
        // error.
        if(pc == null) {
          continue;
        }

        if(JRA.debug) {
          // the password array is logged by identity only, not by content
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential(). User=" + pc.getUserName() + ", password=" + (Object) pc.getPassword(), 1);
        }

        // A credential bound to no factory aborts the whole search with a SecurityException, even
        // if a later element in the set would match.
        if(pc.getManagedConnectionFactory() == null) {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential(). PasswordCredential was not associated with any MCF", 1);
          throw new javax.resource.spi.SecurityException("PasswordCredential was not associated with any MCF");
        }

        // The first credential whose factory equals the given one wins. Set iteration order is not
        // defined, so "first" is whatever order the set yields.
        if(pc.getManagedConnectionFactory().equals(managedConnectionFactory)) {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ManagedConnectionImpl.getPasswordCredential(). Credentials were found", 2);
          return pc;
        }

        if(JRA.m_trace_level_JRA >= 5) {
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
        // Unlike getPasswordCredential, the credential's factory is never checked. The first
        // non-null element is returned no matter which factory it belongs to.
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

  }

}
