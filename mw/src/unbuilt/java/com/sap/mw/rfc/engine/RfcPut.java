/*
 * Frames outgoing RFCPRO records on a connection. Each record is the record id, a length field,
 * the data bytes and the same id again, all written through the connection's ab_rfcwrite. String
 * values are first converted to bytes with a converter chosen by the connection's pcs setting. A
 * scrambled variant puts a random 4-byte key ahead of the scrambled data, and ab_rfcend closes a
 * sequence with an end record and flushes the channel.
 */
package com.sap.mw.rfc.engine;

import com.sap.i18n.cp.ConvertCToX;
import com.sap.mw.jco.util.I18NConverters;
import com.sap.mw.rfc.exceptions.RfcIoException;

import java.security.SecureRandom;
import java.util.Random;

// ***********************************************************************
// RfcPut
//
// DESCRIPTION:
//   Writes RFCPRO records (id, length, data, id) to the
//   communication channel.
//
// ***********************************************************************

public abstract class RfcPut {

    /**
     * Null or empty parts are skipped, so the receiver gets records only for parts that carry
     * text; a message with only msgid and msgv1 set produces two records, 1045 and 1041.
     */
    public static void ab_RfcPutSyMsg(RfcIoOpenCntl act_cntl,
                        String       msgid,
                        String       msgty,
                        String       msgno,
                        String       msgv1,
                        String       msgv2,
                        String       msgv3,
                        String       msgv4) throws RfcIoException {

        // * Write a system message to the communications channel.
        // * Only those parts of the message that are nonempty
        // * are actually transmitted.

        // *
        // * Message id
        // *
        if (msgid != null && msgid.length() > 0)
            ab_rfcput_string(act_cntl, 1045, msgid);
        // *
        // * Message type
        // *
        if (msgty != null && msgty.length() > 0)
            ab_rfcput_string(act_cntl, 1046, msgty);
        // *
        // * Message number
        // *
        if (msgno != null && msgno.length() > 0)
            ab_rfcput_string(act_cntl, 1047, msgno);
        // *
        // * 4 message arguments
        // *
        if (msgv1 != null && msgv1.length() > 0)
            ab_rfcput_string(act_cntl, 1041, msgv1);
        if (msgv2 != null && msgv2.length() > 0)
            ab_rfcput_string(act_cntl, 1042, msgv2);
        if (msgv3 != null && msgv3.length() > 0)
            ab_rfcput_string(act_cntl, 1043, msgv3);
        if (msgv4 != null && msgv4.length() > 0)
            ab_rfcput_string(act_cntl, 1044, msgv4);

    }

    public static void ab_rfcput(RfcIoOpenCntl act_cntl,
                   int          rfcid,
                   byte[]       buffer,
                   int          leng,
                   int          offset ) 
	    throws RfcIoException {

        // *write RFCPRO_id and RFCPRO_length header, leng bytes of buffer and
        // * write / connect RFCPRO_id, too
        // * int 1045  // Message id
        // * int 1046  // Message type
        // * int 1047  // Message number

        byte[] RFC_PRO_HEADER_RID    = set_RFCPRO_ID(rfcid);
        // The same id is written again after the data to close the record.
        byte[] RFC_PRO_END           = set_RFCPRO_ID(rfcid);
        byte[] RFC_PRO_HEADER_LENG   = null;
        byte[] RFC_PRO_HEADER_LENG32 = null;
        // Lengths of 0xFFFF or more use an escape: the short field holds 0xFFFF and a 32-bit field
        // follows. For leng 70000 that gives 0xFFFF then 70000, while leng 100 gives just 100.
        // Exactly 0xFFFF also takes the escape, so that marker value is never an ordinary length.
        boolean b32BitLength         = leng >= 0xFFFF;

        if (b32BitLength)        
        {
            RFC_PRO_HEADER_LENG = set_RFCPRO_LENG(0xFFFF);
            RFC_PRO_HEADER_LENG32 = set_RFCPRO_LENG32(leng);
        }
        else
            RFC_PRO_HEADER_LENG = set_RFCPRO_LENG(leng);
  
        act_cntl.ab_rfcwrite(RFC_PRO_HEADER_RID, RFC_PRO_HEADER_RID.length, 0);
        act_cntl.ab_rfcwrite(RFC_PRO_HEADER_LENG, RFC_PRO_HEADER_LENG.length, 0);

        if (b32BitLength)
            act_cntl.ab_rfcwrite(RFC_PRO_HEADER_LENG32, RFC_PRO_HEADER_LENG32.length, 0);

        // A null buffer or zero length writes only the header and the closing id, which is how
        // ab_rfcend sends its end record.
        if (buffer != null && leng > 0)
            act_cntl.ab_rfcwrite(buffer, leng, offset);

        act_cntl.ab_rfcwrite(RFC_PRO_END, RFC_PRO_END.length, 0); 

    } // * of : ab_rfcput 

    public static void ab_rfcput_string(RfcIoOpenCntl act_cntl,
                         int         rfcid,
                         String      buffer) throws RfcIoException
    {
	byte[] scratch_buffer = null;
        if( buffer != null )
        {
		ConvertCToX converter = null;

		// pcs 1 converts with the communication code page set during receive; any other value uses
		// codepage, which open_new fills in along with a default pcs of 2.
		if(act_cntl.pcs == 1)
		{
			converter = I18NConverters.getConvertCToX(act_cntl.communication_cp);
		}
		else
		{
			converter = I18NConverters.getConvertCToX(act_cntl.codepage);
		}
	
            scratch_buffer = converter.Convert(buffer);
         }

        // A null string still produces a record, with length 0 and no data.
        ab_rfcput(act_cntl, rfcid, scratch_buffer, 
            scratch_buffer == null ? 0 : scratch_buffer.length, 0);
    }

	public static void ab_rfcscrput_string(RfcIoOpenCntl act_cntl,
                 int         rfcid,
                 String      buffer) throws RfcIoException
	{
		byte[] scratch_buffer = null;

		if( buffer != null)
		{
			ConvertCToX converter = null;

			if(act_cntl.pcs == 1)
			{
				converter = I18NConverters.getConvertCToX(act_cntl.communication_cp);
			}
			else
			{
				converter = I18NConverters.getConvertCToX(act_cntl.codepage);
			}

			scratch_buffer = converter.Convert(buffer);
		}

		ab_rfcscrput(act_cntl, rfcid, scratch_buffer, 
				 scratch_buffer == null ? 0 : scratch_buffer.length);
	}

	// Writes the buffer scrambled with a random key; the key precedes the data.
	public static void ab_rfcscrput(RfcIoOpenCntl act_cntl,
		int          rfcid,
		byte[]       buffer,
		int      	  length) throws RfcIoException
	{

		byte[] rid = null;
		byte[] rleng = null;
		Random r = new SecureRandom();
		long key = 0xFFFFFFFF & r.nextInt();
		// The data is scrambled in a 1024-byte copy, so the caller's array is left unchanged and
		// length must not exceed 1024.
		byte[] local_buffer = new byte[1024];
		byte[] key_buff = new byte[4];
		int rc = 0;

		rid = set_RFCPRO_ID(rfcid);
		// The length field counts the 4 key bytes as well as the data, and no 32-bit escape is
		// used here.
		rleng = set_RFCPRO_LENG(length + 4);

		act_cntl.ab_rfcwrite(rid, rid.length, 0);
		act_cntl.ab_rfcwrite(rleng, rleng.length, 0);

		key ^= key << 14;

		if (buffer != null)
			System.arraycopy(buffer, 0, local_buffer, 0, length);
		RfcUtilities.ab_scramble(local_buffer, length, key);

		// Only the low 32 bits of the key are sent, most significant byte first, ahead of the
		// scrambled data.
		key_buff[0] = (byte) (key>>> 24);
		key_buff[1] = (byte) (key>>> 16);
		key_buff[2] = (byte) (key >>>  8);
		key_buff[3] = (byte) (key);


		act_cntl.ab_rfcwrite(key_buff, key_buff.length, 0); 
		act_cntl.ab_rfcwrite(local_buffer, length, 0);
		act_cntl.ab_rfcwrite(rid, rid.length, 0);
	}

    /**
     * Sends the record with id 65535 and no data, then flushes so every buffered record reaches
     * the channel.
     */
    public static void ab_rfcend(RfcIoOpenCntl act_cntl) throws RfcIoException
    {
    // * write RFCPRO_END

	ab_rfcput(act_cntl, 65535, null, 0, 0);
	act_cntl.ab_rfcflush();
    }

    private static byte[] set_RFCPRO_ID(int rfcid) {
      
	return( RfcUtilities.STCM03(rfcid) );
    }

    private static byte[] set_RFCPRO_LENG (int length) {

	return( RfcUtilities.STCM03(length)  );
    }

    private static byte[] set_RFCPRO_LENG32 (int length) {

	return( RfcUtilities.STCM15(length));
    }
}
