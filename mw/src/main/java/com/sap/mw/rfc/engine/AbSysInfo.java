/*
 * Holds process-wide constants for the local integer and float formats, code pages and release,
 * plus the local host name and IP address, which are resolved once when the class loads.
 */
package com.sap.mw.rfc.engine;

import java.net.InetAddress;

final public class AbSysInfo
{
  public final static byte SYSINT_LITTLE_ENDIAN = 1;
  public final static byte SYSINT_BIG_ENDIAN    = 2;

  public final static byte SYSFLOAT_IEEE    = 1;
  public final static byte SYSFLOAT_370    = 2;

    /**
     * Unlike the constants, intformat and floatformat are mutable statics; rfcinttype and
     * rfcflotyp are fixed arrays and are not derived from them.
     */
    public static byte intformat         = SYSINT_BIG_ENDIAN;
    public static byte floatformat       = SYSFLOAT_IEEE;
  public final static String charset    = "4102";
  public final static String pcs_charset    = "1100";
  public final static String SapRelease = "642";
  public final static String IpAddress;
  public final static String host;
  public final static int sizeOfDouble = 8; //size of a double value in byte

    public final static char[] proto           = {'0','1','1'};
    public final static char[] rfcchartyp      = charset.toCharArray();
    public final static char[] rfcinttype      = {'B','I','G'};
    public final static char[] rfcflotyp       = {'I','E','3'};

  /**
   * These tables are indexed by the format bytes above, with index 0 as the unknown placeholder;
   * for example, SYSINT_BIG_ENDIAN (2) selects BIG.
   */
  final static String[] intFormats = {"???","LIT","BIG"};
  final static String[] floatFormats = {"????","IEEE","\\370"};

  final static String[] compressionFormats = {"","SPACE","LZ","(SPACE)","(LZ)","SPACE-U2","SPACE-U4"};
  final static String[] conversionErrorBehavior = new String [] {"REJECT","IGNORE"};

  static
  {
      String ip = null;
      String name = null;
      try
      {
          InetAddress iaddr = InetAddress.getLocalHost();
          ip = iaddr.getHostAddress();
          name = iaddr.getHostName();
      }
      catch ( Exception ex )
      {
          name = "localhost";
          ip = "127.0.0.1";
      }
      finally
      {
          IpAddress  = ip;
          host  = name;
      }
  }

}
