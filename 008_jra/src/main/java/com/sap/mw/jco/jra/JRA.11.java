package com.sap.mw.jco.jra;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LazyAssociatableConnectionManager;
import javax.resource.spi.LazyEnlistableConnectionManager;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * The Java Resource Adapter of SAPJCo.
 */
public class JRA extends JCO
{
    /**
     * These trace fields are static, so a setter on any factory changes tracing for all of them.
     */
    protected static int m_trace_level_JRA;
    protected static boolean m_total_trace;
    protected static String m_trace_path_JRA;
    private static boolean runsOnInQmy;

    /** @exclude a JCO.Exception in the range of 201..206 */
    static class JRAException extends JCO.Exception
    {
        /** JRA exception, if a message server based connection is to be establisehd */
        public static final int JRA_MESSAGING_ERROR = 201;
        /** JRA exception, if the work manager call back handling is not completed correctly */
        public static final int JRA_WORK_ERROR = 202;
        /** JRA exception, if a error is detected during a connection pool management operation */
        public static final int JRA_POOL_ERROR = 203;
        /** JRA exception, if a error is detected during a JRA tracing operation */
        public static final int JRA_TRACE_ERROR = 204;
        /** JRA exception, if a error is detected during a JRA -JCO communication operation */
        public static final int JRA_PROXY_ERROR = 205;
        /** JRA exception, if a error is detected during a JRA configuration operation */
        public static final int JRA_CONFIGURATION_ERROR = 206;

        /** @exclude creates a jco exception for the jra */
        public JRAException(int group, String key, String message)
        {
            super(group, key, message);
        }
	}

    /** Default connection manager, used when no connection manager is supplied. */
    private static class ConnectionManagerImpl implements javax.resource.spi.ConnectionManager,
                                                              java.io.Serializable                                                     
    {        
        /**
         * Changing this value makes previously serialized instances fail to deserialize.
         */
        private static final long serialVersionUID = 1516042004;

        public Object allocateConnection( ManagedConnectionFactory mcf, 
                                          ConnectionRequestInfo request_info )
            throws ResourceException
        {   
        	// The cast throws ClassCastException for any factory that is not a
        	// ManagedConnectionFactoryImpl. The variable is not used after it.
        	ManagedConnectionFactoryImpl impl = (ManagedConnectionFactoryImpl) mcf;

            JRA.ManagedConnectionFactoryImpl.
                writeLog(mcf.getLogWriter(), "ConnectionManagerImp.allocateConnection()", 3);

            // no subject is available here
            javax.resource.spi.ManagedConnection mc = mcf.createManagedConnection(null, request_info);

            return mc.getConnection(null, request_info);
        }
    }

    public static class ManagedConnectionFactoryImpl extends ConnectionPropertiesImpl
                                                     implements ManagedConnectionFactory, java.io.Serializable
    {

    /**
     * This is static, so one pool manager is shared by all factories. Being transient, it is not
     * restored by deserialization.
     */
    protected static transient PoolManager       m_pool_manager = null;

    /**
     * The transient fields come back null after deserialization and must be set again before use.
     */
    transient IRepository              m_repository = null;

    protected int                      m_activate_throughput = 0;
    protected transient Throughput                 m_throughput = null;

    protected ConnectionManager        m_connection_manager = null;
    protected boolean                  is_lazy_associatable = false;
    protected boolean                  is_lazy_enlistable = false;

    protected boolean                  m_defaultCM = false;

    protected transient java.io.PrintWriter      m_log_writer = null;

    private int               m_repository_size = 10;
	private boolean isLocal = false;

    PropertyChangeSupport pcs = new PropertyChangeSupport(this);


      // JRA properties
      /**
       * Switches the internal R/3 RFC tracing on (JCO T flag) and the R/3 JRA tracing
       * @param trace new value
       */
      public void setTrace(Boolean trace) //for both JCO trace and JRA, level is set to 10 if the level is zero
      {
          // A null argument throws NullPointerException. Switching tracing off leaves both levels
          // unchanged.
          m_total_trace = trace.booleanValue();
          setTraceRFC(trace);

          // This runs for false too, so a zero level becomes 10 whatever the flag says.
          if(JCO.getTraceLevel() == 0)
          		JCO.setTraceLevel(10);
		  if(m_trace_level_JRA == 0)
            	m_trace_level_JRA = 10;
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
          m_trace_path_JRA = path;
          // Missing directories are created. The result of mkdirs is ignored, so a path that
          // cannot be created passes silently. A null path throws NullPointerException.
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
     	// The port number is stored in the same property as the system number, so setting one
     	// overwrites the other.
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
          // The server name and the application server share the ASHOST property.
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
		  // The system number comes from the SAPSYSTEM system property. If it is absent or empty,
		  // an exception is thrown.
		  String sysNr = System.getProperty("SAPSYSTEM","");
		  if("".equals(sysNr))
		  {
		  	String s = "The PortNumber could not be retrieved";
		  	writeLog(m_log_writer, s , 2);
			throw new JRAException(JRAException.JRA_CONFIGURATION_ERROR, s, s);		  			  	
		  }
		  else
		  {
			// This goes through setPortNumber, which writes the SYSNR property.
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
          // False stores an empty string rather than removing the property. The getter is true
          // only for exactly "F".
          setProperty(Parameter.TYPE.name, sharedMemory.booleanValue() ? "F" : "");
      }

	  /**
	   * test if a call to shared memory is defined
	   * @return <code>true</code> if shared memory is used
	   */
	  public final Boolean getSharedMemory()
	  {
		  String value = getProperty(Parameter.TYPE.name);    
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
		  // setSNC and setActivateSNC write the same property, and getSNC and getActivateSNC read
		  // it back the same way.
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
          // No range check is made, and a null argument throws NullPointerException.
          m_repository_size = repositorySize.intValue();
      }

      /**
    * @return <b>auto commit</b> flag, <code>true</code> if not set
    */
      public final Boolean getAutoCommit()
      {      
      	 String value = getProperty(ConnectionPropertiesImpl.Parameter.AUTO_COMMIT.name);
		 // A missing value means auto commit is on. Any stored value other than "1" means off.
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
		// Values other than "0", "1" and "2", including null, all read back as 0.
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
            
            // Out-of-range input is clamped, not rejected. For example, -1 is stored as "0" and 5
            // as "2".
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

      // internal
      protected ManagedConnectionFactoryImpl m_resource_adapter = null;
      
      /**
       * Binds this factory to its resource adapter, registers it there and takes over
       * the adapter's properties that are not set for this factory.
       * May be called only once per instance.
       */
      void setRA(ManagedConnectionFactory ra) 
            throws ResourceException
      {
          // The entry is logged before the null check, so a rejected call still appears in the
          // log.
          writeLog(m_log_writer, "setResourceAdapter()", 0);

          if(ra == null)
              throw new ResourceException("ResourceAdapter is not initialized");

          // Binding is allowed once per instance. A second call throws, so the factory is never
          // registered twice with an adapter.
          if ( m_resource_adapter == null )
	  	  {
              m_resource_adapter = (ManagedConnectionFactoryImpl) ra;

	  	      // The argument must be both a ManagedConnectionFactoryImpl and a
	  	      // ResourceAdapterImpl, otherwise a ClassCastException is raised before anything is
	  	      // registered.
	  	      ResourceAdapterImpl ra_impl = (ResourceAdapterImpl) m_resource_adapter;
	  	  	  ra_impl.registerManagedConnectionFactory(this);

              // The repository is shared with the adapter rather than created per factory.
              this.m_repository = ((ManagedConnectionFactoryImpl) ra_impl).getRepository();
              // more than one MCF can share the same PoolManager
              this.m_pool_manager = this.m_pool_manager;
  	  	
              // override resource adapter properties if properties are not set for this MCF
              Properties ra_properties = ((ConnectionPropertiesImpl)ra_impl).m_properties;

              // The keys are read from the adapter's properties and written into this factory's
              // own, so the adapter is left unchanged.
              for( Enumeration e = ra_properties.keys(); e.hasMoreElements() ; )
		  	  {
	             String key = (String)e.nextElement();
	          
	         	 // Any key that contains "server" anywhere is never copied from the resource
	         	 // adapter, so server settings stay per factory. The match is case-sensitive, so
	         	 // "Server" or "SERVER" would still be copied.
	         	 if( key.indexOf("server") != -1 )
	         	 	continue;                 // override non server related properties only
	          	
	         	 // A key that is present here with an empty value counts as unset and is
	         	 // overwritten by the adapter's value. Only non-empty local values win.
	         	 if( super.m_properties.containsKey( key ) && !super.m_properties.getProperty(key).equals("") )
	         	 	continue;	
	          	
		         setProperty(key, ra_properties.getProperty(key));
	         }

             writeLog(m_log_writer, "setResourceAdapter()", 2);
             return;
          }
          else
          {
              throw new ResourceException("Calling this method more then one time for the same MangedConnectionFactory instance is not allowed");
          }
      }

      /**
   	   * Sets the throughput monitoring mode and creates a new throughput instance.
   	   */
      public final void setActivateThroughput(Integer activate)
	  {
		  m_activate_throughput = activate.intValue();

		  // Each call replaces the throughput instance, discarding what the previous one had
		  // collected.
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
          // A log writer is created only when none is set and JRA tracing is on. A writer set
          // earlier is kept.
          if(getLogWriter() == null && m_trace_level_JRA != 0)
              // initialize tracing/logging based on the trace level settings
              this.setLogWriter(createPrintWriter("MCF"));

          // The static JCO trace path takes the shared JRA path only when JCO or RFC tracing is
          // on. An unset JRA path passes null on.
          if ( JCO.getTraceLevel() != 0 || getTraceRFC() )
              // enable JCO static tracing
              JCO.setTracePath(m_trace_path_JRA);
          
          writeLog(m_log_writer, "createConnectionFactory(ConnectionManager), CM=" + cxManager, 3);
          
        // Properties are logged at level 7 and above only, and always go through Util.hidePassword
        // first.
        if (m_trace_level_JRA >= 7)
              writeLog(m_log_writer, "having properties: " + Util.hidePassword(m_properties), 3);

          // The last manager passed in replaces any earlier one, including the default manager.
          this.m_connection_manager = cxManager;

		  // This flag is static and is only ever set to true. Once one factory sees a connection
		  // manager whose class name starts with the given prefix, it stays set for every factory
		  // of this class.
		  if (!runsOnInQmy) {
			String cmName = m_connection_manager.getClass().getName();
			if ( cmName.startsWith("com.inqmy") )
				runsOnInQmy = true;
		  }
            
          // the interface classes may be missing at runtime
          try{
          	// An instanceof test against an interface that is absent at runtime raises
          	// NoClassDefFoundError instead of yielding false. The catch treats such a manager as
          	// not lazy-enlistable.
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
          	writeLog(m_log_writer, "createConnectionFactory(ConnectionManager), non LazyEnlistableConnectionManager", 3);
          	this.is_lazy_enlistable = false;
          }

          try{
          // Same guard as above, applied to the lazy association interface.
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

          return new JRA.ConnectionFactoryImpl(this.m_connection_manager, this);
      }

      /** 
       * Creates a connection factory that uses a default connection manager.
       */
      public Object createConnectionFactory()
            throws ResourceException
      {
          writeLog(m_log_writer, "createConnectionFactory()", 3);

          // This is the default-manager path. m_defaultCM is set to true here and nowhere else in
          // this class.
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
          // The log writer is reset before the first log entry of this call.
          this.resetLogWriter();

          writeLog(m_log_writer, "createManagedConnection()", 0);

          // The subject and the request info are logged at level 5 and above only.
          if(m_trace_level_JRA >= 5)
          {
              printSubject(m_log_writer, this, null, subject);
              printRequestInfo(m_log_writer, this, null, request_info);
          }

          // The request info must be a ConnectionPropertiesImpl or null. Any other implementation
          // throws ClassCastException.
          ManagedConnectionImpl mc = new ManagedConnectionImpl(this, subject, (ConnectionPropertiesImpl) request_info);

          writeLog(m_log_writer,  "createManagedConnection()", 2);
	  	  return mc;
      }

      protected static void printRequestInfo(java.io.PrintWriter logWriter, JRA.ManagedConnectionFactoryImpl mcf, String info,
                                           ConnectionRequestInfo request_info)
      {
          // A null request info is logged and returned early, before the cast below.
          if ( request_info == null )
          {
              writeLog(logWriter, "printRequestInfo(), request_info = null", 1);
              return;
          }
          
          if ( m_trace_level_JRA >= 7 )
          {
              Properties p = null;

              // The same cast as in createManagedConnection applies here.
              p = ((ConnectionPropertiesImpl) request_info).m_properties;
              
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

          // Only the hash code, the Subject's own toString and the set sizes are logged.
          output.append(", subject.hashCode()=").append(subject.hashCode());
          output.append(" ,").append(subject.toString());
          output.append(", Principals.size=").append(subject.getPrincipals().size());
          // Reading private credentials can require a permission under a security manager.
          // doPrivileged runs the read with this code's own permissions.
          Set privateCredentials = (Set) AccessController.doPrivileged(new PrivilegedAction() {
	  	  public Object run() {
              return subject.getPrivateCredentials();
          }});
          // Only the number of credentials is logged, never their contents.
          output.append(", PrCr.size=").append(privateCredentials.size());
          output.append(", PuCr.size=").append(subject.getPublicCredentials().size());

	      writeLog(logWriter, output.toString(), 1);
      }
    }
}
