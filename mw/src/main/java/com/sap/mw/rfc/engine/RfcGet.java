package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.exceptions.RfcGetException;
import com.sap.mw.rfc.exceptions.RfcIoException;

public abstract class RfcGet {

  static final int RFCGET_FUNCTIONNAME=0;
  static final int RFCGET_DATA=1;
  static final int RFCGET_FIELDVALUE=2;
  static final int RFCGET_TABLEINFO=3;
  static final int RFCGET_TABLECONTENT=4;
  static final int RFCGET_DELTADATA=5;
  static final int RFGET_ENDOFDATA=6;
  static final int RFCGET_INSPECT_MESSAGE=7;

  public static int ab_rfcget( RfcIoOpenCntl act_cntl,      // Control
		        int initstate,
                        RfcGetInfo info_p)   throws RfcGetException {

    int code = 0;
    code=rfcget_run(act_cntl,initstate, 0, info_p);

    return code;
  }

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

      rfcget_gethead(act_cntl, header);
      rfcid = get_RFCPRO_ID(header);
      rfcget_gethead(act_cntl, header);
      rfcleng = get_RFCPRO_LENG(header);
      // a 16 bit length of 0xFFFF announces a 32 bit length
      if (65535 == rfcleng)
      {
        byte[] leng32 = new byte[4];
        rfcget_gethead(act_cntl, leng32);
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

        case 258:
          if(rfcstate != RFCGET_FUNCTIONNAME) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfcFunctionName(act_cntl, info_p, rfcid, rfcleng);
          leave_run = 1;
        break;

        case 6:
        case 7:
        case 8:
        case 9:
        case 17:
        case 18:
        case 19:
        case 273:
        case 276:
        case 277:
	case 305:
          RfcImp.rfcSetRemoteInfo(act_cntl,rfcid,rfcleng);
          break;

        case 257:
          RfcImp.ab_rfchead(act_cntl, rfcleng);
          break;

        case 1026:
          if(rfcstate != 1) throw new RfcGetException(6, null) ;
          leave_run = 1;
          // fall through
        case 1025:
        case 1041:
        case 1042:
        case 1043:
        case 1044:
        case 1045:
        case 1046:
        case 1047:
          if(rfcstate != 1) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfcerror(act_cntl, info_p, rfcid, rfcleng);
          break;
                                                                   
        case 513:
          if(rfcstate != 1) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfcname(act_cntl, info_p, rfcleng, rfcid);
          rfcstate = RFCGET_FIELDVALUE;
          break;

        case 515:
          if(rfcstate != RFCGET_FIELDVALUE) throw new RfcGetException(6, null) ;
          RfcGetImp.ab_rfcfvalue(act_cntl, info_p, rfcleng);
          rfcstate = RFCGET_DATA;
          break;

        case 769:
          if(rfcstate != RFCGET_DATA) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfcname(act_cntl, info_p, rfcleng, rfcid); 
          rfcstate = RFCGET_TABLEINFO;
          break; 

        case 770:
          if(rfcstate != RFCGET_TABLEINFO) throw new RfcGetException(6, null) ;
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
  
        case 771:
          if(rfcstate != RFCGET_TABLECONTENT) throw new RfcGetException(6, null) ;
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

        case 772:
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
        case 773:
          if(rfcstate != RFCGET_TABLECONTENT) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfctcontLZ(act_cntl, info_p, rfcleng,false);
          rfcstate = RFCGET_TABLECONTENT;
          break;
        case 774:
          if(rfcstate != RFCGET_TABLECONTENT) throw new RfcGetException(6, null) ;
          RfcImp.ab_rfctcontLZ(act_cntl, info_p, rfcleng,true);
          rfcstate = RFCGET_DATA;
          break;

        case 259:
          rfcget_protocol(act_cntl);
          break;

        case 1300:
          RfcImp.ab_rfccheck_uuid(act_cntl, rfcleng);
          break;

        case 262:
          RfcImp.ab_rfcUnicodeHeader(act_cntl, rfcleng);
          break;

        case 1648:
        case 1649:
          if (rfcleng > 0 ) {
            RfcImp.receiveSso2String(act_cntl,rfcleng);
          }
          break;

        case 1280:
          if ( rfcstate == RFCGET_INSPECT_MESSAGE ) {
            leave_run = 1;
          }
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;

        case 1282:
          if ( rfcstate == RFCGET_DATA || rfcstate == RFCGET_INSPECT_MESSAGE ) {
            rfcget_skip(act_cntl, rfcid, rfcleng);
            throw new RfcGetException(9, null);
          }
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;

        // XML parameters and data
        case 15362:
          RfcImp.receiveXMLParameter(act_cntl,info_p);
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;

        case 15365:
          if (RfcImp.receiveXMLData(act_cntl,info_p, rfcleng)) {
            break;
          }
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;

        case 65535:
          rfcget_skip(act_cntl, rfcid, rfcleng);
          leave_run = 1;
          continue;

        default:     
          rfcget_skip(act_cntl, rfcid, rfcleng);
          continue;
      }
      rfcget_endcheck(act_cntl, rfcid);
    } while(leave_run == 0);
    return 0;
  }

  private static void rfcget_gethead(RfcIoOpenCntl act_cntl, byte[] head)
			throws RfcGetException {
    try
    {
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

    if (rid == 0) {
      throw new RfcGetException(2,
                                "Skip Skiping invalid container");
    } else {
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
