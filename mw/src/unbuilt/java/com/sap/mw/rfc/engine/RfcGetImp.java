/*
 * Reads a field value from the connection and stores it in the requested import or changing
 * parameter with a matching name, or drops it when there is no match. ab_rfcfvalue sizes a buffer
 * to the announced length, and ab_rfcvalue sets up a normal-mode read. rfc_getdata works out the
 * import length for the mode, and rfc_readData pulls the bytes, discarding any that do not fit the
 * target.
 */
package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.exceptions.RfcGetException;
import com.sap.mw.rfc.exceptions.RfcIoException;

import java.util.Arrays;

public abstract class RfcGetImp {

  /**
   * Read modes for rfc_getdata: a scrambled value counts 4 bytes fewer, and a compressed value
   * into a target takes the sender length and repeats its last byte up to it.
   */
  static final int GETDATA_NORMAL=0;
  static final int GETDATA_SCRAMBLED=1;
  static final int GETDATA_COMPR=2;

  
  /**
   * Linear search by exact name, import parameters first and then changing parameters; the first
   * match wins, and null means no requested parameter has that name.
   */
  static IRfcParameter searchParameter(RfcIoOpenCntl act_cntl,
	 		                   RfcGetInfo getinfo
                        ) {
    XReceiveSearchInfo sinfo = getinfo.search_info;
    int i = 0;

    if (sinfo.ddescr_imp != null) {
      for ( i = 0; i < sinfo.ddescr_imp.length; i++) {
        String name = sinfo.ddescr_imp[i].getName();
        if(name.compareTo(getinfo.name)==0) {
          return sinfo.ddescr_imp[i];
        }
      }
    }
    if (sinfo.ddescr_chn != null) {
      for ( i = 0; i < sinfo.ddescr_chn.length; i++) {
        String name = sinfo.ddescr_chn[i].getName();
        if(name.compareTo(getinfo.name)==0) {
          return sinfo.ddescr_chn[i];
        }
      }
      return null;
    } else {
      return null;
    }
  }

  static void ab_rfcfvalue( RfcIoOpenCntl act_cntl,       // Control
	         		    RfcGetInfo getinfo,
			    	    int leng) 
               throws RfcGetException {

    XReceiveSearchInfo sinfo = getinfo.search_info;
    // The whole value is read even when no parameter asked for it, so the stream ends up at the
    // end id that rfcget_run checks next.
    byte[] buffer = new byte[leng];

    RfcValInfo valinfo = new RfcValInfo();
    valinfo.RfcSetValInfoScalar(buffer, leng);
    ab_rfcvalue(act_cntl, valinfo, leng);
    IRfcParameter param = searchParameter(act_cntl,getinfo);    
    if(param == null)  // parameter not requested
    {
      if (act_cntl.trace) 
        Trc.ab_rfctrc(new StringBuffer().append("***Discarding unrequested P: ")
                                          .append(getinfo.name)
                                          .append('\n').toString());
    }
    else
  {
    if (act_cntl.trace) 
      Trc.ab_rfctrc(new StringBuffer().append("Receiving P: ")
                                      .append(getinfo.name)
                                      .append('\n').toString());
    param.setBytes(buffer);
  }

  }

  public static void ab_rfcvalue( RfcIoOpenCntl act_cntl,      // Control
				  RfcValInfo info_p, 
			          int leng) 
                   throws RfcGetException {
    
    RfcGetData_Input input = new RfcGetData_Input();
    input.handle = act_cntl;
    // A null addr makes rfc_readData read straight from the connection.
    input.addr = null;
    input.senderLeng = 0;
    
    int mode = RfcGetImp.GETDATA_NORMAL;
    rfc_getdata(input, info_p, leng, mode); 
  }

  static void rfc_getdata(RfcGetData_Input pInput,
	  		  RfcValInfo valinfo, 
			  int leng, int mode) 
       throws RfcGetException {

    int imp_leng = 0;
    boolean scrambled = mode == RfcGetImp.GETDATA_SCRAMBLED;
    // For example, a scrambled value with leng 20 imports 16 bytes, and a compressed value with a
    // target imports senderLeng bytes; every other case imports leng bytes.
    switch(mode)
    {
      case GETDATA_SCRAMBLED:
        imp_leng = leng-4;
      break;

      case GETDATA_COMPR:
        if(valinfo.val_addr==null)
        {
          imp_leng = leng ;
        }
        else
        {
          imp_leng = pInput.senderLeng;
        }
      break;

      default:
        imp_leng = leng;
      break;
    }
    valinfo.imp_leng = imp_leng;

    if(valinfo.val_addr != null && imp_leng != valinfo.val_leng)
    {
    }

    if(valinfo.val_addr == null || (scrambled==false)) {
      int maxCopySize = 0;

      rfc_readData(pInput, valinfo.val_addr, valinfo.val_leng, leng);
      maxCopySize=Math.min(valinfo.imp_leng, valinfo.val_leng);
      // fill the rest of a shorter compressed value with its last byte
      if(mode == RfcGetImp.GETDATA_COMPR)
      {
        if(valinfo.val_addr != null)
        {
          // For example, leng 3, senderLeng 8 and val_leng 8 give maxCopySize 8, so every byte
          // from index 3 to the end of val_addr repeats the byte at index 2.
          if( leng < maxCopySize ) 
          {
            byte lastbyte = valinfo.val_addr[leng-1];
            Arrays.fill(valinfo.val_addr,
                             		  leng,valinfo.val_addr.length, lastbyte);
          }
        }
      }
    }

    // The import length is capped at the target length.
    if(valinfo.imp_leng>valinfo.val_leng)
    {
      valinfo.imp_leng = valinfo.val_leng;
    }
 
    if(valinfo.val_addr != null)
    {
    }
  }

        private static void rfc_readData(RfcGetData_Input pInput, 
				  byte[] pTarget,
                                  int targetSize, int readLeng) 
                   throws RfcGetException { 

    if(pInput.addr == null)
    {
      // For example, targetSize 4 and readLeng 10 read 4 bytes into pTarget, then 6 more with a
      // null target.
      int rfcLeng = Math.min(targetSize, readLeng);
      try
      {
        pInput.handle.ab_rfcread(pTarget, rfcLeng,0);
      }
      catch(RfcIoException ioEx )
      {
        throw new RfcGetException(ioEx);
      }
        
      // discard what does not fit into the target
      if(targetSize < readLeng)
      {
        rfcLeng = readLeng - targetSize;
        try
        {
          pInput.handle.ab_rfcread(null, rfcLeng,0);
        }
        catch(RfcIoException ioEx )
        {
          throw new RfcGetException(ioEx);
        } 
      }
    }
  }
}
