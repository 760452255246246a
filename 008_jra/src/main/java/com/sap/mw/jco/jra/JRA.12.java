package com.sap.mw.jco.jra;

import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.LazyAssociatableConnectionManager;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

public class JRA extends JCO {

  protected static int m_trace_level_JRA;
  protected static boolean debug;

  public static class ManagedConnectionFactoryImpl extends ConnectionPropertiesImpl
    implements javax.resource.spi.ManagedConnectionFactory , Serializable {

    // Returns a pooled connection that matches the request and still answers a ping, or null
    public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject, ConnectionRequestInfo request_info)
      throws ResourceException 
    {
      resetLogWriter();
      writeLog(m_log_writer, "matchManagedConnections(), Pool size=" + connectionSet.size(), 0);
      // Trace thresholds: level 4 logs each candidate handle, 5 logs the subject and request info,
      // and 7 logs the pooled properties with the password hidden.
      if (JRA.m_trace_level_JRA >= 5) {
        printSubject(m_log_writer, this, null, subject);
        printRequestInfo(m_log_writer, this, null, request_info);
      }

      Iterator i = connectionSet.iterator();
      while (i.hasNext()) {
        Object c = i.next();
        // Set entries of any other class are skipped without a match check.
        if (c instanceof ManagedConnectionImpl) {
          ManagedConnectionImpl mc = (ManagedConnectionImpl) c;
          if (JRA.m_trace_level_JRA >= 4)
            writeLog(m_log_writer, "matchManagedConnections(), H" + mc.m_client.getConnectionHandle(), 1);
          if (JRA.m_trace_level_JRA >= 7)
            writeLog(m_log_writer, "matchManagedConnections(), pooled client properties: "
                     + Util.hidePassword(mc.m_client.getProperties()), 1);

          // A candidate matches only if the factory, subject and request info all agree.
          // request_info must be null or a ConnectionPropertiesImpl; any other type makes this
          // cast throw ClassCastException.
          if (mc.equals(this, subject, (ConnectionPropertiesImpl) request_info)) {
            try {
              // The ping runs before the connection is handed out, so a pooled connection whose
              // backend link has dropped is never returned as-is.
              mc.m_client.ping();
              writeLog(m_log_writer, "matchManagedConnections(), Connection was matched", 2);
              return mc;
            }
            catch (java.lang.Exception ex) {
              writeLog(m_log_writer, "matchManagedConnections(), Connection was matched but ping failed. so reconnect", 1);
              try {
                // After a successful reconnect, the loop goes on to the next candidate; this
                // connection is not returned in this call.
                mc.m_client.connect();
              }
              catch (java.lang.Exception e) {
                // A failed reconnect ends the whole match with an exception instead of trying the
                // remaining candidates.
                throw new EISSystemException("Connectin to R/3 couldn't be reestablish. " + e.toString());
              }
            }
          }
        }
      }

      writeLog(m_log_writer, "matchManagedConnections(), no proper Connections were found in pool", 2);
      // Returning null tells the container that nothing in the set fits, so it creates a new
      // managed connection.
      return null;
    } // method matchManagedConnections()

    /**
     * This delegates to the property comparison, so two factories with equal properties are
     * interchangeable. It must stay paired with hashCode().
     */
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
      m_repository = null;
    } // method finalize()

    protected RecordFactory getRecordFactory()
      throws ResourceException {
      // The factory is created on first use and the same instance is reused afterwards.
      if( m_record_factory == null ) {
        
        m_record_factory = new RecordFactoryImpl(this);
      }    

      return m_record_factory;
    }

    //
    // internals
    //

    transient IRepository m_repository = null;
    protected RecordFactoryImpl m_record_factory = null;
    /**
     * The log writer is transient, so it is not restored after deserialization.
     */
    protected transient PrintWriter m_log_writer = null;

  } // ManagedConnectionFactoryImpl

  // === helper classes =====================================

  static class LasyAssociatableConnectionManagerImpl 
    extends ConnectionManagerImpl
    implements LazyAssociatableConnectionManager
  {
    LasyAssociatableConnectionManagerImpl()
    {
      super();
    }

    /**
     * Pool to hold the connections.
     */
    private Vector pool = new Vector();

    public Object allocateConnection( ManagedConnectionFactory mcf, 
                                      ConnectionRequestInfo request_info)
      throws ResourceException 
    {
      ManagedConnectionFactoryImpl impl = (ManagedConnectionFactoryImpl)mcf;
      impl.writeLog(mcf.getLogWriter(),"LasyAssociatableConnectionManagerImpl.allocateConnection()", 3);
      ManagedConnection mc = mcf.createManagedConnection(null, request_info);
      
      // Every allocation adds a managed connection here; entries leave the pool only through
      // associateConnection().
      pool.add(mc);

      return mc.getConnection(null, request_info);
    }

    public void associateConnection(Object connection, 
                                    ManagedConnectionFactory mcf, 
                                    ConnectionRequestInfo cxReqInfo)
      throws ResourceException 
    {
      ManagedConnectionImpl mc = null;
      // Taking or creating a connection and associating it all happen under the pool lock, so two
      // callers cannot take the same entry.
      synchronized( pool )
      {
        if( pool.size() > 0 )
        {
          // The oldest entry is taken and is not put back after association.
          mc = (ManagedConnectionImpl)pool.firstElement();
          pool.remove(mc);
        }
        else
        {
          // When the pool is empty, a new managed connection is created only for this association
          // and is not added to the pool.
          mc = (ManagedConnectionImpl)mcf.createManagedConnection(null, cxReqInfo);
        }
        
        mc.associateConnection(connection);
        
      }
      
    }

    public void dissociateConnections()
      throws ResourceException 
    {
      ManagedConnectionImpl mc = null;
      synchronized( pool )
      {
        // Every pooled connection drops its handles, but the pool itself keeps all entries.
        for( int i=0;i<pool.size();i++)
        {
          mc = (ManagedConnectionImpl)pool.get(i);
          mc.dissociateConnections();
        }
      }

    }
  } // LasyAssociatableConnectionManagerImpl

  private static class ConnectionManagerImpl
    implements ConnectionManager, Serializable {

    /**
     * The same serialVersionUID is used across these classes. Changing it breaks reading instances
     * that were serialized earlier.
     */
    private static final long serialVersionUID = 1516042004L;

    /**
       Allocates a connection from a newly created managed connection.
    */
    public Object allocateConnection( ManagedConnectionFactory mcf, 
                                      ConnectionRequestInfo request_info)
      throws ResourceException 
    {
      ManagedConnectionFactoryImpl impl = (ManagedConnectionFactoryImpl)mcf;
      impl.writeLog(mcf.getLogWriter(),"ConnectionManagerImp.allocateConnection()", 3);
      // There is no pooling here: each allocation creates a new managed connection with no
      // subject.
      ManagedConnection mc = mcf.createManagedConnection(null, request_info);

      return mc.getConnection(null, request_info);
    }
  } // ConnectionManagerImpl

  static class ConnectionRequestInfoImpl extends ConnectionSpecImpl
    implements ConnectionRequestInfo, Serializable, Cloneable {
      private static final long serialVersionUID = 1516042004L;

      public ConnectionRequestInfoImpl() {
        super();
      }

      public ConnectionRequestInfoImpl(Properties properties) {
        super(properties);
      }

      /**
       * This goes through ConnectionSpecImpl(Properties), so a spec that carries server-specific
       * keys makes this constructor throw as well.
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
      private static final long serialVersionUID = 1516042004L;

      public ConnectionSpecImpl() {
        super();
      }

      public ConnectionSpecImpl(Properties properties) {
        // The base constructor copies every key before the check runs. A rejected object is never
        // returned, and the exception is unchecked rather than a ResourceException.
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
       * The implicit super() call sets the marker key. A null argument leaves its key absent
       * rather than stored.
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
    private static final long serialVersionUID = 1516042004L;

    static class Parameter implements Serializable {
      private static final long serialVersionUID = 1516042004L;
      /**
       * This array must stay declared before the constants below, because static initializers run
       * in textual order and each constant's constructor writes into it. It starts with 46 slots;
       * the 47 constants here overflow it once, so the last registration grows it to 47.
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

      private static int m_num_parameters = 0;
      public final String name;

      protected Parameter(String name) {
        synchronized (this) {
          this.name = name;
          m_num_parameters++;
          // The array grows one slot at a time, only when a registration no longer fits. Entries
          // keep declaration order, and hashCode() relies on that order.
          if (m_parameters.length < m_num_parameters) {

              Parameter[] old = m_parameters;
              m_parameters = new Parameter[m_num_parameters];
              System.arraycopy(old, 0, m_parameters, 0, old.length);

          } // if

          // A parameter's slot is its registration count minus one.
          m_parameters[m_num_parameters -1] = this;
        } // sync

      }

      public String toString() {
        return name;
      }

      /**
       * The hash depends on the name only.
       */
      public int hashCode() {
        return name.hashCode();
      }

    } // class Parameter

    // The properties
    protected Properties m_properties = new Properties();

    /**
     * Keys are trimmed and lowercased, so " JCO.Client.User" and "jco.client.user" name the same
     * entry. Properties cannot hold null, so a null value only clears the key.
     */
    protected final void setProperty(String key, String value) 
    {
      key = key.trim().toLowerCase();
      if (m_properties.get(key) != null) m_properties.remove(key);
      if (value != null) m_properties.setProperty(key, value);
    }
  
    protected final String getProperty(String key) 
    {
      key = key.trim().toLowerCase();
      return m_properties.getProperty(key);
    }

    public ConnectionPropertiesImpl() {
      // Marks the properties as a JRA connection
      m_properties.setProperty( "jco.jra_conn", "true");
    }

    public ConnectionPropertiesImpl(Properties properties) 
    {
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
      // The result is always a plain ConnectionPropertiesImpl, even for subclasses. It gets its
      // own Properties, filled through the normalizing constructor.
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
      // Only the exact value "1" means true; "true", "0" or a missing key give false.
      return new Boolean( (value!=null) && (value.equals("1")) );
    }
    
    public void setAbapDebug(Boolean debug) {
      // debug must not be null, because unboxing it throws NullPointerException.
      setProperty(Parameter.ABAP_DEBUG.name,debug.booleanValue() ? "1" : "0");
    }
    
    // Overridden methods
    public int hashCode() 
    {
      // This concatenates the values of the registered parameters in registration order and
      // ignores every other key, including jco.jra_conn. For example, client "100", user "U" and
      // lang "EN" hash as "100UEN". Equal property maps always give the same string, so this stays
      // consistent with equals().
      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < Parameter.m_parameters.length; i++) {

        Parameter p = Parameter.m_parameters[i];

        if (p != null) {
          String value = (String) m_properties.getProperty(p.name);
          if (value != null)
            sb.append(value);
        }
      }
      return sb.toString().hashCode();
    }

    public boolean equals(Object other) 
    {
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
        String value1 = (String) m_properties.getProperty(key);
        String value2 = (String) obj.m_properties.getProperty(key);

        if ((value1 == null && value2 != null)) {
          is_equal = false;
          continue;
        }
        
        if ((value1 != null && value2 == null)) {
          is_equal = false;
          continue;
        }

        if (! value1.equals(value2)) 
            is_equal = false;
      }

      return is_equal;
    }

  } // inner class ConectionPropertiesImpl

  static class ResourceAdapterMetaDataImpl implements ResourceAdapterMetaData,Serializable {
    private static final long serialVersionUID = 1516042004L;
    private static final String ADAPTER_NAME = "SAP Java Resource Adapter";
    private static final String ADAPTER_DESCRIPTION = "The J2EE Connector for mySAP systems";
    private static final String ADAPTER_VENDOR = "SAP AG";

    static final String SPEC_VERSION = "1.0";
    
    private static ResourceAdapterMetaDataImpl resource_adapter_meta_data;
    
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
      return "6.40.0.1 (2004-08-19)";
    }
    
    public String[] getInteractionSpecsSupported() {
      // An empty array advertises no InteractionSpec types.
      return new String[0];
    }
    
    public String getSpecVersion() {
      return SPEC_VERSION;
    }
    
    public boolean supportsExecuteWithInputAndOutputRecord() {
      return true;
    }
    
    /**
     * An execute call must supply both an input and an output record.
     */
    public boolean supportsExecuteWithInputRecordOnly() {
      return false;
    }
    
    public boolean supportsLocalTransactionDemarcation() {
      return true;
    }

    // Overridden methods
    public String toString() {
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
