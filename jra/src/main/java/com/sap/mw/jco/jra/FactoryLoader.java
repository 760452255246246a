package com.sap.mw.jco.jra;

/**
 * Helper class that is used to load and return the one-and-only-one
 * TargetSystemFactory instance.
 *
 * <pre>
 * TargetSystemFactory factory = FactoryLoader.getTargetSystemFactory();
 * </pre>
 *
 */
public abstract class FactoryLoader
{
  /**
   * Loaded by name, so this class does not reference the implementation at compile time.
   */
  private static final String FACTORY_CLASS_NAME = "com.sap.mw.jco.jra.TargetSystemFactoryImpl";

  /**
   * Returns the TargetSystemFactory instance used to create TargetSystem objects.
   * @return the TargetSystemFactory instance
   */
  public static TargetSystemFactory getTargetSystemFactory()
  {
    try
    {
      // Reflection runs on every call, and each call returns a newly constructed instance.
      Class factoryClass = Class.forName(FACTORY_CLASS_NAME);
      return (TargetSystemFactory)factoryClass.newInstance();
    }
    catch(Exception ex)
    {
      // A missing class, failed construction or wrong type is rethrown unchecked with the cause
      // kept.
      throw new RuntimeException(ex);
    }
  }
  
  public static String getVersion()
  {
    return "7.31.17 (2015-02-25)";
  }
  
}
