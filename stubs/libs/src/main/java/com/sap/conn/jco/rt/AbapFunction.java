/*
 * Stand-in for the class AbapFunction of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.ext.ClientPassportManager;
import com.sap.conn.jco.ext.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One call of a function module with its parameter lists. The partner executes it from the import,
 * changing and table values and fills the export, changing and table values.
 */
public class AbapFunction implements JCoFunction {

	private final String name;
	private final DefaultParameterList imports;
	private final DefaultParameterList exports;
	private final DefaultParameterList changings;
	private final DefaultParameterList tables;

	AbapFunction(String name, AbstractMetaData imports, AbstractMetaData exports, AbstractMetaData changings,
			AbstractMetaData tables) {
		this.name = name;
		this.imports = list(imports);
		this.exports = list(exports);
		this.changings = list(changings);
		this.tables = list(tables);
	}

	private static DefaultParameterList list(AbstractMetaData metaData) {
		return metaData == null ? null : new DefaultParameterList(metaData);
	}

	public DefaultParameterList getImportParameterList() {
		return imports;
	}

	public DefaultParameterList getExportParameterList() {
		return exports;
	}

	public DefaultParameterList getChangingParameterList() {
		return changings;
	}

	public DefaultParameterList getTableParameterList() {
		return tables;
	}

	/**
	 * Calls the function module over the destination. With a TID (tRFC, qRFC with a queue name)
	 * the partner executes it only once until the TID is confirmed. The ClientPassportManager
	 * registered with {@link Environment} is told when the call starts and finishes.
	 */
	public void execute(RfcDestination destination, String tid, String queueName) throws JCoException {
		destination.logon();
		ClientPassportManager passportManager = Environment.getClientPassportManager();
		int clientID = destination.getClientID();
		if (passportManager != null) {
			passportManager.callStarted(clientID, ConnectionAttributes.partner("sysid"), name);
		}
		long sent = size(imports) + size(changings) + size(tables);
		long received = 0;
		try {
			if (tid == null || destination.startTransaction(tid)) {
				run(destination);
				received = size(exports) + size(changings) + size(tables);
			}
		} finally {
			if (passportManager != null) {
				passportManager.callFinished(clientID, sent, received);
			}
		}
	}

	/**
	 * The function modules of the partner.
	 */
	private void run(RfcDestination destination) throws JCoException {
		switch (name) {
		case "STFC_CONNECTION":
			String requtext = imports.getString(imports.getMetaData().indexOf("REQUTEXT"));
			exports.setValue(exports.getMetaData().indexOf("ECHOTEXT"), requtext);
			exports.setValue(exports.getMetaData().indexOf("RESPTEXT"),
					"Stand-in partner " + ConnectionAttributes.partner("sysid")
							+ " Rel. " + ConnectionAttributes.partner("release")
							+ " Date: " + new SimpleDateFormat("yyyyMMdd").format(new Date())
							+ " Time: " + new SimpleDateFormat("HHmmss").format(new Date())
							+ " Logon_Data: " + destination.getClient() + "/" + destination.getUser()
							+ "/" + destination.getLanguage());
			break;
		default:
			throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "JCO_ERROR_SYSTEM_FAILURE",
					"Function module \"" + name + "\" is not implemented by the partner.");
		}
	}

	/**
	 * Bytes of the active character-like values of a list (2 bytes a character).
	 */
	private static long size(DefaultParameterList list) {
		long size = 0;
		if (list != null) {
			for (int i = 0; i < list.getMetaData().getFieldCount(); i++) {
				int type = list.getMetaData().getType(i);
				if (list.isActive(i) && type != AbstractMetaData.TYPE_STRUCTURE && type != AbstractMetaData.TYPE_TABLE) {
					size += 2L * list.getString(i).length();
				}
			}
		}
		return size;
	}
}
