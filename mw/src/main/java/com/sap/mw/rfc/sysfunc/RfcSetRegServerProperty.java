package com.sap.mw.rfc.sysfunc;

import com.sap.mw.rfc.api.IRfcFunction;
import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.RfcApi;
import com.sap.mw.rfc.data.RfcChars;
import com.sap.mw.rfc.engine.RfcIoControl;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.exceptions.RfcException;

/**
 * Sets a property of the registered server connection the call arrives on.
 * Description of Function Modules:<br>
 *<TABLE>
 *<TR>
 *<TH>Function</TH>
 *<TD>RFC_SET_REG_SERVER_PROPERTY</TD>
 *</TR>
 *<TR>
 *<TH>Import Parameters</TH>
 *<TD>EXCLUSIV       C(1)   'Y': the conversation is kept for the caller after each reply,
 *                          'N': it is ended after each reply</TD>
 *</TR>
 *</TABLE>
 */
public final class RfcSetRegServerProperty implements IRfcFunction {

    private final static String[] documentation = {
        "Sets a property of the registered server connection.",
        "",
        "IMPORTING",
        "  EXCLUSIV       C(1)",
        "    Y: keep the conversation for the caller, N: end it after each reply."
    };

    /**
     * Get the Function Label
     * @return the function label
     */
    public String getName() {
        return "RFC_SET_REG_SERVER_PROPERTY";
    }

    /**
     * Reads EXCLUSIV; 'Y' or 'N' sets whether the connection stays exclusive to the caller, any
     * other value leaves it unchanged. Sends the empty reply.
     * @param nrfcHandle Handle for IO
     * @exception com.sap.mw.rfc.exceptions.RfcException
     */
    public void execute(long nrfcHandle) throws RfcException {
        RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(nrfcHandle);
        RfcChars exclusiv = new RfcChars(act_cntl, "EXCLUSIV", 1);
        RfcApi.RfcGetData(nrfcHandle, new IRfcParameter[] { exclusiv }, null, null);
        char value = exclusiv.toString().charAt(0);
        if (value == 'Y') {
            act_cntl.reg_exclusiv = true;
        } else if (value == 'N') {
            act_cntl.reg_exclusiv = false;
        }
        RfcApi.RfcSendData(nrfcHandle, null, null, null);
    }

    public String[] getDocumentation() {
        return documentation;
    }
}
