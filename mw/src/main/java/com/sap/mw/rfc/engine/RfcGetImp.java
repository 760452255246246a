package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.exceptions.RfcGetException;
import com.sap.mw.rfc.exceptions.RfcIoException;

import java.util.Arrays;

public abstract class RfcGetImp
{
static final int  GETDATA_NORMAL    = 0;          /* simple default */
static final int  GETDATA_SCRAMBLED = 1;        /* scrambled */
static final int  GETDATA_COMPR     = 2;        /* char compress */

static IRfcParameter searchParameter(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo)
  {
  XReceiveSearchInfo sinfo = getinfo.search_info;
  int i=0;
  if (sinfo.ddescr_imp != null)
    {
     for (i=0; i<sinfo.ddescr_imp.length; i++)
      {
        String name = sinfo.ddescr_imp[i].getName();
        if (name.compareTo(getinfo.name) == 0)
        {
          // This is the one we're looking for
          return sinfo.ddescr_imp[i];
        }
      }
    }
  if (sinfo.ddescr_chn != null)
    {
     for (i=0; i<sinfo.ddescr_chn.length; i++)
      {
        String name = sinfo.ddescr_chn[i].getName();
        if (name.compareTo(getinfo.name) == 0)
        {
          // This is the one we're looking for
          return sinfo.ddescr_chn[i];
        }
      }
    }

  return null;
  }


static void ab_rfcfvalue(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo, int leng) throws RfcGetException
 {
   XReceiveSearchInfo sinfo = getinfo.search_info;
   byte[] buffer = new byte[leng];
   // Set up a buffer to hold the RFC value
   RfcValInfo valinfo = new RfcValInfo();
   valinfo.RfcSetValInfoScalar(buffer, leng);

  // Go and read the data received from the RFC I/O
  ab_rfcvalue(act_cntl, valinfo, leng);
  
    // Now, we must find the parameter in the function definition that this
    // value refers to. If it's not in the function definition, the
    // received data is discarded.
    IRfcParameter param = searchParameter(act_cntl, getinfo);
    if (param == null)
      { // not requested
      if (act_cntl.trace) Trc.ab_rfctrc("***Discarding unrequested P: "+getinfo.name+'\n');
      }
    else
      {
      // The parameter is part of the function: hand the value over
      if (act_cntl.trace) Trc.ab_rfctrc("Receiving P: "+getinfo.name+'\n');
      param.setBytes(buffer);
      }
 }


public static void ab_rfcvalue(RfcIoOpenCntl act_cntl, RfcValInfo info_p, int leng) throws RfcGetException
{
	RfcGetData_Input input = new RfcGetData_Input();
	input.handle = act_cntl;
	input.addr = null;
	input.senderLeng = 0;
	rfc_getdata(input,info_p,leng,0);
}


static void  rfc_getdata(
                         RfcGetData_Input pInput, 
                         RfcValInfo valinfo, 
                         int leng, int mode 
                         )  throws RfcGetException 
{
  int imp_leng=0;
  boolean scrambled = (mode==GETDATA_SCRAMBLED);

  switch(mode)
  {
  case GETDATA_COMPR:
     {
      if (valinfo.val_addr == null)
        {
        /* val_addr == NULL for ddescr transfer */
        imp_leng = leng;
        }
      else
        {
        imp_leng = pInput.senderLeng;
        }
     }
    break;
 case GETDATA_SCRAMBLED:
    imp_leng = (leng-4);
     break;
 case GETDATA_NORMAL:
 default:
    imp_leng = leng;
     break;
  }

  valinfo.imp_leng = imp_leng;

  if (valinfo.val_addr != null)
    {
    if(imp_leng !=valinfo.val_leng)
      {
       // a length mismatch is not treated as an error
       }
    }
  if (valinfo.val_addr == null || !scrambled)
  {
    int maxCopySize=0;
    // Read the value sent by the sender
    rfc_readData(pInput,valinfo.val_addr,valinfo.val_leng,leng);
    maxCopySize = Math.min(valinfo.imp_leng,valinfo.val_leng);
     if (mode==GETDATA_COMPR
         && valinfo.val_addr != null
         && leng < maxCopySize)
     {
       byte lastbyte = valinfo.val_addr[leng-1];
       Arrays.fill(
          valinfo.val_addr,leng,valinfo.val_addr.length,
          lastbyte);
     }
  }

  if (valinfo.imp_leng > valinfo.val_leng)                          
  {
    valinfo.imp_leng = valinfo.val_leng;
  }
      
  if (valinfo.val_addr != null)
  {
  }
}

static private void rfc_readData(
                                 RfcGetData_Input pInput, 
                                 byte[] pTarget, 
                                 int targetSize, 
                                 int readLeng)
                          throws RfcGetException
{
  if(pInput.addr == null)
  {
    int rfcLeng = Math.min(targetSize,readLeng);
    try
    {
     pInput.handle.ab_rfcread(pTarget,rfcLeng,0);
    }
    catch(RfcIoException ioEx)
    {
      throw new RfcGetException(ioEx);
    }
    // If necessary, eat up the rest of the data, because target is too small
    if(targetSize < readLeng)
    {
      rfcLeng = readLeng-targetSize;
      try
      {
       pInput.handle.ab_rfcread(null,rfcLeng,0);
      }
      catch(RfcIoException ioEx)
      {
        throw new RfcGetException(ioEx);
      }

    }
  }
}


}
