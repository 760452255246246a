/*
 * Keeps an optional shared registry of conversation IDs, each given as a byte array and keyed by
 * its numeric value. Checking is switched on at class load from the jrfc.check_convid property.
 * When checking is off, put and remove do nothing and put returns null.
 */
package com.sap.mw.rfc.engine;

import java.util.Hashtable;

public class ConvIdMap {

    private static boolean checkConvIds;

    static {
        String checkConvIds_p = System.getProperty("jrfc.check_convid","0").trim();
        // Only 0 and false, after trimming, turn checking off; any other value, such as true, 1 or
        // FALSE, turns it on.
        if (checkConvIds_p.equals("0") ||
            checkConvIds_p.equals("false"))
        {
            checkConvIds = false;
        }
        else {
            checkConvIds = true;
        }
    }

    private final static char[] HEX = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    private static Hashtable table = new Hashtable(211);

    private ConvIdMap (){
    }

    public static Object put ( byte[] convIdBytes, Object newValue) {
        Object oldValue=null;
        if (checkConvIds){
            ConvId convId = new ConvId(convIdBytes);
            synchronized ( table ){
                // An existing entry is never replaced: a second put for the same ID keeps the
                // first value and returns it, so a non-null result means the ID was already
                // present.
                if ((oldValue = table.get((Object)convId)) == null){
                    table.put ( (Object)convId, newValue );
                }
            }
        }
        return oldValue;
    }

    public static void remove( byte[] convIdBytes) {
        if (checkConvIds){
            ConvId convId = new ConvId(convIdBytes);
            synchronized ( table ){
                try{
                    table.remove ( (Object)convId );
                }
                catch (Exception e){
                }
            }
        }
    }

    private static class ConvId{
        private long convId = 0;
        private byte[] bytes;

        protected ConvId(byte[] bytes){
            // Only the first eight bytes affect the key, because bytesToLong shifts higher indices
            // out of the long.
            if (bytes == null) bytes = new byte[8];
            convId = bytesToLong(bytes);
            this.bytes = bytes;
        }

        public int hashCode(){
            return (int) (convId ^ (convId>>32));
        }

        public boolean equals (Object o){
            try{
                return (convId == ((ConvId)o).convId);
            }
            catch (ClassCastException ex){
                return false;
            }
        }

        public String toString(){
            return convIdToString(bytes);
        }

    }

    /**
     * Writes bytes from last to first as two uppercase hex digits each, so {0x01, 0x02} gives
     * 0201, matching the value bytesToLong builds.
     */
    public static String convIdToString(byte[] bytes){
        StringBuffer buf = new StringBuffer();
        for (int i = bytes.length -1; i >= 0 ; i--){
            buf.append(HEX[(bytes[i]>>>4) & 0x0F]);
            buf.append(HEX[bytes[i] & 0x0F]);
        }
        return buf.toString();
    }

    private static byte[] longToBytes( long l ) {
        byte[] bytes = new byte[8];
        for (int i = 0;  i < bytes.length; i++ ) {
            bytes[i] = (byte) (l >>> (8*i));
        }
        return bytes;
    }

    static long bytesToLong(byte[] bytes) {
        long l = 0;
        for (int i = bytes.length-1; i >= 0; i-- ) {
            l <<= 8;
            l |= bytes[i]&0x00FF;
        }
        return l;
    }

}
