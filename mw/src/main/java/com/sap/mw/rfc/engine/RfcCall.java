package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.api.IRfcComplexParameter;
import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.IRfcTable;
import com.sap.mw.rfc.data.ItStream;
import com.sap.mw.rfc.data.LZTable;
import com.sap.mw.rfc.exceptions.RfcIoException;

/**
 * Functions for sending a Rfc call
 */
public abstract class RfcCall
{

  /**
   * LZ compression is only tried for tables larger than this many bytes.
   */
  private static long COMPRESSION_MINIMUM_TABLE_SIZE = 4096;

/** Define for minimum size of a table to be send compressed with LZ-compression */
  public final static int MinSizeTableLZ = 8000;
  /*********************************************************************************
   * Handle outgoing messages - Backward calls
   *********************************************************************************/

  /**
   * open a context, send open message and data, and close context
   */
  public static void ab_rfcbxt(RfcIoOpenCntl act_cntl,
                               IRfcParameter[] ddescr_imp,
                               IRfcParameter[] ddescr_chn,
                               IRfcTable[] tdescr) throws RfcIoException
  {
    // Header, data and end must go in this order to form one backward call.
    RfcCallContext context = new RfcCallContext();

    RfcBackNew      (act_cntl, context);
    rfc_extdata     (context, ddescr_imp, ddescr_chn, tdescr);
    RfcBackEnd      (context);
  }

  /**
   * close backward call context (send end to socket)
   */
  private static void RfcBackEnd(RfcCallContext ctx) throws RfcIoException
  {
    RfcPut.ab_rfcend(ctx.control);
  }

  /**
   * begin backward call context (send header to socket)
   */
  private static void RfcBackNew(RfcIoOpenCntl act_cntl, RfcCallContext ctx) throws RfcIoException
  {

    ctx.control=act_cntl;
    // 1280 opens the backward-call context; the UUID follows only when it is set.
    RfcPut.ab_rfcput(act_cntl,RFCID.Standard,null,0, 0);

    //
    // We set the uuid
    //
    if ( act_cntl.rfc_uuid_set ) {
      // rfc_uuid must be non-null whenever rfc_uuid_set is true.
      RfcPut.ab_rfcput(act_cntl, RFCID.Uuid, act_cntl.rfc_uuid, act_cntl.rfc_uuid.length, 0);
      if (act_cntl.trace) {
               Trc.ab_rfctrc("UUID:  RfcBackNew send the uuid to the partner:");
               Trc.ab_rfctrc(GUID.toString(act_cntl.rfc_uuid));
               Trc.ab_rfctrc("\n");
      }
    }
  }

  /*********************************************************************************
   * Handle transmitting of binary item tables
   *********************************************************************************/
  /**
   * The method may create an LZ table for compression.
   */
  public static void rfc_table  (RfcIoOpenCntl act_cntl,
                                 IRfcTable table) throws RfcIoException
  {
    // Bytes 0 to 3 hold the row length, bytes 4 to 7 the row count, each as produced by STCM15.
    byte[] tabinfo = new byte[8];

    // Initialize byte-array with info about table to be sent
    int i=0;
    byte[] tmp = RfcUtilities.STCM15(table.getRowLength());
    System.arraycopy(tmp, 0, tabinfo, 0, 4);
    tmp = RfcUtilities.STCM15(table.getNumRows());
    System.arraycopy(tmp, 0, tabinfo, 4, 4);

    // First send message marking beginning of new table carrying row length and row count.
    RfcPut.ab_rfcput(act_cntl, RFCID.TableInfo, tabinfo, tabinfo.length, 0);

    // Bit 2 asks for LZ, bit 1 for trailing-space trimming; with protocol 3, LZ is tried first and
    // trimming is used only if LZ declines.
    long compress =  act_cntl.protocol & 3; // compression bits from protocol info

    // Send rows in a different format dependent on compress.

    if( (compress & 2) != 0 ) // compress with LZ algorithm
    {
        int rc = send_table_lz(act_cntl, table);
        if (rc == 0) return;
        // Clearing the LZ bit lets the fallback choose space trimming or plain 771 rows.
        compress &= ~2;
    }
    if( (compress & 1) != 0 ) // compress trailing spaces
    {
        send_table_space(act_cntl, table);
        return;
    }

    send_table(act_cntl, table, RFCID.TableContent);
  }

  /**
   * If the table is large enough for compression and the compression
   * succeeded, sends the compressed table and returns 0, otherwise 1.
   */
  private static int send_table_lz(RfcIoOpenCntl act_cntl,
                                   IRfcTable table)
    throws RfcIoException
  {
      int tsize = 0;
    int LZtsize = 0;
    IRfcTable lzTable = null;
    int rc = 0;

    // The size is rows times row length: 100 rows of 40 bytes give 4000, not above 4096, so the
    // table goes out uncompressed.
    tsize = table.getNumRows() * table.getRowLength();
    /* table size must at least exceed lower limit of compression. */
    if (tsize <= COMPRESSION_MINIMUM_TABLE_SIZE) return 1;
    lzTable = new LZTable ("*LZ*");
    if (lzTable == null) return 1;
    // A failure returns before anything is sent, so the caller can still send the rows
    // uncompressed after the 770 header.
    rc = ItStream.compress(lzTable, table);
    if (rc != 0) return 1;
    LZtsize = 250 * lzTable.getRowLength();
    // Send that compressed table
    send_table(act_cntl, lzTable, RFCID.TableContLZ);
    RfcPut.ab_rfcput(act_cntl, RFCID.TableEndLZ, null, 0, 0);
    return 0;
  }

  /**
   * Send all rows of a table.
   */
  private static void send_table(RfcIoOpenCntl act_cntl, IRfcTable table, int rfcid) throws RfcIoException
  {
    int i = 0;
    // Rows are sent as stored, each with its full length.
    for (i = 0;  i < table.getNumRows();  i++)
    {
      byte[] entry = table.getBytes(i);
      RfcPut.ab_rfcput(act_cntl, rfcid, entry, entry.length, 0);
    }
  }

  private static void send_table_space(RfcIoOpenCntl act_cntl, IRfcTable table) throws RfcIoException
  {
      // Row length must be at least 1, since entry[leng-1] is read first.
      int leng = table.getRowLength();
    int fill = table.getNumRows(); //count of used rows
    int count = 0;
    int j = 0;
    int sendleng = 0;
    byte last_byte = 0;
    byte[] entry = null;
    for (count = 0; count < fill; count++)
    {
      entry = table.getBytes(count);
      sendleng = 0;
      //cut off only when all latter bytes where the same
      for (j = leng-1, last_byte = entry[j];  j >= 0; j--) {
        if (entry[j] != last_byte)
        {
          // j + 2 keeps the differing byte plus one byte of the run.
          sendleng = j + 2;
          break;
        }
        last_byte = entry[j];
      }
      if (sendleng == 0)
      {
        sendleng = 1;
      }
      RfcPut.ab_rfcput(act_cntl, RFCID.TableCompr, entry, sendleng, 0);
    }
  }

  /*********************************************************************************
   * Handle outgoing messages - RFC Calls
   *********************************************************************************/

  /**
   * close RFC call context (send end to socket)
   */
  public static void RfcCallEnd(RfcIoOpenCntl act_cntl, RfcCallContext pCtx) throws RfcIoException
  {
        // pCtx is not used; only act_cntl is needed to send the end.
        RfcPut.ab_rfcend(act_cntl);
  }

  /**
   *  begin RFC call context (send header to socket)
   *  @param pCallCtx the callContext
   *  @param act_cntl attached connection
   *  @param functionName the name of the remote function call
   */
  private static void RfcCallNew(RfcCallContext pCallCtx,
                                 RfcIoOpenCntl act_cntl,
                                 String functionName)
          throws RfcIoException
  {
    String saprel = AbSysInfo.SapRelease;
    int iorc = 0;

    // Direction and control are set before anything is sent, so the context refers to this
    // connection.
    pCallCtx.direction = RfcCallContext.DIRECTION_CALL;
    pCallCtx.control = act_cntl;

    // Initial message - sent when call marker record is found
    RfcPut.ab_rfcput(act_cntl,RFCID.CallBack,null,0, 0);

    // Report the SAP release number
    RfcPut.ab_rfcput_string(act_cntl, RFCID.CSapRel, saprel);

    // Send name of remote function
    RfcPut.ab_rfcput_string(act_cntl, RFCID.FunctionName, functionName);

    // Indicate that we would like to call the remote function
    RfcPut.ab_rfcput(act_cntl, RFCID.DeltaTurnOff, null, 0, 0);

    //
    // if the UUID is set in the parameter then we will send it
    //
    if ( act_cntl.rfc_uuid_set ) {
      RfcPut.ab_rfcput(act_cntl, RFCID.Uuid, act_cntl.rfc_uuid, act_cntl.rfc_uuid.length, 0);
      if (act_cntl.trace) {
               Trc.ab_rfctrc("UUID:  RfcCallNew send the uuid to the partner:");
               Trc.ab_rfctrc(GUID.toString(act_cntl.rfc_uuid));
               Trc.ab_rfctrc("\n");
      }
    }

    return ;
  }

  /**
   *  open a context, send open message and data, and close context
   *  @param act_cntl attached connection
   *  @param function the name of the remote function call
   *  @param ddescr_exp array of exporting function parameter
   *  @param ddescr_chn array of changing function parameter
   *  @param tdescr array of binary item table
   */
  public static int ab_rfccxt2(RfcIoOpenCntl act_cntl, String function,
                               IRfcParameter[] ddescr_exp,
                               IRfcParameter[] ddescr_chn,
                               IRfcTable[] tdescr,
                               int rfcctx_mode)
    throws RfcIoException
  {
    int iorc = 0;
    RfcCallContext context = new RfcCallContext();

    // Header, data and end in this order; iorc is never changed, so 0 is returned unless an
    // exception is thrown.
    RfcCallNew(context, act_cntl, function);
    rfc_extdata(context, ddescr_exp, ddescr_chn, tdescr);
    RfcCallEnd(act_cntl,context);

    return iorc;
  }

  /**
   * Send parameters and tables of a call.
   */
  private static int rfc_extdata(RfcCallContext pCtx,
                                 IRfcParameter[] ddescr_exp,
                                 IRfcParameter[] ddescr_chn,
                                 IRfcTable[] tdescr)
          throws RfcIoException
  {
    int i;

    // send each structure field name and its contents
    if (ddescr_exp != null )
    {
      for (  i = 0; i < ddescr_exp.length; i++)
      {
          // Type 42 parameters send themselves as an XML stream; all others go as name (513)
          // followed by value (515).
          if ( ddescr_exp[i].getType() == 42 )
          {
              ((IRfcComplexParameter)ddescr_exp[i]).sendXmlDataStream(pCtx.control);
          }
          else
          {
              RfcPut.ab_rfcput_string(pCtx.control, RFCID.FieldName, ddescr_exp[i].getName());
              byte[] tmp = ddescr_exp[i].getBytes();
              RfcPut.ab_rfcput(pCtx.control, RFCID.FieldValue, tmp, tmp.length, 0);
          }
      }
    }

    // send each structure change field name and its contents
    if ( ddescr_chn != null )
    {
      for (i = 0; i < ddescr_chn.length; i++)
      {
          if ( ddescr_chn[i].getType() == 42 )
          {
              ((IRfcComplexParameter)ddescr_chn[i]).sendXmlDataStream(pCtx.control);
          }
          else
          {
              RfcPut.ab_rfcput_string(pCtx.control, RFCID.FieldName, ddescr_chn[i].getName());
              byte[] tmp = ddescr_chn[i].getBytes();
              RfcPut.ab_rfcput(pCtx.control, RFCID.FieldValue, tmp, tmp.length, 0);
          }
      }
    }

    // send each binary item table
    if (tdescr != null)
    {
      for ( i = 0; i < tdescr.length; i++)
      {
        // Each table goes as its name (769) followed by header and rows from rfc_table.
        RfcPut.ab_rfcput_string(pCtx.control, RFCID.TableName, tdescr[i].getName());

        rfc_table(pCtx.control, tdescr[i]);
      }
    }
    // Always 0; failures arrive as RfcIoException.
    return 0;
  }
}
