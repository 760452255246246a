package com.sap.mw.rfc.sysfunc;

import com.sap.mw.jco.JCO;
import com.sap.mw.rfc.api.IRfcFunction;
import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.RfcApi;
import com.sap.mw.rfc.data.RFCSI;
import com.sap.mw.rfc.engine.AbSysInfo;
import com.sap.mw.rfc.engine.RfcIoControl;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.exceptions.RfcException;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Returns information about the environment.
 * Description of Function Modules:<br>
 *<TABLE>
 *<TR>
 *<TH>Function</TH>
 *<TD>RFC_SYSTEM_INFO</TD>
 *</TR>
 *<TR>
 *<TH>Short Text</TH>
 *<TD>Returns some Information about the system</TD>
 *</TR>
 *</TABLE>
 *<P>
 *<P>
 *<TABLE>
 *<TR>
 *<TH>Import Parameters</TH>
 *<TD COLSPAN = 2>-</TD>
 *</TR>
 *<TR>
 *<TH>Export Parameters</TH>
 *<TH>Required</TH>
 *<TD>RFCSI_EXPORT   LIKE RFCSI</TD>
 *</TR>
 *<TR>
 *<TH>Changing Parameters</TH>
 *<TD COLSPAN = 2>-</TD>
 *</TR>
 *<TR>
 *<TH>Table Parameters</TH>
 *<TD COLSPAN = 2>-</TD>
 *</TR>
 *<TR>
 *<TH>Exceptions</TH>
 *<TD COLSPAN = 2>-</TD>
 *</TR>
 *</TABLE>
 *<P>
 *<P>
 *if a non-ANSI RFC Server will be called from JCo Client,
 *the method clientExecute must be used for testing the fetching
 *of System Information data
 */

public final class RfcSystemInfo implements IRfcFunction {

    private final static String[] documentation = {
        "Gives some information about the environment.",
        "",
        "EXPORTING",
        "  RFCSI_EXPORT   LIKE RFCSI"
    };


    /**
  	 * Get the Function Label
     * @return the function label
     */
    public String getName() {
        return new String("RFC_SYSTEM_INFO");
    }

    /**
     * Execute the function
     * @param nrfcHandle Handle for IO
     * @exception com.sap.mw.rfc.exceptions.RfcException
     * @see com.sap.mw.rfc.api.RfcApi
     */
    public void execute(long nrfcHandle) throws RfcException {
        RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(nrfcHandle);
        // The request has no parameters, but it is still read, with no targets, before the reply
        // is sent.
        RfcApi.RfcGetData(nrfcHandle, null, null, null);
        IRfcParameter[] exp = new IRfcParameter[1];
        RFCSI rfcsi = new RFCSI(act_cntl, "RFCSI_EXPORT");
        exp[0] = rfcsi;

        JCO.Structure rfcsiStructure = rfcsi.getStructure();
        // Fields are addressed by index within the RFCSI structure, so each index must match that
        // layout.
        rfcsiStructure.setValue(AbSysInfo.proto, 0);                    //RFCPROTO
        rfcsiStructure.setValue("4102", 1);                             //RFCCHARTYP
        rfcsiStructure.setValue(AbSysInfo.rfcinttype, 2);               //RFCINTTYP
        rfcsiStructure.setValue(AbSysInfo.rfcflotyp, 3);                //RFCFLOTYP
        // The host name fills three fields: 4, 5 and 17.
        rfcsiStructure.setValue(AbSysInfo.host, 4);                     //RFCDEST
        rfcsiStructure.setValue(AbSysInfo.host, 5);                     //RFCHOST
        rfcsiStructure.setValue(AbSysInfo.host, 17);
        rfcsiStructure.setValue(AbSysInfo.IpAddress, 15);               //HOST_ADDR
        rfcsiStructure.setValue("<extern>", 6);                         //RFCSYSID
        rfcsiStructure.setValue("642", 10);
        rfcsiStructure.setValue("642", 16);
        String operatingSystem = System.getProperty("os.name");
        // os.name may be null, and then null is written to field 12. Only the exact name "Windows
        // 2000" is shortened; every other name passes through unchanged.
        if (operatingSystem != null && operatingSystem.equals("Windows 2000")) {
            operatingSystem = "Windows 2k";
        }
        rfcsiStructure.setValue(operatingSystem, 12);
        GregorianCalendar calendar = new GregorianCalendar();
        Date date = new Date();
        // zone offset in seconds and daylight saving flag
        rfcsiStructure.setValue(calendar.get(calendar.ZONE_OFFSET)/1000, 13);
        // The daylight saving flag is 'X' when the current instant falls in daylight time,
        // otherwise a space.
        rfcsiStructure.setValue(calendar.getTimeZone().inDaylightTime(date) ? 'X' : ' ',14);
        // Only the export structure is returned; there are no tables.
        RfcApi.RfcSendData(nrfcHandle, exp, null, null);
    }

    /**
     * Same functionality as execute, but uses client control structure to address Server
     * @param act_cntl Current Control Information
     * @exception com.sap.mw.rfc.exceptions.RfcException
     * @see com.sap.mw.rfc.api.RfcApi
     */
    public JCO.Structure clientExecute(RfcIoOpenCntl act_cntl) throws RfcException {
        // Calls RFC_SYSTEM_INFO on the partner over act_cntl.hrfc, with no imports or tables. The
        // partner's export is received into rfcsi, and its structure is returned.
        IRfcParameter[] exp = new IRfcParameter[1];
        RFCSI rfcsi = new RFCSI(act_cntl, "RFCSI_EXPORT");
        exp[0] = rfcsi;
        RfcApi.RfcCallReceive(act_cntl.hrfc, this.getName(), null, exp, null, null);
        return rfcsi.getStructure();
    }

    public String[] getDocumentation() {
        return documentation;
    }

}
