package com.sap.mw.jco.jra;

import java.util.Properties;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.InteractionSpec;

/**
 * Factory interface that is implemented by the target system runtime
 * and which is used to create TargetSystem objects.<br>
 *
 * <b>Important: Implementations of this class must provide a public default
 * constructor for successfully loading this class via
 * Class.forName(implementationClass).newInstance()</b><br>
 *
 * The static FactoryLoader.getTargetSystemFactory() returns the instance of
 * the TargetSystemFactory.<br>
 */
public interface TargetSystemFactory
{
  /**
   * Create a TargetSystem instance for the given properties.<br>
   *
   * @param connProperties The JCO/JRA properties.
   * @return The target system instance that is returned.
   * @exception javax.resource.ResourceException If the target system instance
   *                                could not be created or initialized.
   */
  public TargetSystem createTargetSystem(Properties connProperties) throws ResourceException;

  /**
   * Create a ConnectionFactory that can be used as outbound connection factory
   * for sending JCO calls to an SAP TargetSystem.<br>
   *
   * @return The callback ConnectionFactory.
   * @exception javax.resource.ResourceException If the connection factory cannot be created.
   */
  public ConnectionFactory createCallbackConnectionFactory() throws ResourceException;

  /**
   * Creates the default recordicator for the given ConnectionFactory.
   *
   * @param cf The connection factory
   */
  public RecordGenerator createRecordGenerator(ConnectionFactory cf) throws ResourceException;

  /**
   * Static creator for connection spec objects.
   */
  public ConnectionSpec createConnectionSpec(String name, String passwd) throws ResourceException;

  /**
   * Creates a SAP ConnectionSpec object.
   *
   * @param name The destination name.
   * @param passwd The backend user password.
   * @param user The backend user with an assigned JCo partner role.
   * @param x509Cert This is the base64 encoded X509 certificate of the user.
   *
   * @exception javax.resource.ResourceException If user credentials cannot be wrapped.
   */
  public ConnectionSpec createConnectionSpec(String name, String passwd, String user, String x509Cert) throws ResourceException;
  
  /**
   * Create an InteractionSpec, not bound to any function.
   */
  public InteractionSpec createInteractionSpec();

  /**
   * Creates an InteractionSpec for the given function module name.<br>
   *
   * @param fmName The function module name.
   * @exception javax.resource.ResourceException If the InteractionSpec cannot be created.
   */
  public InteractionSpec createInteractionSpec(String fmName) throws ResourceException;
}
