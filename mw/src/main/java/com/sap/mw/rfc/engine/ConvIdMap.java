package com.sap.mw.rfc.engine;

import java.util.Hashtable;

/**
 * ConvIdMap maps a convIds to a RfcIoOpenCntl object. 
 * A central concept of RFC/CPIC is the conversationId that is used
 * to identify programs involved in a distributed computation.
 */
public class ConvIdMap{

    /**
     * Checking is off unless jrfc.check_convid is set, after trimming, to anything other than "0"
     * or "false"; while off, put always returns null and remove does nothing.
     */
    private static boolean checkConvIds;
    static{
        String checkConvIds_p = System.getProperty("jrfc.check_convid", "0").trim();
        if(checkConvIds_p.equals("0") || checkConvIds_p.equals("false"))
            checkConvIds = false;
        else
            checkConvIds = true;
    }
    /** 
     * mapping from hexacharacter to character
     */
  private final static char[] HEX = {'0','1','2','3','4','5','6','7',
                                     '8','9','A','B','C','D','E','F'};

    /**
     * Holds the mapping from convId to RfcIoOpenCntl
     */
    private static Hashtable table = new Hashtable(211);    // initial size should be prime

    private ConvIdMap(){};

    /**
     * Set a new RfcIoOpenCntl for a given convId
     * @return The old value the specified convId
     *         (or null if the convId has not been in use or checking is disabled)
     */
    public static Object put(byte[] convIdBytes, Object newValue){
        // Lookup and insert share one lock, so an existing entry is never replaced; it is returned
        // to the caller instead.
        Object oldValue = null;
        if(checkConvIds){
            ConvId convId = new ConvId(convIdBytes);
            synchronized(table){
                if( (oldValue = table.get(convId)) == null){
                    table.put(convId, newValue);
                }
            }
        }
        return oldValue;
    }

    public static void remove(byte[] convIdBytes){
        if(checkConvIds){
            ConvId convId = new ConvId(convIdBytes);
            synchronized(table){
                try{
                    table.remove(convId);
                }
                catch(Exception ex){
    }
            }
        }
  }

    /**
     * @return the convId as hex string, last byte first
     */
    public static String convIdToString(byte[] bytes){
        // Last byte first: bytes {0x01, 0x02} give "0201", the same digit order as the value
        // bytesToLong reads.
        StringBuffer buf = new StringBuffer();
        for(int i = bytes.length-1; i >= 0; i--){
            buf.append(HEX[(bytes[i] >>> 4) & 0xf]);
            buf.append(HEX[bytes[i] & 0xf]);
        }
        return buf.toString();
  }
    /***********************************************************************
     * Here are some utilities to cope with the long numbers
     *
     */
    private static byte[] longToBytes(long l)
    {
        // Least significant byte first, always 8 bytes.
        byte[] bytes = new byte[ConvId.CONVID_LENGTH];
        for (int i = 0; i< bytes.length; i++)
            bytes[i] = (byte)(l>>>(8*i));
        return bytes;
    }
    static long bytesToLong(byte[] bytes)
    {
        // bytes[0] is the lowest byte: {0x01, 0x02} give 0x0201; with more than 8 bytes only the
        // first 8 remain.
        long l = 0;
        for (int i = bytes.length-1 ; i>=0; i--)
        {
            l <<= 8;
            l  |=  ((long)bytes[i] & 0xff);
        }
        return l;
    }

    private static class ConvId {
        private static final  int CONVID_LENGTH = 8;

        private long convId = 0;

        private byte[] bytes;

        protected ConvId(byte[] bytes){
            // All null ids share one key.
            if(bytes == null){
                bytes = new byte[CONVID_LENGTH];
            }
            this.convId = bytesToLong(bytes);
            // The array is kept only for toString; hashCode and equals use just the numeric value,
            // so equal contents in different arrays match.
            this.bytes = bytes;
        }


        @Override
        public int hashCode(){
            // Folds the high 32 bits into the low 32 bits.
            return (int)(convId^(convId >>32));
        }

        @Override
        public boolean equals(Object o){
            try{
                return convId == ((ConvId)o).convId;
            }
            catch(ClassCastException ex){
                return false;
            }
        }

        @Override
        public String toString(){
            return ConvIdMap.convIdToString(bytes);
    }
    }
}
