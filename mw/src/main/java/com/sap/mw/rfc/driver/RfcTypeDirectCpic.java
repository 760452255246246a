/*
 * Opens, reads from and closes a CPIC conversation with an SAP gateway. open gives the control
 * block a new UUID, clears the connection flags and sends a header through ab_drvfill. It then
 * calls cox_cpic_init, which works out lu, tp, gateway host and service from the options for each
 * connection type and initialises the conversation, and finally CMALLC allocates it. read polls
 * coxread until data arrives or the call is canceled. close and abort deallocate through the
 * shared deallocated flag and record the time of the last I/O, and accept is not supported.
 */
package com.sap.mw.rfc.driver;

import com.sap.mw.rfc.api.RfcAcceptInfo;
import com.sap.mw.rfc.api.RfcOptions;
import com.sap.mw.rfc.engine.GUID;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.engine.Trc;

import java.io.UnsupportedEncodingException;

public final class RfcTypeDirectCpic extends CpicDriver {

    /**
     * Header for types E and R, sent only when tracing is on; with tracing off those types send no
     * header at all.
     */
    private static byte [] traceHead = {84};


    public RfcTypeDirectCpic(RfcIoOpenCntl iocntl) {
        super(iocntl);
    }

    @Override
    public synchronized int listen(byte[] buffer, int bufsize, int[] bytes_read, int timeout) {
        // Unlike read, listen makes a single coxread with the caller's timeout and never checks
        // for cancellation.
        return coxread(buffer, bufsize, bytes_read, timeout);
    }

    @Override
    public synchronized int read(byte[] buffer, int bufsize, int[] bytes_read) {
        int rc;

        // Each poll uses a timeout of 100, so a cancel request is noticed after at most one
        // timed-out coxread.
        rc = coxread( buffer, bufsize, bytes_read, 100);
        // -1 means no data yet; poll again unless the call was canceled
        while(rc == -1) {
            if (act_cntl.RfcIsCanceled()) {
                // The byte count is zeroed so the caller sees no partial data from a canceled
                // read.
                bytes_read[0] = 0;
                rc = cancel();
                // A successful cancel is reported as 34, and a nonzero cancel result is returned
                // unchanged.
                if (rc == 0) {
                    return 34;
                }
                return rc;
            }
            rc = coxread(buffer, bufsize, bytes_read, 100);
        }

        return rc;
    }

    @Override
    public synchronized int open(RfcOptions options) {
        int rc = 0;

        // Each open creates a fresh UUID, even when the control block already had one.
        act_cntl.rfc_uuid = GUID.Factory.createGUID();
        act_cntl.rfc_uuid_set = true;

        if (act_cntl.trace) {
            Trc.ab_rfctrc("UUID: ab_coxopen create uuid:");
            Trc.ab_rfctrc(GUID.toString( act_cntl.rfc_uuid));
            Trc.ab_rfctrc("\n");
        }

        // The conversation stays marked deallocated until CMALLC succeeds, so after a failed open
        // close and abort skip CMDEAL and wflush reports 1.
        deallocated = true;
        registered  = false;
        server_mode = false;
        act_cntl.signon = true;

        // For types E and R with tracing off, rc stays 0 and nothing is filled; every other type
        // gets the common header from get_com_head.
        switch (options.getType()) {
          case 'E' :
          case 'R' :
               if (options.isTrace() > 0)
                   rc = ab_drvfill (traceHead); // include trace indicator
               break;

          default  :
              rc = ab_drvfill(get_com_head(options.isTrace() > 0));
              break;
        }
        // Any nonzero result from the fill or from cox_cpic_init is reduced to 1.
        if (rc != 0) {
            return 1;
        }

        rc = cox_cpic_init(options);

        if (rc != 0) {
            return 1;
        }

        // Allocation happens only after cox_cpic_init has set the conversation up; on failure the
        // message carries the CPIC error text through getErrorInfo.
        rc = CMALLC(conv_id);

        if (rc != 0) {
            setMessageTRC(getErrorInfo("Connect from SAP gateway to RFC server failed", options));
            return 1;
        }

        info(act_cntl.conv_id);
        deallocated = false;

        return 0;
    }

    @Override
    public synchronized void abort() {
        // The flag makes close and abort repeatable: CMDEAL runs at most once for each successful
        // open.
        if (deallocated == false) {
            CMDEAL(conv_id);
            deallocated = true;
        }
        // The timestamp is updated even when there was nothing to deallocate.
        tOfLastIO = System.currentTimeMillis();
    }

    @Override
    public synchronized void close() {
        if (deallocated == false) {
            CMDEAL(conv_id);
            deallocated = true;
        }
        tOfLastIO = System.currentTimeMillis();
    }

    @Override
    public int wflush() {
        // wflush sends no data itself; it only reports 1 when the conversation is deallocated or
        // broken and 0 otherwise.
        if ((deallocated == true) || (broken == true)) {
            if (act_cntl.trace) {
                Trc.ab_rfctrc("wflush :: Error : (deallocated or broken)");
            }
            return 1;
        }

        return 0;
    }

    @Override
    public synchronized int accept(RfcAcceptInfo acceptinfo) {
        // Accepting inbound conversations is not supported, so accept always returns 1.
        return 1;
    }

    /**
     * Returns 0 or 1 and fills act_cntl.target and sysid. Example for type A with ashost "hostA",
     * sysnr "00", no gwhost, no router, SNC off and numeric services: lu "hostA", tp "sapdp00",
     * gwhost "hostA", gwserv "3300", target "hostA/00".
     */
    protected int cox_cpic_init(RfcOptions options) {
        String proto       = null;
        String tp          = null;
        String lu          = null;
        String gwhost      = null;
        String gwserv      = null;
        String target      = null;
        String sysnr       = null;

        // SNC values
        String sncPartnerName = null;
        int sncMode   = 0;

        byte[] ipAdr  = null;
        int[]  portNumber = null;
        int rc     = 0;
        StringBuilder gwhost_buf = null;

        sncMode        = options.getSnc_mode();
        sncPartnerName = options.getSnc_partnername();
        String sapRouter   = options.getSaprouter();

        // Initialize Parameters
        proto = null;
        switch (options.getType()) {
          case 'A' : // Format A Client connection

                proto = INT_SOCK_COMM;

                // build Target
                target = options.getAshost();
                if (target == null) {
                    target = "";
                }

                // build tp name
                sysnr = options.getSysnr();
                if (sysnr == null) {
                    sysnr = "";
                }
                lu = target;
                tp = "sapdp" + sysnr;

                // build gwhost name
                gwhost = options.getGwhost();
                if (gwhost == null) {
                    // Without an explicit gateway host, the application server host is used as the
                    // gateway.
                    gwhost = target;
                }
                // check if saprouter is in place
                if ((sapRouter != null) && (sapRouter.length() > 0)) {
                    gwhost_buf = new StringBuilder(sapRouter.length() + gwhost.length() + 3);
                    gwhost_buf.append(sapRouter);
                    if (!sapRouter.endsWith("/H/")) {
                        gwhost_buf.append("/H/");
                    }
                    gwhost_buf.append(gwhost);
                    gwhost = gwhost_buf.toString();
                }

                // build gwserv name
                gwserv = options.getGwserv();
                // An explicit gwserv always wins. Otherwise an empty sysnr gives an empty service,
                // symbolic names give "sapgw" plus sysnr (with "s" under SNC), and numeric names
                // give "33" plus sysnr, or "48" plus sysnr under SNC. Example: sysnr "05" with SNC
                // and numeric names gives "4805".
                if (gwserv == null) {
                    if (sysnr.length() == 0) {
                        gwserv = "";
                    } else if (options.useSymbolicService()) {
                        if (sncMode == 0 ) {
                            gwserv = "sapgw" + sysnr;
                        } else {
                            gwserv = "sapgw" + sysnr + 's';
                        }
                    } else {
                        if (sncMode == 0) {
                            gwserv = "33" + sysnr;
                        } else {
                            gwserv = "48" + sysnr;
                        }
                    }
                }

                act_cntl.target = target + '/' + sysnr;
                act_cntl.sysid  = "<empty>";

                break;
          case 'B'  : // Format B client connection

                proto = INT_SOCK_COMM;

                // build the message server host

                target = options.getMshost();
                if (target == null) {
                    target = "";
                }

                // check if saprouter is in place
                if ((sapRouter != null) && (sapRouter.length() > 0)) {
                    gwhost_buf = new StringBuilder(sapRouter.length() + target.length() + 3);
                    gwhost_buf.append(sapRouter);
                    if (!sapRouter.endsWith("/H/")) {
                        gwhost_buf.append("/H/");
                    }
                    gwhost_buf.append(target);
                    target = gwhost_buf.toString();
                }


                // build the target service
                String targetService = options.getMsserv();
                // The message server service defaults from r3name. Exactly four digits are used as
                // given, so "3601" stays "3601". Any other name gets "sapms" in front, so "PRD"
                // becomes "sapmsPRD" and "12A4" becomes "sapms12A4". With no name the service is
                // plain "sapms".
                if (targetService == null) {
                    String system = options.getR3name();
                    if (system == null) {
                        targetService = "sapms";
                    } else {
                        if (system.length() == 4) {
                            int i = 0;
                            for (i = 0; i < 4; i++) {
                                char currentChar = system.charAt(i);
                                if ((currentChar < '0') || (currentChar > '9')) {
                                    break;
                                }
                            }
                            if (i == 4) {
                                targetService = system;
                            } else {
                                targetService = "sapms" + system;
                            }
                        } else {
                            targetService = "sapms" + system;
                        }
                    }
                }

                // Set up the name and port arrays to take the values returned from the message server
                ipAdr = new byte[100];
                portNumber = new int[1];

                // Get the required system number

                if (sncMode == 0) {
                    // no sncMode
                    rc = get_MS(options.getGroup(), target, targetService, ipAdr, portNumber);

                    if (rc != 0) {
                        setMessageTRC(getErrorInfo("Connect to message server host failed", options));
                        return 1;
                    }

                    // Extract the system number from the port number

                    sysnr = RfcOptions.sysNrToString(portNumber[0] % 100);

                    if (options.useSymbolicService()) {
                        gwserv = "sapgw" + sysnr;
                    } else {
                        gwserv = "33" + sysnr;
                    }

                } else {
                    // SNC mode
                    byte [] sncNameApp = new byte[256];
                    // The SNC lookup also returns the partner name into a 256-byte buffer.
                    rc = get_MS_SNC(options.getGroup(), target, targetService, sncPartnerName, sncNameApp, ipAdr, portNumber);

                    if (rc != 0) {
                        setMessageTRC(getErrorInfo("Connect to message server host failed", options));
                        return 1;
                    }

                    // Extract the system number from the port number

                    sysnr = RfcOptions.sysNrToString(portNumber[0] % 100);

                    if (options.useSymbolicService()) {
                        gwserv = "sapgw" + sysnr + 's';
                    } else {
                        gwserv = "48" + sysnr;
                    }

                    // set the sncPartnerName to the value returned by the message server
                    try {
                        // The partner name from the message server replaces the one from the
                        // options; it is decoded as UTF-8 and cut at the first zero byte.
                        sncPartnerName = new String(sncNameApp, "UTF-8");
                        int i = sncPartnerName.indexOf(0);
                        if (i >= 0) {
                            sncPartnerName = sncPartnerName.substring(0, i);
                        }
                    } catch (UnsupportedEncodingException uee) {
                        // UTF-8 is always supported
                    }


                }

                try {
                    // The address is cut at the first zero byte; if the buffer has none, all 100
                    // decoded characters are kept.
                    target = new String(ipAdr, "UTF-8");
                    int i = target.indexOf(0);
                    if (i >= 0) {
                        target = target.substring(0, i);
                    }
                } catch (UnsupportedEncodingException uee) {
                    // UTF-8 is always supported
                }


                // Set lu and tp
                lu = target;
                // For B, lu, tp and gwhost all come from the address and system number returned by
                // the message server, not from the options.
                tp = "sapdp" + sysnr;

                gwhost = target;

                // check if saprouter is in place
                if ((sapRouter != null) && (sapRouter.length() > 0)) {
                    gwhost_buf = new StringBuilder(sapRouter.length() + gwhost.length() + 3);
                    gwhost_buf.append(sapRouter);
                    if (!sapRouter.endsWith("/H/")) {
                        gwhost_buf.append("/H/");
                    }
                    gwhost_buf.append(gwhost);
                    gwhost = gwhost_buf.toString();
                }

                act_cntl.target = target + '/' + sysnr;
                // Unlike types A, E and R, sysid here comes from r3name and may be null.
                act_cntl.sysid  = options.getR3name();

                break;

          case 'E'  : // This is the register connect

                // For type E, lu is the registered host and tp the registered name; target keeps
                // the gateway host without the router prefix for act_cntl.target.
                proto = EXT_SOCK_COMM;
                lu  = options.getReg_host();
                if (lu == null) {
                    lu = "";
                }

                tp  = options.getReg_name();
                if (tp == null) {
                    tp = "";
                }

                gwhost = options.getGwhost();
                if (gwhost == null) {
                    gwhost = "";
                }
                // check if saprouter is in place
                target = gwhost;
                if ((sapRouter != null) && (sapRouter.length() > 0)) {
                    gwhost_buf = new StringBuilder(sapRouter.length() + gwhost.length() + 3);
                    gwhost_buf.append(sapRouter);
                    if (!sapRouter.endsWith("/H/")) {
                        gwhost_buf.append("/H/");
                    }
                    gwhost_buf.append(gwhost);
                    gwhost = gwhost_buf.toString();
                }

                gwserv = options.getGwserv();
                if (gwserv == null) {
                    // Unlike type A, only a null sysnr gives an empty service; an empty sysnr
                    // string still gives "sapgw", "sapgws", "33" or "48".
                    sysnr = options.getSysnr();
                    if (sysnr == null) {
                        gwserv = "";
                    } else if (options.useSymbolicService()) {
                        if (sncMode == 0 ) {
                            gwserv = "sapgw" + sysnr;
                        } else {
                            gwserv = "sapgw" + sysnr + 's';
                        }
                    } else {
                        if (sncMode == 0) {
                            gwserv = "33" + sysnr;
                        } else {
                            gwserv = "48" + sysnr;
                        }
                    }
                }


                // Example: gateway "gw1" with service "sapgw00" gives target "gw1/sapgw00".
                act_cntl.target = target + "/" + gwserv;
                act_cntl.sysid  = "<extern>";

                break;

          case 'R' :
                // Type R always has an empty lu, so the CMSPLN step below is skipped for it.
                proto = REG_SOCK_COMM;
                lu  = "";
                tp  = options.getReg_name();
                if (tp == null) {
                    tp = "";
                }
                gwhost = options.getGwhost();
                if (gwhost == null) {
                    gwhost = "";
                }
                target = gwhost;
                if ((sapRouter != null) && (sapRouter.length() > 0)) {
                    gwhost_buf = new StringBuilder(sapRouter.length() + gwhost.length() + 3);
                    gwhost_buf.append(sapRouter);
                    if (!sapRouter.endsWith("/H/")) {
                        gwhost_buf.append("/H/");
                    }
                    gwhost_buf.append(gwhost);
                    gwhost = gwhost_buf.toString();
                }

                gwserv = options.getGwserv();
                if (gwserv == null) {
                    sysnr = options.getSysnr();
                    if (sysnr == null) {
                        gwserv = "";
                    } else if (options.useSymbolicService()) {
                        if (sncMode == 0 ) {
                            gwserv = "sapgw" + sysnr;
                        } else {
                            gwserv = "sapgw" + sysnr + 's';
                        }
                    } else {
                        if (sncMode == 0) {
                            gwserv = "33" + sysnr;
                        } else {
                            gwserv = "48" + sysnr;
                        }
                    }
                }

                act_cntl.target = target + "/" + gwserv;
                act_cntl.sysid  = "<extern>";

                break;

          default   :
              // Any type other than A, B, E or R is rejected here only when assertions are
              // enabled.
              assert false : "ConnectionType '" + options.getType() + "' invalid";
              break;
        }

        // The final rc argument is 0 on every path that reaches this call, since type B returns
        // early on any nonzero lookup result.
        rc = SAP_CMINIT3(conv_id, options.getDestination(), lu, tp, gwhost, gwserv, proto,
                         options.getCpicTrace(), sncMode, options.getSnc_qop(),
                         options.getSnc_myname(), sncPartnerName, options.getSnc_lib(), rc);

        if (rc != 0) {
            if(act_cntl.trace){
                Trc.ab_rfctrc("cox_cpic_init :: Error : " + Integer.toString(rc));
            }
            // Unlike the allocation failure in open, this reports through setMessage rather than
            // setMessageTRC.
            setMessage(getErrorInfo("Connect to SAP gateway failed", options));
            return 1;
        }

        // The partner LU name is set only when lu is nonempty, for example never for type R and
        // not for type A with an empty ashost.
        if (lu.length() > 0) {
            rc = CMSPLN(conv_id, lu);
            if (rc !=0 ) {
                if(act_cntl.trace){
                    Trc.ab_rfctrc("cox_cpic_init :: Error : " + Integer.toString(rc));
                }
                setMessage("Cannot set R/3 or external hostname");
                return 1;
            }
        }

        return 0;
    }

    private String getErrorInfo(String message, RfcOptions options) {
        // The text is built from the caller's message, the parameters from options.toString(true),
        // and then the CPIC error text from SAP_CMPERR or a fixed fallback when that is null or
        // empty.
        String cpicMessage = SAP_CMPERR();
        StringBuilder buffer = new StringBuilder(512);
        buffer.append(message);
        buffer.append("\nConnection parameters: ").append(options.toString(true)).append('\n');
        buffer.append((cpicMessage == null) || (cpicMessage.length() == 0) ?
                           "No specific error info available" :
                           cpicMessage);
        return buffer.toString();
    }
}
