package com.sap.mw.jco;

import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.IRfcTable;
import com.sap.mw.rfc.api.RfcApi;
import com.sap.mw.rfc.api.RfcOptions;
import com.sap.mw.rfc.api.RfcRegisterInfo;
import com.sap.mw.rfc.data.ARFCSDATA;
import com.sap.mw.rfc.data.ARFCSSTATE;
import com.sap.mw.rfc.data.RfcChars;
import com.sap.mw.rfc.engine.AbSysInfo;
import com.sap.mw.rfc.engine.ConvIdMap;
import com.sap.mw.rfc.engine.GUID;
import com.sap.mw.rfc.engine.RfcIoControl;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.engine.RfcPlaybackInfo;
import com.sap.mw.rfc.exceptions.RfcException;
import com.sap.mw.rfc.sysfunc.RfcSystemInfo;

import java.util.Hashtable;
import java.util.Properties;

/**
* The middleware layer of JCO: carries the calls of JCO.Client and JCO.Server
* over the RFC engine (<TT>com.sap.mw.rfc.api.RfcApi</TT>). Parameter lists go to
* the engine as <TT>Parameter</TT>, <TT>FlatStructure</TT>/<TT>NestedStructure</TT>
* and <TT>TableParameter</TT> objects that convert with the connection's codepage.
*/
final class MiddlewareJRfc {
	/**
	 * A registered server keeps its conversation with a client until the client closes it; the
	 * engine then gives up the registration, and the server registers again under a new handle.
	 * registered maps each JCO.Server to the handle in use, the data it registers with and the
	 * handle handed to it by register.
	 */
	private static final Hashtable registered = new Hashtable();

	/** The server properties a registration is made with. */
	private static final String []SERVER_KEYS = {
		"gwhost", "gwserv", "progid", "trace", "saprouter", "snc_mode", "snc_qop", "snc_myname", "snc_lib"
	};

	private MiddlewareJRfc() {
	}

	//**********************************************************************
	//
	// CLIENT
	//
	//**********************************************************************

	/**
	* Opens a connection with the jco.client.* properties.
	* @return the RfcApi handle of the connection
	*/
	static long connect(Properties props) {
		long handle;
		try {
			handle = RfcApi.RfcOpen(new RfcOptions(props));
		} catch (RfcException ex) {
			throw exception(ex);
		}
		if (handle == 0)
			throw new JCO.Exception(JCO.Exception.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Connect to partner failed: no connection could be opened");
		return handle;
	}

	/**
	* Fills the attributes of the open connection. A connection that has not yet talked to its
	* partner (types E and R send nothing before the first call) learns the partner's data from
	* RFC_SYSTEM_INFO first.
	*/
	static void getAttributes(long handle, JCO.Attributes attr) {
		RfcIoOpenCntl cntl = control(handle);
		if (cntl.charset == null) {
			try {
				JCO.Structure si = new RfcSystemInfo().clientExecute(cntl);
				if (cntl.sysid == null)
					cntl.sysid = si.getString("RFCSYSID");
				if (cntl.target == null)
					cntl.target = si.getString("RFCHOST");
				if (cntl.partner_rel == null)
					cntl.partner_rel = si.getString("RFCSAPRL");
				if (cntl.kernel_rel == null)
					cntl.kernel_rel = si.getString("RFCKERNRL");
			} catch (RfcException ex) {
				throw exception(ex);
			}
		}
		fillAttributes(cntl, attr);
	}

	static void disconnect(long handle) {
		RfcApi.RfcClose(handle);
	}

	static void abort(long handle, String message) {
		try {
			RfcApi.RfcAbort(handle, message);
		} catch (RfcException ex) {
			throw exception(ex);
		}
	}

	/**
	* @return true while the handle is valid and its conversation open
	*/
	static boolean isAlive(long handle) {
		try {
			RfcApi.RfcIsValidHandle(handle);
		} catch (RfcException ex) {
			return false;
		}
		RfcIoOpenCntl cntl = RfcIoControl.ab_rfccntl(handle);
		return cntl != null && !cntl.closed;
	}

	static void ping(long handle) {
		try {
			RfcApi.RfcCallReceive(handle, "RFCPING", null, null, null, null);
		} catch (RfcException ex) {
			throw exception(ex);
		}
	}

	/**
	* Calls function name on the partner. Without tid it is a synchronous call: the active
	* parameters of input and the active tables of input_tables go out, the active parameters of
	* output and the tables of output_tables (input_tables when null) take the reply. With tid the
	* call is recorded and shipped as transactional call, queued when queueName is given.
	*/
	static void execute(long handle, String name,
						JCO.ParameterList input, JCO.ParameterList inputTables,
						JCO.ParameterList output, JCO.ParameterList outputTables,
						String tid, String queueName, int queuePos) {
		Converter converter = converter(control(handle));
		IRfcParameter []exporting = parameters(input, converter);
		IRfcTable []tables = tables(inputTables, converter);

		try {
			if (tid != null) {
				RfcApi.RfcQueueInsert(handle, name, exporting, tables, queueName, queuePos, tid);
				return;
			}

			IRfcParameter []importing = parameters(output, converter);
			if (outputTables == null || outputTables == inputTables) {
				RfcApi.RfcCallReceive(handle, name, exporting, importing, null, tables);
			}
			else {
				RfcApi.RfcCall(handle, name, exporting, null, tables);
				RfcApi.RfcReceive(handle, importing, null, tables(outputTables, converter));
			}
		} catch (RfcException ex) {
			throw exception(ex);
		}
	}

	static String createTID(long handle) {
		try {
			return RfcApi.RfcCreateTransID(handle).trim();
		} catch (RfcException ex) {
			throw exception(ex);
		}
	}

	static void confirmTID(long handle, String tid) {
		try {
			RfcApi.RfcConfirmTransId(handle, tid);
		} catch (RfcException ex) {
			throw exception(ex);
		}
	}

	//**********************************************************************
	//
	// SERVER
	//
	//**********************************************************************

	/**
	* Registers the server's program id at its gateway.
	* @return the handle the server listens on
	*/
	static long register(JCO.Server server) {
		Properties props = new Properties();
		for (int i = 0; i < SERVER_KEYS.length; i++) {
			String value = server.getProperty("jco.server." + SERVER_KEYS[i]);
			if (value != null)
				props.setProperty("jco.server." + SERVER_KEYS[i], value);
		}
		RfcRegisterInfo info = new RfcRegisterInfo(props);

		long handle = accept(info);
		registered.put(server, new Object[] { new Long(handle), info, new Long(handle) });
		return handle;
	}

	static void unregister(long handle) {
		synchronized (registered) {
			for (java.util.Iterator it = registered.values().iterator(); it.hasNext(); ) {
				Object []entry = (Object[])it.next();
				if (((Long)entry[2]).longValue() == handle) {
					it.remove();
					handle = ((Long)entry[0]).longValue();
					break;
				}
			}
		}
		RfcApi.RfcClose(handle);
	}

	/**
	* Waits up to timeoutMillis for one call and serves it.
	* @return false if no call came in
	*/
	static boolean listen(JCO.Server server, long handle, int timeoutMillis) {
		Object []entry = (Object[])registered.get(server);
		long h = (entry == null) ? handle : ((Long)entry[0]).longValue();
		int rc;

		try {
			rc = RfcApi.RfcListen(h, timeoutMillis);
		} catch (RfcException ex) {
			if (isAlive(h))
				throw exception(ex);
			reRegister(entry, h);
			return false;
		}

		// 7: nothing came within the timeout, or a system function was answered by the engine
		if (rc == 7)
			return false;
		if (rc != 0) {              // the client closed the conversation
			reRegister(entry, h);
			return false;
		}

		try {
			serve(server, h);
		} catch (RfcException ex) {
			throw exception(ex);
		} finally {
			// a failed call, an aborted one or a client gone away ends the registration
			if (!isAlive(h))
				reRegister(entry, h);
		}
		return true;
	}

	/**
	 * Closes the handle whose registration ended and registers again with the same data.
	 */
	private static void reRegister(Object []entry, long h) {
		RfcApi.RfcClose(h);
		if (entry == null || !registered.contains(entry))
			return;
		long handle = accept((RfcRegisterInfo)entry[1]);
		synchronized (registered) {
			if (registered.contains(entry)) {
				entry[0] = new Long(handle);
				return;
			}
		}
		RfcApi.RfcClose(handle);
	}

	private static long accept(RfcRegisterInfo info) {
		long handle;
		try {
			handle = RfcApi.RfcAccept(info);
		} catch (RfcException ex) {
			throw exception(ex);
		}
		if (handle == 0)
			throw new JCO.Exception(JCO.Exception.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Registration of program " + info.getProgramID() + " failed");
		// Stay with a client for all its calls; the conversation ends when the client closes it.
		RfcIoControl.ab_rfccntl(handle).reg_exclusiv = true;
		return handle;
	}

	/**
	 * Serves the call whose name RfcListen has found on handle h.
	 */
	private static void serve(JCO.Server server, long h) throws RfcException {
		RfcIoOpenCntl cntl = control(h);
		String name = RfcApi.RfcGetName(h);

		JCO.Attributes attr = new JCO.Attributes();
		fillAttributes(cntl, attr);
		server.setCallAttributes(attr);

		if ("API_CREATE_TID".equals(name)) {
			RfcApi.RfcGetData(h, null, null, null);
			RfcChars tid = new RfcChars(cntl, "TID", 24);
			tid.setChars(newTID().toCharArray());
			RfcApi.RfcSendData(h, new IRfcParameter[] { tid }, null, null);
			return;
		}

		if ("API_CLEAR_TID".equals(name)) {
			RfcChars tid = new RfcChars(cntl, "TID", 24);
			RfcApi.RfcGetData(h, new IRfcParameter[] { tid }, null, null);
			server.onConfirmTID(tid.toString().trim());
			RfcApi.RfcSendData(h, null, null, null);
			return;
		}

		if ("ARFC_DEST_SHIP".equals(name)) {
			serveTransaction(server, h, cntl);
			return;
		}

		JCO.Function function = server.getFunction(name);
		if (function == null) {
			RfcApi.RfcGetData(h, null, null, null);
			RfcApi.RfcAbort(h, "Function module \"" + name + "\" not found.");
			return;
		}

		IRfcTable []tables;
		try {
			tables = receive(server, h, function);
		} catch (Throwable thr) {
			reply(h, thr);
			return;
		}
		// the reply goes in the codepage the connection settled on while receiving
		Converter converter = converter(cntl);
		for (int i = 0; tables != null && i < tables.length; i++)
			((TableParameter)tables[i]).setConverter(converter);
		RfcApi.RfcSendData(h, parameters(function.getExportParameterList(), converter), null, tables);
	}

	/**
	 * Receives the call's parameters into function and dispatches it.
	 * @return the tables, which go back with the reply
	 */
	private static IRfcTable[] receive(JCO.Server server, long h, JCO.Function function) throws java.lang.Exception {
		// the call comes in the codepage its sender announced in its header
		RfcIoOpenCntl cntl = control(h);
		Converter converter = (cntl.charset != null) ? new Converter(cntl.communication_cp, cntl.charset, true) : converter(cntl);
		IRfcTable []tables = tables(function.getTableParameterList(), converter);
		RfcApi.RfcGetData(h, parameters(function.getImportParameterList(), converter), null, tables);
		server.dispatchRequest(function);
		return tables;
	}

	/**
	 * Sends the failure of a call to the client: an ABAP exception as such, anything else as
	 * system failure. The server has told its listeners of the failure already.
	 */
	private static void reply(long h, Throwable thr) throws RfcException {
		if (thr instanceof JCO.AbapException) {
			JCO.AbapException ae = (JCO.AbapException)thr;
			String message = ae.getMessage();
			if (message != null && !message.equals(ae.getKey()))
				RfcApi.RfcRaiseErrorMessage(h, ae.getKey(), message, null, 'E', null, null);
			else
				RfcApi.RfcRaise(h, ae.getKey());
			return;
		}

		String message = thr.getMessage();
		RfcApi.RfcAbort(h, (message == null) ? thr.toString() : message);
	}

	/**
	 * Serves ARFC_DEST_SHIP: the transactional calls recorded in table DATA are replayed
	 * through a playback connection and dispatched one by one, table STATE holding one row per
	 * call. A TID the server has seen before (onCheckTID false) is acknowledged without running
	 * the calls again.
	 */
	private static void serveTransaction(JCO.Server server, long h, RfcIoOpenCntl cntl) throws RfcException {
		ARFCSSTATE state = new ARFCSSTATE(cntl, "STATE");
		ARFCSDATA data = new ARFCSDATA(cntl, "DATA");
		RfcApi.RfcGetData(h, null, null, new IRfcTable[] { state, data });

		JCO.Table calls = state.getTable();
		if (calls.getNumRows() == 0) {
			RfcApi.RfcSendData(h, null, null, null);
			return;
		}
		calls.setRow(0);
		String tid = calls.getString(0).trim();

		if (server.onCheckTID(tid)) {
			RfcPlaybackInfo info = new RfcPlaybackInfo();
			info.itab_h = data;
			long playback = RfcIoControl.ab_rfcaccept(10, info);
			try {
				for (int i = 0; i < calls.getNumRows(); i++) {
					if (RfcApi.RfcListen(playback, 0) == 7)
						continue;      // a recorded system function ran in the engine
					String name = RfcApi.RfcGetName(playback);
					JCO.Function function = server.getFunction(name);
					if (function == null)
						throw new JCO.Exception(104, "JCO_ERROR_SYSTEM_FAILURE", "Function module \"" + name + "\" not found.");
					receive(server, playback, function);
				}
			} catch (Throwable thr) {
				RfcApi.RfcClose(playback);
				server.onRollback(tid);
				reply(h, thr);
				return;
			}
			RfcApi.RfcClose(playback);
			server.onCommit(tid);
		}
		RfcApi.RfcSendData(h, null, null, null);
	}

	//**********************************************************************
	//
	// HELPERS
	//
	//**********************************************************************

	private static RfcIoOpenCntl control(long handle) {
		RfcIoOpenCntl cntl = RfcIoControl.ab_rfccntl(handle);
		if (cntl == null)
			throw new JCO.Exception(JCO.Exception.JCO_ERROR_PROGRAM, "JCO_ERROR_PROGRAM", "Handle " + handle + " is not valid");
		return cntl;
	}

	/**
	 * The values go over the wire in the connection's execution codepage: the codepage of a
	 * Unicode connection, the communication codepage otherwise.
	 */
	private static Converter converter(RfcIoOpenCntl cntl) {
		return new Converter(cntl.communication_cp, (cntl.pcs == 2) ? cntl.codepage : cntl.communication_cp, true);
	}

	/**
	 * @return one engine parameter per active non-table field of list, or null for no list
	 */
	private static IRfcParameter[] parameters(JCO.ParameterList list, Converter converter) {
		if (list == null)
			return null;
		int n = 0;
		IRfcParameter []params = new IRfcParameter[list.num_fields];
		for (int i = 0; i < list.num_fields; i++) {
			if (list.type[i] == JCO.TYPE_TABLE || !list.isActive(i))
				continue;
			if (list.type[i] == JCO.TYPE_STRUCTURE) {
				JCO.Structure structure = list.getStructure(i);
				params[n++] = (structure.type1_record != null)
					? new NestedStructure(structure, list.name[i], converter, i, list.flags)
					: new FlatStructure(structure, list.name[i], converter, i, list.flags);
			}
			else
				params[n++] = new Parameter(list, i, converter);
		}
		IRfcParameter []ret = new IRfcParameter[n];
		System.arraycopy(params, 0, ret, 0, n);
		return ret;
	}

	/**
	 * @return one engine table per active table field of list, or null for no list
	 */
	private static IRfcTable[] tables(JCO.ParameterList list, Converter converter) {
		if (list == null)
			return null;
		int n = 0;
		IRfcTable []tables = new IRfcTable[list.num_fields];
		for (int i = 0; i < list.num_fields; i++)
			if (list.type[i] == JCO.TYPE_TABLE && list.isActive(i))
				tables[n++] = new TableParameter(list.getTable(i), list.name[i], converter, i);
		IRfcTable []ret = new IRfcTable[n];
		System.arraycopy(tables, 0, ret, 0, n);
		return ret;
	}

	/**
	 * Copies what the connection knows about both sides into attr.
	 */
	private static void fillAttributes(RfcIoOpenCntl cntl, JCO.Attributes attr) {
		String ownCodepage = (cntl.pcs == 2) ? cntl.codepage : cntl.communication_cp;
		String partnerCodepage = (cntl.real_charset != null) ? cntl.real_charset : cntl.charset;

		attr.dest                   = cntl.destination;
		attr.own_host               = AbSysInfo.host;
		attr.partner_host           = cntl.target;
		attr.systnr                 = (cntl.systnr != null) ? cntl.systnr : "";  // an external caller has no system
		attr.sysid                  = (cntl.sysid != null) ? cntl.sysid : "";
		attr.client                 = cntl.mandt;
		attr.user                   = (cntl.userid != null) ? cntl.userid : "";  // a type E/R caller sends no user
		attr.language               = cntl.lang;
		attr.ISO_language           = (cntl.lang != null && cntl.lang.length() == 2) ? cntl.lang : null;
		attr.own_codepage           = ownCodepage;
		attr.partner_codepage       = partnerCodepage;
		attr.own_bytes_per_char     = (byte)Converter.getBytesPerChar(ownCodepage);
		attr.partner_bytes_per_char = (byte)Converter.getBytesPerChar(partnerCodepage);
		attr.own_rel                = cntl.own_rel;
		attr.partner_rel            = cntl.partner_rel;
		attr.kernel_rel             = cntl.kernel_rel;
		attr.partner_type           = cntl.partner_type;
		attr.trace                  = cntl.trace ? 'X' : ' ';
		attr.rfc_role               = cntl.rfc_role;
		attr.own_type               = (cntl.own_type != null && cntl.own_type.length() > 0) ? cntl.own_type.charAt(0) : ' ';
		attr.CPIC_convid            = ConvIdMap.convIdToString(cntl.conv_id);
	}

	/**
	 * @return a new transaction id: 24 hex digits folded from a new GUID
	 */
	private static String newTID() {
		byte []guid = GUID.Factory.createGUID();
		byte []id = new byte[12];
		for (int i = 0; i < guid.length; i++)
			id[i % 12] ^= guid[i];
		return GUID.toString(id).toUpperCase();
	}

	/**
	 * Maps an engine exception to the JCO exception of the same group and key; an ABAP exception
	 * raised by the partner becomes a JCO.AbapException.
	 */
	static JCO.Exception exception(RfcException ex) {
		if (ex.getErrorGroup() == RfcException.RFC_ERROR_APPLICATION_EXCEPTION) {
			String []params = ex.getMessageParameters();
			// message 00/001 is a free text, cut into its four parameters
			if ("00".equals(ex.getMessageClass()) && "001".equals(ex.getMessageNumber()) && params != null) {
				StringBuilder text = new StringBuilder(200);
				for (int i = 0; i < params.length; i++)
					if (params[i] != null)
						text.append(params[i]);
				return new JCO.AbapException(ex.getKey(), text.toString());
			}
			if (ex.getMessageClass() != null)
				return new JCO.AbapException(ex.getKey(), ex.getMessageClass(), ex.getMessageType(),
											 ex.getMessageNumber(), params);
			return new JCO.AbapException(ex.getKey(), ex.getMessage());
		}
		return new JCO.Exception(ex.getErrorGroup(), ex.getKey(), ex.getMessage());
	}
}
