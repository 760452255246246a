/*
 * rfcQueueInsert fills one state row (TID, destination, LUW counter, function, and optional queue
 * fields) and a data table. RfcRecord opens a temporary playback handle, points its channel at
 * that data table and header, copies the carrier's codepage and trace settings, and records the
 * function call into it. After recording, the ARFC_Agent container is sent, then ARFC_DEST_SHIP is
 * called with both tables, so the data table must be filled first.
 */
package com.sap.mw.rfc.engine;

import com.sap.mw.jco.JCO;
import com.sap.mw.jco.TableParameter;
import com.sap.mw.jco.util.FastStringBuffer;
import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.IRfcTable;
import com.sap.mw.rfc.api.RfcApi;
import com.sap.mw.rfc.data.ARFCSDATA;
import com.sap.mw.rfc.data.ARFCSSTATE;
import com.sap.mw.rfc.data.ARfcSDataHeader;
import com.sap.mw.rfc.driver.RfcTypePlayback;
import com.sap.mw.rfc.exceptions.RfcException;
import com.sap.mw.rfc.exceptions.RfcIoException;

public abstract class TRfc
{

	public static final int RFC_PB_WITH_STATE = 1;
	public static final int RFC_PB_CHECK = 2;

	public static void rfcQueueInsert(long handle, String function, IRfcParameter exporting[],
			IRfcTable tables[], String qname, int qcount, String tid) throws RfcException
	{
		RfcIoOpenCntl act_cntl = null;
		act_cntl = RfcIoControl.ab_rfccntl(handle);
		ARfcSDataHeader arfc_header = new ARfcSDataHeader();
		ARFCSSTATE arfcstate = new ARFCSSTATE(act_cntl, "STATE");
		JCO.Table state = arfcstate.getTable();
		ARFCSDATA arfcsdata = new ARFCSDATA(act_cntl, "DATA");
		TableParameter table[] = new TableParameter[2];
		int blcnt = 1;
		state.appendRow();
		arfc_header.setTID(tid);
		// State columns are set by index: 0 TID, 1 destination, 2 LUW counter, 4 function name.
		state.setValue(tid, 0);
		arfc_header.setDestination("EXTERNAL");
		state.setValue("EXTERNAL", 1);
		arfc_header.setLuwCounter("00000001");
		state.setValue("00000001", 2);
		state.setValue(function, 4);
		arfc_header.setBlockCounter(blcnt);
		if (qname != null)
		{
			// Queue columns are set only when a queue name is given: 16 gets 'I', 17 the name
			// upper-cased character by character, 18 the count.
			state.setValue('I', 16);
			int strlen = qname.length();
			FastStringBuffer strBuf = new FastStringBuffer(24);
			for (int i = 0; i < strlen; i++)
				strBuf.append(Character.toUpperCase(qname.charAt(i)));

			qname = strBuf.toString();
			state.setValue(qname, 17);
			state.setValue(qcount, 18);
		}
		RfcRecord(function, exporting, tables, arfcsdata, arfc_header, handle);
		try
		{
			// On an I/O failure this writes a trace line if tracing is on, then rethrows as
			// RfcException, so the ship call is skipped.
			RfcPut.ab_rfcput(act_cntl, RFCID.ARFC_Agent, null, 0, 0);
		}
		catch (RfcIoException ioEx)
		{
			if (act_cntl.trace)
			{
				FastStringBuffer text = new FastStringBuffer(64);
				text.append("Error> rfcQueueInsert [");
				text.append(handle);
				text.append("] : could not send ARFC_Agent container\n");
				Trc.ab_rfctrc(text.toString());
			}
			throw new RfcException(ioEx);
		}
		table[0] = arfcstate;
		table[1] = arfcsdata;
		RfcApi.RfcCallReceive(handle, "ARFC_DEST_SHIP", null, null, null, table);
	}

	public static void RfcRecord(String function, IRfcParameter exporting[], IRfcTable tables[],
			ARFCSDATA itab_h, ARfcSDataHeader header, long hRfcCarrier) throws RfcException
	{
		RfcIoOpenCntl loc_cntl = null;
		RfcIoOpenCntl org_cntl = null;
		long handle = 0L;
		String dest = "EXTERNAL";
		RfcTypePlayback playback = null;
		handle = RfcIoControl.ab_rfcopen(dest, dest, RfcIoOpenCntl.RFC_TYPE_PLAYBACK, null);
		// A zero handle means the playback open failed.
		if (handle == 0L)
			throw new RfcException(18, "Handle 0 is not allowed", RfcException.RFC_ERROR_SYSTEM_FAILURE,
					"RFC_ERROR_SYSTEM_FAILURE", 0L, true);
		try
		{
		loc_cntl = RfcIoControl.ab_rfccntl(handle);
		org_cntl = RfcIoControl.ab_rfccntl(hRfcCarrier);
		if (loc_cntl == null || org_cntl == null)
			throw new RfcException(18, "Handle not referenced", RfcException.RFC_ERROR_SYSTEM_FAILURE,
					"RFC_ERROR_SYSTEM_FAILURE", 0L, true);
		playback = (RfcTypePlayback) loc_cntl.channel;
		playback.itab_h = itab_h;
		playback.key = header;
		// The playback handle takes its conversion and trace settings from the carrier handle.
		loc_cntl.codepage = org_cntl.codepage;
		loc_cntl.communication_cp = org_cntl.communication_cp;
		loc_cntl.pcs = org_cntl.pcs;
		loc_cntl.trace = org_cntl.trace;
		RfcApi.RfcCall(handle, function, exporting, null, tables);
		}
		finally
		{
			// The playback handle is closed even when the call throws.
			RfcApi.RfcClose(handle);
		}
	}

}
