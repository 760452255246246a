/*
 * Holds process-wide values describing the local type system, character set and release. It also
 * holds the local host name and IP address, resolved once when the class loads.
 */
package com.sap.mw.rfc.engine;

import java.net.InetAddress;

public final class AbSysInfo {
    /** Type system identifier for little endian, ie. Intel */
    public static final byte SYSINT_LITTLE_ENDIAN = 1;
    /** Type system identifier for big endian, eg. Mainframe/RS6000 */
    public static final byte SYSINT_BIG_ENDIAN = 2;
    /** Type system identifier for IEEE floats */
    public static final byte SYSFLOAT_IEEE = 1;
    /** Type system identifier for 370 floats */
    public static final byte SYSFLOAT_370 = 2;

    /**
     * Public and not final, so it can be changed at run time; it starts as big endian.
     */
    public static byte intformat = SYSINT_BIG_ENDIAN;

    public static byte floatformat = SYSFLOAT_IEEE;

    public static final String charset = "4102";
    public static final String pcs_charset = "1100";
    public static final String SapRelease = "701";
    public static final String IpAddress;

    static {
        String t_IpAddress = null;
        String t_host = null;
        InetAddress iaddr = null;

        try{
            iaddr = InetAddress.getLocalHost();
            t_IpAddress = iaddr.getHostAddress();
            t_host = iaddr.getHostName();
        }
        catch (Exception e){
            t_host = "localhost";
            t_IpAddress = "127.0.0.1";
        }
        finally{
            IpAddress = t_IpAddress;
            host = t_host;
        }
    }

    public static final String host;

    public static final int sizeOfDouble = 8;

    public static final char[] proto = {'0', '1', '1'};
    public static final char[] rfcchartyp = charset.toCharArray();
    public static final char[] rfcinttype = {'B', 'I', 'G'};
    public static final char[] rfcflotyp = {'I', 'E', '3'};

    /**
     * Indexed by the SYSINT_ and SYSFLOAT_ codes: entry 1 matches the value 1 constants, entry 2
     * the value 2 ones, and entry 0 is a placeholder.
     */
    static final String[] intFormats = {"???", "LIT", "BIG"};
    static final String[] floatFormats = {"????", "IEEE", "\\370"};
    static final String[] compressionFormats = {"", "SPACE", "LZ", "(SPACE)", "(LZ)", "SPACE-U2", "SPACE-U4"};
    static final String[] conversionErrorBehavior = {"REJECT", "IGNORE"};
}
