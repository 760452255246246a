package com.sap.mw.jco.jra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.work.WorkManager;

/**
 * The TargetSystem is the entry point for the application. Via this class
 * you can create the ConnectionFactory. Instances are created from the
 * destination properties, from which all connection properties are configured.
 * <br>
 * This is our Target System: the client or server system attached to the
 * current system via this particular connecter through which the framework
 * makes the actual connection.
 */
public class TargetSystem
{
  private JRA.ManagedConnectionFactoryImpl  m_mcf = null;
  private JRA.ManagedConnectionFactoryImpl  m_ra  = null;
  private Properties                        m_props = null;
  private ConnectionFactory                 m_cf = null;
  private RecordGenerator                   m_rg = null;
  /**
   * Set once in the static block. When true, listener registration, start and stop all throw.
   */
  private static boolean                    jca10 = false;

  // JCA 1.0 environments lack the work management classes
  static {
    // Catching Throwable also covers NoClassDefFoundError and other linkage errors, not only
    // ClassNotFoundException.
    try { Class.forName("javax.resource.spi.work.WorkEvent"); }
    catch ( Throwable ex ) { jca10 = true; }
  }

  private TargetSystem(Properties properties) throws ResourceException
  {
    // The caller's Properties object is kept and read again when the resource adapter is first
    // created, so later changes to it affect that configuration.
    m_props = properties;
    m_mcf = new JRA.ManagedConnectionFactoryImpl();
    // Lenient mode: keys without a matching getter are skipped here.
    configureInstance(m_mcf, properties, false);
  }

  /**
   * Creates a TargetSystem instance, to communicate with this target system.
   * @param properties Connection properties for the target system.
   * @exception ResourceException
   */
  public static TargetSystem createTargetSystem(Properties properties) throws ResourceException
  {
    return new TargetSystem(properties);
  }

  /**
   * Returns the ConnectionFactory for communicating with this target
   * system.
   */
  public ConnectionFactory getConnectionFactory() throws ResourceException
  {
     // Created on the first call and reused afterwards.
     if (m_cf == null)
    	m_cf = (ConnectionFactory)m_mcf.createConnectionFactory();
     return m_cf;
  }

  /**
   * Return the RecordGenerator for target system.
   */
  public RecordGenerator getRecordGenerator() throws ResourceException
  {
     if (m_rg == null)
     	m_rg = new RecordGeneratorImpl(m_mcf.getRecordFactory());
    return m_rg;
  }

  public static RecordGenerator createRecordGenerator(ConnectionFactory cf) throws ResourceException
  {
    // Only this adapter's own factories are accepted; null fails the same check.
    if (cf != null && cf instanceof JRA.ConnectionFactoryImpl)
      return new RecordGeneratorImpl(cf.getRecordFactory());
    throw new ResourceException("invalide ConnectionFactory incounted");
  }

  public static ConnectionSpec createConnectionSpec(String sap_client, String language)
    throws ResourceException
  {
    return new JRA.ConnectionSpecImpl(sap_client, language);
  }

  public static ConnectionSpec createConnectionSpec(String sap_client, String username, String password, String language)
    throws ResourceException
  {
    return new JRA.ConnectionSpecImpl(sap_client, username, password, language);
  }
  
  private ManagedConnectionFactory getResourceAdapter()
    throws ResourceException
  {
    if (m_ra == null)
    {
        m_ra = new JRA.ResourceAdapterImpl();
        // Strict mode: every key must match a getter/setter pair on the resource adapter,
        // otherwise "Property ... not found" is thrown.
        configureInstance(m_ra, m_props, true);
        // link the ManagedConnectionFactory (client connection factory) with the ResourceAdapter
        m_mcf.setRA(m_ra);
    }
    return m_ra;
  }

  /**
   * Register a new SynchronousMessageListener for the target system
   * @param ml Implementation of the MessageListener (callback) interface
   * @param r3FunctionName The function name handled by the listener.
  */
  public void registerMessageListener(SynchronousMessageListener ml, String r3FunctionName)
    throws ResourceException
  {
  	if(jca10)
	  	throw new ResourceException("this method is only supported starting with JCA 1.5");
	else
	{
	    JRA.SynchronousMessageEndpointFactory mef = new JRA.SynchronousMessageEndpointFactory(ml);
	    JRA.SynchronousActivationSpec as = new JRA.SynchronousActivationSpec();
	    ((JRA.ActivationSpecImpl)as).setFunctionName(r3FunctionName);
	    ResourceAdapter ra = (ResourceAdapter)getResourceAdapter();
	    ((JRA.ActivationSpecImpl)as).setResourceAdapter(ra);
	    ra.endpointActivation(mef, as);
	}
  }

  /**
   * Register a new AsynchronousMessageListener for the target system
   * @param ml Implementation of the MessageListener (callback) interface
   * @param r3FunctionName The function name handled by the listener.
  */
  public void registerMessageListener(AsynchronousMessageListener ml, String r3FunctionName)
    throws ResourceException
  {
  	if(jca10)
	  	throw new ResourceException("this method is only supported starting with JCA 1.5");
	else
	{
	    MessageEndpointFactory mef = new JRA.AsynchronousMessageEndpointFactory(ml);
	    JRA.AsynchronousActivationSpec as = new JRA.AsynchronousActivationSpec();
	    ((JRA.ActivationSpecImpl)as).setFunctionName(r3FunctionName);
	    ResourceAdapter ra = (ResourceAdapter)getResourceAdapter();
	    ((JRA.ActivationSpecImpl)as).setResourceAdapter(ra);
	    ra.endpointActivation(mef, as);
	}
  }
  
  public void start() throws ResourceException
  {
  	if(jca10)
	  	throw new ResourceException("this method is only supported starting with JCA 1.5");
	else
	{
		WorkManager wm = new JRA.DefaultWorkManagerImpl();
		JRA.DefaultBootstrapContext bc = new JRA.DefaultBootstrapContext();
		bc.setWorkManager(wm);
		((ResourceAdapter)getResourceAdapter()).start(bc);
	 }	
  }

  public void stop() throws ResourceException
  {
  	if(jca10)
	  	throw new ResourceException("this method is only supported starting with JCA 1.5");
	else
	{
  		((ResourceAdapter)getResourceAdapter()).stop();
  	}	
  }

  private void configureInstance(Object obj, Properties properties, boolean strict)
    throws ResourceException
  {
    // Reflection: for each key call set<key>(new <type>(value)) with the getter's type
    Object value;
    Class  parameter;
    Class  parameters[] = new Class[1];
    Method setmethod = null;

    // Only keys stored directly in properties are visited; chained defaults are not enumerated.
    Enumeration enumeration = properties.keys();
    while(enumeration.hasMoreElements())
    {
      String key = (String)enumeration.nextElement();
      try
      {
        // Example: key "Client" takes the return type T of getClient(), builds new T(value) and
        // passes it to setClient(T). Keys are case-sensitive and must match the method suffix
        // exactly.
        parameter   = obj.getClass().getMethod("get"+key, null).getReturnType();
        parameters[0] = parameter;
        setmethod = obj.getClass().getMethod("set"+key, parameters);
        // T needs a public String constructor. A primitive return type such as int has none, so
        // getConstructor throws NoSuchMethodException and the key is handled like a missing
        // property.
        Constructor con = parameter.getConstructor(new Class[]{classString!=null ? classString : (classString = loadClass("java.lang.String"))});
        String constructor_parameter = properties.getProperty(key);
        value = con.newInstance(new Object[]{constructor_parameter});
        setmethod.invoke(obj, new Object[]{value});
      } catch(NoSuchMethodException ex) {
        if(strict)
        throw new ResourceException("Property "+key+" not found");
      } catch(Exception ex) {
        // Any other failure, such as a value the constructor rejects, aborts configuration in both
        // modes.
        throw new ResourceException("Property "+key+" could not be set. Cause "+ex.getMessage());
      }
    }
  }

  static Class loadClass(String className)
  {
    try
    {
        return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
        // Converts the checked exception, so callers need no throws clause.
        throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Cache for String.class, filled on first use in configureInstance.
   */
  static Class classString = null;
}
