package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.api.IRfcComplexParameter;
import com.sap.mw.rfc.api.IRfcTable;

final class RfcGetInfo {

    //
    // Constants used to store the incoming transmission state.
    //

    static final int STATE_XRFC_INITIAL    = 0;
    static final int STATE_XRFC_CHECK      = 1;
    static final int STATE_XRFC_RECEIVING  = 2;
    static final int STATE_XRFC_DISCARDING = 3;

    //
    // Reference to the field buffer 
    //

    RfcValInfo fbInfo;

    //
    // Reference to the search_info structure that contains the descriptions of the 
    // tables and parameters that have to be received from the SAP system.
    //

    XReceiveSearchInfo search_info;

    int tab_fill;      // Dim:   nr of current Line of Table
    int tab_occu;      // Occu:  occurrence of current Line of Table
    int tab_leng;      // Maximum size of table

    // Length of table defined in received description differs from the 
    // value defined. Because of the flex db pro the received length describes 
    // the right length of the table.

    int remote_tab_leng; 
    int tab_real_leng; // Needed only for process-rfc-protocol.

    //
    // If the same table should be transmitted compressed and uncompressed in one
    // RFC-data-buffer, store the descriptor of the table in tab_tabh and the 
    // descriptor of the table given by the search_info in tab_tabh_compr.
    //

    IRfcTable tab_tabh;
    IRfcTable tab_tabh_compr;

    //
    // Store the current state of an incoming transmission (initial, next chunk of
    // table, waiting for discard...)
    //

    int    complexParameterState = STATE_XRFC_INITIAL;
    IRfcComplexParameter complexParameter;

    //
    // Store data from the remote system, that are mapped to existing fields in
    // the search_info structure
    //

    String name;
    String errorText;
    String errId;
    String exception;
    String msgId;
    char   msgTy;
    String msgNo;
    String  msgv1;
    String  msgv2;
    String  msgv3;
    String  msgv4;

}
