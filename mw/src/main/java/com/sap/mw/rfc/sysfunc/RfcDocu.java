package com.sap.mw.rfc.sysfunc;

import com.sap.mw.jco.JCO;
import com.sap.mw.rfc.api.IRfcFunction;
import com.sap.mw.rfc.api.IRfcTable;
import com.sap.mw.rfc.api.RfcApi;
import com.sap.mw.rfc.data.DocuTable;
import com.sap.mw.rfc.engine.RfcGetName;
import com.sap.mw.rfc.engine.RfcIoControl;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.exceptions.RfcException;

/**
 * Receives Documentation Data of implemented Functions.
 * Description of Function Modules:<br>
 *<TABLE>
 *<TR>
 *<TH>Function</TH>
 *<TD>RFC_DOCU</TD>
 *</TR>
 *<TR>
 *<TH>Short Text</TH>
 *<TD>Fetch a list of all registered Function Modules with documentation</TD>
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
 *<TD COLSPAN = 2>-</TD>
 *</TR>
 *<TR>
 *<TH>Changing Parameters</TH>
 *<TD COLSPAN = 2>-</TD>
 *</TR>
 *<TR>
 *<TH>Table Parameters</TH>
 *<TH>Optional</TH>
 *<TD>DOCU          contains documentation text.</TD>
 *</TR>
 *<TR>
 *<TH></TH>
 *<TD></TD>
 *<TD>C(80)</TD>
 *</TR>
 *<TR>
 *<TH>Exceptions</TH>
 *<TD COLSPAN = 2>-</TD>
 *</TR>
 *</TABLE>
 *<P>
 *<P>
 */

public class RfcDocu implements IRfcFunction {

    private final static String name = "RFC_DOCU";
    private final static String[] documentation = {
        "Returns the list of implemented functions with their documentation.",
        "",
        "TABLES",
        "  DOCU           C(80)",
        "    contains documentation text."
    };

    /**
  	 * Get the Function Label
     * @return the function label
     */
    public String getName() {
        return name;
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
        IRfcTable[] tables = new IRfcTable[1];
        DocuTable docu = new DocuTable(act_cntl, "DOCU");
        tables[0] = docu;
        JCO.Table docuTable = docu.getTable();
        IRfcFunction[] installedFunctions = RfcGetName.getInstalledFunctions();
        // Reserves ten rows per function as a size hint; with 5 functions, 50 rows. The table
        // still grows if a function needs more.
        docuTable.ensureBufferCapacity(installedFunctions.length * 10);
        for (int i = 0; i < installedFunctions.length; i++) {
            // Each entry starts with the function name on its own row, followed by one empty row.
            docuTable.appendRow();
            docuTable.setValue(installedFunctions[i].getName(),0);          //DOCU
            docuTable.appendRow();
            docuTable.setValue("",0);                                       //DOCU
            String [] functionDocumentation = installedFunctions[i].getDocumentation();
            // A function with null documentation gets only its name and the empty row, with no
            // trailing separator rows.
            if (functionDocumentation != null) {
                for (int j = 0; j < functionDocumentation.length; j++) {
                    docuTable.appendRow();
                    // Each documentation line is indented by one leading space.
                    docuTable.setValue(' ' + functionDocumentation[j],0);   //DOCU
                }
                // Two empty rows separate one documented entry from the next.
                docuTable.appendRow();
                docuTable.appendRow();
            }
        }
        RfcApi.RfcSendData(nrfcHandle, null, null, tables);
    }

    public String[] getDocumentation() {
        return documentation;
    }

}
