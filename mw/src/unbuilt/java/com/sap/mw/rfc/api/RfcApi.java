package com.sap.mw.rfc.api;

import com.sap.mw.jco.util.FastStringBuffer;
import com.sap.mw.rfc.data.RfcChars;
import com.sap.mw.rfc.driver.CpicDriver;
import com.sap.mw.rfc.driver.RfcTypeRegisterCpic;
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
 * Static core API of the JRfc library. All static methods can be used in any JRfc application without any other object. No call to the
 * constructor of RfcApi is needed.<br></br>
 * <br></br>
 * <br></br>
 * The natives for the JRfc <-> CpicNative interface can be found in
 * the class CpicDriver in the package com.sap.mw.rfc.driver.<br></br>
 * <br></br>
 * <br></br>
 * RFC Library Interface.<br></br>
 * Each RFC API entry point has the following form:
 *
 * <pre>
 * 	RfcApi.RfcFunction (h, ...)
 *
 * 		h - RFC handle for this API call
 * 		... - optional arguments for input, output,  ...
 * </pre>
 */
public abstract class RfcApi {
    static {
        try {
            // When jstartup.mode is set, the natives are expected to be present already, so only
            // INIT runs. If it fails with UnsatisfiedLinkError, the handler below loads the
            // library itself.
            if (System.getProperty("jstartup.mode") != null) {
                CpicDriver.INIT();
            } else {
                initializeDLL();
            }
        } catch (final UnsatisfiedLinkError ule) {
            // JLaunch version might be too old
            // or JRfc shall be used outside the J2EE runtime
            if (System.getProperty("jstartup.mode") == null) {
                // Outside jstartup.mode a link failure is fatal. The error aborts class
                // initialization, and later uses of RfcApi fail with NoClassDefFoundError.
                final ExceptionInInitializerError error =
                        new ExceptionInInitializerError(
                        "JCo with jrfc.jar can only be used within the SAP J2EE runtime. "
                        + "If you want to run JCo applications in other Java runtimes, make sure to have a reference to sapjco.jar.");
                throw error;
            } else {
                try {
                    // Second attempt: load CpicNative explicitly. If that also fails, the error is
                    // reported as a launcher that is too old.
                    initializeDLL();
                } catch (final UnsatisfiedLinkError uXle) {
                    final UnsatisfiedLinkError newule = new UnsatisfiedLinkError("Could not load native layer: JLaunch version is too old");
                    throw newule;
                }
            }
        }
    }

    /**
     * Provide SNC aclKey information.<br></br>
     * <br></br>
     * This method reads the SNC ACL key of the partner from the native layer.<br></br>
     * @param handle RFC connection handle
     * @return byte[] the ACL key bytes
     * @throws RfcException if the ACL key could not be read
     */
    public static byte[] RfcSncPartnerAclKey(final long handle) throws RfcException {
        final byte[] erg;
        final RfcIoOpenCntl act_cntl;
        act_cntl = rfc_ApiEntry(handle, "RfcSncPartnerAclKey");
        // The native layer fills this fixed 2048-byte buffer and returns the key length. A value
        // of 0 or less means failure.
        final byte[] result = new byte[2048];
        if (act_cntl.trace) {
            Trc.TCpicNativeBegin("sncPartnerAclKey", act_cntl.hrfc, act_cntl.conv_id);
        }
        final int rc = CpicDriver.nativeSncPartnerAclKey(act_cntl.conv_id, result);
        if (act_cntl.trace) {
            Trc.TCpicNativeEnd("sncPartnerAclKey", act_cntl.hrfc, act_cntl.conv_id, rc);
        }
        if (rc <= 0) {
            throw new RfcException(1,
                    "Could not get Acl key",
                    104,
                    "RFC_" + "ERROR_SYSTEM_FAILURE",
                    handle,
                    true);
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcSncPartnerName", true);
        }
        // The result is cut to the reported length. If rc were 3000, only the first 2048 bytes
        // would be copied and the rest would stay zero.
        erg = new byte[rc];
        System.arraycopy(result, 0, erg, 0, Math.min(erg.length, result.length));
        return erg;
    }

    /**
     * Restore SNC partner name.<br></br>
     * <br></br>
     * This method reads the SNC name of the communication partner.<br></br>
     * <br></br>
     *
     * @param handle RFC connection handle
     * @return partner name
     * @throws RfcException if the partner name could not be read
     */
    public static String RfcSncPartnerName(final long handle) throws RfcException {
        final RfcIoOpenCntl act_cntl;
        act_cntl = rfc_ApiEntry(handle, "RfcSncPartnerName");
        if (act_cntl.trace) {
            Trc.TCpicNativeBegin("sncPartnerName", act_cntl.hrfc, act_cntl.conv_id);
        }
        final String result = CpicDriver.nativeSncPartnerName(act_cntl.conv_id);
        if (act_cntl.trace) {
            Trc.TCpicNativeEnd("sncPartnerName", act_cntl.hrfc, act_cntl.conv_id, 0);
        }
        if (result == null) {
            throw new RfcException(1,
                    "Could not restore RfcSncPartnerName",
                    104,
                    "RFC_" + "ERROR_SYSTEM_FAILURE",
                    handle,
                    true);
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcSncPartnerName", true);
        }
        return result;
    }

    /**
     * Check SNC Status.<br></br>
     * <br></br>
     * This method checks if a SNC connection exists.<br></br>
     * <br></br>
     * @param handle RFC connection handle
     * @return true if SNC is active on connection; otherwise false
     */
    public static boolean RfcSncMode(final long handle) throws RfcException {
        final RfcIoOpenCntl act_cntl;
        act_cntl = rfc_ApiEntry(handle, "RfcSncMode");
        if (act_cntl.trace) {
            Trc.TCpicNativeBegin("sncMode", act_cntl.hrfc, act_cntl.conv_id);
        }
        // SNC counts as active only for a native result of exactly 1. Any other value, including
        // an error code, yields false without an exception.
        final int rc = CpicDriver.nativeSncMode(act_cntl.conv_id);
        if (act_cntl.trace) {
            Trc.TCpicNativeEnd("sncMode", act_cntl.hrfc, act_cntl.conv_id, rc);
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcSncMode", true);
        }
        return rc == 1;
    }

    /**
     * Check for valid RFC handle.<br></br>
     * <br></br>
     * This method checks if a given handle is a valid RFC handle. An exception<br></br>
     * will be thrown if the handle is invalid, closed or its close is pending.<br></br>
     * <br></br>
     * @param handle RFC connection handle
     */
    public static void RfcIsValidHandle(final long handle) throws RfcException {
        final RfcIoOpenCntl act_cntl;
        act_cntl = rfc_ApiEntry(handle, "RfcIsValidHandle");
        // Zero, unknown and closed handles are already rejected by rfc_ApiEntry. This adds a check
        // for a close started by an abort.
        if (act_cntl.close_pending) {
            throw new RfcException(6,
                    "Handle close pending",
                    109,
                    "RFC_" + "ERROR_CANCELLED",
                    handle,
                    true);
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcIsValidHandle", true);
        }
    }

    /**
     * Get SAP Single Sign-On Ticket.<br></br>
     * <br></br>
     * This method returns a previously received logon ticket and clears it on the handle.<br></br>
     * <br></br>
     * @param handle RFC connection handle
     * @return String Logon ticket
     *
     */
    public static String RfcGetTicket(final long handle) throws RfcException {
        String result;
        final RfcIoOpenCntl act_cntl;
        act_cntl = rfc_ApiEntry(handle, "RfcGetTicket");
        if (act_cntl.mysapsso2 == null) {
            if (act_cntl.trace) {
                Trc.ab_rfctrc("No ticket for handle " + handle + "\n");
                Trc.TRfcApiEnd("RfcGetTicket", false);
            }
            throw new RfcException(1,
                    "No ticket for handle",
                    104,
                    "RFC_" + "ERROR_SYSTEM_FAILURE",
                    handle,
                    false);
        }
        // The ticket can be read once. It is cleared here, so a second call throws until a new
        // ticket is received.
        result = act_cntl.mysapsso2;
        act_cntl.mysapsso2 = null;
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcGetTicket", true);
        }
        return result;
    }

    /* Client ID */
    /**
     * Get clients passport. <br></br>
     * <br></br>
     * Get a clients passport information. This will only work if the Passport
     * information was attached and sent by a client node. It is typically used to get
     * the passport (a binary stream) out of an incoming call from an external client.
     * The client ID would need to be attached to each outgoing connection/call in a
     * forwarding system.<br></br>
     * <br></br>
     * If there is no passport, null is returned<br></br>
     * <br></br>
     * @param handle   RFC handle for this connection.
     * @exception RfcException
     */
    public static byte[] RfcGetClientId(final long handle) throws RfcException {
        final RfcIoOpenCntl act_cntl;
        byte[] passport = null;
        act_cntl = rfc_ApiEntry(handle, "RfcGetClientId");
        // A null and an empty passport are treated alike: the result is null, never an empty
        // array.
        if (act_cntl.th_client_id == null || act_cntl.th_client_id.length == 0) {
            if (act_cntl.trace) {
                Trc.ab_rfctrc("No passport received " + handle + "\n");
                Trc.ab_rfctrc("<* RfcGetClientId [" + handle + "] *>\n");
            }
        } else {
            // The stored passport is copied, so changes to the returned array do not affect the
            // handle.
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
     * Set clients passport information.<br></br>
     * <br></br>
     * Set a clients passport information. It is typically used for
     * example by forwarding systems, which retrieve the client id out of an incoming call
     * (RfcGetClientId)<br></br>
     * <br></br>
     * An empty passport leaves the stored passport unchanged.<br></br>
     * <br></br>
     * @param handle   RFC handle for this connection.
     * @param passport The byte[] containing the passport.
     * @exception RfcException if the passport is null
     */
    public static void RfcSetClientId(final long handle, final byte[] passport) throws RfcException {
        final RfcIoOpenCntl act_cntl;
        act_cntl = rfc_ApiEntry(handle, "RfcSetClientId");
        if (passport == null) {
            throw new RfcException(19,
                    "Passport is null",
                    101,
                    "RFC_" + "ERROR_PROGRAM",
                    handle,
                    false);
        }
        // An empty array keeps the previously stored passport. A non-empty one is copied, so later
        // changes by the caller are not seen.
        if (passport.length > 0) {
            act_cntl.th_client_id = new byte[passport.length];
            System.arraycopy(passport, 0, act_cntl.th_client_id, 0, passport.length);
            if (act_cntl.trace) {
                Trc.ab_rfctrc("Set passport with length " + passport.length + '\n');
            }
        }
        // Cleared on every call that gets past the null check, even when nothing was stored.
        act_cntl.identified = false;
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcSetClientID", true);
        }
    }

    /**
     * Raises an error exception. <br></br>
     * <br></br>
     * This method raises an error exception.<br></br>
     * If a message class and a message number are given, a system message with up to four
     * fill-in variables is sent together with the exception. Otherwise a non-empty error
     * message that differs from the exception is split into up to four parts of 50 characters
     * and sent as message 001 of class "00".<br></br>
     *
     * @param handle            RFC handle for this API call.
     * @param exception         Exception string used by the raising system.
     * @param errorMessage      Error text used if no message class is given.
     * @param messageClass      Message class passed to the RFC client.
     * @param messageType       Message type passed to the RFC client ('E' => Error)
     * @param messageNumber     Message number passed to the RFC client
     * @param messageParameters Fill-in variables passed to the RFC client (null, if not used) <br></br>
     */
    public static void RfcRaiseErrorMessage(final long handle, final String exception, String errorMessage, final String messageClass, final char messageType, final String messageNumber, final String[] messageParameters) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcRaiseErrorMessage");
        // copy the message to the message buffer ....
        if (messageClass != null && messageNumber != null) {
            try {
                if (messageParameters == null) {
                    RfcPut.ab_RfcPutSyMsg(act_cntl,
                            messageClass,
                            "" + messageType,
                            messageNumber,
                            null, null, null, null);
                } else {
                    // A non-null messageParameters needs at least four entries, or indexing throws
                    // ArrayIndexOutOfBoundsException.
                    RfcPut.ab_RfcPutSyMsg(act_cntl,
                            messageClass,
                            "" + messageType,
                            messageNumber,
                            messageParameters[0], messageParameters[1], messageParameters[2], messageParameters[3]);
                }
            } catch (final RfcIoException ioEx) {
                if (act_cntl.trace) {
                    Trc.TRfcApiEnd("RfcRaiseErrorMessage", false);
                }
                throw new RfcException(ioEx);
            }
        } else if (errorMessage != null && errorMessage.trim().length() > 0 && !errorMessage.equalsIgnoreCase(exception)) {
            // old interface
            final String[] errPar = new String[4];
            // The text is split into four parts of at most 50 characters. For example, 120
            // characters give 50, 50, 20 and "". Text beyond 200 characters is dropped, and unused
            // parts are empty strings, not null.
            int erLen = errorMessage.length();
            for (int i = 0; i < 4; i++) {
                if (erLen > 50) {
                    errPar[i] = errorMessage.substring(0, 50);
                    errorMessage = errorMessage.substring(50);
                    erLen = errorMessage.length();
                } else {
                    errPar[i] = errorMessage;
                    errorMessage = "";
                    erLen = 0;
                }
            }
            try {
                // This path always uses class "00", type 'E' and number 001, whatever messageType
                // was passed.
                RfcPut.ab_RfcPutSyMsg(act_cntl,
                        "00", "E", "001",
                        errPar[0], errPar[1], errPar[2], errPar[3]);
            } catch (final RfcIoException ioEx) {
                if (act_cntl.trace) {
                    Trc.TRfcApiEnd("RfcRaiseErrorMessage", false);
                }
                throw new RfcException(ioEx);
            }
        }
        try {
            // The exception is raised even when no message was put, for example with a blank
            // errorMessage or one equal to the exception name.
            RfcRaise(handle, exception);
        } catch (final RfcException ex) {
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcRaiseErrorMessage", false);
            }
            throw ex;
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcRaiseErrorMessage", true);
        }
        return;
    }

    /**
     * Raises an error exception. <br></br>
     * <br></br>
     * This method sends the given exception text to the partner and ends the call.<br></br>
     * On connections of type 10 the text is only stored as message.<br></br>
     *
     * @param handle RFC handle.
     * @param text   String containing the raised exception.
     */
    public static void RfcRaise(final long handle, final String text) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcRaise");
        if (act_cntl.trace) {
            Trc.TRfcRaise(handle, text);
        }
        // On connections of type 10 nothing is sent. The text is only stored as the connection
        // message.
        if (act_cntl != null && act_cntl.type == 10) {
            act_cntl.ab_rfcmsgset(text + "raised by external server");
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcRaise", true);
            }
        } else {
            try {
                // The three writes form one message. On an I/O failure the connection is closed
                // before the exception is rethrown.
                RfcPut.ab_rfcput(act_cntl, 1280, null, 0, 0);
                RfcPut.ab_rfcput_string(act_cntl, 1025, text);
                RfcPut.ab_rfcend(act_cntl);
            } catch (final RfcIoException ioEx) {
                act_cntl.ab_rfcclose();
                if (act_cntl.trace) {
                    Trc.TRfcApiEnd("RfcRaise", false);
                }
                throw new RfcException(ioEx);
            }
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcRaise", true);
            }
        }
    }

    /**
     * Confirm transaction id. <br></br>
     * <br></br>
     * Confirms the given transaction id at the partner system by calling API_CLEAR_TID.
     * @param handle   RFC handle.
     * @param tid      String representing the transaction id
     */
    public static void RfcConfirmTransId(final long handle, final String tid) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcConfirmTransId");
        final IRfcParameter[] out = new IRfcParameter[1];
        // tid must not be null. It is sent as the 24-character export parameter TID.
        RfcChars out_tid = new RfcChars(act_cntl, "TID", 24);
        out_tid.setChars(tid.toCharArray());
        out[0] = out_tid;
        try {
            // Written before RfcCallReceive is entered. A failure here stops before API_CLEAR_TID
            // is called.
            RfcPut.ab_rfcput(act_cntl, 1299, null, 0, 0);
        } catch (final RfcIoException ioEx) {
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcConfirmTransId", false);
            }
            throw new RfcException(ioEx);
        }
        try {
            RfcCallReceive(handle, "API_CLEAR_TID", out, null, null, null);
        } catch (final RfcException ex) {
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
     * Create transaction id. <br></br>
     * <br></br>
     * This call creates a transaction id at the partner system by calling API_CREATE_TID.
     * The returned id can be used for sending a transaction.
     * @param handle         RFC handle.
     * @return The created transaction id.
     */
    public static String RfcCreateTransID(final long handle) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcCreateTransID");
        final IRfcParameter[] in = new IRfcParameter[1];
        // A 24-character import field receives the id created by the partner.
        final RfcChars tid = new RfcChars(act_cntl, "TID", 24);
        in[0] = tid;
        try {
            RfcCallReceive(handle, "API_CREATE_TID", null, in, null, null);
        } catch (final RfcException ex) {
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcCreateTransID", false);
            }
            throw ex;
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcCreateTransID", true);
        }
        return tid.toString();
    }

    /**
     * RfcQueueInsert.<br></br>
     * This method inserts a queued call into the SAP System.<br></br>
     *
     * @param handle         RFC handle reference
     * @param function       Name of remote function module
     * @param exporting      Array with export parameter descriptions.
     *                       or null if parameter set is empty.
     * @param tables         Array with table descriptions.
     *                       or null if parameter set is empty.
     * @param qname          Name of the queue.
     * @param qcount         Queue counter passed to the insert.
     * @param tid            String representing the transaction id
     */
    public static void RfcQueueInsert(final long handle, final String function, final IRfcParameter[] exporting, final IRfcTable[] tables,
            final String qname, final int qcount, final String tid) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcQueueInsert");
        try {
            TRfc.rfcQueueInsert(handle, function, exporting, tables, qname, qcount, tid);
        } catch (final RfcException ex) {
            // Ends the trace on failure no matter how the trace flag is set.
            Trc.TRfcApiEnd("RfcQueueInsert", false);
            throw ex;
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcQueueInsert", true);
        }
    }

    /**
     * RfcSend .
     * This method sends Data.
     * @param handle         RFC handle for this connection
     * @param exporting      Array with export parameter descriptions.
     *                       or null if parameter set is empty.
     * @param changing       Array with changing parameter descriptions.
     *                       or null if parameter set is empty.
     * @param tables         Array with table descriptions.
                             or null if parameter set is empty.
     * @exception RfcException  RfcException
     */
    public static void RfcSendData(final long handle, final IRfcParameter[] exporting, final IRfcParameter[] changing, final IRfcTable[] tables) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcSendData");
        if (act_cntl.trace) {
            Trc.TRfcSendData(handle, exporting, changing, tables);
        }
        try {
            RfcCall.ab_rfcbxt(act_cntl, exporting, changing, tables);
        } catch (final RfcIoException ioEx) {
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcSendData", false);
            }
            throw new RfcException(ioEx);
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcSendData", true);
        }
    }

    /**
     * RfcGetData.
     * This method gets Data.
     * @param handle         RFC handle for this connection
     * @param importing      Array with import parameter descriptions.
     *                       or null if parameter set is empty.
     * @param changing       Array with changing parameter descriptions.
     *                       or null if parameter set is empty.
     * @param tables         Array with table descriptions.
                             or null if parameter set is empty.
     * @exception RfcException  RfcException
     */
    public static void RfcGetData(final long handle, final IRfcParameter[] importing, final IRfcParameter[] changing, final IRfcTable[] tables) throws RfcException {
        final RfcIoOpenCntl act_cntl;
        act_cntl = rfc_ApiEntry(handle, "RfcGetData");
        if (act_cntl.trace) {
            Trc.TRfcGetData(handle, importing, changing, tables);
        }
        try {
            RfcRcv.ab_rfcreceive(act_cntl, importing, changing, tables);
        } catch (final RfcGetException getEx) {
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcGetData", false);
            }
            // Unlike RfcReceive, this method never closes the connection or dispatches system
            // calls. Code 14 maps to 21, and every other code maps to 1.
            switch (getEx.getRc()) {
            case 14:
                throw new RfcException(21, getEx.getMessage(), getEx.getErrorGroup(), getEx.getKey(), handle, true);
            default:
                throw new RfcException(1, getEx.getMessage(), getEx.getErrorGroup(), getEx.getKey(), handle, true);
            }
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcGetData", true);
        }
    }

    /**
     * RfcDispatch .
     * This method dispatches a function call locally.
     *
     * @param handle         RFC handle for this connection
     */
    public static void RfcDispatch(final long handle) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcDispatch");
        final String funcName = RfcGetName.ab_RfcDispatchLoc(act_cntl);
        // A null name means a system function call that was already handled locally. A resolved
        // name goes to its installed function, or else to an installed %%USER_GLOBAL_SERVER function.
        if (funcName != null) {
            IRfcFunction funcPtr = RfcGetName.search_function(funcName);
            if (funcPtr == null) {
                funcPtr = RfcGetName.search_function("%%USER_GLOBAL_SERVER");
            }
            if (funcPtr == null) {
                final String msg = new FastStringBuffer(100).append("Function module \"").append(funcName).append("\" not found.").toString();
                // RfcAbort frees the control block before the exception is thrown.
                RfcAbort(handle, msg);
                if (act_cntl.trace) {
                    Trc.TRfcApiEnd("RfcDispatch", false);
                }
                throw new RfcException(13, msg, 101, "RFC_" + "ERROR_PROGRAM", handle, true);
            } else {
                // jump to user-defined general dispatch function
                act_cntl.ab_rfcreset();
                if (act_cntl.trace) {
                    Trc.ab_rfctrc(">>>> [" + act_cntl.hrfc + " ] Dispatch call to " + funcName + " via USER_GLOBAL_SERVER\n");
                }
                funcPtr.execute(handle);
                if (act_cntl.trace) {
                    Trc.TRfcApiEnd("RfcDispatch", true);
                }
            }
        }
    }

    /**
    * RfcInstallFunction
    * This method installs a function for local dispatching.
    * @param function      Rfc Function
     */
    public static void RfcInstallFunction(final IRfcFunction function) throws RfcException {
        RfcGetName.installFunction(function);
    }

    /**
     * RfcGetName
     * This method returns the name of the call received.
     * @param handle         RFC handle for this connection
     * @return String        Function Name.
     */
    public static String RfcGetName(final long handle) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcGetName");
        final String result = RfcGetName.ab_RfcGetName(act_cntl);
        if (act_cntl.trace) {
            Trc.ab_rfctrc("    Got function name: " + result + "\n");
            Trc.TRfcApiEnd("RfcGetName", true);
        }
        return result;
    }

    /**
     * RfcAccept
     * Registers a server program and accepts its connection.
     * @param registerInfo         RfcRegisterInfo
     * @return long                RFC handle of the new connection, 0 on failure
     */
    public static long RfcAccept(final RfcRegisterInfo registerInfo) throws RfcException {
        long handle = 0;
        // The registration data is validated before any connection attempt.
        registerInfo.checkParameters();
        try {
            handle = RfcIoControl.ab_rfcaccept(12, registerInfo);
        } finally {
            if (registerInfo.rfc_trace) {
                final FastStringBuffer sb = new FastStringBuffer(256);
                String s;
                sb.append("*> RfcRegisterProgram ...");
                sb.append(registerInfo.errMsgConnectParams());
                if (handle == 0) {
                    sb.append("\n<* Error: RfcRegisterProgram failed !!!\n");
                } else {
                    sb.append("\n    RFC handle = " + handle).append("\n<* RfcRegisterProgram ended successfully *>\n");
                }
                s = sb.toString();
                Trc.ab_rfctrc(s);
            }
        }
        // The control block is set up only for a successful accept. On failure, 0 is returned
        // instead of an exception.
        if (handle != 0) {

            final RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(handle);
            act_cntl.ab_rfccount(0);
            act_cntl.own_type = new String("R");
            act_cntl.own_rel = "701";
            act_cntl.setRegisterInfo(registerInfo);
            if (act_cntl.trace) {
                Trc.ab_rfctrc("<* RfcAccept successful\n");
                Trc.ab_rfctrc("    handle = " + handle + " *>\n\n");
            }
        } else {
            if (registerInfo.rfc_trace) {
                Trc.TRfcApiEnd("RfcAccept", false);
            }
        }
        return handle;
    }

    /**
     * RfcOpen
     * This method opens a client rfc connection.
     * @param options  RfcOptions
     * @return long                 RFC handle for this connection, 0 if the connection could not be opened
     */
    public static long RfcOpen(final RfcOptions options) throws RfcException {
        final long handle;
        final RfcIoOpenCntl act_cntl;
        if (options.isTrace() != 0) {
            Trc.TRfcOpen(options);
        }
        handle =
                RfcIoControl.ab_rfcopen("<unknown>",
                "<unknown>",
                0,
                options);
        // A zero handle from ab_rfcopen is returned without an exception, so callers must test for
        // 0.
        if (handle == 0) {
            return 0;
        }
        act_cntl = RfcIoControl.ab_rfccntl(handle);
        if (act_cntl == null) {
            if (options.isTrace() != 0) {
                Trc.ab_rfctrc(
                        new StringBuffer()
                        .append("Error> RfcOpen: ")
                        .append("ab_rfcopen failed. ")
                        .append("Handle")
                        .append(handle)
                        .append(" not referenced")
                        .toString());
            }
            throw new RfcException(18,
                    "Handle " + handle + "not referenced",
                    106,
                    "RFC_" + "ERROR_RESOURCE",
                    handle,
                    true);
        } else {
            act_cntl.own_type = "E";
            act_cntl.own_rel = "701";
            act_cntl.kernel_rel = "701";
            act_cntl.allocationType = options.getAllocationType();
            // If the connect data cannot be sent, the handle is closed before the exception is
            // rethrown.
            try {
                act_cntl.ab_rfccon();
                act_cntl.ab_rfccount(0);
            } catch (final RfcIoException ioEx) {
                RfcClose(handle);
                if (options.isTrace() != 0) {
                    Trc.ab_rfctrc(
                            "Error> RfcOpen failed. "
                            + "Could not send connect data.\n  ");
                    Trc.ab_rfctrc(ioEx.getMessage());
                    Trc.ab_rfctrc("\n\n");
                }
                throw new RfcException(ioEx);
            }
            // ping the partner system in order to check the logon data.
            if (options.getType() != 'E'
                    && options.getType() != 'R'
                    && options.executeLogonCheck()) {
                try {
                    RfcCall(handle, "RFCPING", null, null, null);
                    // wait for the answer until the client connect timeout expires
                    try {
                        // A first listen result of 17 starts polling. Polling continues every 10
                        // ms while ab_rfclisten keeps returning 17, until the client connect
                        // timeout has passed.
                        if (act_cntl.ab_rfclisten(0) == 17) {
                            int iorc = 0;
                            final int timeout_secs = RfcIoOpenCntl.getClientConnectTimeout();
                            // The product is computed in int before being widened to long, so
                            // values above 2147483 seconds wrap. For example, 60 seconds sets the
                            // deadline 60000 ms ahead, which allows about 6000 polls.
                            final long timeout_millis = System.currentTimeMillis() + timeout_secs * 1000;
                            do {
                                iorc = act_cntl.ab_rfclisten(0);
                                if (iorc == 17) {
                                    if (System.currentTimeMillis() < timeout_millis) {
                                        try {
                                            // An InterruptedException stops polling and the open
                                            // fails with the interrupt status kept.
                                            Thread.sleep(10);
                                        } catch (final InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                            throw new RfcException(6,
                                                    "Connect ping interrupted",
                                                    109,
                                                    "RFC_" + "ERROR_CANCELLED",
                                                    0,
                                                    false);
                                        }
                                    } else {
                                        throw new RfcException(
                                                23,
                                                new StringBuffer().append("Connect ping timeout occurred").append(" after ").append(timeout_secs).append(" seconds").toString(),
                                                102,
                                                "RFC_ERROR_COMMUNICATION",
                                                0,
                                                false);
                                    }
                                }
                            } while (iorc == 17);
                        }
                    } catch (final RfcIoException ioEx) {
                        throw new RfcException(ioEx);
                    }
                    // Reads the RFCPING reply once data is available.
                    RfcReceive(handle, null, null, null);
                } catch (final RfcException ex) {
                    RfcClose(handle);
                    if (options.isTrace() != 0) {
                        Trc.ab_rfctrc(
                                "Error> RfcOpen failed. "
                                + "Could not ping the partner system.\n  ");
                        Trc.ab_rfctrc(ex.getMessage());
                        Trc.ab_rfctrc("\n\n");
                    }
                    if (ex.getErrorGroup() == 104) {
                        throw new RfcException(
                                ex.getRc(),
                                ex.getMessage(),
                                103,
                                "RFC_" + "ERROR_LOGON_FAILURE",
                                0,
                                false);
                    }
                    throw ex;
                }
            }
        }
        if (options.isTrace() != 0) {
            Trc.ab_rfctrc("<* RfcOpen successful\n");
            Trc.ab_rfctrc("    handle = " + handle + "*>\n\n");
        }
        return handle;
    }

    /**
     * RfcClose
     * This method closes a RFC connection.
     * This call is used by client (trans) and server (control/trans)
     * after the action was finished (either successfull or aborted)
     * @param handle         RFC handle for this connection.
     */
    public static void RfcClose(final long handle) {
        // This method does not go through rfc_ApiEntry. A zero or unknown handle is ignored
        // without an exception, which lets RfcOpen call it from its catch blocks.
        final RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(handle);
        boolean trace = false;
        if (act_cntl == null) {
            return;
        }
        // The flag is copied for the same reason: the last trace line is written after ab_rfcfree.
        if (act_cntl.trace) {
            Trc.ab_rfctrc("\n*> RfcClose ...\n");
            trace = true;
        }
        act_cntl.ab_rfcclose();
        act_cntl.ab_rfcfree();
        if (trace) {
            Trc.ab_rfctrc("<* RfcClose*>\n");
        }
    }

    /**
    * Abort a Connection.
     * This is used internally
     *
     * @param act_cntl       control block of the connection
     * @param message        abort message
     */
    public static void rfcAbort(final RfcIoOpenCntl act_cntl, final String message) throws RfcException {
        try {
            final String errcode = "RFC_EXTERNAL_ABORT";
            RfcPut.ab_rfcput_string(act_cntl, 1027, errcode);
            RfcPut.ab_rfcput_string(act_cntl, 1026, message);
            // close_pending is set before the end is sent, so it stays set even if ab_rfcend or
            // ab_rfcabort2 throws. RfcIsValidHandle then rejects the handle.
            act_cntl.close_pending = true;
            RfcPut.ab_rfcend(act_cntl);
            act_cntl.ab_rfcabort2();
        } catch (final RfcIoException ioEx) {
            // I/O return codes are mapped to RFC return codes, and the handle of the aborted
            // connection is kept in the exception.
            throw new RfcException(RfcException.rfcIOtoRC(ioEx.getIoRc()), ioEx.getMessage(), ioEx.getErrorGroup(), ioEx.getKey(), act_cntl.hrfc, true);
        }
    }

    /**
     * Abort a Connection. <br></br>
     * <br></br>
     * This call is used by server (trans) after an unrecoverable error.
     * The error text is returned to the SAP system, exception RFC_EXTERNAL_ABORT
     * @param handle         RFC handle for this connection
     * @param message        abort message
     */
    public static void RfcAbort(final long handle, String message) throws RfcException {
        final RfcIoOpenCntl act_cntl;
        final boolean trace;
        act_cntl = rfc_ApiEntry(handle, "RfcAbort");
        // A null message is replaced by a default text before anything is sent.
        if (message == null) {
            message = "External server aborted without message";
        }
        if (act_cntl == null) {
            throw new RfcException(18,
                    "Handle "
                    + handle
                    + "not referenced",
                    106,
                    "RFC_" + "ERROR_RESOURCE",
                    handle,
                    true);
        }
        if (act_cntl.trace) {
            Trc.TRfcAbort(handle, message);
        }
        // On type 10 connections the abort sends nothing and does not free the handle.
        if (act_cntl.type == 10) {
            if (act_cntl.trace) {
                Trc.ab_rfctrc("<<<< RfcAbort\n\n");
            }
            return;
        }
        // The trace flag is copied before the block is freed, so the final trace line does not
        // read the freed control block.
        trace = act_cntl.trace;
        try {
            rfcAbort(act_cntl, message);
        } finally {
            act_cntl.ab_rfcfree();
        }
        if (trace) {
            Trc.ab_rfctrc("<* RfcAbort *>\n\n");
        }
    }

    /**
     * RfcListen
     * This method listens for the next incoming Rfc call.
     * A received system function call is dispatched locally and
     * reported by return code 7; a regular call returns 0 and can
     * then be read via RfcGetName and RfcReceive.
     *
     * @param handle         RfcHandle of the control connection
     * @param timeout        timeout
     * @return the RFC return code
     */
    public static int RfcListen(final long handle, final int timeout) throws RfcException {
        // This method does not use rfc_ApiEntry. It checks only that the control block exists, so
        // a closed but still known handle is not rejected here and no entry trace is written.
        final RfcIoOpenCntl act_cntl;
        int ioRc = 0;
        int rfc_rc = 0;
        act_cntl = RfcIoControl.ab_rfccntl(handle);
        if (act_cntl == null) {
            throw new RfcException(18,
                    "Handle "
                    + handle
                    + " not referenced",
                    106,
                    "RFC_" + "ERROR_RESOURCE",
                    handle,
                    true);
        }
        try {
            ioRc = act_cntl.ab_rfclisten(timeout);
        } catch (final RfcIoException ioEx) {
            throw new RfcException(ioEx);
        }
        // A non-zero mapped code, such as the result of a timed-out listen, is returned instead of
        // thrown.
        rfc_rc = RfcException.rfcIOtoRC(ioRc);
        if (rfc_rc != 0) {
            return rfc_rc;
        }
        // we have received a call. Now try to resolve the name
        final String functionName = RfcGetName.ab_RfcDispatchLoc(act_cntl);
        // A null name means a system function call, which ab_RfcDispatchLoc has already handled
        // locally. Return code 7 tells the caller that no application call is pending.
        if (functionName == null) {
            // we have received a system function call. Return to level 1
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcListen got system function", true);
            }
            return 7;
        } else {
            // we have got a regular function call.
            // The received data will be interpreted via RfcGetName and RfcReceive
            act_cntl.ab_rfcreset();
            return 0;
        }
    }

    /**
     * Evaluate Rfc call parameters. <br></br>
     * <br></br>
     * This call copies parameter values from the input data stream
     * into the given parameter and table descriptions. System function calls
     * received in between are dispatched locally before receiving again.
     * @param handle         RFC handle for this connection
     * @param importing      Array with import parameter descriptions.
     *                       or null if parameter set is empty.
     * @param changing       Array with changing parameter descriptions.
     *                       or null if parameter set is empty.
     * @param tables         Array with table descriptions.
                             or null if parameter set is empty.
     * @exception RfcException
     */
    public static void RfcReceive(final long handle, final IRfcParameter[] importing, final IRfcParameter[] changing, final IRfcTable[] tables) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcReceive");
        int rfc_rc = 0;
        try {
            RfcRcv.ab_rfcreceive(act_cntl, importing, changing, tables);
        } catch (final RfcGetException getEx) {
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcReceive", false);
            }
            // The mapping from receive codes to RFC codes decides whether the connection survives.
            // Codes 7, 11 and the default close it. Code 8 flushes first, and closes only if the
            // flush fails. Codes 12, 13 and 14 leave it open.
            switch (getEx.getRc()) {
            case 0:
                break;
            case 7:
                act_cntl.ab_rfcclose();
                throw new RfcException(getEx, handle);
            case 8:
                try {
                    act_cntl.ab_rfcflush();
                } catch (final RfcIoException ioEx) {
                    act_cntl.ab_rfcclose();
                    throw new RfcException(
                            6,
                            "Flush io buffer failed",
                            ioEx.getErrorGroup(),
                            ioEx.getKey(),
                            handle,
                            true);
                }
                throw new RfcException(getEx, handle);
            case 9:
                // system function call: dispatch it and receive again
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
                rfc_rc = 3;
                act_cntl.ab_rfcclose();
                break;
            }
            if (rfc_rc != 4) {
                throw new RfcException(
                        rfc_rc,
                        getEx.getMessage(),
                        getEx.getErrorGroup(),
                        getEx.getKey(),
                        handle,
                        true);
            }
        } finally {
            // Runs on success and on failure. inCallback set by RfcCall is always cleared here,
            // whatever the outcome.
            if (act_cntl.trace) {
                Trc.TRfcReceive(handle, importing, changing, tables);
            }
            if (act_cntl.inCallback) {
                act_cntl.inCallback = false;
            }
            // A count of 4 marks the level that dispatched a system function call and received
            // again; the nested RfcReceive already did its own count update, so this level skips
            // it.
            if (rfc_rc != 4) {
                act_cntl.ab_rfccount(2);
            }
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcReceive", true);
        }
    }

    /**
     * Execute Client RFC Call and receive its result.
     * Calls RfcCall followed by RfcReceive.
     *
     * @param handle         RFC handle for this connection
     * @param function       Name of remote function module.
     * @param exporting      Array with export parameter descriptions.
     *                       or null if parameter set is empty.
     * @param importing      Array with import parameter descriptions.
     *                       or null if parameter set is empty.
     * @param changing       Array with changing parameter descriptions.
     *                       or null if parameter set is empty.
     * @param tables         Array with table descriptions.
                             or null if parameter set is empty.
     * @exception RfcException
     */
    public static void RfcCallReceive(
            final long handle,
            final String function,
            final IRfcParameter[] exporting,
            final IRfcParameter[] importing,
            final IRfcParameter[] changing,
            final IRfcTable[] tables) throws RfcException {
        final RfcIoOpenCntl act_cntl = rfc_ApiEntry(handle, "RfcCallReceive");
        try {
            // The same changing array is sent with the call and filled from the reply.
            RfcCall(handle, function, exporting, changing, tables);
            RfcReceive(handle, importing, changing, tables);
        } catch (final RfcException ex) {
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
     * Execute Client RFC Call. <br></br>
     * <br></br>
     * This method sends a function call with its input data over an open
     * RFC connection. The result has to be read with RfcReceive.<br></br>
     * <br></br>
     *
     * @param handle         RFC handle for this connection.
     * @param function       Name of remote function module.
     * @param exporting      Array with export parameter description.
     * @param changing       Array with change (in/out) parameter descriptions.
     * @param tables         Array with table descriptions.
     *                       or null if parameter set is empty.
     */
    public static void RfcCall(
            final long handle,
            final String function,
            final IRfcParameter[] exporting,
            final IRfcParameter[] changing,
            final IRfcTable[] tables) throws RfcException {
        final RfcIoOpenCntl act_cntl;
        act_cntl = rfc_ApiEntry(handle, "RfcCall");
        // Count 1 is recorded when a call is sent, 2 when RfcReceive finishes, and 0 right after
        // open or accept.
        act_cntl.ab_rfccount(1);
        // Only on an accepted server connection does an outgoing call count as a callback.
        // RfcReceive clears the flag again.
        if (act_cntl.accepted) {
            act_cntl.inCallback = true;
        }
        if (act_cntl.trace) {
            Trc.TRfcCall(handle, function, exporting, changing, tables);
        }
        try {
            RfcCall.ab_rfccxt2(
                    act_cntl,
                    function,
                    exporting,
                    changing,
                    tables,
                    0);
        } catch (final RfcIoException ioEx) {
            if (act_cntl.trace) {
                Trc.TRfcApiEnd("RfcCall", false);
            }
            throw new RfcException(ioEx);
        }
        if (act_cntl.trace) {
            Trc.TRfcApiEnd("RfcCall", true);
        }
    }

    /**
     * Common entry check for most API methods. A zero handle gives a program error (group 101). An
     * unknown or already unused handle gives a system failure (group 104). The entry trace line is
     * written before the used check, so calls on closed handles still show up in the trace.
     */
    private static RfcIoOpenCntl rfc_ApiEntry(final long h, final String where) throws RfcException {
        RfcIoOpenCntl act_cntl = null;
        if (h == 0) {
            throw new RfcException(18,
                    "Handle is invalid",
                    101,
                    "RFC_" + "ERROR_PROGRAM",
                    h,
                    true);
        }
        act_cntl = RfcIoControl.ab_rfccntl(h);
        if (act_cntl == null) {
            throw new RfcException(18,
                    "Handle "
                    + h
                    + " not referenced",
                    104,
                    "RFC_" + "ERROR_SYSTEM_FAILURE",
                    h,
                    true);
        }
        if (act_cntl.trace) {
            Trc.ab_rfctrc(
                    "\n>>> " + where + " [" + h + "] >" + Trc.getTimeStamp() + "< ...\n\n");
        }
        // The used flag rejects handles whose connection was already released.
        if (!act_cntl.used) {
            throw new RfcException(18,
                    "Handle already closed",
                    104,
                    "RFC_" + "ERROR_SYSTEM_FAILURE",
                    h,
                    true);
        }
        return act_cntl;
    }

    /**
     * Returns the version of the CpicNative driver.
     * @return version
     */
    public static String RfcgetVersion() {
        return (CpicDriver.CpicGetVersion());
    }

    /**
     * Wait for a RFC request from the SAP system.
     * @param timeout      time to wait for a request
     * @return the result code of the wait
     */
    public static int RfcWaitForCpicRequest(final int timeout) {
        return RfcTypeRegisterCpic.waitForRequest(timeout);
    }

    /**
     * Get the next listener.
     *
     * This method picks the next listener from the listener queue.
     *
     * @return the control block of the next listener connection.
     */
    public static RfcIoOpenCntl RfcGetNextListener() {
        return RfcTypeRegisterCpic.getNextListener();
    }

    private static void initializeDLL() {
        // The library is loaded before INIT runs.
        System.loadLibrary("CpicNative");
        CpicDriver.INIT();
    }

}
