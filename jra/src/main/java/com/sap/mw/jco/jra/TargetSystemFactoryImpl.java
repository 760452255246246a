package com.sap.mw.jco.jra;

import java.util.Properties;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.InteractionSpec;

/**
 * The TargetSystemFactory of this adapter, loaded by name by FactoryLoader.
 * Every target system is a TargetSystem over the adapter's own connection
 * management, configured by the bean property names of the adapter.
 */
public class TargetSystemFactoryImpl implements TargetSystemFactory
{
  public TargetSystemFactoryImpl()
  {
  }

  public TargetSystem createTargetSystem(Properties connProperties) throws ResourceException
  {
    return TargetSystem.createTargetSystem(connProperties);
  }

  /**
   * The adapter has no connections back into a calling system.
   */
  public ConnectionFactory createCallbackConnectionFactory() throws ResourceException
  {
    throw new NotSupportedException("Callback connection factories are not supported");
  }

  public RecordGenerator createRecordGenerator(ConnectionFactory cf) throws ResourceException
  {
    return TargetSystem.createRecordGenerator(cf);
  }

  /**
   * A connection spec that logs on with the given user and password.
   */
  public ConnectionSpec createConnectionSpec(String user, String passwd) throws ResourceException
  {
    return TargetSystem.createConnectionSpec(null, user, passwd, null);
  }

  /**
   * A connection spec that logs on with the given user and password. A target
   * system has one destination, so name selects none; certificates are not
   * supported.
   */
  public ConnectionSpec createConnectionSpec(String name, String passwd, String user, String x509Cert) throws ResourceException
  {
    if (x509Cert != null)
      throw new NotSupportedException("Logon with X509 certificates is not supported");
    return TargetSystem.createConnectionSpec(null, user, passwd, null);
  }

  public InteractionSpec createInteractionSpec()
  {
    return new JRA.InteractionSpecImpl();
  }

  public InteractionSpec createInteractionSpec(String fmName) throws ResourceException
  {
    JRA.InteractionSpecImpl spec = new JRA.InteractionSpecImpl();
    spec.setFunctionName(fmName);
    return spec;
  }
}
