/*
 * Adapts a JCo 3 RfcDestination to the older JCO.Client API, so legacy callers can connect, run
 * function modules and read connection attributes through it. The constructor looks up the
 * destination. connect, disconnect, reset and abort then open or end a JCoContext on it and record
 * the outcome in the low four bits of the inherited state byte, which isValid and isAlive read.
 * execute copies the caller's JCO parameter lists into the repository's AbapFunction by name, runs
 * it, and copies the active results back, with copyInputRecord and copyOutputRecord converting
 * field by field. Each checked JCoException caught here is rethrown as an unchecked JCO.Exception
 * that carries the same group, key and message data.
 */
package com.sap.mw.jco;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.AbapFunction;
import com.sap.conn.jco.rt.AbstractMetaData;
import com.sap.conn.jco.rt.AbstractRecord;
import com.sap.conn.jco.rt.ConnectionAttributes;
import com.sap.conn.jco.rt.DefaultParameterList;
import com.sap.conn.jco.rt.DefaultTable;
import com.sap.conn.jco.rt.RfcDestination;
import com.sap.jdsr.writer.DsrIPassport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * JCoClient class is a wrapper of JCoDestination, offering it through the JCO.Client API.
 *
 */

public class JCoClient extends JCO.Client {

	/**
	 * Wrapped destination that equals, hashCode, getHashKey and every remote call go through;
	 * clone shares this same instance with the copy.
	 */
	RfcDestination destination;

	/**
	 * Snapshot of ConnectionAttributes in the field layout of JCO.Attributes; getAttributes
	 * replaces it whenever the conversation ID requires a refresh.
	 */
	static class Attributes extends JCO.Attributes {

		ConnectionAttributes attributes;

		Attributes() {
			// clear() leaves the instance initial, and isInitial on that state is what tells
			// getAttributes that the first real read must fill it.
			clear();
		}

		Attributes(ConnectionAttributes attributes) {
			dest = attributes.getDestination();
			own_host = attributes.getHost();
			partner_host = attributes.getPartnerHost();
			systnr = attributes.getSystemNumber();
			sysid = attributes.getSystemID();
			client = attributes.getClient();
			user = attributes.getUser();
			language = attributes.getLanguage();
			ISO_language = attributes.getISOLanguage();
			own_codepage = attributes.getOwnCodepage();
			partner_codepage = attributes.getPartnerCodepage();
			own_charset = attributes.getOwnCharset();
			partner_charset = attributes.getPartnerCharset();
			own_encoding = attributes.getOwnEncoding();
			partner_encoding = attributes.getPartnerEncoding();
			// The byte-per-char counts are narrowed by cast to fit the byte fields of
			// JCO.Attributes.
			own_bytes_per_char = (byte) attributes.getOwnBytesPerChar();
			partner_bytes_per_char = (byte) attributes.getPartnerBytesPerChar();
			own_rel = attributes.getRelease();
			partner_rel = attributes.getPartnerRelease();
			kernel_rel = attributes.getKernelRelease();
			partner_type = attributes.getPartnerType();
			// The boolean trace flag becomes the character 'X' when on and a space when off.
			trace = attributes.getTrace() ? 'X' : ' ';
			rfc_role = attributes.getRfcRole();
			own_type = attributes.getType();
			CPIC_convid = attributes.getCPICConversationID();
			sso_ticket = attributes.getSSOTicket();
			partner_rel_number = attributes.getPartnerReleaseNumber();
			// No kernel release number is read from ConnectionAttributes, so it is fixed at -1.
			kernel_rel_number = -1;

			this.attributes = attributes;
		}
	}

	public JCoClient(String destination, String scopeType) {
		// No properties are handed to the superclass; connection data comes from the destination
		// looked up below, and checkProperties is overridden to do nothing.
		super((Properties) null);
		try {
			// Any destination that is not an RfcDestination ends in the ClassCastException branch,
			// reported as JCO_ERROR_RESOURCE with the destination name.
			this.destination = (RfcDestination) JCoDestinationManager
					.getDestination(destination, scopeType);
			// A blank Attributes marks the attribute cache as not yet read; the first
			// getAttributes call fills it from the destination.
			attributes = new Attributes();
		} catch (JCoException je) {
			// The checked JCoException is translated field by field into the unchecked
			// JCO.Exception; the same translation recurs in every method that calls the
			// destination.
			throw new JCO.Exception(
					je.getGroup(),
					je.getKey(),
					je.getMessage(),
					je.getMessageClass(),
					je.getMessageType(),
					je.getMessageNumber(),
					je.getMessageParameters());
		} catch (ClassCastException cce) {
			throw new JCO.Exception(
					JCO.Exception.JCO_ERROR_RESOURCE,
					"JCO_ERROR_RESOURCE",
					"Invalid destination '" + destination + "' passed to JCo");
		}
	}
	
	/**
	 * Overrides <code>equals</code> to return <code>true</code> if and only if <code>obj</code> is not <code>null</code>, is a reference to a JCoClient object and if the underlying JCoDestination objects are equal.
	 * @param obj the reference object with which to compare
	 * @return <code>true</code> if equal, <code>false</code> otherwise
	 */
	public boolean equals(Object obj) {
		// instanceof is false for null, so null yields false without a separate check; two clients
		// are equal when they wrap equal destinations, whatever their states.
		if (obj instanceof JCoClient) {
			return destination.equals(((JCoClient) obj).destination);
		}
		return false;
	}
	
	/**
	 * Overrides <code>hashCode</code> to return the hash code of the underlying JCoDestination object.
	 * @return the hash code
	 */
	public int hashCode() {
		// Matches equals, which compares only the destination.
		return destination.hashCode();
	}

	protected void checkProperties() {
		
	}

	public long getConnectionHandle() {
		return 424242L;
	}

	public boolean isValid() {
		// Bit 0x02 is set by connect and reset, which write 2 into the low nibble, and cleared by
		// disconnect, abort and finalize, which write 1; for example state 0x32 is valid and 0x31
		// is not.
		return (state & 0x02) != 0;
	}

	public boolean getAbapDebug() {
		return false;
	}

	public int getSapGui() {
		return 0;
	}

	public boolean isPooled() {
		return false;
	}

	public void setAbapDebug(boolean debug) {
	}

	/**
	 * Always throws, because configuration lives in the wrapped destination and cannot be changed
	 * through this client.
	 */
	public void setProperty(String key, String value) {
		throw new JCO.Exception(
				JCO.Exception.JCO_ERROR_PROGRAM,
				"JCO_ERROR_PROGRAM",
				"A wrapped JCoDestination cannot be updated via setProperty");
	}

	public void setSapGui(int use_sapgui) {
	}

	public void abort(String message) {
		try {
			// The message argument is not used; only the context on the destination is ended.
			JCoContext.end(destination);
		} catch (JCoException je) {
			throw new JCO.Exception(
					je.getGroup(),
					je.getKey(),
					je.getMessage(),
					je.getMessageClass(),
					je.getMessageType(),
					je.getMessageNumber(),
					je.getMessageParameters());
		} finally {
			// Keeps the high four bits and sets the low four to 1, so isValid turns false even
			// when ending the context threw: state 0x52 becomes 0x51.
			state = (byte) ((state & 0xF0) | 1);
		}
	}

	/**
	 * beginCall and endCall are empty hooks here, called around each execute.
	 */
	protected void beginCall() {
	}

	public void endAuthorizationTracing() {
	}

	protected void endCall() {
	}

	public String getAuthorizationTraceID() {
		return null;
	}

	/**
	 * Builds a key from the destination name and, only when a client is set, the client, the
	 * upper-cased user and language, the alias user and markers for SSO ticket or X.509 use;
	 * personalized is not consulted. Example: name "DEST", client "100", user "abc", language "en"
	 * and nothing else gives "DEST&100|ABC|EN".
	 */
	public String getHashKey(boolean personalized) {
		StringBuilder buffer = new StringBuilder(128);
		buffer.append(destination.getDestinationName());
		String tmp = destination.getClient();
		if (tmp != null) {
			buffer.append('&').append(tmp);
			tmp = destination.getUser();
			if (tmp != null) {
				buffer.append('|');
				// User and language are upper-cased so that values differing only in case give the
				// same key; the alias user below is appended unchanged.
				toUpper(buffer, tmp);
			}
			tmp = destination.getLanguage();
			if (tmp != null) {
				buffer.append('|');
				toUpper(buffer, tmp);
			}
			tmp = destination.getAliasUser();
			if (tmp != null) {
				buffer.append('|').append(tmp);
			}
			if (destination.usesSSOTicket()) {
				buffer.append('|').append("SSOTicket");
			}
			if (destination.usesX509Certificate()) {
				buffer.append('|').append("X509Certificate");
			}
		}

		return buffer.toString();
	}

	/**
	 * Upper-cases char by char straight into the caller's buffer, so no separate upper-cased
	 * string is built.
	 */
	private void toUpper(StringBuilder buffer, String data) {
		int strlen = data.length();
		for (int i = 0; i < strlen; ++i) {
			buffer.append(Character.toUpperCase(data.charAt(i)));
		}
	}

	public byte getState() {
		return state;
	}

	public boolean isAlive() {
		// Only reflects the state byte; nothing is sent to the destination.
		return isValid();
	}

	public boolean isAuthorizationTracingEnabled() {
		return false;
	}

	public void setDsrPassport(DsrIPassport passport) {
		// Always throws; the message points callers to the passport manager instead.
		throw new JCO.Exception(
				JCO.Exception.JCO_ERROR_PROGRAM,
				"JCO_ERROR_PROGRAM",
				"A wrapped JCoDestination cannot receive a passport directly. Use a ClientPssportManager");
	}

	public void startAuthorizationTracing(String traceID, String serviceType) {
	}

	public synchronized JCoClient clone() {
		// The superclass clone copies the fields, and the destination is then assigned explicitly,
		// so original and clone share one destination and compare equal.
		JCoClient clone = (JCoClient) super.clone();
		clone.destination = destination;
		return clone;
	}

	public void confirmTID(String tid) {
		try {
			destination.confirmTID(tid);
		} catch (JCoException je) {
			throw new JCO.Exception(
					je.getGroup(),
					je.getKey(),
					je.getMessage(),
					je.getMessageClass(),
					je.getMessageType(),
					je.getMessageNumber(),
					je.getMessageParameters());
		}
	}

	/**
	 * Opens a stateful context unless one already exists, and pings through it before marking the
	 * client connected.
	 */
	public void connect() {
		try {
			checkProperties();

			// When the destination is already stateful, no begin or ping is done and the client is
			// simply marked connected.
			if (!JCoContext.isStateful(destination)) {
				JCoContext.begin(destination);
				// A failed ping lands in the catch block, which ends the context just begun so
				// that it is not left open.
				destination.ping(); // throws exception if connection unavailable
			}

			// Writing 2 into the low nibble sets bit 0x02, which isValid reads; the high nibble is
			// kept.
			state = (byte) ((state & 0xF0) | 2);
		} catch (JCoException je) {
			try {
				// A failure to end the context is swallowed so that the original exception is the
				// one reported.
				JCoContext.end(destination);
			} catch (JCoException je1) {}
			state = (byte) ((state & 0xF0) | 1);
			throw new JCO.Exception(
					je.getGroup(),
					je.getKey(),
					je.getMessage(),
					je.getMessageClass(),
					je.getMessageType(),
					je.getMessageNumber(),
					je.getMessageParameters());
		}
	}

	public String createTID() {
		try {
			return destination.createTID();
		} catch (JCoException je) {
			throw new JCO.Exception(
					je.getGroup(),
					je.getKey(),
					je.getMessage(),
					je.getMessageClass(),
					je.getMessageType(),
					je.getMessageNumber(),
					je.getMessageParameters());
		}
	}

	public void disconnect() {
		// Same as disconnect(false); the is_pooled flag is not read in the overload.
		disconnect(false);
	}

	protected void disconnect(boolean is_pooled) {
		try {
			JCoContext.end(destination);
		} catch (JCoException je) {
			throw new JCO.Exception(
					je.getGroup(),
					je.getKey(),
					je.getMessage(),
					je.getMessageClass(),
					je.getMessageType(),
					je.getMessageNumber(),
					je.getMessageParameters());
		} finally {
			state = (byte) ((state & 0xF0) | 1);
		}
	}

	public void reset() {
		try {
			// Ends the current context and starts a new one, so the next call runs in a fresh
			// context.
			JCoContext.end(destination);
		} catch (JCoException je) {
			throw new JCO.Exception(
					je.getGroup(),
					je.getKey(),
					je.getMessage(),
					je.getMessageClass(),
					je.getMessageType(),
					je.getMessageNumber(),
					je.getMessageParameters());
		} finally {
			// Runs in finally, so a new context is begun and the client is marked connected even
			// when end threw; that exception still propagates afterwards.
			JCoContext.begin(destination);
			state = (byte) ((state & 0xF0) | 2);
		}
	}

	protected void finalize() throws Throwable {
		// Marks the client disconnected before the object is reclaimed; the context itself is not
		// ended here.
		state = (byte) ((state & 0xF0) | 1);
		super.finalize();
	}

	protected void execute(String name, JCO.ParameterList input,
			JCO.ParameterList input_tables, JCO.ParameterList output,
			JCO.ParameterList output_tables, String tid, String queue_name,
			int queue_pos) {

		// Read once, so the tracing decisions stay the same for the whole call.
		int trace_level = JCO.getTraceLevel();

		try {

			if (trace_level > 2) {
				JCO.fireTrace(3, "[JCo-Wrapper] Executing function module "
						+ name + " in " + destination.getDestinationName());
			}

			beginCall();

			// The function comes from the destination's repository; the cast needs the runtime
			// AbapFunction because its parameter lists are used as DefaultParameterList.
			AbapFunction function = (AbapFunction) destination.getRepository()
					.getFunction(name);

			// prepare input parameters
			if (input != null) {
				input.checkIfInitialized();
			}
			DefaultParameterList imports = function.getImportParameterList();
			if (imports != null) {
				AbstractMetaData metaData = imports.getMetaData();
				int fieldCount = metaData.getFieldCount();
				if (input != null) {
					// input parameters are given explicitly: iterate over the
					// function metadata and look up each parameter in the
					// input; parameters missing there (group 127) are
					// deactivated
					for (int i = 0; i < fieldCount; i++) {
						try {
							// indexOf reports a name missing from the caller's list with group
							// 127, and such imports are deactivated. An import takes its active
							// flag from the caller's list, and an uninitialized one is not
							// copied.
							int index = input.indexOf(metaData.getName(i));
							boolean isActive = input.isActive(index);
							boolean isInitialized = input.isInitialized(index);
							imports.setActive(i, isActive);
							if (isActive) {
								if (isInitialized) {
									copyInputRecord(input, index, imports, i);
								}
							}
						} catch (JCO.Exception je) {
							if (je.getGroup() == JCO.Exception.JCO_ERROR_FIELD_NOT_FOUND) {
								imports.setActive(i, false);
							} else {
								throw je;
							}
						}
					}
				} else {
					// input parameters are NOT given explicitly: Nothing more
					// to do than to deactivate potential input
					// parameters of the given function metadata.
					for (int i = 0; i < fieldCount; i++) {
						// With no input list, every import is deactivated, so none is sent.
						imports.setActive(i, false);
					}
				}
			}

			DefaultParameterList changings = function
					.getChangingParameterList();
			if (changings != null) {
				AbstractMetaData metaData = changings.getMetaData();
				int fieldCount = metaData.getFieldCount();
				if (input != null) {
					// input parameters are given explicitly: iterate over the
					// function metadata and look up each parameter in the
					// input; parameters missing there (group 127) are
					// deactivated
					for (int i = 0; i < fieldCount; i++) {
						try {
							int index = input.indexOf(metaData.getName(i));
							boolean isActive = input.isActive(index);
							boolean isInitialized = input.isInitialized(index);
							// Changings follow the same rules as imports and come from the same
							// input list, so one name present in both metadata lists is copied
							// into each.
							changings.setActive(i, isActive);
							if (isActive) {
								if (isInitialized) {
									copyInputRecord(input, index, changings, i);
								}
							}
						} catch (JCO.Exception je) {
							if (je.getGroup() == JCO.Exception.JCO_ERROR_FIELD_NOT_FOUND) {
								changings.setActive(i, false);
							} else {
								throw je;
							}
						}
					}
				} else {
					// input parameters are NOT given explicitly: Nothing more
					// to do than to deactivate potential input
					// parameters of the given function metadata.
					for (int i = 0; i < fieldCount; i++) {
						changings.setActive(i, false);
					}
				}
			}
			DefaultParameterList tables = function.getTableParameterList();
			if (tables != null) {
				AbstractMetaData metaData = tables.getMetaData();
				int fieldCount = metaData.getFieldCount();
				// Table parameters are read from input_tables, not from input.
				if (input_tables != null) {
					// input parameters are given explicitly: iterate over the
					// function metadata and look up each parameter in the
					// input; parameters missing there (group 127) are
					// deactivated
					for (int i = 0; i < fieldCount; i++) {
						try {
							int index = input_tables.indexOf(metaData.getName(i));
							boolean isActive = input_tables.isActive(index);
							tables.setActive(i, isActive);
							if (isActive) {
								JCO.Table source = input_tables.getTable(index);
								DefaultTable target = tables.getTable(i);
	
								int numRows = source.getNumRows();
								// Clearing and then appending numRows leaves the target with
								// exactly the source's row count, e.g. 3 rows for a 3-row source.
								target.clear();
								target.appendRows(numRows);
								for (int j = 0; j < numRows; j++) {
									// Both cursors move together, so the record copy transfers row
									// j of the source into row j of the target.
									source.setRow(j);
									target.setRow(j);
									copyInputRecord(source, target);
								}
							}
						} catch (JCO.Exception je) {
							if (je.getGroup() == JCO.Exception.JCO_ERROR_FIELD_NOT_FOUND) {
								tables.setActive(i, false);
							} else {
								throw je;
							}
						}
					}
				} else {
					// input parameters are NOT given explicitly: Nothing more
					// to do than to deactivate potential input
					// parameters of the given function metadata.
					for (int i = 0; i < fieldCount; i++) {
						tables.setActive(i, false);
					}
				}
			}

			// prepare output parameters: activate only those that are
			// active in the given output list.
			DefaultParameterList exports = function
					.getExportParameterList();
			if (exports != null) {
				AbstractMetaData metaData = exports.getMetaData();
				int fieldCount = metaData.getFieldCount();
				// Exports carry no input data; only their active flags are set, so the function is
				// asked for just the exports the caller activated in output.
				if (output != null) {
					for (int i = 0; i < fieldCount; i++) {
						try {
							int index = output.indexOf(metaData.getName(i));
							boolean isActive = output.isActive(index);
							exports.setActive(i, isActive);
						} catch (JCO.Exception je) {
							if (je.getGroup() == JCO.Exception.JCO_ERROR_FIELD_NOT_FOUND) {
								exports.setActive(i, false);
							} else {
								throw je;
							}
						}
					}
				} else {
					for (int i = 0; i < fieldCount; i++) {
						exports.setActive(i, false);
					}
				}
			}

			// The call itself; tid and queue_name are passed through unchanged.
			function.execute(destination, tid, queue_name);

			// handle exporting parameters
			if (exports != null) {
				AbstractMetaData metaData = exports.getMetaData();
				int fieldCount = metaData.getFieldCount();
				if (output != null) {
					for (int i = 0; i < fieldCount; i++) {
						try {
							int index = output.indexOf(metaData.getName(i));
							boolean isActive = exports.isActive(i);
							// JCO.ParameterList.setActive takes the flag first, while
							// DefaultParameterList.setActive takes the index first.
							output.setActive(isActive, index);
							if (isActive) {
								// Only exports that stayed active are copied; a function export
								// missing from output is skipped silently by the catch below.
								copyOutputRecord(exports, i, output, index);
							}
						} catch (JCO.Exception je) {
							if (je.getGroup() == JCO.Exception.JCO_ERROR_FIELD_NOT_FOUND) {
								// ignore
							} else {
								throw je;
							}
						}
					}
				}
			}

			// handle changing parameters
			if (changings != null) {
				AbstractMetaData metaData = changings.getMetaData();
				int fieldCount = metaData.getFieldCount();
				if (output != null) {
					for (int i = 0; i < fieldCount; i++) {
						try {
							int index = output.indexOf(metaData.getName(i));
							// Changings are written back into output, the same list that receives
							// the exports, so output must contain their names to get the new
							// values.
							boolean isActive = changings.isActive(i);
							output.setActive(isActive, index);
							if (isActive) {
								copyOutputRecord(changings, i, output, index);
							}
						} catch (JCO.Exception je) {
							if (je.getGroup() == JCO.Exception.JCO_ERROR_FIELD_NOT_FOUND) {
								// ignore
							} else {
								throw je;
							}
						}
					}
				}
			}

			// handle table parameters
			if (tables != null) {
				if (output_tables == null) {
					// With no output_tables, results are written back into input_tables, so the
					// caller's input tables receive the returned rows.
					output_tables = input_tables;
				}
				AbstractMetaData metaData = tables.getMetaData();
				int fieldCount = metaData.getFieldCount();
				if (output_tables != null) {
					for (int i = 0; i < fieldCount; i++) {
						try {
							int index = output_tables.indexOf(metaData.getName(i));
							boolean isActive = tables.isActive(i);
							output_tables.setActive(isActive, index);
							if (isActive) {
								DefaultTable source = tables.getTable(i);
								JCO.Table target = output_tables.getTable(
										index);
	
								int numRows = source.getNumRows();
								target.clear();
								target.appendRows(numRows);
								for (int j = 0; j < numRows; j++) {
									source.setRow(j);
									target.setRow(j);
									copyOutputRecord(source, target);
								}
								// Leaves the caller's table positioned at its first row after the
								// copy.
								target.setRow(0);
							}
						} catch (JCO.Exception je) {
							if (je.getGroup() == JCO.Exception.JCO_ERROR_FIELD_NOT_FOUND) {
								// ignore
							} else {
								throw je;
							}
						}
					}
				}
			}

			if (trace_level > 2) {
				JCO.fireTrace(3,
						"[JCo-Wrapper] Successfully executed function module "
								+ name + " in "
								+ destination.getDestinationName());
			}

		} catch (AbapException ae) {

			if (trace_level > 2) {
				JCO.fireTrace(3,
						"[JCo-Wrapper] Function module "
								+ name + " threw an application exception in "
								+ destination.getDestinationName() + ": "
								+ ae.toString());
			}
			// Application exceptions are handled in their own branch ahead of the general
			// JCoException one, and become JCO.AbapException carrying the key and message data.
			throw new JCO.AbapException(
					ae.getKey(),
					ae.getMessageClass(),
					ae.getMessageType(),
					ae.getMessageNumber(),
					ae.getMessageParameters());

		} catch (JCoException je) {

			// A trace level above 0 logs the exception text, and above 4 the full stack trace
			// replaces that text.
			if (trace_level > 0) {
				String exception = je.toString();
				if (trace_level > 4) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					je.printStackTrace(pw);
					pw.flush();
					pw.close();
					exception = sw.toString();
				}
				JCO.fireTrace(1, "[JCo-Wrapper] Exception while processing function module " + name + " in " + destination.getDestinationName() + ": " + exception);
			}

			throw new JCO.Exception(
					je.getGroup(),
					je.getKey(),
					je.getMessage(),
					je.getMessageClass(),
					je.getMessageType(),
					je.getMessageNumber(),
					je.getMessageParameters());

		} finally {
			// Runs after success and after either exception path.
			endCall();
		}
	}

	/**
	 * When the field counts match, fields are copied by position, which assumes the same order;
	 * otherwise each target field is looked up in source by name and names missing from source are
	 * skipped. Example: a target with 3 fields and a source with 5 takes the name path.
	 */
	private void copyInputRecord(JCO.Record source, AbstractRecord target) {

		AbstractMetaData metaData = target.getMetaData();
		int fieldCount = metaData.getFieldCount();

		if (fieldCount == source.getNumFields()) {

			for (int i = 0; i < fieldCount; i++) {
				copyInputRecord(source, i, target, i);
			}

		} else {

			for (int i = 0; i < fieldCount; i++) {
				try {
					int index = source.indexOf(metaData.getName(i));
					copyInputRecord(source, index, target, i);
				} catch (JCO.Exception je) {
					if (je.getGroup() != JCO.Exception.JCO_ERROR_FIELD_NOT_FOUND) {
						throw je;
					}
				}
			}

		}
	}

	// switches on the field type codes of the JCo runtime metadata
	private void copyInputRecord(JCO.Record source, int sourceIndex,
			AbstractRecord target, int targetIndex) {

		// The target's metadata type picks the getter, so the caller's value is read in the form
		// the function field expects; types not listed reach default and are left unset.
		switch (target.getMetaData().getType(targetIndex)) {

		case 0:
			target.setValue(targetIndex, source.getCharArray(sourceIndex));
			break;

		case 1:
		case 2:
		case 3:
		case 6:
		case 29:
			target.setValue(targetIndex, source.getString(sourceIndex));
			break;

		case 4:
		case 30:
			target.setValue(targetIndex, source.getByteArray(sourceIndex));
			break;

		case 7:
			target.setValue(targetIndex, source.getDouble(sourceIndex));
			break;

		case 8:
		case 9:
		case 10:
			target.setValue(targetIndex, source.getInt(sourceIndex));
			break;

		case 17:
			// Nested structures recurse through the record-level copy, which matches fields by
			// position or by name.
			copyInputRecord(source.getStructure(sourceIndex), target
					.getStructure(targetIndex));
			break;

		// Nested tables are rebuilt with the source's row count and copied row by row.
		case 99:
			JCO.Table src = source.getTable(sourceIndex);
			DefaultTable trg = target.getTable(targetIndex);
			int numRows = src.getNumRows();
			trg.clear();
			trg.appendRows(numRows);
			for (int i = 0; i < numRows; i++) {
				src.setRow(i);
				trg.setRow(i);
				copyInputRecord(src, trg);
			}

			break;

		case 23:
		case 24:
			target.setValue(targetIndex, source.getBigDecimal(sourceIndex));
			break;

		default:
			break;
		}

	}

	/**
	 * Mirror of the input copy: source is the function's record, and the name lookup runs in
	 * target, skipping names target lacks.
	 */
	private void copyOutputRecord(AbstractRecord source, JCO.Record target) {

		AbstractMetaData metaData = source.getMetaData();
		int fieldCount = metaData.getFieldCount();

		if (fieldCount == target.getNumFields()) {

			for (int i = 0; i < fieldCount; i++) {
				copyOutputRecord(source, i, target, i);
			}

		} else {

			for (int i = 0; i < fieldCount; i++) {
				try {
					int index = target.indexOf(metaData.getName(i));
					copyOutputRecord(source, i, target, index);
				} catch (JCO.Exception je) {
					if (je.getGroup() != JCO.Exception.JCO_ERROR_FIELD_NOT_FOUND) {
						throw je;
					}
				}
			}

		}
	}

	private void copyOutputRecord(AbstractRecord source, int sourceIndex,
			JCO.Record target, int targetIndex) {

		// Dispatch uses the source metadata here, the function side, just as the input direction
		// uses the function-side target's.
		switch (source.getMetaData().getType(sourceIndex)) {

		case 0:
			target.setValue(source.getCharArray(sourceIndex), targetIndex);
			break;

		case 1:
		case 2:
		case 3:
		case 6:
		case 29:
			target.setValue(source.getString(sourceIndex), targetIndex);
			break;

		case 4:
		case 30:
			target.setValue(source.getByteArray(sourceIndex), targetIndex);
			break;

		case 7:
			target.setValue(source.getDouble(sourceIndex), targetIndex);
			break;

		case 8:
		case 9:
		case 10:
			target.setValue(source.getInt(sourceIndex), targetIndex);
			break;

		case 17:
			copyOutputRecord(source.getStructure(sourceIndex), target
					.getStructure(targetIndex));
			break;

		case 99:
			JCO.Table trg = target.getTable(targetIndex);
			DefaultTable src = source.getTable(sourceIndex);
			int numRows = src.getNumRows();
			trg.clear();
			trg.appendRows(numRows);

			for (int i = 0; i < numRows; i++) {
				src.setRow(i);
				trg.setRow(i);
				copyOutputRecord(src, trg);
			}
			// Leaves the caller's nested table positioned at its first row, as with top-level
			// output tables.
			trg.setRow(0);
			break;

		case 23:
		case 24:
			target.setValue(source.getBigDecimal(sourceIndex), targetIndex);
			break;

		default:
			break;
		}
	}

	JCO.Attributes getAttributesInternal() {
		return getAttributes();
	}

	/**
	 * Reads the destination's current attributes on each call, but rebuilds the snapshot only when
	 * it is still initial, when the conversation ID is "00000000", or when the ID differs from the
	 * cached one; otherwise the same object is returned again, so a caller holding an older
	 * snapshot keeps stale values after a refresh.
	 */
	public JCO.Attributes getAttributes() {
		try {
			ConnectionAttributes attrib = destination.getAttributes();
			if ((((Attributes) attributes).isInitial())) {
				attributes = new Attributes(attrib);
			} else {
				final String currentConvId = attrib.getCPICConversationID();
				// refresh when there is no conversation yet or it has
				// changed since the attributes were read
				if (("00000000".equals(currentConvId))
						|| (!currentConvId.equals(attributes.CPIC_convid))) {
					attributes = new Attributes(attrib);
				}
			}
			return attributes;

		} catch (JCoException je) {
			throw new JCO.Exception(
					je.getGroup(),
					je.getKey(),
					je.getMessage(),
					je.getMessageClass(),
					je.getMessageType(),
					je.getMessageNumber(),
					je.getMessageParameters());
		}
	}

}
