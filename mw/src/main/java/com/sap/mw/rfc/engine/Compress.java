package com.sap.mw.rfc.engine;

import com.sap.bc.proj.jstartup.JStartupNatives;

/**
 * This class defines the native-methods of the Compress-class.
 */
public abstract class Compress {  


  static {   // class initialization block (executed implicitely, when class is loaded)
    // Natives are registered explicitly only when the jstartup.mode property is set; otherwise
    // they bind through the usual JVM lookup. Only handle allocation and release are synchronized
    // on the class; compress and decompress calls are not.
    if ( System.getProperty("jstartup.mode") != null ) {
      try {
        JStartupNatives.registerNatives( Compress.class );
      } catch ( Exception ex ) {
        // Errors are caught as well as exceptions, so a failed registration is only traced and the
        // class still loads; a later native call can then throw UnsatisfiedLinkError.
        Trc.criticalTrace("Class initialization failed for " + Compress.class.getName() , ex );
      } catch ( Error err ) {
        Trc.criticalTrace("Class initialization failed for " + Compress.class.getName() , err );
      }
    }
  }

/**
 * Gets a free handle from the compression library. 
 * From kernel function call CsRGetHandle. 
 *
 * @return The next available integer handle.
 */
  public static synchronized native int CsRGetHandle();
  
/** 
 * Initializes a compression algorithm. 
 * From kernel function call CsRInitCompress.
 *
 * @return Zero if successful, nonzero with a CsError-value.
 */
  public static native int CsRInitCompress(int iHandle, byte[] bDictionary, int iDictionarySize, int iType);

/** 
 * Ends the compression.
 * From kernel function call CsRCloseHandle.
 */
  public static synchronized native void CsRCloseHandle(int iHandle);

/** 
 * Compressing a buffer.
 * From kernel function call CsRCompress.
 *
 * @return Zero if successful, nonzero with a CsError-value.
 */
  public static native int CsRCompress(int iHandle, int iType, byte[] bInputData, int iInputOffset, int iInputLength, byte[] bOutputData, int iOutputOffset, int iOutputLength, int iOption, int[] iLengths);

/** 
 * Initializing the decompression algorithm.
 * From kernel function call CsRInitDecompress.
 *
 * @return Zero if successful, nonzero with a CsError-value.
 */
  public static native int CsRInitDecompress(int iHandle, byte[] bDictionary);

/** 
 * Decompressing a buffer.
 * From kernel function call CsRDecompress.
 *
 * @return Zero if successful, nonzero with a CsError-value
 */
  public static native int CsRDecompress(int iHandle, byte[] bInputData, int iInputOffset, int iInputLength, byte[] bOutputData, int iOutputOffset, int iOutputLength, int[] iLengths);

};
