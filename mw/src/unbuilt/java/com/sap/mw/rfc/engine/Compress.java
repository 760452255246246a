/*
 * Declares native compression and decompression entry points, which work on an int handle, and
 * binds them only under jstartup. The static block checks the jstartup.mode system property and,
 * when it is set, registers the natives for this class. Any Exception or Error from that
 * registration is traced rather than thrown, so the class still loads. Getting and closing a
 * handle are synchronized on the class, while the compress and decompress calls are not.
 */
package com.sap.mw.rfc.engine;

import com.sap.bc.proj.jstartup.JStartupNatives;

public abstract class Compress {
    // register the native methods when running under jstartup
    static Class compressClass;
    static {
        // With the property absent, nothing is registered here.
        if (System.getProperty("jstartup.mode") != null) {
            try {
                JStartupNatives.registerNatives((compressClass == null) ? (compressClass = loadClass("com.sap.mw.rfc.engine.Compress")) : compressClass);
            } catch (Exception e) {
                Trc.criticalTrace((new StringBuffer()).append("Class initialization failed for ").append(((compressClass == null) ? (compressClass = loadClass("com.sap.mw.rfc.engine.Compress")) : compressClass).getName()).toString(), e);
            } catch (Error e) {
                Trc.criticalTrace((new StringBuffer()).append("Class initialization failed for ").append(((compressClass == null) ? (compressClass = loadClass("com.sap.mw.rfc.engine.Compress")) : compressClass).getName()).toString(), e);
            }
        }
    }

    /**
     * Static synchronized, so only one thread at a time can get or close a handle.
     */
    public static synchronized native int CsRGetHandle();

    public static native int CsRInitCompress (
            int                          handle,
            byte []                     dictionary,
            int                 dicLen,
            int                  compressType );

    public static synchronized native void CsRCloseHandle(int handle );

    public static native int CsRCompress(
            int                          handle,
            int                  options,
            byte []                     input,
            int                  inputOffset,
            int                  inputLen,
            byte []                     output,
            int                  outputOffset,
            int                  outputLen,
            int                          sdcm,
            int[]                  out_bytes);

    public static native int CsRInitDecompress ( int handle, byte[] dic);

    public static native int CsRDecompress ( int handle,
            byte []                     in_buf,
            int                  in_offset,
            int                  in_len,
            byte []                     out_buf,
            int                  out_offset,
            int                  out_N,
            int[]                  rlen);

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping only its message, so callers
     * need not handle a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
