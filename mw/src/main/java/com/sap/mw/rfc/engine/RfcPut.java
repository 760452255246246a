/*
 * Writes RFC protocol records to a connection's output. ab_rfcput frames each record as an id, a
 * length, the data and the id again as end marker, adding a 32-bit length for large data. The
 * string variants first convert text with a converter chosen from the connection's pcs setting,
 * and the scrambled variant puts a random 4-byte key before the scrambled data. ab_rfcend closes a
 * package with an End record and flushes what the connection has buffered.
 */
package com.sap.mw.rfc.engine;

import com.sap.i18n.cp.ConvertCToX;
import com.sap.mw.jco.util.I18NConverters;
import com.sap.mw.rfc.exceptions.RfcIoException;

import java.util.Random;

public abstract class RfcPut 
{
    /**
     * Each non-empty field goes out as a separate string record, in the fixed order id, type,
     * number and variables 1 to 4, so a receiver sees only the fields that were set.
     */
    public static void ab_RfcPutSyMsg( RfcIoOpenCntl act_cntl,
    String msgid,
    String msgty,
    String msgno ,
    String msgv1 ,
    String msgv2 ,   
    String msgv3 ,
    String msgv4 )  
    throws RfcIoException

    {
        // only non-empty message fields are sent
        if (( msgid!=null)&& (msgid.length()>0))
            ab_rfcput_string(act_cntl,RFCID.SystMsgid, msgid); 
    
        if (( msgty!=null)&& (msgty.length()>0))
            ab_rfcput_string(act_cntl,RFCID.SystMsgty, msgty);
    
        if (( msgno!=null)&& (msgno.length()>0))
            ab_rfcput_string(act_cntl,RFCID.SystMsgno, msgno);
    
        if (( msgv1!=null)&& (msgv1.length()>0))
            ab_rfcput_string(act_cntl,RFCID.SystMsgv1, msgv1);  
    
        if (( msgv2!=null)&& (msgv2.length()>0))
            ab_rfcput_string(act_cntl,RFCID.SystMsgv2, msgv2);   
    
        if (( msgv3!=null)&& (msgv3.length()>0))
            ab_rfcput_string(act_cntl,RFCID.SystMsgv3, msgv3);
    
        if (( msgv4!=null)&& (msgv4.length()>0))
            ab_rfcput_string(act_cntl,RFCID.SystMsgv4, msgv4); 
            
    }

    /**
    * Writes data to the RFCIO layer
    */
    public static void ab_rfcput(
                                 RfcIoOpenCntl handle, 
                                 int rfcid, 
                                 byte[] buffer, 
                                 int leng, 
                                 int offset)
                          throws RfcIoException
    {
        byte[] RFC_PRO_HEADER_RID;
        byte[] RFC_PRO_HEADER_LENG;
        byte[]RFC_PRO_HEADER_LENG32=null;
        byte[] RFC_PRO_END;

        RFC_PRO_HEADER_RID = set_RFCPRO_ID(rfcid);
        RFC_PRO_END        =  set_RFCPRO_ID(rfcid);
        // lengths of 65535 and above need an additional 32 bit length field
        boolean b32BitLength = leng >= 65535;
         
        // At 65535 or more, the short length field holds 65535 as a marker and the real length
        // follows in four bytes; for example, 70000 bytes are framed as id, 65535, 70000, data,
        // id, while 100 bytes are framed as id, 100, data, id.
        if(b32BitLength) 
        {
            RFC_PRO_HEADER_LENG = set_RFCPRO_LENG(65535);
            RFC_PRO_HEADER_LENG32 = set_RFCPRO_LENG32(leng);
        }
        else
        {
            RFC_PRO_HEADER_LENG = set_RFCPRO_LENG(leng);
        }

        //  send flow including errorhandling
        handle.ab_rfcwrite (RFC_PRO_HEADER_RID, RFC_PRO_HEADER_RID.length, 0);
        handle.ab_rfcwrite (RFC_PRO_HEADER_LENG, RFC_PRO_HEADER_LENG.length, 0);
        if(b32BitLength)
            handle.ab_rfcwrite (
                                RFC_PRO_HEADER_LENG32, 
                                RFC_PRO_HEADER_LENG32.length, 0);

        // A null buffer or a zero length still yields a complete record of header and end marker
        // with no data, which is how ab_rfcend sends its End record; offset applies only to the
        // data bytes.
        if (buffer!=null && leng>0)
        {
            handle.ab_rfcwrite (buffer, leng, offset);
        }
        handle.ab_rfcwrite (RFC_PRO_END, RFC_PRO_END.length, 0);
    }

    /*****************************************************************/
    public static void ab_rfcput_string(
                                        RfcIoOpenCntl handle, 
                                        int rfcid, 
                                        String buffer)  
                                 throws RfcIoException
    {
        /*************************************/
        /* WRAPPER around ab_rfcput           */
        /*************************************/
        byte[]  scratch_buffer = null;

        if(buffer != null) 
        {  
            ConvertCToX converter = null;
            // A pcs of 1 selects the communication code page and any other value selects the
            // connection's own code page; open_new sets pcs to 2. A null string is sent as an
            // empty record.
            if(handle.pcs == 1)
            {
                converter = I18NConverters.getConvertCToX(
                                                          handle.communication_cp);
            }
            else
            {
                converter = I18NConverters.getConvertCToX(
                                                          handle.codepage);
            }
            
            scratch_buffer = converter.Convert(buffer);
        }
        
        ab_rfcput( handle ,rfcid, scratch_buffer, 
                   (scratch_buffer==null)? 0: scratch_buffer.length,0 );
    }

    /*****************************************************************/
    public static void ab_rfcscrput_string(
                                           RfcIoOpenCntl handle, 
                                           int rfcid, 
                                           String buffer)  
                                    throws RfcIoException
    {
        /*************************************/
        /* WRAPPER around ab_rfcscrput        */
        /*************************************/
        byte[]  scratch_buffer = null;
        
        if(buffer != null) 
        {  
            ConvertCToX converter = null;
            // Uses the same converter choice as ab_rfcput_string, but hands the converted bytes to
            // the scrambled writer.
            if(handle.pcs == 1)
            {
                converter = I18NConverters.getConvertCToX(
                                                          handle.communication_cp);
            }
            else
            {
                converter = I18NConverters.getConvertCToX(
                                                          handle.codepage);
            }
            
            scratch_buffer = converter.Convert(buffer);
        }
        
        ab_rfcscrput(
                     handle,rfcid, scratch_buffer, 
                     (scratch_buffer==null)? 0:scratch_buffer.length);
    }

    public static void ab_rfcscrput(
                                    RfcIoOpenCntl handle, 
                                    int rfcid, 
                                    byte[] buffer, 
                                    int length)
                             throws RfcIoException
    {
        /****************************************************************/
        /* Scramble ab_rfcput                                            */
        /****************************************************************/
        byte[] rid = null;
        byte[] rleng = null;

        // random scrambling key, sent along with the data
        Random r = new Random();
        // The random int is widened to long and mixed by the shift-and-xor below; the four key
        // bytes written out are bits 31 to 0 of the result, most significant first.
        long signlong = r.nextInt();
        long unsignlong = 0xFFFFFFFF;
        long key_long = unsignlong & signlong; 

        // Data is copied into this 1024-byte scratch buffer and scrambled there, leaving the
        // caller's array untouched, so length can be at most 1024; with a null buffer, length
        // bytes of zeros are scrambled.
        byte[] local_buffer = new byte[1024];
        byte[] key_buff = new byte[4];
        int rc = 0;

        rid = set_RFCPRO_ID(rfcid);
        // The length field counts the 4 key bytes as well, so 10 data bytes give 14; scrambled
        // records have no 32-bit length extension and are laid out as id, length, key, data, id.
        rleng = set_RFCPRO_LENG(length + 4);

        handle.ab_rfcwrite (rid, rid.length, 0);

        handle.ab_rfcwrite (rleng, rleng.length, 0);
            
        /* and the key */

        key_long ^= (key_long << 14);
        if (buffer != null)
            System.arraycopy(buffer,0,local_buffer,0,length);
        RfcUtilities.ab_scramble(local_buffer, length, key_long);

        key_buff[0] = (byte)(key_long >>> 24);
        key_buff[1] = (byte)(key_long >>> 16);
        key_buff[2] = (byte)(key_long >>> 8);
        key_buff[3] = (byte)(key_long >>> 0);

        handle.ab_rfcwrite (key_buff, key_buff.length, 0);
            
        /* send the scrambled data */

        handle.ab_rfcwrite (local_buffer, length, 0);
            
        /* now the end stuff */
                
        handle.ab_rfcwrite (rid, rid.length, 0);
    }

    /**
    * Finishes a previously started package by sending
    * RFC_PRO_END and send all buffered data through RFCIO
    */
    public static void ab_rfcend(RfcIoOpenCntl handle) 
                          throws RfcIoException
    {
        // A pending client id is sent once with the next package end and then cleared, so later
        // packages do not repeat it.
        if (handle.th_client_id != null) // send back the client id
        {

            ab_rfcput(
                      handle, RFCID.ThClientIdEx,
                      handle.th_client_id,handle.th_client_id.length,0);
            handle.th_client_id = null;
        }  

        // The flush comes last so that the End record goes out together with the rest of the
        // buffered package.
        ab_rfcput(handle,RFCID.End, null, 0, 0);

        handle.ab_rfcflush();
        return;
    }
    /*
    ** converts RFC_PROT_ID to two byte value
    */
    private static byte[] set_RFCPRO_ID(int rfcid)
    {
        return RfcUtilities.STCM03(rfcid);
    }

    /*
    ** converts length RFC_PROT_LENG to two byte value
    */
    private static byte[] set_RFCPRO_LENG(int length)
    {
        return RfcUtilities.STCM03(length);          
    }

    /*
    ** converts length RFC_PROT_LENG to four byte value
    */
    private static byte[] set_RFCPRO_LENG32(int length)
    {
        // This four-byte helper carries the lengths that the short field cannot hold; see the
        // large-data case in ab_rfcput.
        return RfcUtilities.STCM15(length);
    }
}
