/*
 * Stand-in for the native registration of the outside application server launcher (not served by
 * any registry). There the launcher has the natives in its own process; here they come from the
 * project's CPI-C library.
 */
package com.sap.bc.proj.jstartup;

/**
 * Makes the native methods of a class callable when running under the launcher
 * (<code>-Djstartup.mode</code>).
 */
public class JStartupNatives {

    private JStartupNatives() {
    }

    /**
     * Binds the natives of the given class by loading the CPI-C library (CpicNative from
     * java.library.path) into the class loader that holds it.
     */
    public static void registerNatives(Class cls) {
        System.loadLibrary("CpicNative");
    }
}
