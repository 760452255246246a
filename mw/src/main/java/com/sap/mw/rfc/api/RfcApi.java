package com.sap.mw.rfc.api;

import com.sap.mw.rfc.data.RfcChars;
import com.sap.mw.rfc.driver.CpicDriver;
import com.sap.mw.rfc.engine.RFCID;
import com.sap.mw.rfc.engine.RfcCall;
import com.sap.mw.rfc.engine.RfcGetName;
import com.sap.mw.rfc.engine.RfcIoControl;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.engine.RfcPut;
import com.sap.mw.rfc.engine.RfcRcv;
import com.sap.mw.rfc.engine.TRfc;
import com.sap.mw.rfc.engine.Trc;
import com.sap.mw.rfc.exceptions.RfcException;
import com.sap.mw.rfc.exceptions.RfcGetException;
import com.sap.mw.rfc.exceptions.RfcIoException;

/**
 * RFC layer. All communication with the partner system is done via this class.
 */
public abstract class RfcApi {

  static {
    // In jstartup mode the native layer is expected to be loaded by the launcher already, so INIT
    // is tried first. An UnsatisfiedLinkError there falls back to loading the library here, and a
    // second failure is reported as a launcher that is too old. Outside jstartup mode a link
    // failure becomes an ExceptionInInitializerError, so the class cannot be used at all.
    try {
        if (System.getProperty("jstartup.mode") != null) {
            CpicDriver.INIT();
        } else {
            initializeDLL();
        }
    } catch (UnsatisfiedLinkError ule) {
        if (System.getProperty("jstartup.mode") != null) {
          try {
            initializeDLL();
          } catch (UnsatisfiedLinkError ulex) {
            throw new UnsatisfiedLinkError("Could not load native layer: jlaunch/jstart version is too old");
          }
        } else {
          throw new ExceptionInInitializerError("JCo with jrfc.jar can only be used within the SAP AS Java runtime environment. " +
              "If you want to run JCo applications in other Java runtime environments  make sure to have a reference to " +
              "sapjco.jar instead.");
        }
    }
  }

  /**
   * Gets the partner name as a byte array for connections that
   * were established using CPI-C over SNC.
   *
   * @param handle      handle to an RFC connection
   * @return byte[] containing the name of the partner
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *     if the handle is invalid or the key could not be retrieved
   */
  public static byte[] RfcSncPartnerAclKey(long handle) throws RfcException {
    int rc;
    RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcSncPartnerAclKey");
    // The native call fills at most this buffer and returns the key length, or a value of 0 or
    // less on failure.
    byte[] result = new byte[2048];
    if (act_cntl.trace)
      Trc.TCpicNativeBegin("sncPartnerAclKey", act_cntl.hrfc, act_cntl.conv_id);
    rc = CpicDriver.nativeSncPartnerAclKey(act_cntl.conv_id,result);
    if (act_cntl.trace)
      Trc.TCpicNativeEnd("sncPartnerAclKey", act_cntl.hrfc, act_cntl.conv_id, rc);
    if (rc <= 0)
    {
      throw new RfcException(1, "Could not get Acl key", RfcException.RFC_ERROR_SYSTEM_FAILURE, "RFC_ERROR_SYSTEM_FAILURE", handle, true);
    }
    if (act_cntl.trace) Trc.TRfcApiEnd("RfcSncPartnerName", true);
    // Trims the buffer to the returned length. For example, rc 37 yields a 37-byte array.
    byte[] erg = new byte[rc];
    System.arraycopy(result,0,erg,0, Math.min(erg.length, result.length));
    return erg;
      
  }

  /**
   * Gets the partner name as a String for connections that
   * were established using CPI-C over SNC.
   *
   * @param handle      handle to an RFC connection
   * @return String containing the name of the partner
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *      if the handle is invalid or the name could not be retrieved
   */
  public static String RfcSncPartnerName(long handle) throws RfcException {
    RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcSncPartnerName");
    String result;
    if (act_cntl.trace)
      Trc.TCpicNativeBegin("sncPartnerName", act_cntl.hrfc, act_cntl.conv_id); 
    result = CpicDriver.nativeSncPartnerName(act_cntl.conv_id);
    if (act_cntl.trace)
      Trc.TCpicNativeEnd("sncPartnerName", act_cntl.hrfc, act_cntl.conv_id, 0);
    if (result == null) {
      throw new RfcException(1, "Could not restore RfcSncPartnerName", RfcException.RFC_ERROR_SYSTEM_FAILURE, "RFC_ERROR_SYSTEM_FAILURE", handle, true);
    }
    if (act_cntl.trace) Trc.TRfcApiEnd("RfcSncPartnerName", true);
    return result;
  }

  /**
   * Retrieves the SNC Mode for the specified connection.
   * @param handle
   * @return boolean value <code>true</code> if SNC is active,
   *          <code> false </code> otherwise.
   * @exception RfcException
   *      This exception is thrown if the handle is invalid.
   */
  public static boolean RfcSncMode(long handle) throws RfcException {
    int rc;
    RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcSncMode");
 
    if (act_cntl.trace) 
      Trc.TCpicNativeBegin("sncMode", act_cntl.hrfc, act_cntl.conv_id);
    
    rc = CpicDriver.nativeSncMode(act_cntl.conv_id);
    
    if (act_cntl.trace) {
      Trc.TCpicNativeEnd("sncMode", act_cntl.hrfc, act_cntl.conv_id, rc);
      Trc.TRfcApiEnd("RfcSncMode", true);
    }
    
    // Only 1 counts as active. Every other native result, including errors, yields false without
    // an exception.
    return (rc == 1);
  }

  /**
   * Checks the validity of an RFC handle.
   * @param handle      handle to an RFC connection
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *              if handle is not valid
   */
  public static void RfcIsValidHandle(long handle)  throws RfcException {
    RfcIoOpenCntl  act_cntl;

    act_cntl = rfc_ApiEntry(handle, "RfcIsValidHandle");

    // rfc_ApiEntry already rejects 0, unknown and closed handles. A handle marked close_pending by
    // an abort is rejected here as well.
    if (act_cntl.close_pending) {
      throw new RfcException(6, "Handle close pending", RfcException.RFC_ERROR_CANCELLED, "RFC_ERROR_CANCELLED", handle, true);
    }

    if (act_cntl.trace) Trc.TRfcApiEnd("RfcIsValidHandle", true);
  }
  
  
  /** 
   * Gets the ticket for an RFC connection. The ticket is handed out only once.
   *
   * @param handle      handle to an RFC connection
   * @return String containing the ticket
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *      if the handle is invalid or there is no ticket
   */
  public static String RfcGetTicket(long handle) 
                throws RfcException {
    RfcIoOpenCntl act_cntl;
    String        result;

    act_cntl = rfc_ApiEntry(handle, "RfcGetTicket");

    if (act_cntl.mysapsso2 == null) {
      // ticket is not there
      if (act_cntl.trace) {
        Trc.ab_rfctrc("No ticket for handle " + handle + "\n");
        Trc.TRfcApiEnd("RfcGetTicket", false);
      }
      throw new RfcException(1, "No ticket for handle", RfcException.RFC_ERROR_SYSTEM_FAILURE, "RFC_ERROR_SYSTEM_FAILURE", handle, false);
    }

    // The ticket can be taken only once. The field is cleared, so a second call throws.
    result = act_cntl.mysapsso2;
    act_cntl.mysapsso2 = null;  // make sure that we do not keep the ticket

    if (act_cntl.trace) Trc.TRfcApiEnd("RfcGetTicket", true);
    return result;
  }


  /** 
   * Gets a copy of the clientId of an RFC connection.
   *
   * @param handle      handle to an RFC connection
   * @return byte[] containing the clientId, or null if there is none
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *      if the handle is invalid
   */
  public static byte[] RfcGetClientId(long handle) throws RfcException {
    byte[]        passport;
    RfcIoOpenCntl act_cntl;

    act_cntl = rfc_ApiEntry(handle, "RfcGetClientId");

    // An empty clientId is treated like a missing one, and null is returned.
    if (act_cntl.th_client_id == null || act_cntl.th_client_id.length == 0) {
      // passport was not received
      passport = null;
      if (act_cntl.trace) {
        Trc.ab_rfctrc("No passport received " + handle + "\n");
        Trc.ab_rfctrc("<* RfcGetClientId [" + handle + "] *>\n");
      }
    }
    else {
      //copy to protect against "outside" changes
      passport = new byte[act_cntl.th_client_id.length];
      System.arraycopy(act_cntl.th_client_id, 0, passport, 0, passport.length);

      if (act_cntl.trace) {
        Trc.ab_rfctrc("Got passport with length " + act_cntl.th_client_id.length + '\n');
        Trc.TRfcApiEnd("RfcGetClientID", true);
      }
    }
    return passport;
  }

  /** 
   * Sets the clientId for an RFC connection.
   *
   * @param handle      handle to an RFC connection where the clientId should be applied to
   * @param passport    array containing clientId data. This data will be copied into internal members
   *                    so the original array can be used for later use.
   *                    passport must not be null, but its length might be zero.
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *      if the handle is invalid or passport is null
   */
  public static void RfcSetClientId(long handle, byte[] passport) 
                throws RfcException {
    RfcIoOpenCntl act_cntl;

    act_cntl = rfc_ApiEntry(handle, "RfcSetClientId");

    if (passport == null) 
      throw new RfcException(19, "Passport is null", RfcException.RFC_ERROR_PROGRAM, "RFC_ERROR_PROGRAM", handle, false);

    // an empty passport leaves the current clientId unchanged
    if (passport.length > 0) {
      //copy to protect against "outside" changes
      act_cntl.th_client_id = new byte[passport.length];
      System.arraycopy(passport, 0, act_cntl.th_client_id, 0, passport.length);
      if (act_cntl.trace) Trc.ab_rfctrc("Set passport with length " + passport.length + '\n');
    }
    // The identified flag is reset even when an empty passport leaves the clientId unchanged.
    act_cntl.identified = false;

    if (act_cntl.trace) Trc.TRfcApiEnd("RfcSetClientID", true);
  }


  /**
   * Sends an error message to the system that called us and raises the exception.
   * If message class and number are given, they are sent as system message.
   * Otherwise a non-empty error message that differs from the exception is split
   * into four parts of at most 50 characters and sent as message 00/E/001.
   *
   * @param handle          RFC handle
   * @param exception       exception to be raised
   * @param errorMessage    error message, used if messageClass or messageNumber are not set
   * @param messageClass    message class
   * @param messageType     message type
   * @param messageNumber   message number
   * @param messageParameters  array of 4 message parameters. Could be null.
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *      if the handle is invalid or the data could not be sent
   */
  public static void RfcRaiseErrorMessage(long handle,
                                          String exception,
                                          String errorMessage,
                                          String messageClass,
                                          char messageType,
                                          String messageNumber,
                                          String[] messageParameters) throws RfcException {
    RfcIoOpenCntl act_cntl;
    String[]  messageParts = null;
    act_cntl = rfc_ApiEntry(handle, "RfcRaiseErrorMessage");

    // Message class and number take priority over errorMessage. A non-null messageParameters array
    // must have at least four elements.
    if (messageClass != null && messageNumber != null) {
      try {
          if (messageParameters == null) {
            RfcPut.ab_RfcPutSyMsg(act_cntl, messageClass, "" + messageType, messageNumber, null, null, null, null);
          }
          else
            RfcPut.ab_RfcPutSyMsg(act_cntl, messageClass, "" + messageType, messageNumber, messageParameters[0], messageParameters[1], messageParameters[2], messageParameters[3]);
      } catch(RfcIoException ioEx) {
          if (act_cntl.trace)
            Trc.TRfcApiEnd("RfcRaiseErrorMessage", false);
          throw new RfcException(ioEx);
      }
    }
    else if (errorMessage != null && errorMessage.trim().length() > 0 && !errorMessage.equalsIgnoreCase(exception)) {
      messageParts = new String[4];

      // Splits the text into four parts of at most 50 characters. For example, 120 characters
      // become parts of 50, 50, 20 and "", and anything past 200 characters is dropped. In this
      // branch none of the parts is null.
      int erLen = errorMessage.length();
      for(int i = 0; i < 4; i++) {
        if (erLen > 50) {
          messageParts[i] = errorMessage.substring(0, 50);
          errorMessage = errorMessage.substring(50);
          erLen = errorMessage.length();
        }
        else {
          messageParts[i] = errorMessage;
          errorMessage = "";
          erLen = 0;
        }
      }

      try {
        RfcPut.ab_RfcPutSyMsg(act_cntl, "00", "E", "001", messageParts[0],messageParts[1], messageParts[2], messageParts[3]);
      } catch(RfcIoException ioEx) {
          if (act_cntl.trace)
            Trc.TRfcApiEnd("RfcRaiseErrorMessage", false);
          throw new RfcException(ioEx);
      }
    }

    // The message is sent first and the exception follows. RfcRaise enters through rfc_ApiEntry
    // again, so the handle is checked twice.
    try {
      RfcRaise(handle, exception);
    } catch(RfcException ex) {
      if (act_cntl.trace) {
        Trc.TRfcApiEnd("RfcRaiseErrorMessage", false);
      }
      throw ex;
    }

    if (act_cntl.trace)
      Trc.TRfcApiEnd("RfcRaiseErrorMessage", true);
  }


  /**
   * Raises an exception to the system that called us.
   *
   * @param handle        RFC handle
   * @param  text         exception text
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *      When the handle is invalid or the data could not be sent
   */
  public static void RfcRaise(long handle, String text) 
                    throws RfcException {
    RfcIoOpenCntl act_cntl;

    act_cntl = rfc_ApiEntry(handle, "RfcRaise");

    if (act_cntl.trace) Trc.TRfcRaise(handle, text);

    // for connections of type 10 the text is only stored as message
    if (act_cntl != null && act_cntl.type == RfcIoOpenCntl.RFC_TYPE_PLAYBACK)
    {
    	act_cntl.ab_rfcmsgset(text + " raised by external server");
        if (act_cntl.trace) Trc.TRfcApiEnd("RfcRaise", true);
        return;
    }
    
    try {
      RfcPut.ab_rfcput(act_cntl, RFCID.Standard, null, 0, 0);
      RfcPut.ab_rfcput_string(act_cntl, RFCID.Exception, text);
      RfcPut.ab_rfcend(act_cntl);
    } catch(RfcIoException ioEx) {
        // A failed raise leaves the protocol state unknown, so the connection is closed before the
        // exception is thrown.
        act_cntl.ab_rfcclose(); // critical error anyway so better close connection
        if (act_cntl.trace)
          Trc.TRfcApiEnd("RfcRaise", false);

        throw new RfcException(ioEx);
    }
    if (act_cntl.trace) Trc.TRfcApiEnd("RfcRaise", true);
  }
  

  /**
   * Confirm the given transaction Id.
   *
   * @param handle        RFC handle
   * @param tid           Transaction ID
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *      When the handle is invalid
   */
  public static void RfcConfirmTransId(long handle, String tid) 
                        throws RfcException {
    RfcIoOpenCntl act_cntl;

    act_cntl = rfc_ApiEntry(handle, "RfcConfirmTransId");

    // The TID goes into a fixed 24-character field. tid must not be null, since toCharArray is
    // called on it.
    IRfcParameter[] out = new IRfcParameter[1];
    RfcChars out_tid = new RfcChars(act_cntl, "TID", 24);
    out_tid.setChars(tid.toCharArray());
    out[0] = out_tid;

     try {
        // This marker must be written before the call, so that it goes out together with
        // API_CLEAR_TID.
        RfcPut.ab_rfcput(act_cntl, RFCID.ARFC_Agent_Off, null, 0, 0);
    } catch(RfcIoException ioEx) {
          if (act_cntl.trace)
            Trc.TRfcApiEnd("RfcConfirmTransId", false);
          throw new RfcException(ioEx);
    }

    try{
        RfcCallReceive(handle, "API_CLEAR_TID", out, null, null, null);
    } catch(RfcException ex) {
        if (act_cntl.trace) {
          Trc.TRfcApiEnd("RfcConfirmTransId", false);
        }
        
        throw ex;
    }

    if (act_cntl.trace) {
      Trc.TRfcApiEnd("RfcConfirmTransId", true);
    }
  }


  /**
   * Creates a transaction Id.
   *
   * @param handle        RFC handle
   * @return The transaction ID
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *      When the handle is invalid
   */
  public static String RfcCreateTransID(long handle) 
           throws RfcException
  {
    RfcIoOpenCntl act_cntl;

    act_cntl = rfc_ApiEntry(handle, "RfcCreateTransID");

    IRfcParameter[] in = new IRfcParameter[1];
    // The empty 24-character field is filled by the receive of API_CREATE_TID and returned as a
    // string.
    RfcChars tid = new RfcChars(act_cntl, "TID", 24);
    in[0] = tid;

    try {
      RfcCallReceive(handle, "API_CREATE_TID", null, in, null, null);
    } catch(RfcException ex) {
      if (act_cntl.trace) {
        Trc.TRfcApiEnd("RfcCreateTransID", false);
      }
      throw ex;
    }

    if (act_cntl.trace) Trc.TRfcApiEnd("RfcCreateTransID", true);
    return tid.toString();
  }

  /**
   * Inserts an RFC call to the transaction queue.
   *
   * @param handle        RFC handle
   * @param function      name of the RFC function module
   * @param exporting     array of export parameters
   * @param tables        array of tables
   * @param qname         queue name
   * @param qcount        queue count
   * @param tid           transaction Id
   */
  public static void RfcQueueInsert(long handle,
                                    String function,
                                    IRfcParameter[] exporting,
                                    IRfcTable[] tables,
                                    String qname,
                                    int qcount,
                                    String tid) throws RfcException {
    RfcIoOpenCntl act_cntl;
    act_cntl = rfc_ApiEntry(handle, "RfcQueueInsert");
    try {
        TRfc.rfcQueueInsert(handle, function, exporting, tables, qname, qcount, tid);
    } catch(RfcException ex) {
        Trc.TRfcApiEnd("RfcQueueInsert", false);
        throw ex;
    }

    if (act_cntl.trace) Trc.TRfcApiEnd("RfcQueueInsert", true); 
  }

  /**
   * Sends the parameter data to the partner (client or server).
   *
   * @param handle        RFC handle
   * @param exporting     array of export parameters
   * @param changing      array of export/import parameters
   * @param tables        array of tables
   */
  public static void RfcSendData(long handle,
                                 IRfcParameter[] exporting,
                                 IRfcParameter[] changing,
                                 IRfcTable[] tables) throws RfcException {
    RfcIoOpenCntl act_cntl;

    act_cntl = rfc_ApiEntry(handle, "RfcSendData");

    if (act_cntl.trace) Trc.TRfcSendData(handle, exporting, changing, tables);

    try {
      RfcCall.ab_rfcbxt(act_cntl, exporting, changing, tables);
    } catch(RfcIoException ioEx) {
        if (act_cntl.trace)
          Trc.TRfcApiEnd("RfcSendData", false);
        throw new RfcException(ioEx);
    }
    if (act_cntl.trace) Trc.TRfcApiEnd("RfcSendData", true);
  }

  /**
   * Receives the parameter data from the partner (client or server).
   *
   * @param handle        RFC handle
   * @param importing     array of import parameters
   * @param changing      array of export/import parameters
   * @param tables        array of tables
   */
  public static void RfcGetData(long handle,
                                IRfcParameter[] importing,
                                IRfcParameter[] changing,
                                IRfcTable[] tables)
                throws RfcException {
    RfcIoOpenCntl act_cntl;

    act_cntl = rfc_ApiEntry(handle, "RfcGetData");

    if (act_cntl.trace) Trc.TRfcGetData(handle, importing, changing, tables);

    try {
      RfcRcv.ab_rfcreceive(act_cntl, importing, changing, tables);
    } catch(RfcGetException getEx) {
        if (act_cntl.trace)
          Trc.TRfcApiEnd("RfcGetData", false);
        //raise an appropriate exception
        switch (getEx.getRc()) {
            case 14:
                throw new RfcException(21, getEx.getMessage(), getEx.getErrorGroup(), getEx.getKey(), handle, true);
            default:
                throw new RfcException(1, getEx.getMessage(), getEx.getErrorGroup(), getEx.getKey(), handle, true);
        }
    }
    if (act_cntl.trace)
      Trc.TRfcApiEnd("RfcGetData", true);
  }

  /**
   * Dispatches an incoming call. If no function name is determined, the call is
   * handed to the installed global server; without one the call is aborted.
   *
   * @param handle        RFC handle
   */
  public static void RfcDispatch(long handle) 
                            throws RfcException
  {
    RfcIoOpenCntl act_cntl;
    IRfcFunction  funcPtr;
    String funcName;

    act_cntl = rfc_ApiEntry(handle, "RfcDispatch");
    funcName = RfcGetName.ab_RfcDispatchLoc(act_cntl);
    // A null name means a system function that was already handled locally. A name that is not
    // installed goes to the global server, and without one the connection is aborted and an
    // exception follows.
    if (funcName != null) {
      // search dispatch table for USER_GLOBAL_SERVER
      funcPtr = RfcGetName.search_function("%%USER_GLOBAL_SERVER");
      if (funcPtr == null) {
        String msg = new StringBuilder(100).append("Function module \"").append(funcName).append("\" not found.").toString();
        RfcAbort(handle,msg);
        if (act_cntl.trace) Trc.TRfcApiEnd("RfcDispatch", false);
        throw new RfcException(13, msg, RfcException.RFC_ERROR_PROGRAM, "RFC_ERROR_PROGRAM", handle, true);
      }

      // USER_GLOBAL_SERVER is available ==> execute it
      act_cntl.ab_rfcreset();

      if (act_cntl.trace) Trc.ab_rfctrc(">>>> [" + act_cntl.hrfc + " ] Dispatch call to " + funcName + " via USER_GLOBAL_SERVER\n");
      funcPtr.execute(handle);

      if (act_cntl.trace) Trc.TRfcApiEnd("RfcDispatch", true);
    }
  }

  /**
   * Installs an RFC function module into the dispatch table.
   *
   * @param function      function module to be installed
   */
  public static void RfcInstallFunction(IRfcFunction function)
  throws RfcException {
    RfcGetName.installFunction(function);
  }

  /**
   * Returns the name of the function called on this connection.
   *
   * @param handle        RFC handle
   */
  public static String RfcGetName(long handle) 
                        throws RfcException 
  {
    RfcIoOpenCntl act_cntl;
    String        result;

    act_cntl = rfc_ApiEntry(handle, "RfcGetName");

    result =RfcGetName.ab_RfcGetName(act_cntl);

    if (act_cntl.trace) {
      Trc.ab_rfctrc("    Got function name: " + result + "\n");
      Trc.TRfcApiEnd("RfcGetName", true);
    }

    return result;
  }

 
  /**
   * Set the server to accept requests. After accepting we enter a
   * state where the given server can be called from other instances.
   *
   * @return handle if all went well, 0 otherwise
   * @param  registerInfo structure describing the parameters with which
   *                      the program is to be registered.
   * @exception com.sap.mw.rfc.exceptions.RfcException 
   *              if couldn't set server mode
   */
  public static long RfcAccept(RfcRegisterInfo registerInfo) 
                      throws RfcException {
    long             handle = 0;
    RfcIoOpenCntl    act_cntl;

    registerInfo.checkParameters();

    try {
      handle = RfcIoControl.ab_rfcaccept(RfcIoOpenCntl.RFC_TYPE_REGISTER_CPIC, registerInfo);
    } finally {
      if (registerInfo.rfc_trace) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("*> RfcRegisterProgram ...");
        sb.append(registerInfo.errMsgConnectParams());
        if (handle == 0) {
          sb.append("\n<* Error: RfcRegisterProgram failed !!!\n");
        } else {
          sb.append("\n    RFC handle = " + handle).append("\n<* RfcRegisterProgram ended successfully *>\n");
        }
        Trc.ab_rfctrc(sb.toString());
      } 
    }

    // A zero handle is returned as is rather than thrown, matching the documented return of 0.
    if (handle != 0) {
      act_cntl = RfcIoControl.ab_rfccntl(handle);
      act_cntl.ab_rfccount(0);
      act_cntl.own_type = "R";
      act_cntl.own_rel = "642";
      act_cntl.setRegisterInfo(registerInfo);
      if (act_cntl.trace) {
        Trc.ab_rfctrc("<* RfcAccept successful\n");
        Trc.ab_rfctrc("    handle = " + handle + " *>\n\n");
      }
    } else {
      if (registerInfo.rfc_trace) Trc.TRfcApiEnd("RfcAccept", false);
    }

    return handle;
  }

  /**
   * Establish an RFC connection.
   *
   * @return handle, or 0 if no connection was opened
   * @param  options structure describing the connection parameters
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *            if couldn't create handle
   */
  public static long RfcOpen(RfcOptions options)
  throws RfcException  {
  	String rfcFunctionName = "RFCPING";
    long handle;

    if (options.isTrace() != 0) Trc.TRfcOpen(options);

    handle = RfcIoControl.ab_rfcopen("<unknown>", "<unknown>", RfcIoOpenCntl.RFC_TYPE_DIRECT_CPIC, options);

    // A zero handle from ab_rfcopen is returned as 0 without an exception, so callers must check
    // the result.
    if (handle == 0) {
      return 0;
    }

    RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(handle);
    if (act_cntl == null) {
      if (options.isTrace() != 0) Trc.ab_rfctrc("Error> RfcOpen: ab_rfcopen failed. Handle" + handle + " not referenced");
      throw new RfcException(18, "Handle " + handle  + "not referenced", RfcException.RFC_ERROR_RESOURCE, "RFC_ERROR_RESOURCE", handle, true);
    }

    act_cntl.own_type = "E";
    act_cntl.own_rel = "642";
    act_cntl.kernel_rel = "642";
    act_cntl.allocationType = options.getAllocationType();

    try {
        // send connect
        act_cntl.ab_rfccon();
        // reset byte count
        act_cntl.ab_rfccount(0);
    } catch(RfcIoException ioEx) {
        // Closes and frees the handle before reporting, so a failed connect does not leave the
        // handle registered.
        RfcClose(handle);

        if (options.isTrace() != 0) {
          Trc.ab_rfctrc("Error> RfcOpen failed. Could not send connect data.\n  ");
          Trc.ab_rfctrc(ioEx.getMessage());
          Trc.ab_rfctrc("\n\n");
        }

        throw new RfcException(ioEx);
    }

    // check the logon by pinging the partner system
    if (options.getType() != 'E' && options.getType() != 'R' && options.executeLogonCheck()) {
      try {
          RfcCall(handle,rfcFunctionName,null,null,null);

          try {
              // The connect timeout is configured in seconds and the listen takes milliseconds.
              // For example, 60 s becomes 60000 ms. I/O code 17 means the listen timed out.
              int iorc = act_cntl.ab_rfclisten(RfcIoOpenCntl.getClientConnectTimeout()*1000);
              if (iorc == 17) {
                throw new RfcException(23,
                                       new StringBuilder(150).append("Timeout occurred while logging on to an ABAP system. Remote system [").
                                             append(options.getR3name() == null ? "<empty>" : options.getR3name()).append('|').
                                             append(act_cntl.target).append("] did not reply in ").
                                             append(RfcIoOpenCntl.getClientConnectTimeout()).append(" seconds.").
                                             toString(),
                                       102, 0, false);
              }
          } catch(RfcIoException ioEx) {
            throw new RfcException(ioEx);
          }
          RfcReceive(handle,null,null,null);
      } catch(RfcException ex) {
          RfcClose(handle);
          if (options.isTrace() != 0) {
            Trc.ab_rfctrc("Error> RfcOpen failed. Could not ping the partner system.\n  ");
            Trc.ab_rfctrc(ex.getMessage());
            Trc.ab_rfctrc("\n\n");
          }

          // Error group 104 during the ping is reported as a logon failure (103) with handle 0,
          // because the handle has already been closed. Every other group is rethrown unchanged,
          // including the timeout's group 102.
          if (ex.getErrorGroup() == 104) {
            throw new RfcException(ex.getRc(), ex.getMessage(), RfcException.RFC_ERROR_LOGON_FAILURE, "RFC_ERROR_LOGON_FAILURE", 0, false);
          } else {
            throw ex;
          }
      }
    }

    if (options.isTrace() != 0) {
      Trc.ab_rfctrc("<* RfcOpen successful\n");
      Trc.ab_rfctrc("    handle = " + handle + " *>\n\n");
    }

    return handle;
  }

  /**
   * Close an RFC connection with a handle returned from a call to RfcOpen or RfcAccept
   * @param  handle returned from a call to RfcOpen or RfcAccept
   */
  public static void RfcClose(long handle) {
    boolean           trc;
    RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(handle);

    trc = false;
    if (act_cntl == null)
      return;

    if (act_cntl.trace) {
      Trc.ab_rfctrc("\n*> RfcClose ...\n");
      trc = true;
    }

    // Close comes before free. An unknown handle is ignored without an exception, so closing twice
    // is harmless.
    act_cntl.ab_rfcclose();
    act_cntl.ab_rfcfree();

    if (trc) Trc.ab_rfctrc("<* RfcClose*>\n");
  }

  /**
   * Sends an abort with the given message to the partner and aborts the connection.
   * @param  act_cntl  connection control
   * @param  message   abort message
   */
  public static void rfcAbort(RfcIoOpenCntl act_cntl,String message) throws RfcException {
    try {
      String errcode = "RFC_EXTERNAL_ABORT";
      
      RfcPut.ab_rfcput_string(act_cntl, RFCID.SnapDump,        errcode);
      RfcPut.ab_rfcput_string(act_cntl, RFCID.ErrorMessage,     message);

      // The flag is set before the end marker is sent. RfcIsValidHandle therefore reports the
      // handle as closing even if sending the end fails.
      act_cntl.close_pending = true;

      RfcPut.ab_rfcend(act_cntl);
      act_cntl.ab_rfcabort2();

    } catch(RfcIoException ioEx) {
      // I/O return codes are converted to RFC codes, and the connection's own handle is attached.
      throw new RfcException(RfcException.rfcIOtoRC(ioEx.getIoRc()), ioEx.getMessage(), ioEx.getErrorGroup(), ioEx.getKey(), act_cntl.hrfc, true);
    }
  }

  /**
   * Aborts an RFC connection with a handle returned from a call to RfcOpen
   * @param  handle   returned from a call to RfcOpen
   * @param  message  abort message
   */
  public static void RfcAbort(long handle, String message) 
                     throws RfcException 
  {
    RfcIoOpenCntl act_cntl;
    boolean           trace;

    act_cntl = rfc_ApiEntry(handle, "RfcAbort");
    if (message == null) {
      message = "External server aborted without message";
    }

    if (act_cntl == null) {
      throw new RfcException(18, "Handle " + handle  + "not referenced", RfcException.RFC_ERROR_RESOURCE, "RFC_ERROR_RESOURCE", handle, true);
    }

    if (act_cntl.trace) Trc.TRfcAbort(handle, message);

    // Type 10 connections get no abort message and are not freed here.
    if (act_cntl.type == RfcIoOpenCntl.RFC_TYPE_PLAYBACK)
    {
      // nothing is sent for connections of type 10
      if (act_cntl.trace) Trc.ab_rfctrc("<<<< RfcAbort\n\n");
      return;
    }

    trace = act_cntl.trace;
    // The handle is freed even if sending the abort throws. After this the handle is no longer
    // usable.
    try {
      rfcAbort(act_cntl,message);
    } finally {
      act_cntl.ab_rfcfree();
    }

    if (trace) Trc.ab_rfctrc("<* RfcAbort *>\n\n");
  }

/**
 * Listen on an RFC handle until info is sent.
 * If this function returns 0 then you can call RfcDispatch to initiate a new call from a client.
 * @param handle      handle to an RFC connection
 * @param timeout     the timeout (waiting for the caller to make actions) in milliseconds.
 * @return  0 if a call has started, 7 if a system function was received,
 *          otherwise the return code derived from the listen result
 * @exception com.sap.mw.rfc.exceptions.RfcException
 *              if handle is not valid or listening failed
 */ 
  public static int RfcListen(long handle, int timeout) 
                 throws RfcException    
  {  
    // The handle is looked up directly rather than through rfc_ApiEntry, so there is no check of
    // the used flag and no entry trace.
    RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(handle);

    if (act_cntl == null) {
      throw new RfcException(18, "Handle " + handle  + " not referenced", RfcException.RFC_ERROR_RESOURCE, "RFC_ERROR_RESOURCE", handle, true);
    }

    int rfc_rc;
    int ioRc;
    ioRc = 0;

    try {
      ioRc = act_cntl.ab_rfclisten(timeout);
    } catch(RfcIoException ioEx) {
        throw new RfcException(ioEx);
    }

    rfc_rc = RfcException.rfcIOtoRC(ioRc);

    if (rfc_rc == 0) {
      String functionName;
      functionName = RfcGetName.ab_RfcDispatchLoc(act_cntl);
      if (functionName == null) {
        if (act_cntl.trace) {
          Trc.TRfcApiEnd("RfcListen got system function", true);
        }
        return 7;
      } else {
        act_cntl.ab_rfcreset();
        return 0;
      }
    }

    return rfc_rc;
  }

  /**
   * Receive data from the callee (client or server).
   *
   * @param handle        RFC handle
   * @param importing     array of import parameters
   * @param changing      array of export/import parameters
   * @param tables        array of tables
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *              if handle is not valid or receiving failed.
   **/
  public static void RfcReceive(long handle,
                                        IRfcParameter[] importing,
                                        IRfcParameter[] changing,
                                        IRfcTable[] tables)
                                        throws RfcException {
    RfcIoOpenCntl act_cntl;
    int rfc_rc = 0;

    act_cntl = rfc_ApiEntry(handle, "RfcReceive");

    try {
      RfcRcv.ab_rfcreceive(act_cntl, importing, changing, tables);
    } catch (RfcGetException getEx) {
        if (act_cntl.trace) Trc.TRfcApiEnd("RfcReceive", false);

        // Maps the receive code to the API code. 7, 11 and any unlisted code close the connection
        // first. 8 flushes the buffer and closes only if the flush fails. 12, 13 and 14 leave the
        // connection open and are raised as 11, 19 and 21.
        switch (getEx.getRc()) {
            case 0:
              break;
            case 7:
              act_cntl.ab_rfcclose();
              throw new RfcException(getEx, handle);
            case 8:
              try {
                  act_cntl.ab_rfcflush();
              } catch(RfcIoException ioEx) {
                  act_cntl.ab_rfcclose();
                  throw new RfcException(6, "Flush io buffer failed", ioEx.getErrorGroup(), ioEx.getKey(), handle, true);
              }
              throw new RfcException(getEx, handle);
            // Code 9 is a callback from the partner. The call is dispatched and this method
            // recurses to keep receiving for the original call. rfc_rc 4 marks this path: no
            // exception is raised and the count is not set here, because the nested call already
            // set it.
            case 9:
              // the partner calls back: dispatch that call, then continue receiving
              rfc_rc = 4;
              RfcGetName.ab_RfcDispatchLoc(act_cntl);
              RfcReceive(handle, importing, changing, tables);
              break;
            case 11:
              act_cntl.ab_rfcclose();
              rfc_rc = 6;
              break;
            case 12:
              rfc_rc = 11;
              break;
            case 13:
              rfc_rc = 19;
              break;
             case 14:
              rfc_rc = 21;
              break;
          default:
            act_cntl.ab_rfcclose();
            rfc_rc = 3;
            break;
        }

        if (rfc_rc != 4)
          throw new RfcException(rfc_rc, getEx.getMessage(), getEx.getErrorGroup(), getEx.getKey(), handle, true);
    } finally {
        if (act_cntl.trace)
          Trc.TRfcReceive(handle, importing, changing, tables);
        
        // RfcCall sets inCallback on accepted connections. Every receive clears it, including the
        // nested one run for a callback.
        if (act_cntl.inCallback) 
          act_cntl.inCallback = false;
        if (rfc_rc != 4)
  	  act_cntl.ab_rfccount(2);
    }

    if (act_cntl.trace) Trc.TRfcApiEnd("RfcReceive", true);
  }

  /**
   * Calls an RFC function module and receives its result.
   * Actually it is just a call to RfcCall and RfcReceive.
   *
   * @param handle
   * @param function
   * @param exporting
   * @param importing
   * @param changing
   * @param tables
   * @throws RfcException
   * @see RfcCall
   * @see RfcReceive
   */
  public static void RfcCallReceive(long handle,
                                             String function,
                                             IRfcParameter[] exporting,
                                             IRfcParameter[] importing,
                                             IRfcParameter[] changing,
                                             IRfcTable[] tables) throws RfcException
  {
    RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcCallReceive");
    try {
        RfcCall(handle,function,exporting,changing,tables);
        RfcReceive(handle,importing,changing,tables);
    } catch(RfcException ex) {
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcCallReceive", false);
        }
        
        throw ex;
    }

    if (act_cntl.trace) {
        Trc.TRfcApiEnd("RfcCallReceive", true);
    }
  }

  /**
   * Execute an RFC function module via an RFC connection.
   *
   * @param handle        RFC handle
   * @param function      name of the RFC function module
   * @param exporting     array of export parameters
   * @param changing      array of export / import parameters
   * @param tables        array of tables
   * @exception com.sap.mw.rfc.exceptions.RfcException
   *                if handle is not valid or sending failed.
   */ 
  public static void RfcCall(long handle,
                        String function,
                        IRfcParameter[] exporting,
                        IRfcParameter[] changing,
                        IRfcTable[] tables) throws RfcException 
  {
     RfcIoOpenCntl act_cntl;

    act_cntl = rfc_ApiEntry(handle, "RfcCall");

    // The count records the last step of the protocol. RfcReceive sets it to 2 once the receive
    // has finished.
    act_cntl.ab_rfccount(1);  // 1 for CALL 2 for RECEIVE 0 for RESET

    // a call on an accepted connection is a callback
    if (act_cntl.accepted) 
      act_cntl.inCallback = true;
    
    if (act_cntl.trace) Trc.TRfcCall(handle, function, exporting, changing, tables);

    try {
        RfcCall.ab_rfccxt2(act_cntl, function, exporting, changing, tables, 0);
    } catch(RfcIoException ioEx) {
        if (act_cntl.trace)
          Trc.TRfcApiEnd("RfcCall", false);

        throw new RfcException(ioEx);
    }

    if (act_cntl.trace)
      Trc.TRfcApiEnd("RfcCall", true);
  }

  private static RfcIoOpenCntl rfc_ApiEntry(long handle, String where) throws RfcException {
      RfcIoOpenCntl act_cntl;

      // Handle 0 is a caller error (group 101). An unknown handle and a handle whose used flag is
      // false are system failures (group 104). The trace entry is written before the used check,
      // so closed handles still show up in the trace.
      if (handle == 0) {
        throw new RfcException(18, "Handle is invalid", RfcException.RFC_ERROR_PROGRAM, "RFC_ERROR_PROGRAM", handle, true);
      }

      act_cntl = RfcIoControl.ab_rfccntl(handle);
      if (act_cntl == null)
        throw new RfcException(18, "Handle " + handle  + " not referenced", RfcException.RFC_ERROR_SYSTEM_FAILURE, "RFC_ERROR_SYSTEM_FAILURE", handle, true);

      if (act_cntl.trace) Trc.ab_rfctrc("\n>>> " + where + " [" + handle + "] >" + Trc.getTimeStamp() +"< ...\n\n");

      if (act_cntl.used)
        return act_cntl;

      throw new RfcException(18, "Handle already closed", RfcException.RFC_ERROR_SYSTEM_FAILURE, "RFC_ERROR_SYSTEM_FAILURE", handle, true);
  }

  /**
  * Return the actual version of the native CpicNative
  **/
  public static String RfcgetVersion()
  {
    return CpicDriver.CpicGetVersion();
  }


  private static void initializeDLL() {
      // Loads the native library and then initializes the driver. INIT must not run before the
      // library is present.
      System.loadLibrary("CpicNative");
      CpicDriver.INIT();
  }
}
