package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.api.IRfcComplexParameter;
import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.IRfcTable;
import com.sap.mw.rfc.data.ItStream;
import com.sap.mw.rfc.data.LZTable;
import com.sap.mw.rfc.exceptions.RfcIoException;

/**
 *  This is a class covering the following functions:
 *  <ul>
 *    <li>ab_rfcbxt.</li>
 *  </ul>
 */

public abstract class RfcCall {

  private static long COMPRESSION_MINIMUM_TABLE_SIZE = 4096;
  public static final int MinSizeTableLZ = 8000;

  /**
   * This function is called by the engine when answering to a back call.
   * It incoporates the following functions:
   *      RfcBackNew
   *      rfc_extdata
   *      RfcBackEnd
   * @param    act_cntl:
   *               Control
   * @param    ddescr_imp:
   *           Description of the parameters to send (IMPORT)
   * @param    ddescr_chn:
   *           Description of the parameters to send (CHANGING)
   * @param    tdescr:
   *           Description of the tables to send
   * @exception RfcIoException 
   *            Thrown on any exception happening 
   *            in the execution of this operation, 
   *            also IO realted errors.
   */

  public static void ab_rfcbxt( RfcIoOpenCntl act_cntl,       // Control
                         IRfcParameter[] ddescr_imp, 
                         IRfcParameter[] ddescr_chn,
                         IRfcTable[]     tdescr )
  throws RfcIoException {

    // incorporates RfcBackNew
    // Call in for back
	RfcCallContext context = new RfcCallContext();
    RfcBackNew(act_cntl, context);

    // rfc_extdata stands for puting data out.
    rfc_extdata(context, ddescr_imp, ddescr_chn, tdescr);

    // incorporates RfcBackEnd
    // end call in for back
    RfcBackEnd(context);
  }

  /**
   * Ends the back call stream.
   **/
  private static void RfcBackEnd(RfcCallContext ctx)
  		 		   throws RfcIoException {
    RfcPut.ab_rfcend(ctx.control);
  }


  /**
   * Starts the back call stream and sends the uuid if one is set.
   *
   **/
  private static void RfcBackNew(RfcIoOpenCntl act_cntl,      // Control
		 		 RfcCallContext ctx)
         		 throws RfcIoException {

  /*---------------------------------------*/
  /* fill in initial call sequence         */
  /*---------------------------------------*/
    
    ctx.control = act_cntl;
    /* create initial back call stream */
    RfcPut.ab_rfcput(act_cntl,
                     1280,
                     null,
                     0,
                     0);

    if ( act_cntl.rfc_uuid_set )
    {
    RfcPut.ab_rfcput(act_cntl,
                         1300,
                         act_cntl.rfc_uuid,
                         act_cntl.rfc_uuid.length,
                         0);
        if (act_cntl.trace)
    {
      Trc.ab_rfctrc("UUID:  RfcBackNew send the uuid to the partner:");
      Trc.ab_rfctrc(GUID.toString(act_cntl.rfc_uuid));
      Trc.ab_rfctrc("\n");
    } // act_cntl.trace
    } // act_cntl.rfc_uuid_set
  }


  public static void rfc_table( RfcIoOpenCntl     act_cntl,
                        IRfcTable         table )  
                throws RfcIoException
  {
    byte[] tabinfo = new byte[8];
    byte[] tmp;
    long  compress;
    int iorc = 0;

    /* table info: row length and row count */
    tmp = RfcUtilities.STCM15(table.getRowLength());
    System.arraycopy(tmp, 0, tabinfo, 0, 4 );
    tmp = RfcUtilities.STCM15(table.getNumRows());
    System.arraycopy(tmp, 0, tabinfo, 4, 4 );
    RfcPut.ab_rfcput(act_cntl,
              770,
              tabinfo,
              tabinfo.length,
              0);
    compress = act_cntl.protocol & 3;

    // LZ compression
    if ( (compress & 2L) != 0 ) {
	if ( 0 == (iorc=send_table_lz( act_cntl, table )) ) {
  	    return;
        }
        compress = compress & (~2L);
    }

    // trailing byte compression
    if ( (compress & 1L ) != 0 ) {
        send_table_space(act_cntl, table);
        return;
    }

    send_table(act_cntl, table, 771);
    return;
}


  /**
   * This function tries to send a table with lz compression.
   *
   */
    private static int send_table_lz( RfcIoOpenCntl act_cntl,
                               IRfcTable         table )  
                     throws RfcIoException
  {
    int tsize = 0;
    int LZtsize = 0;
    IRfcTable lzTable = null;
    int rc = 0;

    tsize = table.getNumRows() * table.getRowLength();
    if ( tsize <= COMPRESSION_MINIMUM_TABLE_SIZE ) {
    	return 1;
    }
    lzTable = new LZTable("*LZ*");
    if ( lzTable == null ) {
    	return 1;
    }
    rc = ItStream.compress( lzTable, table );
    if ( rc != 0 ) {
    	return 1;
    }

    LZtsize = lzTable.getRowLength() * 250;

    send_table(act_cntl, lzTable, 773);
    RfcPut.ab_rfcput(act_cntl,
               774,
               null,
               0,
               0);
    return 0;
  }


  private static void send_table( RfcIoOpenCntl act_cntl,
                                  IRfcTable         table, 
				  int rfcid )
                          throws RfcIoException
  {
    int i = 0;
    for( i = 0; i < table.getNumRows(); i++ )
    {
      byte[] entry = table.getBytes(i);
      RfcPut.ab_rfcput(act_cntl,
                 rfcid,
                 entry,
                 entry.length,
                 0);
    }
  }


  private static void send_table_space( RfcIoOpenCntl act_cntl,
                                 IRfcTable         table )  
                         throws RfcIoException
  {
    int leng = table.getRowLength();
    int fill = table.getNumRows();
    int count = 0;
    int j = 0;
    int sendleng = 0;

    byte last_byte = 0;
    byte[] entry = null;

    for(count = 0; count < fill; count++)
    {
      entry = table.getBytes(count);
      sendleng = 0;
      j = leng - 1;	/* last byte to check */
      last_byte = entry[j];
      while (j >= 0) 
      {
        if (entry[j] != last_byte) 
        {
          sendleng = j + 2;
          break;
        }
        last_byte = entry[j];
        j--;
      }
      if (sendleng == 0) sendleng = 1;	/* all bytes equal the last one */

      RfcPut.ab_rfcput(act_cntl,
                772,
                entry,
                sendleng,
                0);
    }
  }

  /**
   * Ends the call stream.
   *
   **/
  public static void RfcCallEnd(RfcIoOpenCntl act_cntl,       // Control
		 		 RfcCallContext pCtx)

  		 		   throws RfcIoException {

    
    RfcPut.ab_rfcend(act_cntl);
  }

  /**
   * Starts the call stream for the given function.
   *
   **/
  private static void RfcCallNew(RfcCallContext pCallCtx, 
		 		 RfcIoOpenCntl act_cntl, // Control
         		 String functionName)
         		 throws RfcIoException {

  /*---------------------------------------*/
  /* fill in initial call sequence         */
  /*---------------------------------------*/
    
    String saprel = "701";
    int iorc = 0;

    pCallCtx.direction = RfcCallContext.DIRECTION_CALL;
    pCallCtx.control = act_cntl;

    /* create initial call stream */
    RfcPut.ab_rfcput(act_cntl,
                1282,
                null,
                0,
                0);
    /* release */
    RfcPut.ab_rfcput_string(act_cntl,
                            11,
                            saprel);

    RfcPut.ab_rfcput_string(act_cntl,
                            258,
                            functionName);
    RfcPut.ab_rfcput(act_cntl,
                     823,
                     null,
                     0,
                     0);
    if ( act_cntl.rfc_uuid_set )
    {
      RfcPut.ab_rfcput(act_cntl,
                       1300,
                       act_cntl.rfc_uuid,
                       act_cntl.rfc_uuid.length,
                       0);
      if (act_cntl.trace)
      {
        Trc.ab_rfctrc("UUID:  RfcCallNew send the uuid to the partner:");
        Trc.ab_rfctrc(GUID.toString(act_cntl.rfc_uuid));
        Trc.ab_rfctrc("\n");
      }
    }

    if ((act_cntl.th_client_id != null) && !act_cntl.accepted) {
      RfcPut.ab_rfcput(act_cntl,
                              305,
                              act_cntl.th_client_id,
                              act_cntl.th_client_id.length,
                              0);
    }
  }

  /**
   * Sends a function call with its export, changing and table parameters.
   *
   **/
  public static int ab_rfccxt2( RfcIoOpenCntl act_cntl,      // Control
		         String function,
                         IRfcParameter[] ddescr_exp, 
                         IRfcParameter[] ddescr_chn,
                         IRfcTable[]     tdescr,
                         int rfcctx_mode )
  throws RfcIoException {

    int iorc = 0;
    
    // incorporates RfcCallNew
    // Call out
	RfcCallContext context = new RfcCallContext();
    RfcCallNew(context, act_cntl, function);

    // rfc_extdata stands for puting data out.
    iorc = rfc_extdata(context, ddescr_exp, ddescr_chn, tdescr);

    RfcCallEnd(act_cntl, context);
    return 0;
  }


 private static int rfc_extdata( RfcCallContext pCtx,
                          IRfcParameter[] ddescr_exp,
                          IRfcParameter[] ddescr_chn,
                          IRfcTable[]     tdescr )
                throws RfcIoException {

    byte[] tmp;
    int i;
    if (ddescr_exp != null) {
      for (i=0; i<ddescr_exp.length; i++) {
        // type 42 is sent as an XML data stream
        if (ddescr_exp[i].getType() == 42)
        {
          ((IRfcComplexParameter)ddescr_exp[i]).sendXmlDataStream(pCtx.control);
        }
        else
        {
          RfcPut.ab_rfcput_string( pCtx.control,
                                            513,
                                           ddescr_exp[i].getName() );
          tmp = ddescr_exp[i].getBytes();
          RfcPut.ab_rfcput(pCtx.control,
                                                    515,
                                    tmp,
                                    tmp.length,
                                    0);
        }
      }
    }
    if (ddescr_chn != null) {
      for (i=0; i<ddescr_chn.length; i++) {
        if (ddescr_chn[i].getType() == 42)
        {
          ((IRfcComplexParameter)ddescr_chn[i]).sendXmlDataStream(pCtx.control);
        }
        else
        {
          RfcPut.ab_rfcput_string( pCtx.control,
                                                513,
                                                ddescr_chn[i].getName() );
          tmp = ddescr_chn[i].getBytes();
          RfcPut.ab_rfcput(pCtx.control,
                                                     515,
                                     tmp,
                                     tmp.length,
                                     0);
        }
      }
    }

    if (tdescr != null) {
      for (i=0; i<tdescr.length; i++) {
        RfcPut.ab_rfcput_string( pCtx.control,
                                              769,
                                              tdescr[i].getName() );

        rfc_table(pCtx.control, tdescr[i]);
      }

      return 0;
    } else {
      return 0;
    }

  }
  
  
}
