package com.sap.mw.rfc.engine;

import com.sap.i18n.cp.ConvertXToC;
import com.sap.mw.jco.util.I18NConverters;
import com.sap.mw.rfc.api.IRfcFunction;
import com.sap.mw.rfc.exceptions.RfcException;
import com.sap.mw.rfc.exceptions.RfcGetException;
import com.sap.mw.rfc.sysfunc.RfcDocu;
import com.sap.mw.rfc.sysfunc.RfcPing;
import com.sap.mw.rfc.sysfunc.RfcSetRegServerProperty;
import com.sap.mw.rfc.sysfunc.RfcSystemInfo;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class RfcGetName
{
    private static Hashtable m_installedFunctions = new Hashtable(17);

  // Static initializer will make sure that the system functions get
  // installed automatically once the class is loaded.
  static
  {
    try
    {
      install_system_functions();
    }
    catch(Exception ex)
    {
      Trc.criticalTrace("Installation of system functions failed",ex);
    }
    catch(Error e)
    {
      Trc.criticalTrace("Installation of system functions failed",e);
    }
  }

  // This method can be called to install a function.
    public static void installFunction(IRfcFunction function)
    {
    String name = function.getName();
    synchronized(m_installedFunctions)
    {
      IRfcFunction func = 
        (IRfcFunction)m_installedFunctions.get(name);
      
      // This will overwrite existing function definitions
      func = (IRfcFunction)m_installedFunctions.get(name);
      if(func != null)
      {
        m_installedFunctions.remove(name);
      }
      m_installedFunctions.put(name,function);
    }
    }

  // This will return all of the installed functions
  public static IRfcFunction[] getInstalledFunctions()
  {
    synchronized(m_installedFunctions)
    {
      Enumeration functionEnum = 
        m_installedFunctions.elements();

      IRfcFunction[] functions = 
        new IRfcFunction[m_installedFunctions.size()];

      int i=0;
      while(functionEnum.hasMoreElements())
      {
        functions[i] = (IRfcFunction)functionEnum.nextElement();
        i++;
      }
      return functions;
    }
  }


    public static IRfcFunction search_function(String name)
    {
        IRfcFunction func = null;
        synchronized(m_installedFunctions)
        {
            func = (IRfcFunction)m_installedFunctions.get(name);
        }
        return func;
    }

  // This routine is called when a particular RFC is received.
  // It will extract the name of the function and dispatch it
  // if it's a system function.  If it's not a system function
  // then the function name is returned so the RFC Engine can
  // take care of it.
    public static String ab_RfcDispatchLoc(RfcIoOpenCntl act_cntl)
                                           throws RfcException

  {
        String funcName = null; 
        IRfcFunction funcPtr = null;
        funcName = ab_RfcGetName(act_cntl);  

        funcPtr = search_function(funcName);
        if(funcPtr == null)
        {
            // this is not a system function.  It wasn't installed.
            return funcName;
        }

        if (act_cntl.trace) 
        {
             String msg = 
                 new String(">>>> ["+act_cntl.hrfc +"] Dispatching call" + " to builtin system function: "+ funcName +"\n");
             Trc.ab_rfctrc(msg);
        }
    
        funcPtr.execute(act_cntl.hrfc);

        return null;  // the call has been handled locally

  }

  // This method is used to get the name of a function in order to 
  // dispatch the correct function (if a system function).
    private static char[] ab_rfcxfname(RfcIoOpenCntl act_cntl)
                                       throws RfcGetException
  {
    RfcGetInfo rfcget_info = new RfcGetInfo();
    RfcValInfo val_info = new RfcValInfo();
    int initstate = RfcGet.RFCGET_FUNCTIONNAME;
    byte[] fname = new byte[64];

    char[] result = null;
    rfcget_info.fbInfo = val_info;
    val_info.RfcSetValInfoScalar(fname,fname.length);

    // Read the function name from the connection
    RfcGet.ab_rfcget(act_cntl,initstate,rfcget_info);

    try
    {     
        // Convert the received bytes into characters using the
        // connection's charset.
        ConvertXToC conv = 
            I18NConverters.getConvertXToC(act_cntl.charset);
        result = conv.ConvertArr(fname,0,val_info.imp_leng);
    }
    catch(Exception ex)
    {
        // this could happen if there was a problem with the conversion
        String msg = new String("  Error> ab_rfcxfname[" + act_cntl.hrfc + "]: " + ex.getMessage());
        throw new RfcGetException(14,msg);
    }
    return result;    
  }
  
  
    public static String ab_RfcGetName(RfcIoOpenCntl act_cntl)
                                       throws RfcException

{
  char[] fname = new char[64];
  String result = null;
  int strLen=0;

// get rc means return code
  try
  {
    fname = ab_rfcxfname(act_cntl);
  }
  catch(RfcGetException getEx)
  {
    String msg = "ab_RfcGetName failed: " + getEx.getMessage();

    // Throw the exception type that matches the get error
    // to the calling routine.
    switch(getEx.getRc())
    {
    case 11:
      if (act_cntl.trace) Trc.ab_rfctrc("ab_rfcGetName [" + act_cntl.hrfc + "] connection closed \n");
      throw new RfcException(6,msg,getEx.getErrorGroup(),getEx.getKey(),0,false);
    case 14:   // DMC_ConversionError
      if (act_cntl.trace) Trc.ab_rfctrc(        "   ERROR: ab_rfcGetName [" + act_cntl.hrfc + "]\n");
      if (act_cntl.trace) Trc.ab_rfctrc(        "   Conversion error occured\n");
      throw new RfcException(21,msg,getEx.getErrorGroup(),getEx.getKey(),0,false);
    case 19:  // DMC Incompatible protocol
      if (act_cntl.trace) Trc.ab_rfctrc(
                                        "   ERROR: ab_rfcGetName [" + act_cntl.hrfc + "]\n");
      if (act_cntl.trace) Trc.ab_rfctrc(
                                        "   Invalid protocol version detected\n");
      throw new RfcException(22,msg,getEx.getErrorGroup(),getEx.getKey(),0,false);
    default:
          
      if (act_cntl.trace) Trc.ab_rfctrc(  "   ERROR: ab_rfcGetName [" + act_cntl.hrfc +"]\n");
      if (act_cntl.trace) Trc.ab_rfctrc(  "   an error occured. get_rc: " + getEx.getRc() +"\n");
      throw new RfcException(1,msg,getEx.getErrorGroup(),getEx.getKey(),0,false);
    }
  }
  
  
  // strip trailing blanks
  for(strLen=fname.length-1; strLen >= 0 && fname[strLen] == ' ';strLen--);

  result = new String(fname,0,strLen+1);
  
  return result;
}

  /**
    Installs the built-in system functions.
    **/
   private static synchronized void install_system_functions()
   {
  // For each function you define, just add the public declaration and
  // then hook it up in this part of the code.
    RfcPing ping = new RfcPing();
    RfcSystemInfo info = new RfcSystemInfo();
    RfcSetRegServerProperty rs = new RfcSetRegServerProperty();
        RfcDocu docu = new RfcDocu();

    installFunction(ping);
    installFunction(info);
    installFunction(rs);
        installFunction(docu);
   }

}
