/*
 * Reads the incoming container stream of an RFC connection and hands each container to a handler,
 * while a small state machine checks that containers arrive in a legal order. ab_rfcget starts
 * rfcget_run in a state chosen by the caller. Each pass reads a two-byte id and a two-byte length,
 * widened to four bytes when needed, and lets the matching RfcImp or RfcGetImp method consume the
 * payload. It then checks that the container closes with a repeat of its id. The loop stops after
 * a function name, an error message or an End container, or when a Standard container arrives in
 * inspect state.
 */
package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.exceptions.RfcGetException;
import com.sap.mw.rfc.exceptions.RfcIoException;

public abstract class RfcGet {

  /**
   * Parser states, passed in as initstate and held in rfcstate; each payload container is accepted
   * only in the state its case checks, and the field and table cases move on to the next state.
   */
  static final int RFCGET_FUNCTIONNAME=0;
  static final int RFCGET_DATA=1;
  static final int RFCGET_FIELDVALUE=2;
  static final int RFCGET_TABLEINFO=3;
  static final int RFCGET_TABLECONTENT=4;
  static final int RFCGET_DELTADATA=5;
  static final int RFGET_ENDOFDATA=6;
  static final int RFCGET_INSPECT_MESSAGE=7;

  /**
   * Returns the result of rfcget_run, which is 0 whenever it returns at all; protocol and I/O
   * problems surface as RfcGetException instead. initstate picks what may come first; for example,
   * RFCGET_FUNCTIONNAME admits the FunctionName container, which is rejected with code 6 in any
   * other state.
   */
  public static int ab_rfcget( RfcIoOpenCntl act_cntl,      // Control
		        int initstate,
                        RfcGetInfo info_p)   throws RfcGetException {

    int code = 0;
    code=rfcget_run(act_cntl,initstate, 0, info_p);

    return code;
  }

  /**
   * One container per pass until leave_run is set. A field needs FieldName then FieldValue. A
   * table needs TableName, then TableInfo, then content containers, unless TableInfo already
   * returned true.
   */
  private static int rfcget_run( RfcIoOpenCntl act_cntl,      // Control
	     			 int rfcstate,
                                 int upto,  // unused
                                 RfcGetInfo info_p)
                throws RfcGetException {

    int rfcleng = 0;
    int rfcid = 0;
    int leave_run = 0;
    int rc = 0;
    int exit_code = 0;
    int ec = 0;
    int scrambled = 0;
    boolean brc = false;

    do 
    { 
      byte[] header = new byte[2];

      // Id and length come from two separate two-byte reads into the same buffer, so the id must
      // be decoded before the second read overwrites it.
      rfcget_gethead(act_cntl, header);
      rfcid = get_RFCPRO_ID(header);
      rfcget_gethead(act_cntl, header);
      rfcleng = get_RFCPRO_LENG(header);
      // a 16 bit length of 0xFFFF announces a 32 bit length
      if (65535 == rfcleng)
      {
        byte[] leng32 = new byte[4];
        rfcget_gethead(act_cntl, leng32);
        // For example, if the 16-bit slot decodes to 65535, the next four bytes give the real
        // length, such as 70000; a decoded value below zero aborts with code 2.
        rfcleng = get_RFCPRO_LENG32(leng32);
        if (rfcleng < 0)
        {
          StringBuffer msg = new StringBuffer(100);
          msg.append("Invalid container length for container: ");
          msg.append(rfcid);
          msg.append(" length: ");
          msg.append(rfcleng);
          throw new RfcGetException(2, msg.toString());
        }
      } 

      // cases ending with break are followed by the end check below,
      // cases ending with continue have already read their end container
      switch(rfcid)
      {

        case RFCID.FunctionName:
          // Code 6 is the error raised by every case whose container arrives in the wrong state.
          if(rfcstate != RFCGET_FUNCTIONNAME) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfcFunctionName(act_cntl, info_p, rfcid, rfcleng);
          // The loop stops after this container's end check, handing control back to the caller
          // before any parameter data is read.
          leave_run = 1;
        break;

        case RFCID.Destination:
        case RFCID.IpAddress:
        case RFCID.CDestination:
        case RFCID.CUserId:
        case RFCID.OwnType:
        case RFCID.OwnRel:
        case RFCID.KernelRel:
        case RFCID.UserId:
        case RFCID.Client:
        case RFCID.Language:
	case RFCID.ThClientIdEx:
          // Partner information containers are accepted in any state and leave rfcstate unchanged.
          RfcImp.rfcSetRemoteInfo(act_cntl,rfcid,rfcleng);
          break;

        case RFCID.Header:
          RfcImp.ab_rfchead(act_cntl, rfcleng);
          break;

        case RFCID.ErrorMessage:
          if(rfcstate != RFCGET_DATA) throw new RfcGetException(6, null) ;
          // An error message is allowed only in data state and ends the run, then falls through so
          // ab_rfcerror handles it like the exception and system message containers.
          leave_run = 1;
          // fall through
        case RFCID.Exception:
        case RFCID.SystMsgv1:
        case RFCID.SystMsgv2:
        case RFCID.SystMsgv3:
        case RFCID.SystMsgv4:
        case RFCID.SystMsgid:
        case RFCID.SystMsgty:
        case RFCID.SystMsgno:
          if(rfcstate != RFCGET_DATA) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfcerror(act_cntl, info_p, rfcid, rfcleng);
          break;
                                                                   
        case RFCID.FieldName:
          if(rfcstate != RFCGET_DATA) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfcname(act_cntl, info_p, rfcleng, rfcid);
          // From now on the next field or table container must be FieldValue; FieldName, TableName
          // or error containers fail with code 6 until it arrives.
          rfcstate = RFCGET_FIELDVALUE;
          break;

        case RFCID.FieldValue:
          if(rfcstate != RFCGET_FIELDVALUE) throw new RfcGetException(6, null) ;
          RfcGetImp.ab_rfcfvalue(act_cntl, info_p, rfcleng);
          rfcstate = RFCGET_DATA;
          break;

        case RFCID.TableName:
          if(rfcstate != RFCGET_DATA) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfcname(act_cntl, info_p, rfcleng, rfcid); 
          rfcstate = RFCGET_TABLEINFO;
          break; 

        case RFCID.TableInfo:
          if(rfcstate != RFCGET_TABLEINFO) throw new RfcGetException(6, null) ;
          // If ab_rfctinfo returns false, content containers are expected next; if it returns
          // true, parsing goes straight back to data state.
          brc=RfcImp.ab_rfctinfo(act_cntl, info_p, rfcleng);
          if(brc==false)
          {
            rfcstate = RFCGET_TABLECONTENT;
          }
          else
          {
            rfcstate = RFCGET_DATA;
          }
          break;
  
        case RFCID.TableContent:
          if(rfcstate != RFCGET_TABLECONTENT) throw new RfcGetException(6, null) ;
          // The same rule applies after each content container: false keeps the table open for
          // more, true closes it.
          brc=RfcImp.ab_rfctcontent(act_cntl, info_p, rfcleng);
          if(brc==false)
          {
            rfcstate = RFCGET_TABLECONTENT;
          }
          else
          {
            rfcstate = RFCGET_DATA;
          }
          break;

        case RFCID.TableCompr:
          if(rfcstate != RFCGET_TABLECONTENT) throw new RfcGetException(6, null) ;
          brc=RfcImp.ab_rfctcompr(act_cntl, info_p, rfcleng);
          if(brc==false)
          {
            rfcstate = RFCGET_TABLECONTENT;
          }
          else
          {
            rfcstate = RFCGET_DATA;
          }
          break;
        case RFCID.TableContLZ:
          if(rfcstate != RFCGET_TABLECONTENT) throw new RfcGetException(6, null) ;
          // LZ pieces keep the table open; only TableEndLZ, which passes true as the last
          // argument, returns to data state.
          RfcImp.ab_rfctcontLZ(act_cntl, info_p, rfcleng,false);
          rfcstate = RFCGET_TABLECONTENT;
          break;
        case RFCID.TableEndLZ:
          if(rfcstate != RFCGET_TABLECONTENT) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfctcontLZ(act_cntl, info_p, rfcleng,true);
          rfcstate = RFCGET_DATA;
          break;

        case RFCID.Protocol:
          rfcget_protocol(act_cntl);
          break;

        case RFCID.Uuid:
          RfcImp.ab_rfccheck_uuid(act_cntl, rfcleng);
          break;

        case RFCID.UnicodeHeader:
          RfcImp.ab_rfcUnicodeHeader(act_cntl, rfcleng);
          break;

        case RFCID.Sso2Logon:
        case RFCID.Sso2:
          // A zero-length Sso2 container has no payload to receive; its end id is still checked
          // below.
          if (rfcleng > 0 ) {
            RfcImp.receiveSso2String(act_cntl,rfcleng);
          }
          break;

        case RFCID.Standard:
          // Standard and the other cases ending in continue skip their own payload and end id, so
          // they must bypass the common end check; in a do-while, continue still evaluates
          // leave_run.
          if ( rfcstate == RFCGET_INSPECT_MESSAGE ) {
            leave_run = 1;
          }
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;

        case RFCID.CallBack:
          // A callback in data or inspect state is consumed, end id included, before code 9 is
          // thrown.
          if ( rfcstate == RFCGET_DATA || rfcstate == RFCGET_INSPECT_MESSAGE ) {
            rfcget_skip(act_cntl, rfcid, rfcleng);
            throw new RfcGetException(9, null);
          }
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;

        // XML parameters and data
        case RFCID.XMLParameter:
          // receiveXMLParameter gets no length; the skip afterwards consumes rfcleng bytes and the
          // end id.
          RfcImp.receiveXMLParameter(act_cntl,info_p);
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;

        case RFCID.XMLData:
          // A true result leads to the common end check below; false skips rfcleng bytes and the
          // end id here.
          if (RfcImp.receiveXMLData(act_cntl,info_p, rfcleng)) {
            break;
          }
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;

        case RFCID.End:
          // End carries its own end id like any other container; leave_run then stops the loop
          // after this pass.
          rfcget_skip(act_cntl, rfcid, rfcleng);
          leave_run = 1;
          continue;

        default:     
          // Unknown ids are skipped rather than rejected; only id 0 fails, inside rfcget_skip.
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;
      }
      // Every case ending in break arrives here after its handler has read the payload; the next
      // two bytes must repeat rfcid.
      rfcget_endcheck(act_cntl, rfcid);
    } while(leave_run == 0);
    return 0;
  }

  private static void rfcget_gethead(RfcIoOpenCntl act_cntl, byte[] head)
			throws RfcGetException {
    try
    {
      // Reads exactly head.length bytes at offset 0 and rewraps I/O failures as RfcGetException.
      act_cntl.ab_rfcread(head,head.length,0);
    }
    catch(RfcIoException ioEx )
    {
      throw new RfcGetException(ioEx);
    }
  }

  protected static void rfcget_skip(RfcIoOpenCntl act_cntl,
                                    int rid,
                                    int rleng)
                      throws RfcGetException {
    int code = 0;    

    // Id 0 is refused with code 2 before any bytes are read.
    if (rid == 0) {
      throw new RfcGetException(2,
                                "Skip Skiping invalid container");
    } else {
      // Reads rleng payload bytes with a null buffer, the same way rfc_readData discards surplus
      // bytes, then requires the matching end id.
      rfcget_data(act_cntl,null,rleng);
      rfcget_endcheck(act_cntl,rid);
    }
  }

  private static void rfcget_data(RfcIoOpenCntl act_cntl,
                           byte[] buffer,
			   int length) throws RfcGetException {
    try
    {
      act_cntl.ab_rfcread(buffer, length,0);
    }
    catch(RfcIoException ioEx )
    {
      throw new RfcGetException(ioEx);
    }
  }

  private static void rfcget_endcheck(RfcIoOpenCntl act_cntl,
		               int rfcid) throws RfcGetException{
    byte[] end_buffer = new byte[2]; 
    int end_rfcid = 0;
    try
    {
      // A failure to read the two-byte trailer is reported with the container id and the I/O
      // return code.
      act_cntl.ab_rfcread(end_buffer,end_buffer.length,0);
    }
    catch(RfcIoException ioEx )
    {
      StringBuffer msg = new StringBuffer(100);
      msg.append("EndCheck cannot read end container for: ");
      msg.append(rfcid);
      msg.append("rc: ");
      msg.append(ioEx.getIoRc());

      throw new RfcGetException(msg.toString(),ioEx);
    }
 
    end_rfcid = get_RFCPRO_ID(end_buffer);
    // Any mismatch, for example expecting the FieldName id but reading the TableName id, fails
    // with code 4.
    if(end_rfcid != rfcid)
    {
      StringBuffer msg = new StringBuffer(100);
      msg.append("EndCheck container chain broken for container expected: ");
      msg.append(rfcid);
      msg.append(" received: ");
      msg.append(end_rfcid);
      
      throw new RfcGetException(4, msg.toString());
    }  
  }

 private static void rfcget_protocol(RfcIoOpenCntl act_cntl)
                     throws RfcGetException {

    byte[] buffer = new byte[4];
    int max_version = 0;
    try
    {
      // Four bytes are read whatever the container length is. The decoded value is passed as the
      // maximum version to ab_rfcproto(1, ...), whose result replaces act_cntl.protocol.
      act_cntl.ab_rfcread(buffer, buffer.length,0);
      max_version = RfcUtilities.ICM15(buffer);
      act_cntl.protocol = act_cntl.ab_rfcproto(1, max_version);
    }
    catch (RfcIoException ioEx)
    {
      throw new RfcGetException(ioEx);
    }
  }

  private static int get_RFCPRO_LENG(byte[] rid)
  {
    // The 16-bit length and the id share the same two-byte decoder; the 32-bit length uses the
    // four-byte ICM15.
    return RfcUtilities.ICM03(rid);   
  }

  private static int get_RFCPRO_LENG32(byte[] rid)
  {
    return RfcUtilities.ICM15(rid);   
  }

  private static int get_RFCPRO_ID(byte[] rid)
  {
    return RfcUtilities.ICM03(rid);
  }
}
