package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.IRfcTable;
import com.sap.mw.rfc.exceptions.RfcGetException;

import java.io.UnsupportedEncodingException;

public abstract class RfcRcv {

    public static void ab_rfcreceive(RfcIoOpenCntl  act_cntl,
                       IRfcParameter[] importing,
                       IRfcParameter[] changing,
                       IRfcTable[]     tabledescr)
	           throws RfcGetException {

        int initstate = RfcGet.RFCGET_DATA;
        XReceiveSearchInfo search_info = new XReceiveSearchInfo();
        RfcGetInfo rfcget_info = new RfcGetInfo();

        // Now starts the receiving of the function. First store the
        // three different descriptions in the search info and then start
        // receiving the rfc request.

        search_info.ddescr_imp = importing;
        search_info.ddescr_chn = changing;
        search_info.tdescr = tabledescr;

        rfcget_info.search_info = search_info;

        // The value of the initstate is '1' because this is the RfcReceive.
        RfcGet.ab_rfcget(act_cntl, initstate, rfcget_info);

        if (act_cntl.changeComm_cp == true) {
		act_cntl.communication_cp = new String(act_cntl.charset);
		act_cntl.changeComm_cp = false;
		act_cntl.identified = false;
        }

	// if Codepagechange came'
	if (act_cntl.unicodeHeader != null) {
	     try {
		act_cntl.communication_cp = 
		   new String(act_cntl.unicodeHeader, 0, 4, "ASCII");
	     } catch (UnsupportedEncodingException e) {
	     }

	     // set different execution CP for Unicode connections
	     act_cntl.charset = new String(act_cntl.communication_cp); 
	     act_cntl.pcs = (byte) ( 0x0F & act_cntl.unicodeHeader[6]);
	     // clear flag and value to be sure not to do this thing once more.
	     act_cntl.unicodeHeader = null;
	     //
	     // from this moment on we have right codepages and can work with
	     // conversion well...
	     //
	}

	return;
    }

}
