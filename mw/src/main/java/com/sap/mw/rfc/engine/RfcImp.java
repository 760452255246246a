/*
 * Static handlers that each decode one item received from an RFC partner. Every handler allocates
 * a buffer, fills it through RfcGetImp.ab_rfcvalue (or rfc_getdata), and stores the result in the
 * connection state (RfcIoOpenCntl) or the per-parameter state (RfcGetInfo). ab_rfchead sets
 * act_cntl.charset, and the text handlers later use it to pick a converter, so the header must be
 * processed before any name, partner info, error text or SSO string. For tables, ab_rfctinfo sets
 * the row count and target table, and the content handlers append rows and report completion
 * against that count. For XML parameters, receiveXMLParameter moves a small state machine that
 * decides how receiveXMLData treats each incoming chunk.
 */
package com.sap.mw.rfc.engine;

import com.sap.i18n.cp.ConvertXToC;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.util.Codecs;
import com.sap.mw.jco.util.FastStringBuffer;
import com.sap.mw.jco.util.I18NConverters;
import com.sap.mw.rfc.api.IRfcComplexParameter;
import com.sap.mw.rfc.data.ItStream;
import com.sap.mw.rfc.data.LZTable;
import com.sap.mw.rfc.exceptions.RfcGetException;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * Declared abstract and holding only static methods, so it serves as a namespace for the receive
 * handlers rather than as an object.
 */
public abstract class RfcImp
{

    /**
     * Reads a 16-byte conversation id. The first call on a connection adopts it, and every later
     * call compares the newly received id with the stored one and aborts with code 2 on a
     * difference.
     */
    static void ab_rfccheck_uuid(RfcIoOpenCntl act_cntl, int readleng)
            throws RfcGetException {

        // uuid is input from peer
        byte[] uuid = new byte[16];

        RfcValInfo valinfo = new RfcValInfo();

        valinfo.RfcSetValInfoScalar(uuid, uuid.length);

        RfcGetImp.ab_rfcvalue(act_cntl, valinfo, readleng);

        /*
         * first time uuid will be set
         */
        if (!act_cntl.rfc_uuid_set) {

            // The stored reference is safe to keep because each call allocates its own uuid array,
            // so later reads never write into it.
            act_cntl.rfc_uuid = uuid;
            act_cntl.rfc_uuid_set = true;

            if (act_cntl.trace)
                Trc.ab_rfctrc(
                        new FastStringBuffer(128).append("UUID: ab_rfccheck_uuid take uuid over ").append(GUID.toString(act_cntl.rfc_uuid)).append("\n").toString()
                );

        } else {
            // compare both uuids

            if (act_cntl.trace)
                Trc.ab_rfctrc(
                        new FastStringBuffer(128).append("UUID: ab_rfccheck_uuid compare uuid's ").append(GUID.toString(uuid)).append("\n").toString()
                );

            // On a mismatch, both ids and the partner's connection details go to the critical
            // trace before the exception, so the log shows which peer sent the wrong id.
            if (! GUID.equals(uuid, act_cntl.rfc_uuid)) 
            {
                Trc.criticalTrace(act_cntl, "Mismatch between rfc uuid's detected:");
                Trc.criticalTrace(act_cntl," own      uuid: " + GUID.toString(act_cntl.rfc_uuid));
                Trc.criticalTrace(act_cntl," received uuid: " + GUID.toString(uuid));
                Trc.criticalTrace(act_cntl,"Invalid Conversation Id ?");
                Trc.criticalTrace(act_cntl,"Connection Data:");
                Trc.criticalTrace(act_cntl,"  ip:  " + AbSysInfo.IpAddress);
                Trc.criticalTrace(act_cntl,"  rip: " + act_cntl.target);
                Trc.criticalTrace(act_cntl,"  dest:" + act_cntl.destination);
                Trc.criticalTrace(act_cntl,"  rfc_role: " + act_cntl.rfc_role);
                throw new RfcGetException(2, 
                        new FastStringBuffer(128).append("Invalid uuid detected own: ").append(GUID.toString(act_cntl.rfc_uuid)).append(" given: ").append(GUID.toString(uuid)).toString());
            }
        }
    }

    /**
     * Handles LZ-compressed table content. Calls with last false each read one chunk of leng bytes
     * and append it as a row of a compressed table created on demand. The final call expands all
     * collected chunks into tab_tabh, using remote_tab_leng as the row length.
     */
    static void ab_rfctcontLZ(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo, int leng,
                              boolean last) throws RfcGetException {

        int rc = 0;

        if (last) {

            // Decompress the collected rows into the target table
            if (null == getinfo.tab_tabh || null == getinfo.tab_tabh_compr) {
                // If either table is missing there is nothing to expand. The compressed buffer is
                // dropped and the method returns without error, leaving only a trace entry.
                if (null != getinfo.tab_tabh_compr) {
                    getinfo.tab_tabh_compr = null;
                }
                if (act_cntl.trace)
                    Trc.ab_rfctrc(
                            new StringBuffer().append("ab_rfctcontLZ :: Error : getinfo.tab_tabh(_compr)=NULL (p=").append(getinfo.name).append("')\n").toString());
                return;
            }

            // A positive return code from decompress is treated as an expand failure and reported
            // with code 14. Zero or negative values count as success.
            rc = ItStream.decompress(getinfo.tab_tabh,
                    getinfo.tab_tabh_compr,
                    getinfo.remote_tab_leng);
            if (rc > 0) {
                throw new RfcGetException(14, "CALL_FUNCTION_LZ_EXPAND_ERROR");
            }

            // Releasing the compressed rows after a successful expand lets the next compressed
            // table start with a fresh LZTable.
            getinfo.tab_tabh_compr = null;
        } else {

            // sanity check
            if (null == getinfo.tab_tabh) {
                // With no target table the chunk is still read, with a null buffer, so it is
                // consumed from the connection and the following items stay aligned.
                RfcValInfo valinfo = new RfcValInfo();
                valinfo.RfcSetValInfoScalar(null, 0);
                RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);
                if (act_cntl.trace)
                    Trc.ab_rfctrc(
                            new StringBuffer().append("ab_rfctcontLZ :: Error : getinfo.tab_tabh(_compr)=NULL (p=").append(getinfo.name).append("')\n").toString());
                return;
            }

            // Created on the first chunk of a table. Later chunks append to the same object until
            // the last call releases it.
            if (null == getinfo.tab_tabh_compr) {
                getinfo.tab_tabh_compr = new LZTable("*LZ*");
            }

            RfcValInfo valinfo = new RfcValInfo();
            // A new array per chunk, sized exactly to leng, is handed to appendRow, so no buffer
            // is shared between rows.
            byte[] newLine = new byte[leng];
            valinfo.RfcSetValInfoScalar
                (newLine,
                 leng);

            RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);
            getinfo.tab_tabh_compr.appendRow(newLine);
        }
    }

    /**
     * This method is called if the data type of an incoming parameter is XML.
     * It buffers the incoming chunk of data in the associated RfcComplexParameter-Object
     *
     * @param act_cntl holds information about the current rfc-call
     * @param getinfo holds information about the current rfc-parameter
     * @param leng length of the incoming data chunk
     * @return true if the chunk was processed, false if no XML data is expected in the current state
     * @throws RfcGetException
     */
    static boolean receiveXMLData(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo, int leng) throws RfcGetException {

        // Only the CHECK and RECEIVING states read data here. INITIAL, DISCARDING and any other
        // state read nothing and return false, leaving the chunk to the caller.
        switch (getinfo.complexParameterState) {
            case RfcGetInfo.STATE_XRFC_CHECK : {
                RfcValInfo valinfo = new RfcValInfo();
                byte[] buffer = new byte[leng];
                valinfo.RfcSetValInfoScalar(buffer, leng);

                RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);


                // determine name for XML table
                XReceiveSearchInfo sinfo = getinfo.search_info;
                String parameterName = null;
                int i = 0;
                int index = 0;
                try {
                    // Skips byte 0 and decodes at most 150 following bytes as UTF-8, then cuts at
                    // the first '>'. For example, a chunk starting "<DOC>..." yields "DOC". UTF-8
                    // is a charset every Java runtime must support, so the catch does not leave
                    // the name null.
                    parameterName = new String(buffer, 1, Math.min(150,buffer.length-1), "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    //ignore
                }
                int where = parameterName.indexOf('>');
                if (where > -1) {
                    parameterName = parameterName.substring(0, where);
                 }

                // Names may carry escape sequences; unescapeName turns them back into the plain
                // parameter name before the case-insensitive lookup.
                parameterName = unescapeName(parameterName);

                boolean found = false;
                // Only descriptors whose getType() is 42 are considered, and those are cast to
                // IRfcComplexParameter. The first case-insensitive name match wins.
                if (sinfo.ddescr_imp != null) {
                  		loop: for (i = 0; i < sinfo.ddescr_imp.length; i++) {
                            if (sinfo.ddescr_imp[i].getType() == 42) {
                                if (parameterName.equalsIgnoreCase(sinfo.ddescr_imp[i].getName())) {
                                      		getinfo.complexParameter = (IRfcComplexParameter) sinfo.ddescr_imp[i];
                      			              found = true;
                              			      break loop;
                    			            }
                		    }
                      }
                }

                // Changing parameters are searched only when no import matched, so an import takes
                // precedence over a changing parameter with the same name.
                if (!found && sinfo.ddescr_chn != null) 
                {
                  		loop: for (i = 0; i < sinfo.ddescr_chn.length; i++) {
                            if (sinfo.ddescr_chn[i].getType() == 42) {
                                if (parameterName.equalsIgnoreCase(sinfo.ddescr_chn[i].getName())) {
                                      		getinfo.complexParameter = (IRfcComplexParameter) sinfo.ddescr_chn[i];
                          				      found = true;
                              				  break loop;
                    				        }
                		    }
                      }
                }


                // A match switches to RECEIVING and passes this whole first buffer, header bytes
                // included, to setXmlBytes. No match switches to DISCARDING, so later chunks
                // return false.
                if (found) {
					            getinfo.complexParameterState = RfcGetInfo.STATE_XRFC_RECEIVING;
                    getinfo.complexParameter.receiveXmlDataStarted();
                    getinfo.complexParameter.setXmlBytes(buffer);
                    if (act_cntl.trace)
                        Trc.ab_rfctrc(new StringBuffer().append("Receiving XML Parameter: ").append(parameterName).append('\n').toString());
                }
                else {
                    getinfo.complexParameterState = RfcGetInfo.STATE_XRFC_DISCARDING;
                    if (act_cntl.trace)
                        Trc.ab_rfctrc(new StringBuffer().append("***Discarding unrequested XML Parameter: ").append(parameterName).append('\n').toString());
                }
                // Returns true in both branches because this chunk has already been read from the
                // connection, even when its content is discarded.
                return true;
            }
            case RfcGetInfo.STATE_XRFC_RECEIVING : {
                RfcValInfo valinfo = new RfcValInfo();
                byte[] buffer = new byte[leng];
                valinfo.RfcSetValInfoScalar(buffer, leng);

                RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);
                // Each further chunk while receiving is passed to the same complex parameter
                // chosen from the header chunk.
                getinfo.complexParameter.setXmlBytes(buffer);
                return true;
            }
        }
        return false;
    }



    /**
     * Advances the receive state of an XML parameter: starts expecting the header when idle,
     * otherwise finishes the current parameter and returns to idle.
     */
    static void receiveXMLParameter(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo) throws RfcGetException {
        // Called at each XML parameter boundary. INITIAL moves to CHECK, so the next chunk is
        // parsed as the name header. Every other state returns to INITIAL and forgets the current
        // parameter.
        switch (getinfo.complexParameterState) {
            case RfcGetInfo.STATE_XRFC_INITIAL :
                getinfo.complexParameterState = RfcGetInfo.STATE_XRFC_CHECK;
                break;

            // There is no break here on purpose. After the receiver is told the data is finished,
            // control falls into the reset shared with CHECK and DISCARDING.
            case RfcGetInfo.STATE_XRFC_RECEIVING :
                getinfo.complexParameter.receiveXmlDataFinished();
            default: ;
                getinfo.complexParameterState = RfcGetInfo.STATE_XRFC_INITIAL;
                getinfo.complexParameter = null;
        }

    }

	/**
	 ******************************************************************************************
	 *  ab_rfctcompr copies a row from the remote compress internal table into
	 *  a compress internal table in the local machine.
	 ******************************************************************************************
	 */

    static boolean ab_rfctcompr(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo,
                                int leng) throws RfcGetException {

        // Returns true once the local row count reaches the announced tab_fill. Without a target
        // table, fill stays 0 and tab_fill is counted down instead.
        RfcValInfo valinfo = new RfcValInfo();
        int fill = 0;
        boolean brc = false;

        // Decrementing tab_fill for each skipped row makes the completion test fire when the count
        // reaches 0. For example, tab_fill 3 gives false, false, true over three skipped rows.
        if (getinfo.tab_tabh == null) {
            // no target table: skip the row
            valinfo.RfcSetValInfoScalar(null, leng);
            getinfo.tab_fill--;
            RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);
        } else {
            // The row buffer is sized to the partner's row length, not to leng. rfc_getdata is
            // told the sender length so it can fill a full remote row from the received bytes.
            byte[] newLine = new byte[getinfo.remote_tab_leng];

            RfcGetData_Input input = new RfcGetData_Input();

            valinfo.RfcSetValInfoScalar(newLine, getinfo.remote_tab_leng);

            input.handle = act_cntl;
            input.addr = null;
            input.senderLeng = getinfo.remote_tab_leng;

            RfcGetImp.rfc_getdata(input, valinfo, leng, 2);

            getinfo.tab_tabh.appendRow(newLine);

            fill = getinfo.tab_tabh.getNumRows();
        }

        // Done as soon as the table holds at least as many rows as the partner announced in
        // ab_rfctinfo.
        brc = fill >= getinfo.tab_fill;

        return brc;
    }

	/**
	 ******************************************************************************************
	 *  ab_rfctcontent fills  a row for an internal table in
	 *   the local machine with data from the remote tables content .
	 ******************************************************************************************
	 */

    static boolean ab_rfctcontent(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo,
                                  int leng) throws RfcGetException {

        // Same completion rule as ab_rfctcompr, but for uncompressed content, where one received
        // chunk may cover several rows.
        RfcValInfo valinfo = new RfcValInfo();
        boolean brc = false;
        int fill = 0;

        // Without a target table, the number of rows in the chunk is leng / tab_leng, raised to at
        // least 1, and is subtracted from tab_fill. For example, leng 300 with tab_leng 100
        // removes 3 rows, and leng 40 removes 1.
        if (getinfo.tab_tabh == null) {
            // no target table: skip the rows
            int count = leng / getinfo.tab_leng;
            valinfo.RfcSetValInfoScalar(null, leng);
            if (count < 1)
                count = 1;
            getinfo.tab_fill -= count;
            RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);
        } else {

            // With a target table the whole chunk of leng bytes goes to appendRow in one call, and
            // completion is judged by getNumRows afterwards.
            byte[] newLine = new byte[leng];
            valinfo.RfcSetValInfoScalar(newLine, leng);
            RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);
            getinfo.tab_tabh.appendRow(newLine);

            fill = getinfo.tab_tabh.getNumRows();
        }

        brc = fill >= getinfo.tab_fill;

        return brc;
    }

	/**
	 ******************************************************************************************
	 *  ab_rfctinfo gets the table information from the sender and fills the
	 *  internal descriptor for an internal table.
	 ******************************************************************************************
	 */

    static boolean ab_rfctinfo(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo,
                               int leng) throws RfcGetException {

        // Reads the 8-byte table descriptor: row length at offset 0 and row count at offset 4,
        // both decoded by RfcUtilities.ICM15. It resets all table fields before the lookup, so a
        // table from an earlier parameter is never reused by accident.
        RfcValInfo valinfo = new RfcValInfo();
        byte[] buffer = new byte[8];
        int tabfill = 0;
        int tableng = 0;
        boolean rc = false;
        int i = 0;

        valinfo.RfcSetValInfoScalar(buffer, buffer.length);
        RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);

        tableng = RfcUtilities.ICM15(buffer);
        tabfill = RfcUtilities.ICM15(buffer, 4);

        getinfo.tab_fill = tabfill;
        getinfo.tab_leng = tableng;
        getinfo.tab_real_leng = 0;
        getinfo.remote_tab_leng = tableng;
        getinfo.tab_tabh = null;

        // search for table name in search information of this function-parm
        boolean found = false;
        // The lookup uses getinfo.name, which ab_rfcname must have filled beforehand. The matching
        // table is activated and cleared so rows from a previous call do not remain.
        if (getinfo.search_info.tdescr != null) {

            for (i = 0; i < getinfo.search_info.tdescr.length; i++) {
                String tmpName = getinfo.search_info.tdescr[i].getName();
                if (tmpName.equalsIgnoreCase(getinfo.name)) {
                    getinfo.tab_tabh = getinfo.search_info.tdescr[i];
                    getinfo.tab_tabh.setActive();
                    getinfo.tab_tabh.clear();
                    found = true;

                    break;
                }
            }
        }

        if (act_cntl.trace) {
            if (found)
                Trc.ab_rfctrc(
                        new StringBuffer().append("Received Table: ").append(getinfo.name).append('\n').toString()
                );
            else
                Trc.ab_rfctrc(
                        new StringBuffer().append("***Discarding unrequested Table: ").append(getinfo.name).append('\n').toString()
                );
        }

        // True for an announced row count of zero, which matches the content handlers' meaning of
        // true: the table is complete.
        return tabfill == 0;
    }

	/**
	 ******************************************************************************************
	 *  ab_rfcname converts the name of an element to the internal format
	 *  using the character set of the connection.
	 ******************************************************************************************
	 */

    static void ab_rfcname(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo,
                           int leng, int rfcid) throws RfcGetException {

        // Converts the received name bytes with the converter for act_cntl.charset, which
        // ab_rfchead set. Only the imp_leng bytes actually received are converted, and any
        // converter failure becomes code 14.
        RfcValInfo valinfo = new RfcValInfo();
        byte[] buffer = new byte[leng];
        char[] tmp = null;

        valinfo.RfcSetValInfoScalar(buffer, buffer.length);
        RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);

        // convert name first
        try {
            ConvertXToC converter = I18NConverters.getConvertXToC(act_cntl.charset);
            tmp = converter.ConvertArr(buffer, 0, valinfo.imp_leng);
        } catch (Exception ex) {
            String msg = new String(new StringBuffer().append("ab_rfcname trouble: ").append(ex.getMessage()).toString());
            throw new RfcGetException(14, msg);
        }

        getinfo.name = new String(tmp);

        return;
    }

	/**
	 ******************************************************************************************
	 *  ab_rfchead reads the header (identification of machine, protocol and
	 *  formats) from a packet.
	 ******************************************************************************************
	 */

    static void ab_rfchead(RfcIoOpenCntl act_cntl, int readleng) throws RfcGetException {

        // Header layout: byte 0 is the version, 1 the int format, 2 the float format, 3 the
        // compression code, and bytes 4–7 the code page digits.
        byte[] rfcHeader = new byte[8];
        RfcValInfo valinfo = new RfcValInfo();
        String msg = null;

        valinfo.RfcSetValInfoScalar(rfcHeader, rfcHeader.length);
        RfcGetImp.ab_rfcvalue(act_cntl, valinfo, readleng);

        act_cntl.version = rfcHeader[0];
        act_cntl.intformat = rfcHeader[1];
        act_cntl.floatformat = rfcHeader[2];
        act_cntl.compression = rfcHeader[3];

        // code page digits arrive as binary values, turn them into ASCII digits
        for (int i = 4; i < 8; i++) {
            // Each digit arrives as its numeric value, so adding '0' makes it printable. For
            // example, bytes 1,1,0,0 become the string "1100".
            rfcHeader[i] += '0';
        }

        try {
            act_cntl.charset = new String(rfcHeader, 4, 4, "US-ASCII");
            act_cntl.real_charset = new String(act_cntl.charset);

            // ASCII, so 1:1 conversion is ok
        } catch (UnsupportedEncodingException ex) {
            throw new RfcGetException(14, "could not convert rfc header from binary to string");
        }

        if (act_cntl.trace) {
            FastStringBuffer buf = new FastStringBuffer();
            buf.append("Received RFCHEADER [").append(act_cntl.hrfc).append("]: ");
            buf.append(Codecs.Hex.encode(act_cntl.version)).append('/');
            // The received format bytes are used directly as indexes into the AbSysInfo trace
            // tables.
            buf.append(AbSysInfo.intFormats[act_cntl.intformat]).append('/');
            buf.append(AbSysInfo.floatFormats[act_cntl.floatformat]).append('/');
            buf.append(AbSysInfo.compressionFormats[act_cntl.compression]).append('/');
            buf.append(act_cntl.charset).append('\n');

            Trc.ab_rfctrc(buf.toString());

        }
        // Versions above 3 are rejected with code 19 before the compression byte is interpreted.
        if (act_cntl.version > 3) {
            msg = new String(new StringBuffer().append("Error invalid protocol version received").append(act_cntl.version).append("\n\n").toString());
            if (act_cntl.trace)
                Trc.ab_rfctrc(msg);
            throw new RfcGetException(19, msg);
        }

        // The compression byte selects the bytes per character: 1 gives 1, 5 gives 2, and 6 gives
        // 4. Any other value aborts with code 19.
        switch (act_cntl.compression) {

        case '\001':
            //uncompressed
            act_cntl.pcs = 1;
            break;

        case '\005':
            //UNICODE
            act_cntl.pcs = 2;
            break;

        case '\006':
            //UNICODE
            act_cntl.pcs = 4;
            break;

        default:
            msg = new String(new StringBuffer().append("Error invalid compression value %u received").append(act_cntl.compression).append("\n\n").toString());
            if (act_cntl.trace)
                Trc.ab_rfctrc(msg);
            throw new RfcGetException(19, msg);
        }

        // For pcs other than 2, a server ('S' role) adopts the partner's code page, while other
        // roles only set changeComm_cp when it differs from the one already in use. With pcs 2 the
        // partner's code page is always adopted.
        if (act_cntl.pcs != 2) {
            if (act_cntl.rfc_role == 'S') {
                act_cntl.communication_cp = new String(act_cntl.charset);
                // ASCII, so 1:1 conversion is ok
            } else {
                if (!act_cntl.charset.equals(act_cntl.communication_cp)) {
                    act_cntl.changeComm_cp = true;
                }
            }

        } else {
            act_cntl.communication_cp = new String(act_cntl.charset);
        }

        // Normalize resulting pcs format
        act_cntl.real_pcs = act_cntl.pcs;
    }


    // Reads the Unicode header sent by the partner.
    static void ab_rfcUnicodeHeader(RfcIoOpenCntl act_cntl, int readleng) throws RfcGetException {

        // Reads the 11-byte Unicode header. Bytes 0–3 are code page digits with the same '0'
        // offset as in ab_rfchead, byte 4 is the conversion-error behaviour, byte 6 holds the real
        // pcs, and bytes 5 and 7–10 appear only in the trace. It must follow ab_rfchead because it
        // compares against and overrides the pcs set there.
        byte[] rfcUnicodeHeader = new byte[11];
        byte[] subSym = new byte[4];
        RfcValInfo valinfo = new RfcValInfo();
        int sS = 0;

        valinfo.RfcSetValInfoScalar(rfcUnicodeHeader, rfcUnicodeHeader.length);
        RfcGetImp.ab_rfcvalue(act_cntl, valinfo, readleng);


        for (int i = 0; i < 4; i++) {
            rfcUnicodeHeader[i] += '0';
        }

        try {
            act_cntl.real_charset = new String(rfcUnicodeHeader, 0, 4, "US-ASCII");

            // ASCII, ok
        } catch (UnsupportedEncodingException ex) {
            throw new RfcGetException(14, "could not convert Unicode header from binary to string");
        }

        // Only the low four bits carry the character size, so, for example, 0x32 gives real_pcs 2.
        act_cntl.real_pcs = (byte) (rfcUnicodeHeader[6] & 0x0F); // PCs
        act_cntl.ignoreConvErr = rfcUnicodeHeader[4];

        // The raw header is kept only when the partner really uses 2 bytes per character while the
        // connection negotiated 1.
        if (act_cntl.real_pcs == 2 && act_cntl.pcs == 1) {
            act_cntl.unicodeHeader = rfcUnicodeHeader;
        }
        if (act_cntl.trace) {
            FastStringBuffer buf = new FastStringBuffer();
            buf.append("Received UNICODE-RFCHEADER [").append(act_cntl.hrfc).append("]: cp:");

            buf.append((char) rfcUnicodeHeader[0]).append((char) rfcUnicodeHeader[1]).
                    append((char) rfcUnicodeHeader[2]).append((char) rfcUnicodeHeader[3]).append("/ce:");

            buf.append(AbSysInfo.conversionErrorBehavior[act_cntl.ignoreConvErr]).append("/et:");
            buf.append(rfcUnicodeHeader[5]).append("/cs:");
            buf.append(act_cntl.real_pcs).append("/rc:0x");
            buf.append(Codecs.Hex.encode(rfcUnicodeHeader[7])).append(Codecs.Hex.encode(rfcUnicodeHeader[8])).
                    append(Codecs.Hex.encode(rfcUnicodeHeader[9])).append(Codecs.Hex.encode(rfcUnicodeHeader[10])).append('\n');

            Trc.ab_rfctrc(buf.toString());

        }

        return;

    }

	/**
     ******************************************************************************************
     *  internal function to set info in act_cntl structure about partner
     ******************************************************************************************
     */

    static void rfcSetRemoteInfo
            (RfcIoOpenCntl act_cntl, int rfcid, int rfcleng)
            throws RfcGetException {


        // Reads rfcleng bytes and picks a converter for the header's charset. rfcid then selects
        // which connection field receives the value, converted from the imp_leng bytes actually
        // received. Unknown ids are read and ignored.
        byte[] tmp = new byte[rfcleng];
        RfcValInfo valinfo = new RfcValInfo();
        ConvertXToC converter = null;
        char[] ptr = null; // needed for EBCDIC-support

        valinfo.RfcSetValInfoScalar
                (tmp,
                        tmp.length);

        RfcGetImp.ab_rfcvalue(act_cntl, valinfo, rfcleng);
        try {
            converter = I18NConverters.getConvertXToC(act_cntl.charset);
        } catch (Exception ex) {
            throw new RfcGetException(14,
                    "Could not instantiate converter: " +
                            ex.getMessage());
        }

        switch (rfcid) {

        case RFCID.KernelRel: // executing kernel release
            try {
                ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);
                act_cntl.kernel_rel = new String(ptr);

            } catch (Exception ex) {
                throw new RfcGetException
                        (14,
                                "Error during conversion of KernelRel");
            }
            break;


        case RFCID.OwnType: // Own RFC Type  -chars
            try {
                ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);
                act_cntl.partner_type = new String(ptr);

            } catch (Exception ex) {
                throw new RfcGetException
                        (14,
                                "Error during conversion of OwnType");
            }
            break;

        // Besides the partner release, the own release is set to the fixed AbSysInfo.SapRelease
        // constant.
        case RFCID.OwnRel: // Alternate caller release - char space(4)
            try {
                ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);
                act_cntl.partner_rel = new String(ptr);

                // own release is a constant, the one RfcOpen, RfcAccept and RFC_SYSTEM_INFO report
                act_cntl.own_rel = AbSysInfo.SapRelease;

            } catch (Exception ex) {
                throw new RfcGetException
                        (14,
                                "Error during conversion of OwnRel");
            }
            break;


        case RFCID.Client: // Client(mandant) - char
            try {
                ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);
                act_cntl.mandt = new String(ptr);

            } catch (Exception ex) {
                throw new RfcGetException
                        (14,
                                "Error during conversion of UserID");
            }
            break;

        case RFCID.UserId: // User - char
            try {
                ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);
                act_cntl.userid = new String(ptr);

            } catch (Exception ex) {
                throw new RfcGetException
                        (14,
                                "Error during conversion of UserID");
            }
            break;

        case RFCID.Language: // Language
            try {
                ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);
                act_cntl.lang = new String(ptr);

            } catch (Exception ex) {
                throw new RfcGetException
                        (14,
                                "Error during conversion of UserID");
            }
            break;


        // Stored as raw bytes without conversion. An empty item leaves any earlier client id in
        // place.
        case RFCID.ThClientIdEx: // ID of the client that opened this conversation, for TH_CLIENT_ID
            if (tmp.length > 0)
                act_cntl.th_client_id = tmp;
            break;


        // Trailing zero bytes are dropped before conversion. With charset "4103" the converted
        // length is last non-zero index + 2, so one byte after it is kept; otherwise it is + 1. An
        // all-zero item leaves destination unchanged.
        case RFCID.Destination: // Target ('operating system') - char
            try {
                int lastNonZeroByte;
                for (lastNonZeroByte = valinfo.imp_leng - 1; (lastNonZeroByte >= 0) && (tmp[lastNonZeroByte] == 0); --lastNonZeroByte)
                    ;
                if (lastNonZeroByte >= 0) {
                    ptr = converter.ConvertArr(tmp, 0, lastNonZeroByte +
                            ("4103".equals(act_cntl.charset) ? 2 : 1)); // EBCDIC support
                    // +1 for
                    // each byte of the
                    // character
                    act_cntl.destination = new String(ptr);
                }
            } catch (Exception ex) {
                throw new RfcGetException
                        (14,
                                "Error during conversion of Destination");
            }
            break;

        // Trailing blanks are trimmed. If the third-last character is '_', the string is split at
        // '_': the last two tokens become sysid and systnr, and all earlier tokens are rejoined
        // with '_' as target. For example, "host_name_ABC_00" gives target "host_name", sysid
        // "ABC" and systnr "00".
        case RFCID.CDestination: // Callers target
            String targetstring = null;

            try {
                ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);

                int lastNonWhitespace;
                for (lastNonWhitespace = ptr.length - 1; (lastNonWhitespace >= 0) && (ptr[lastNonWhitespace] == ' '); --lastNonWhitespace)
                    ;
                targetstring = new String(ptr, 0, lastNonWhitespace+1);
                // Now, scan the targetstring for a _-sign, and analyse its neighbours
                // if we find anything useful there, fill the right place of the act_cntl-object
                if ((lastNonWhitespace > 1) && (ptr[lastNonWhitespace - 2] == '_')) {
                    // StringTokenizer skips empty tokens, so consecutive '_' characters do not
                    // produce empty fields and the rejoined target loses the duplicates.
                    StringTokenizer partnerSystemInfos = new StringTokenizer (targetstring, "_");
                    int tokenCount = partnerSystemInfos.countTokens();
                    if (tokenCount > 2) {
                        // the last two fields, sysid and systnr, are always in this order
                        // the first field is always the target
                        // all fields in between are part of the target-field
                        act_cntl.target = partnerSystemInfos.nextToken();
                        tokenCount--;
                        while (tokenCount > 2) {
                            act_cntl.target += '_'+ partnerSystemInfos.nextToken();
                            tokenCount--;
                        }
                        act_cntl.sysid = partnerSystemInfos.nextToken();
                        act_cntl.systnr = partnerSystemInfos.nextToken();
                        // A partner whose type was not already received through OwnType gets "3"
                        // once sysid and systnr have been found.
                        if (act_cntl.partner_type == null)
                          act_cntl.partner_type = "3";
                    }
                    else{
                       // no known system id's-> take the whole string as target
                      act_cntl.target = targetstring;
                    }

                } else {
                   // no known system id's-> take the whole string as target
                   act_cntl.target = targetstring;

                }
            } catch (Exception ex) {
                throw new RfcGetException
                        (14,
                                "Error during conversion of CDestination");
            }
            break;

        // Like the other character items, only the imp_leng bytes actually received are converted.
        case RFCID.CUserId:// user id - chars
            try {
                ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);
                act_cntl.cuserid = new String(ptr);
            } catch (Exception ex) {
                throw new RfcGetException
                        (14,
                                "Error during conversion of CUserID");
            }
            break;
        default:
            break;
        }
        return;
    }


	/**
	 ************************************************************************************************
	 *  ab_rfcerror receives the error information, stores it in getinfo and
	 *  throws an RfcGetException for ABAP messages and system failures.
	 ************************************************************************************************
	 */

    static void ab_rfcerror(RfcIoOpenCntl act_cntl, RfcGetInfo getinfo,
                            int rfcid, int leng) throws RfcGetException {

        // Converts the error text with the connection charset. Exception and ErrorMessage throw
        // codes 8 and 7, carrying the message fields stored by earlier calls on the same getinfo,
        // so those Syst* items must arrive first to be included. All other ids only store their
        // value.
        byte[] tmp = new byte[leng];
        RfcValInfo valinfo = new RfcValInfo();
        String content = null;
        ConvertXToC converter = null;
        char[] ptr = null;

        valinfo.RfcSetValInfoScalar(tmp, tmp.length);
        RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);


        // now convert
        try {
            converter = I18NConverters.getConvertXToC(act_cntl.charset);
            ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);

        } catch (Exception ex) {

            String msg = new String(new StringBuffer().append("ab_rfcerror converter trouble: ").append(ex.getMessage()).toString());
            throw new RfcGetException(14, msg);
        }

        content = new String(ptr);

        switch (rfcid) {

        case RFCID.Exception:
            throw new RfcGetException(8, content, getinfo.msgId, getinfo.msgTy, getinfo.msgNo, getinfo.msgv1, getinfo.msgv2, getinfo.msgv3,
                    getinfo.msgv4);

        case RFCID.ErrorMessage:
            throw new RfcGetException(7, content, getinfo.msgId, getinfo.msgTy, getinfo.msgNo, getinfo.msgv1, getinfo.msgv2, getinfo.msgv3,
                    getinfo.msgv4);

        case RFCID.SnapDump:
        case RFCID.T100Key:
            getinfo.errId = content;
            break;

        case RFCID.SystMsgv1:
            getinfo.msgv1 = content;
            break;

        case RFCID.SystMsgv2:
            getinfo.msgv2 = content;
            break;

        case RFCID.SystMsgv3:
            getinfo.msgv3 = content;
            break;

        case RFCID.SystMsgv4:
            getinfo.msgv4 = content;
            break;

        case RFCID.SystMsgid:
            getinfo.msgId = content;
            break;

        // Only the first converted character is kept as the message type, and 0 is stored when the
        // item is empty.
        case RFCID.SystMsgty:
            if (ptr.length > 0)
                getinfo.msgTy = ptr[0];
            else
                getinfo.msgTy = 0;
            break;

        case RFCID.SystMsgno:
            getinfo.msgNo = content;
            break;

        default:;
        }
    } /* end ab_rfcerror */


    static void ab_rfcFunctionName
            (RfcIoOpenCntl act_cntl, RfcGetInfo info_p, int rfcid,
             int leng) throws RfcGetException {

        // The value is read straight into info_p.fbInfo, so the caller must have prepared that
        // value descriptor before this call.
        RfcGetImp.ab_rfcvalue
                (act_cntl,
                        info_p.fbInfo,
                        leng);

        return;
    }

    /**
     * receive externally assigned mysapsso2
     */

    static void receiveSso2String(RfcIoOpenCntl act_cntl, int leng) throws RfcGetException {

        // Same read-and-convert sequence as ab_rfcerror, but the converted string is stored on the
        // connection as mysapsso2 instead of in the parameter info.
        byte[] tmp = new byte[leng];
        RfcValInfo valinfo = new RfcValInfo();
        String content = null;
        ConvertXToC converter = null;
        char[] ptr = null;

        valinfo.RfcSetValInfoScalar(tmp, tmp.length);
        RfcGetImp.ab_rfcvalue(act_cntl, valinfo, leng);


        // now convert
        try {
            converter = I18NConverters.getConvertXToC(act_cntl.charset);
            ptr = converter.ConvertArr(tmp, 0, valinfo.imp_leng);

        } catch (Exception ex) {
            String msg = new String(new StringBuffer().append("ab_rfcerror converter trouble: ").append(ex.getMessage()).toString());
            throw new RfcGetException(14, msg);
        }

        content = new String(ptr);

        act_cntl.mysapsso2 = content;

    }

    // Decodes "_--XX" to the hex-coded character, "_-" to '/' and a lone '_' to '_'.
    private static String unescapeName(String parameterName) {
        // Strings without "_-" are returned unchanged. Otherwise "_-" becomes '/', "_--" plus two
        // hex digits becomes the decoded character, and a '_' not followed by '-' is kept. For
        // example, "A_-B_C" gives "A/B_C".
        if (parameterName.indexOf("_-") >= 0) {
            int i = 0;
            int end = parameterName.length();
            FastStringBuffer unescapedName = new FastStringBuffer(end);
            while (i < end) {
                if (parameterName.charAt(i) == '_') {
                    i++;
                    if (i < end && parameterName.charAt(i) == '-') {
                        i++;
                        if (i < end && parameterName.charAt(i) == '-') {
                            try {
                                // The two characters after "_--" are passed to Codecs.Hex.decode.
                                // Any exception, including running past the end on a truncated
                                // sequence such as "_--4", is reported as JCO.Exception 107.
                                unescapedName.append((char) Codecs.Hex.decode(parameterName.charAt(i + 1), parameterName.charAt(i + 2)));
                                i += 3;
                            } catch (Exception e) {
                                throw new JCO.Exception(107,"JCO_ERROR_PROTOCOL", new StringBuffer().append("Illegal escape sequence _--")
                                        .append(parameterName.substring(i + 1, Math.min(i + 3, end))).append(" in parameterName encountered").toString());
                            }
                        } else {
                            unescapedName.append('/');
                        }
                    } else {
                        unescapedName.append('_');
                    }
                } else {
                    unescapedName.append(parameterName.charAt(i));
                    i++;
                }
            }
            return unescapedName.toString();
        }
        return parameterName;
    }

}
