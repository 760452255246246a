package com.sap.mw.jco.jra.idoc;

/**
 * Access point to the JRA IDoc factory.
 * Use {@link #getIDocFactory()} to obtain the factory instance.
 */
public abstract class JRAIDoc {
    
    /**
     * Created once at class initialization, so every caller shares this instance.
     */
    static private JRAIDocFactory singleFactory =  new JRAIDocRuntime();
    
    public static JRAIDocFactory getIDocFactory() {
      return singleFactory;
    }

    /**
     * Returns the version number of the JCO IDOC runtime object impl.
     */
    public static String getVersion() {
        // The version string comes from the runtime instance itself.
        return singleFactory.getVersion();
    }

}
