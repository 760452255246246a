/*
 * Registers this program at a gateway under a program ID, then serves incoming conversations over
 * that registration. accept performs the registration and stores reg_handle. listen and read then
 * accept a conversation through cosaccepttp, which first clears the partner fields in act_cntl,
 * and after that they read with coxread. The flags tp_accepted, deallocated and registered are
 * shared state: cosaccepttp sets them when a conversation starts, wflush deallocates the
 * conversation once no call is pending, and close or abort hand both to the native layer before
 * clearing them. open is unsupported, and getNumServerConnections queries the gateway without
 * registering.
 */
package com.sap.mw.rfc.driver;

import com.sap.mw.rfc.api.RfcAcceptInfo;
import com.sap.mw.rfc.api.RfcOptions;
import com.sap.mw.rfc.api.RfcRegisterInfo;
import com.sap.mw.rfc.engine.ConvIdMap;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.engine.Trc;
import com.sap.mw.rfc.exceptions.RfcException;

//-----------------------------------------------------------------------------
// class RfcTypeRegisterCpic
//-----------------------------------------------------------------------------
public final class RfcTypeRegisterCpic extends CpicDriver
{
  //---------------------------------------------------------------------------
  // Constructors

  public RfcTypeRegisterCpic(RfcIoOpenCntl iocntl)
  {
    super(iocntl);
  }

  //---------------------------------------------------------------------------

  @Override
  public synchronized int listen(byte[] buffer, int bufsize, int[] bytes_read, int timeout)
  {
    // A pending close refuses the listen with 1, and a critical trace is written even when normal
    // tracing is off.
    if (act_cntl.close_pending) {
      String text = "listen(RfcTypeRegisterCpic) :: Error : (close_pending)";
      if (act_cntl.trace)
          Trc.ab_rfctrc(text);
      Trc.criticalTrace(act_cntl, text);
      return 1;
    }

    // The old mapping is removed so that the put after the accept registers this handle afresh;
    // ConvIdMap ignores both calls unless jrfc.check_convid is set to something other than 0 or
    // false.
    ConvIdMap.remove(conv_id);
      int rc = cosaccepttp(timeout);
    if (rc != 0) {
      return rc;
    }
    // put keeps an existing entry and returns it, so a non-null result with a different hrfc means
    // another handle already holds this conversation id; the clash is traced and stored as a
    // message, but the read still goes ahead.
    RfcIoOpenCntl exists_cntl = (RfcIoOpenCntl)(ConvIdMap.put(conv_id, act_cntl));
    if ( exists_cntl != null && exists_cntl.hrfc != act_cntl.hrfc )
    {
      String errMsg = new StringBuffer(128)
      .append("ab_rfcaccept::accept returns ")
      .append(ConvIdMap.convIdToString(conv_id))
      .append(" that is already used in handle ")
      .append(exists_cntl.hrfc)
      .append(". Try once more.")
      .toString();
      Trc.criticalTrace(act_cntl.hrfc, errMsg);
      setMessageTRC(errMsg);
    }
    // The read uses a wait of 0, because the conversation is already accepted at this point.
    rc = coxread(buffer, bufsize, bytes_read, 0);
    return rc;
  }
  //---------------------------------------------------------------------------
  @Override
  public int open(RfcOptions options)
  {
    // Outgoing opens are not supported by this driver; it always returns 1.
    return 1;
  }

  //---------------------------------------------------------------------------
  @Override
  public synchronized int accept(RfcAcceptInfo additionalParamsForOpen)
  {
    // Callers must pass an RfcRegisterInfo, since any other RfcAcceptInfo fails the cast with
    // ClassCastException.
    RfcRegisterInfo register_info = (RfcRegisterInfo)additionalParamsForOpen;
    int[] register_handle = new int[1];

    // The state starts as registered but not accepted, so the first listen or read runs the full
    // cosaccepttp path.
    accepted = false;
    deallocated = true;
    registered  = true;
    tp_accepted = false;
    act_cntl.snc = register_info.usesSNC();
    String gwhost = register_info.getGatewayHost();
    if(gwhost == null){
        gwhost = "";
    }
    String sapRouter = register_info.getSAPRouter();
    // When a router string is set, it is prefixed to the host, with /H/ added unless the router
    // already ends with it; for example, router /H/r1 and host gw1 give /H/r1/H/gw1.
    if(sapRouter != null && sapRouter.length() > 0){
        StringBuilder gwhost_buf = new StringBuilder(sapRouter.length() + gwhost.length() + 3);
        gwhost_buf.append(sapRouter);
        if(!sapRouter.endsWith("/H/")){
          gwhost_buf.append("/H/");
        }
        gwhost_buf.append(gwhost);
        gwhost = gwhost_buf.toString();
    }
    // register_handle is a one-element out-parameter that the registration call fills.
    int rc = SAP_CMREGTP2(register_info.getProgramID(),
                          gwhost,
                          register_info.getGatewayService(),
                          register_handle,
                          register_info.getSNCMyName(),
                          register_info.getSNCLibrary(),
                          register_info.getSNCQuality(),
                          register_info.usesSNC());
    // registered is cleared so that later close and abort calls pass false for it; the gateway
    // error text is stored through get_rg_info, and callers get 5.
    if (rc != 0) {
      registered  = false;
      if (act_cntl.trace)
          Trc.ab_rfctrc("accept(RfcTypeRegisterCpic) :: Error : " + rc);

      get_rg_info("Connect to SAP gateway failed", register_info);
      return 5;
    }
    reg_handle  = register_handle[0];
    tOfLastIO = System.currentTimeMillis();
    accepted  = false;

    return 0;
  }
  //---------------------------------------------------------------------------

  @Override
  public synchronized int read(byte[] buffer, int bufsize, int[] bytes_read)
  {
    // This is the same close-pending guard as in listen, but it only writes the ordinary trace,
    // not a critical one.
    if (act_cntl.close_pending) {
      if (act_cntl.trace)
          Trc.ab_rfctrc("wflush(RfcTypeRegisterCpic) :: read : (close_pending)");
      return 1;
    }

      // A wait of -1 makes cosaccepttp loop in waits of 300 until a conversation arrives, whereas
      // listen passes its caller's timeout.
      int rc = cosaccepttp(-1);
    if (rc != 0) {
      return rc;
    }
    rc = coxread(buffer, bufsize, bytes_read, 0);
    return rc;
  }

  //---------------------------------------------------------------------------

  @Override
  public synchronized int wflush()
  {
    // Deallocate the conversation when no call is pending
    if (!deallocated && server_mode) {
      // The conversation is deallocated only when no call is unanswered and reg_exclusiv is off;
      // otherwise it stays open and 0 is returned.
      if (act_cntl.unresp_call == 0 && !act_cntl.reg_exclusiv) {
          int rc = CMDEAL(conv_id);
        if (rc != 0) {
          if (act_cntl.trace) Trc.ab_rfctrc("wflush(RfcTypeRegisterCpic) :: Error : " + Integer.toString(rc));
          return rc;
        }
        // Clearing tp_accepted makes the next listen or read accept a new conversation.
        deallocated = true;
        tp_accepted = false;
        act_cntl.identified = false;
      }
    }
    return 0;
  }

  //---------------------------------------------------------------------------

  int cosaccepttp(int wtime)
  {
    // If a conversation is already open, this returns at once and leaves the partner data intact.
    if (tp_accepted) {
      return 0; // CPIC connection already open
    } else { // CPIC connection must be opened
      // Partner and logon data from the previous conversation are cleared, so nothing carries over
      // to the next one.
      act_cntl.systnr = null;
      act_cntl.sysid  = null;
      act_cntl.target = null;
      act_cntl.kernel_rel  = null;
      act_cntl.partner_rel = null ;
      act_cntl.partner_type = null ;
      act_cntl.userid = null;
      act_cntl.cuserid = null;
      act_cntl.lang = null;
      act_cntl.mandt = null;
      act_cntl.th_client_id = null ;
      deallocated = true;
      act_cntl.rfc_uuid_set = false;
      act_cntl.rfc_uuid = null;

	    int rc;

    // Wait for an incoming CPIC connection
    // wtime = -1 : wait in steps of 300 until a connection arrives
    // otherwise  : return -1 on timeout

    int wtime_cpic = wtime;

    if (wtime_cpic == -1) {
        wtime_cpic = 300;
    }

      do {
      rc = SAP_CMACCPTP(conv_id, reg_handle, wtime_cpic);  // connect TP
        if (rc != 0) {
          // Any code other than 10001 ends the registration: registered is cleared, the error text
          // is fetched, and 18 maps to 23 while every other code maps to 5. With 10001, a finite
          // wait returns -1 and a wait of -1 loops again.
          if (rc != 10001) {
            registered = false;
            get_cpic_error("SAP_CMACCPTP");
            if (rc == 18) {
              return 23;
            }
	          return 5;
    }
          else if (wtime != -1)
              return -1;
        }
    } while(wtime==-1 && rc==10001);
    }
    // Save the time of this kernel call
    tOfLastIO = System.currentTimeMillis();

    // server_mode lets wflush deallocate this conversation later, and deallocated false marks it
    // as live.
    server_mode = true;
    accepted    = true;
    tp_accepted = true;
    deallocated = false;
    info(act_cntl.conv_id);

    return 0;
  }

  //---------------------------------------------------------------------------

    private String get_rg_info(String text, RfcRegisterInfo register_info) {
        // The message is built from the caller's text, the connect parameters and the native error
        // text, then stored and returned.
        clearMessage();

        StringBuilder errbuf = new StringBuilder(128);
        errbuf.append(text).append( register_info.errMsgConnectParams() ).append('\n');

    String msg = SAP_CMPERR();
    if (msg != null)
      errbuf.append(msg);
    else
      errbuf.append("No specific error info available");

        msg = errbuf.toString();
      setMessage(msg);
      return msg;
  }

  //---------------------------------------------------------------------------

  @Override
  public synchronized void close()
  {
      // coxclose receives the flags before they are cleared, so it sees whether a conversation and
      // a registration are live.
      coxclose(conv_id, reg_handle, deallocated, registered);
    if (!deallocated ) {
      deallocated = true;
    }
    if (registered) {
      registered = false;
    }
    tOfLastIO = System.currentTimeMillis();
  }

  //---------------------------------------------------------------------------

  @Override
  public synchronized void abort()
  {
      // Same sequence as close, but through coxabort.
      coxabort(conv_id, reg_handle, deallocated, registered);
    if (!deallocated ) {
      deallocated = true;
    }
    if (registered) {
      registered = false;
    }
    tOfLastIO = System.currentTimeMillis();
  }

    /**
     * Asks the gateway for a count under the program ID, using the same router and host join as
     * accept, and returns the first of the four values filled in.
     */
    public static int getNumServerConnections(RfcAcceptInfo additionalParamsForOpen)
    throws RfcException
    {
        RfcRegisterInfo register_info = (RfcRegisterInfo)additionalParamsForOpen;
        // checkParameters runs before any gateway call and may throw first.
        register_info.checkParameters();

        int[] numberRegTPs = new int[4];
        int rc=0;
        String gwhost = register_info.getGatewayHost();
        if(gwhost == null){
            gwhost = "";
        }
        String sapRouter = register_info.getSAPRouter();
        if(sapRouter != null && sapRouter.length() > 0){
            StringBuilder gwhost_buf = new StringBuilder(sapRouter.length() + gwhost.length() + 3);
            gwhost_buf.append(sapRouter);
            if(!sapRouter.endsWith("/H/")){
              gwhost_buf.append("/H/");
            }
            gwhost_buf.append(gwhost);
            gwhost = gwhost_buf.toString();
        }
        rc = SAP_CMNOREGTP(register_info.getProgramID(),
                           gwhost,
                           register_info.getGatewayService(),
                           numberRegTPs);

        if ( rc != 0 )
        {
            String message = null;
            int group = 0;
            String key = null;
            // Return code 1 becomes an internal JNI error in group 108; any other nonzero code
            // becomes a communication error in group 102 carrying the native error text.
            if ( rc == 1 )
            {
                message = "Error in JNI operation. Check default error log";
                group   = 108;
                key     = "RFC_ERROR_INTERNAL";
            }
            else
            {
                message = SAP_CMPERR();
                group   = 102;
                key     = "RFC_ERROR_COMMUNICATION";
            }
            throw new RfcException(1, message, group, key, 0L, false);
        }
        return numberRegTPs[0];
    }
}
