package com.sap.mw.rfc.sysfunc;

import com.sap.mw.rfc.api.IRfcFunction;
import com.sap.mw.rfc.api.RfcApi;
import com.sap.mw.rfc.exceptions.RfcException;

/**
 * Answers a ping. A client sends it after the logon (RfcOpen) to check the connection.
 * Description of Function Modules:<br>
 *<TABLE>
 *<TR>
 *<TH>Function</TH>
 *<TD>RFCPING</TD>
 *</TR>
 *<TR>
 *<TH>Short Text</TH>
 *<TD>Check the connection; no parameters</TD>
 *</TR>
 *</TABLE>
 */
public final class RfcPing implements IRfcFunction {

    private final static String[] documentation = {
        "Checks the connection to the server.",
        "",
        "No parameters."
    };

    /**
     * Get the Function Label
     * @return the function label
     */
    public String getName() {
        return "RFCPING";
    }

    /**
     * Reads the empty request and sends the empty reply.
     * @param nrfcHandle Handle for IO
     * @exception com.sap.mw.rfc.exceptions.RfcException
     */
    public void execute(long nrfcHandle) throws RfcException {
        RfcApi.RfcGetData(nrfcHandle, null, null, null);
        RfcApi.RfcSendData(nrfcHandle, null, null, null);
    }

    public String[] getDocumentation() {
        return documentation;
    }
}
