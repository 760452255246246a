/*
 * Bundles a client library for remote function calls as nested types. Client holds logon
 * properties and a native handle and routes every call through MiddlewareJRfc; ClientPool and
 * PoolManager hand out cloned clients and close idle ones from a daemon thread. MetaData describes
 * a field layout, and Record, ParameterList, Table and Structure hold values for it in one char
 * buffer plus an object array; a Function carries three such lists. Repository builds layouts by
 * calling metadata functions on the partner, and Server registers at a gateway and passes incoming
 * calls to handler methods. Trace level, global properties and listener lists are static and
 * shared by the whole JVM.
 */
package com.sap.mw.jco;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sap.mw.jco.util.Codecs;
import com.sap.mw.jco.util.TraceWriter;
import com.sap.mw.jco.util.XMLWriterBase;

@Deprecated  
public class JCO
{

  /**
   * Codes are not contiguous (17, 29, 30, 98, 99), so check by named constant rather than by
   * numeric range.
   */
  public static final int TYPE_INVALID = -1; //!< Invalid data type
  /**
   * Codes 0 to 10 double as positions in Repository.abapType's letter string, so renumbering them
   * changes how partner metadata is read.
   */
  public static final int TYPE_CHAR =0; //!< Character field
  public static final int TYPE_DATE =1; //!< ABAP DATE
  /**
   * BCD values sit in the data buffer as packed digits, two a byte, with the sign in the last half
   * byte (see packBCD and unpackBCD).
   */
  public static final int TYPE_BCD =2; //!< BigDecimal
  public static final int TYPE_TIME =3; //!< ABAP TIME
  public static final int TYPE_BYTE =4; //!< byte array
  /**
   * ITAB and TABLE are both accepted wherever a table field is read: getTable, Field.isTable,
   * copyField and the XML and HTML writers.
   */
  public static final int TYPE_ITAB =5; //!< Internal table
  public static final int TYPE_NUM =6; //!< Numc Field
  public static final int TYPE_FLOAT =7; //!< Double
  public static final int TYPE_INT =8; //!< Integer
  public static final int TYPE_INT2 =9; //!< 2 Byte integer
  public static final int TYPE_INT1 =10; //!< 1 Byte integer
  /**
   * STRING, XSTRING, STRUCTURE and the table types take no room in a record's char buffer;
   * MetaData.isObjectType sends them to odata slots.
   */
  public static final int TYPE_STRING =29; //!< String
  public static final int TYPE_XSTRING =30; //!< XString
  public static final int TYPE_STRUCTURE =17; //!< nested structure
  public static final int TYPE_TABLE =99; //!< either an nested internal table or one of the function's tables
  /**
   * FunctionTemplate turns exception entries of a function layout into AbapException objects;
   * copyFrom, the XML writer and printHTML skip such fields.
   */
  public static final int TYPE_EXCEPTION =98; //!< an exception
  
  /** Parameter flags of a function interface's MetaData (optional 4 may be added). */
  public static final int IMPORT_PARAMETER = 1;
  /**
   * The flags combine bit by bit: 1|2 marks a changing parameter, which FunctionTemplate places in
   * both the import and the export list.
   */
  public static final int EXPORT_PARAMETER = 2;
  /**
   * ParameterList.checkIfInitialized lets an import carrying this bit go out without a value.
   */
  public static final int OPTIONAL_PARAMETER = 4;

  /** Current trace level; 0 traces nothing. */
  public static int trace_level = 0;

  private static final Log log = LogFactory.getLog(JCO.class);

	/**
	 * To perform an RFC, a client needs to be known
	 * 
	 */
	@Deprecated
	public static  class Client implements Connection, Cloneable {

		/** Low nibble 1 closed, 2 open; high nibble 0x10 while a call runs. */
		protected byte       state = 1;
		/**
		 * Replaced by a new empty object on every connect and in clone, so getAttributes reads the
		 * data of the current logon, never of an earlier one.
		 */
		protected Attributes attributes = new Attributes();
		/**
		 * Keys are stored with the jco.client. prefix that key() adds, so getProperty finds a
		 * value under either spelling.
		 */
		Properties props = new Properties();
		/**
		 * Zero means no native connection; connect sets it, and disconnect and abort reset it to 0
		 * in finally even when the native call throws.
		 */
		long       handle;
		/**
		 * Set only by ClientPool.getClient on clones of the pool's template; while it is set,
		 * disconnect() also removes the client from that pool.
		 */
		ClientPool pool;
		/**
		 * Stamped on connect, after every execute and on release; ClientPool.closeIdle compares it
		 * with the pool's connection timeout.
		 */
		long       last_used;
		/**
		 * Optional; when set, each execute adds its elapsed milliseconds, failed calls included.
		 */
		Throughput throughput;

		/**
		 * Logon properties as jco.client.* keys or as the bare names (client, user, ashost, ...);
		 * null for none.
		 */
		public Client(Properties props) {
			// Each entry passes through put, so bare names gain the prefix: "user" is stored as
			// jco.client.user, while "jco.client.user" stays as given.
			if (props != null)
				for (String key : props.stringPropertyNames())
					put(key, props.getProperty(key));
		}

		/**
		 * A client with the logon data of the pool's clients.
		 */
		public Client (String poolName) {
			// Copies the logon data of the named pool's template into this client's own
			// Properties; an unknown pool name gives a client without properties, which
			// checkProperties rejects on connect.
			this(getClientPoolManager().getPool(poolName) != null ? getClientPoolManager().getPool(poolName).template.props : null);
		}
		/**
		 * Direct-connection client to an application server.
		 */
		public Client (String client, String user, String passwd,  String lang, String ashost, String sysnr ) {
			// The cast selects the Properties constructor, as a bare null would be ambiguous with
			// Client(String); put skips null arguments, so a null sysnr, for example, leaves that
			// key unset.
			this((Properties) null);
			put("client", client);
			put("user", user);
			put("passwd", passwd);
			put("lang", lang);
			put("ashost", ashost);
			put("sysnr", sysnr);
		}

		/**
		 * E.g. "ashost" becomes "jco.client.ashost"; any key already starting with "jco." is kept,
		 * even one with another prefix such as jco.server.
		 */
		private static String key(String key) {
			return key.startsWith("jco.") ? key : "jco.client." + key;
		}

		private void put(String key, String value) {
			// Properties, being a Hashtable, rejects null values, so a null value leaves the key
			// as it was instead of clearing it.
			if (value != null)
				props.setProperty(key(key), value);
		}

		public void setProperty(String key, String value) {
			put(key, value);
		}

		public String getProperty(String key) {
			return props.getProperty(key(key));
		}

		/**
		 * The object itself, not a copy: changes to it change this client's logon data for the
		 * next connect.
		 */
		public Properties getProperties() {
			return props;
		}

		protected void checkProperties() {
			// At least one of application server, message server or program name must be set; no
			// other logon key is checked here.
			if (getProperty("ashost") == null && getProperty("mshost") == null && getProperty("tpname") == null)
				throw new Exception(Exception.JCO_ERROR_PROGRAM, "JCO_ERROR_PROGRAM",
				                    "Missing logon property jco.client.ashost, jco.client.mshost or jco.client.tpname");
		}

		/** Logs on; an error of the partner system is thrown as JCO.Exception. */
		public void connect() {
			// Runs before the isValid check, so even an open client fails here once its host keys
			// are gone.
			checkProperties();
			// An open client is returned as it is; connect never opens a second native connection
			// for the same client.
			if (isValid())
				return;
			if (trace_level > 0)
				fireTrace(1, "[JAV-LAYER] JCO.Client.connect() to " + getHashKey(true));
			// Logon errors come from MiddlewareJRfc; state and attributes change only after it has
			// returned a handle.
			handle = MiddlewareJRfc.connect(props);
			attributes = new Attributes();
			// Keeps the high nibble (the call-running flag) and sets the low nibble to 2: e.g.
			// 0x11 becomes 0x12.
			state = (byte) ((state & 0xF0) | 2);
			last_used = System.currentTimeMillis();
		}

		public void disconnect() {
			// Called by the application, this also removes the client from its pool; the pool
			// itself closes clients with disconnect(true).
			disconnect(false);
		}

		/** Closes the connection; a client the pool itself closes (is_pooled) stays a member of it. */
		protected void disconnect(boolean is_pooled) {
			try {
				if (handle != 0)
					MiddlewareJRfc.disconnect(handle);
			} finally {
				handle = 0;
				state = (byte) ((state & 0xF0) | 1);
				// is_pooled true keeps the client a pool member: closeIdle has removed it already,
				// and execute keeps a dead client in its pool so getClient logs it on again when
				// it is handed out.
				if (!is_pooled && pool != null)
					pool.remove(this);
			}
		}

		/**
		 * Unlike disconnect(), abort leaves pool membership unchanged and only drops the native
		 * connection with a message.
		 */
		public void abort(String message) {
			try {
				if (handle != 0)
					MiddlewareJRfc.abort(handle, message);
			} finally {
				handle = 0;
				state = (byte) ((state & 0xF0) | 1);
			}
		}

		/** Drops the connection and its context and logs on again. */
		public void reset() {
			abort("reset");
			// connect finds the handle reset to 0 by abort and logs on anew with the same
			// properties.
			connect();
		}

		public boolean isAlive() {
			// The handle check comes first, so MiddlewareJRfc.isAlive is never asked about handle
			// 0.
			return handle != 0 && MiddlewareJRfc.isAlive(handle);
		}

		public boolean isValid() {
			// A local check with no round trip: low nibble 2 and a non-zero handle; isAlive asks
			// the native layer instead.
			return (state & 0x0F) == 2 && handle != 0;
		}

		public boolean isPooled() {
			return pool != null;
		}

		public byte getState() {
			return state;
		}

		public long getConnectionHandle() {
			return handle;
		}

		private void checkConnected() {
			// Shared guard of ping, execute, createTID and confirmTID; it does not test whether
			// the partner still answers.
			if (!isValid())
				throw new Exception(Exception.JCO_ERROR_PROGRAM, "JCO_ERROR_PROGRAM", "Client is not connected");
		}

		public void ping() {
			checkConnected();
			MiddlewareJRfc.ping(handle);
		}

		/** The attributes of the open connection, read in once per logon. */
		public Attributes getAttributes() {
			// isInitial stays true until the native layer has filled system id, partner host or
			// codepage, so attributes are fetched at most once per logon; a closed client returns
			// empty attributes.
			if (handle != 0 && attributes.isInitial())
				MiddlewareJRfc.getAttributes(handle, attributes);
			return attributes;
		}

		/** Equal for equal logon data: target system and client, and user and language if personalized. */
		public String getHashKey(boolean personalized) {
			// Values of ten keys, each followed by '|', absent ones empty: ashost h1, sysnr 00 and
			// client 000 give "|h1|00|||||||000|".
			StringBuilder sb = new StringBuilder();
			for (String k : new String[] { "type", "ashost", "sysnr", "mshost", "r3name", "group", "gwhost", "gwserv",
			                               "tpname", "client" })
				sb.append(getProperty(k) == null ? "" : getProperty(k)).append('|');
			// String.valueOf turns a missing user or language into "null", so a key is still
			// built, with "NULL" in that place.
			if (personalized)
				sb.append(String.valueOf(getProperty("user")).toUpperCase()).append('|')
				  .append(String.valueOf(getProperty("lang")).toUpperCase());
			return sb.toString();
		}

		public void setAbapDebug(boolean debug) { put("abap_debug", debug ? "1" : "0"); }
		public boolean getAbapDebug() { return "1".equals(getProperty("abap_debug")); }
		public void setSapGui(int use_sapgui) { put("use_sapgui", Integer.toString(use_sapgui)); }
		/**
		 * Reads the raw key; a value that is not a number makes parseInt throw
		 * NumberFormatException.
		 */
		public int getSapGui() { return Integer.parseInt(props.getProperty("jco.client.use_sapgui", "0").trim()); }
		public void setTrace(boolean trace) { put("trace", trace ? "1" : "0"); }
		public Throughput getThroughput() { return throughput; }
		public void setThroughput(Throughput throughput) { this.throughput = throughput; }

		/** An unconnected client with the same properties. */
		public Object clone() {
			try {
				// Object.clone shares fields, so props is copied below; without that, all pool
				// clients would write into the template's properties.
				Client c = (Client) super.clone();
				c.props = (Properties) props.clone();
				c.handle = 0;
				c.pool = null;
				c.attributes = new Attributes();
				// The copy starts closed and outside any pool; ClientPool.getClient sets its pool
				// and connects it.
				c.state = (byte) ((state & 0xF0) | 1);
				return c;
			} catch (CloneNotSupportedException ex) {
				// Group 108 marks an internal error; Client implements Cloneable, so Object.clone
				// does not throw here.
				throw new Exception(108, "JCO_ERROR_INTERNAL", ex.toString());
			}
		}

		public void execute(Function function) {
			execute(function, null, null, 0);
		}

		/** tRFC: the call runs once in the partner under the transaction id tid. */
		public void execute(Function function, String tid) {
			execute(function, tid, null, 0);
		}

		/** qRFC: a tRFC call put into the inbound queue queue_name of the partner. */
		public void execute(Function function, String tid, String queue_name, int queue_pos) {
			// The function's table list goes in as both input and output tables, so table results
			// come back into the same tables that were sent.
			execute(function.name, function.import_list, function.table_list, function.export_list, function.table_list,
			        tid, queue_name, queue_pos);
		}

		/** A call of the function name with import and export lists and no tables. */
		public void execute(String name, ParameterList input, ParameterList output) {
			// No tables are sent or received on this path.
			execute(name, input, null, output, null, null, null, 0);
		}

		public Response execute(Request request) {
			return execute(request, null);
		}

		public Response execute(Request request, String tid) {
			Function f = request.function;
			// Values are copied by field name from the request into the function's own lists;
			// fields the request lacks keep their current values.
			if (f.import_list != null)
				f.import_list.copyFrom(request);
			if (f.table_list != null)
				f.table_list.copyFrom(request);
			execute(f, tid);
			// A new Response is built from the export and table lists after the call, holding
			// copies of their values.
			return new Response(f);
		}

		/**
		 * The one path of every call: output_tables null writes the table results into input_tables.
		 */
		protected void execute(String name, ParameterList input, ParameterList input_tables, ParameterList output,
		                       ParameterList output_tables, String tid, String queue_name, int queue_pos) {
			// Nothing is sent unless the client is open and every required import has a value;
			// both checks throw JCO.Exception with group 101.
			checkConnected();
			if (input != null)
				input.checkIfInitialized();
			long start = System.currentTimeMillis();
			if (trace_level > 2)
				fireTrace(3, "[JAV-LAYER] JCO.Client.execute(" + name + ") on handle [" + handle + "]");
			// Sets bit 0x10 in state while the call runs; the finally clears it again on success
			// and on failure.
			beginCall();
			// The catch below names JCO.Exception, which hides java.lang.Exception inside JCO;
			// other unchecked exceptions bypass the dead-connection check but still run the
			// finally.
			try {
				MiddlewareJRfc.execute(handle, name, input, input_tables, output, output_tables, tid, queue_name, queue_pos);
			} catch (Exception ex) {
				// the engine closed the connection on this failure: so does the client, and connect() opens a new one
				if (!MiddlewareJRfc.isAlive(handle))
					disconnect(true);
				// When the native layer reports the handle dead, disconnect(true) has reset handle
				// and state while keeping pool membership; the original exception is rethrown
				// unchanged.
				throw ex;
			} finally {
				endCall();
				// Stamped in finally, so failed calls also count as use for the idle timeout and
				// for the throughput.
				last_used = System.currentTimeMillis();
				if (throughput != null)
					throughput.add(last_used - start);
			}
		}

		protected void beginCall() {
			state |= 0x10;
		}

		protected void endCall() {
			state &= ~0x10;
		}

		public String createTID() {
			checkConnected();
			return MiddlewareJRfc.createTID(handle);
		}

		public void confirmTID(String tid) {
			checkConnected();
			MiddlewareJRfc.confirmTID(handle, tid);
		}
	}

	/** The interface of a function module, split into import, export and table parameters. */
	@Deprecated
	public static  class FunctionTemplate implements IFunctionTemplate  {
		
		private static final long serialVersionUID = -2115705762560804421L;
		private String functionName;
		private MetaData import_meta, export_meta, table_meta;
		private AbapException[] exceptions = new AbapException[0];

		/**
		 * A template of a function without parameters.
		 */
		public FunctionTemplate(String name) {
			// Three empty lists named after the function, each with room for eight fields to start
			// with.
			functionName=name;
			import_meta = new MetaData(name);
			export_meta = new MetaData(name);
			table_meta = new MetaData(name);
		}

		/** Flags 1 import, 2 export (3 both), type 99 table, type 98 exception. */
		FunctionTemplate(MetaData function) {
			this(function.getName());
			// Exceptions are collected in the order they appear in the function layout.
			Vector<AbapException> list = new Vector<AbapException>();
			for (int i = 0; i < function.num_fields; i++) {
				if (function.type[i] == TYPE_EXCEPTION)
					list.add(new AbapException(function.name[i], function.description[i]));
				else if (function.type[i] == TYPE_TABLE)
					add(table_meta, function, i);
				else {
					// A field goes to the imports unless it is export-only: flags 0 or 1 give
					// import, 2 export only, 3 both lists. E.g. for flags 2 the export bit is set
					// and the import bit is not, so only the second test adds it.
					if ((function.flags[i] & EXPORT_PARAMETER) == 0 || (function.flags[i] & IMPORT_PARAMETER) != 0)
						add(import_meta, function, i);
					if ((function.flags[i] & EXPORT_PARAMETER) != 0)
						add(export_meta, function, i);
				}
			}
			// toArray returns a new array sized to the list; with no exceptions the empty array is
			// kept.
			exceptions = list.toArray(exceptions);
		}

		private static void add(MetaData list, MetaData f, int i) {
			// add recomputes data-buffer offsets and odata slots in the target list, so each list
			// gets its own compact buffer layout.
			list.add(f.name[i], f.type[i], f.length[i], f.offset[i], f.char_length[i], f.decimals[i], f.defaults[i],
			         f.description[i], f.flags[i], f.tab_meta[i], f.extended[i]);
		}

		/**
		 * The array itself; every Function made from this template shares it.
		 */
		public AbapException[] getExceptionList() {
			return exceptions;
		}

		public IMetaData getExportParameterList() {
			
			return export_meta;
		}

		/**
		 * Each call returns a new Function.
		 */
		public Function getFunction() {
			
			// Fresh parameter lists each time, so two functions from one template never share
			// values.
			return new Function(this);
		}

		public IMetaData getImportParameterList() {
			
			return import_meta;
		}

		public String getName() {
		
			return functionName;
		}

		/** A new request of a new function. */
		public Request getRequest() {
			
			// The Request copies the new function's import and table fields with their initial
			// values.
			return new Request(new Function(this));
		}

		public IMetaData getTableParameterList() {
		
			return table_meta;
		}

		public String toString() {
			return functionName;
		}
	}
	
	/** A call of a function module: its name and its parameter lists (null for a kind it has none of). */
	@Deprecated
	public static class Function {

		String        name;
		ParameterList import_list, export_list, table_list;
		AbapException[] exceptions = new AbapException[0];

		public Function() {
			// Empty lists rather than null, so fields can be appended with appendValue.
			this("", new ParameterList(), new ParameterList(), new ParameterList());
		}

		public Function(IFunctionTemplate template) {
			this(template.getName(), list(template.getImportParameterList()), list(template.getExportParameterList()),
			     list(template.getTableParameterList()));
			// Shares the template's exception array.
			exceptions = template.getExceptionList();
		}

		public Function(String name, ParameterList imports, ParameterList exports, ParameterList tables) {
			this.name = name;
			import_list = imports;
			export_list = exports;
			table_list = tables;
		}

		private static ParameterList list(IMetaData md) {
			// Empty metadata gives null instead of an empty list; Request, Response and
			// Client.execute(Request) check for null lists. The cast fails for IMetaData
			// implementations other than MetaData.
			return (md == null || ((MetaData) md).num_fields == 0) ? null : new ParameterList(md);
		}

		public String getName() {
			return name;
		}

		/**
		 * The same list on every call: values set before execute are sent.
		 */
		public ParameterList getImportParameterList() {

			return import_list;
		}
		public ParameterList getExportParameterList() {

			return export_list;
		}
		public ParameterList getTableParameterList() {

			return table_list;
		}

		public AbapException[] getExceptionList() {
			return exceptions;
		}
	}
	@Deprecated
	public  static class Pool {

		private String poolName;
		public Pool(String poolName) {
			this.poolName=poolName;

		}

		public void detachFromPool(Client client) {
			log.info("Client detached");


		}

	}

	/** The parameters of one kind of a function (imports, exports or tables). */
	@Deprecated
	public static  class ParameterList extends Record {
		private static final long serialVersionUID = 1000L;

		public ParameterList() {
			// A parameter list always has exactly one row, made at construction.
			super(new MetaData(""), 1);
		}

		public ParameterList(IMetaData meta_data) {
			super(meta_data, 1);
		}

		/** Adds a table parameter holding the given table. */
		public void appendValue(String field_name, Table table) {
			// The table's layout becomes the field's nested layout; Record.add marks the new field
			// NOT_INITIALIZED at first.
			add(field_name, TYPE_TABLE, table.tab_length, 0, table.tab_length, 0, null, null, 0, new MetaData(table), null);
			// Stores the caller's table object itself, not a copy, so later changes to that table
			// are sent with this list.
			odata[slot(num_fields - 1)] = table;
			// From here the field counts as set, so checkIfInitialized accepts it.
			flags[num_fields - 1] &= ~NOT_INITIALIZED;
		}

		public void appendValue(String field_name, int field_type, int field_length, String value) {
			// Fields are laid gap-free on the wire: a previous field at offset 10 with length 4
			// puts this one at 14.
			int off = (num_fields == 0) ? 0 : offset[num_fields - 1] + length[num_fields - 1];
			add(field_name, field_type, field_length, off, field_length, 0, null, null, 0, null, null);
			// field_length serves as byte and character length alike; the value is converted by
			// the field's type, and null only initializes the field.
			setValue(value, num_fields - 1);
		}

		/** Adds the fields of src with their values. */
		void appendFields(ParameterList src) {
			// null is skipped, so Request and Response can be built from functions without
			// imports, exports or tables.
			if (src == null)
				return;
			for (int j = 0; j < src.num_fields; j++) {
				// flags & 7 keeps only the import, export and optional bits, dropping INACTIVE and
				// NOT_INITIALIZED; copyField then takes NOT_INITIALIZED from src.
				add(src.name[j], src.type[j], src.length[j], src.offset[j], src.char_length[j], src.decimals[j],
				    src.defaults[j], src.description[j], src.flags[j] & 7, src.tab_meta[j], src.extended[j]);
				copyField(src, j, this, num_fields - 1);
			}
		}

		/** Throws if an active import that is not optional has no value. */
		public void checkIfInitialized() {
			// The mask looks at the import, optional, inactive and unset bits only, so just an
			// active, non-optional, unset import fails; changing parameters count too, as the
			// export bit is ignored. E.g. flags 1|8 give 9 and throw, while 1|4|8 give 13 and
			// pass.
			for (int i = 0; i < num_fields; i++)
				if ((flags[i] & (IMPORT_PARAMETER | OPTIONAL_PARAMETER | INACTIVE | NOT_INITIALIZED))
				    == (IMPORT_PARAMETER | NOT_INITIALIZED) && type[i] != TYPE_STRUCTURE && type[i] != TYPE_TABLE)
					throw new Exception(Exception.JCO_ERROR_PROGRAM, "JCO_ERROR_FIELD_NOT_INITIALIZED",
					                    "Parameter " + name[i] + " of " + meta_name + " has no value");
		}

		public void setActive(boolean active, int index) {
			check(index);
			// Only the INACTIVE bit 0x10 changes and the other flags stay; an inactive import is
			// left out of checkIfInitialized.
			flags[index] = (byte) (active ? flags[index] & ~INACTIVE : flags[index] | INACTIVE);
		}

		public void setActive(boolean active, String field_name) {
			setActive(active, indexOf(field_name));
		}
	}

	/** Rows of one layout; the field accessors work on the current row. */
	@Deprecated
	public static   class Table extends Record {
		private static final long serialVersionUID = 1000L;

		public Table(IMetaData meta_data) {
			// Starts with no rows; the buffer holds room for one.
			super(meta_data, 0);
		}

		public Table(Structure structure) {
			super(structure, 0);
		}

		public Table(String name) {
			super(new MetaData(name), 0);
		}

		/** Adds an initial row at the end and makes it the current row. */
		public void appendRow() {
			// Rows past num_rows may still hold data of deleted rows, so initRow resets the new
			// row before it becomes current.
			ensureBufferCapacity(num_rows + 1);
			initRow(num_rows);
			row = num_rows++;
		}

		public void appendRows(int num) {
			for (int k = 0; k < num; k++)
				appendRow();
		}

		public void ensureBufferCapacity(int rows) {
			if (rows <= capacity)
				return;
			// Grows to at least double: capacity 4 asked for 5 rows becomes 8, asked for 20 rows
			// becomes 20.
			capacity = Math.max(rows, capacity * 2);
			// Arrays.copyOf keeps the existing rows and pads with zero chars and nulls.
			data = java.util.Arrays.copyOf(data, capacity * row_length);
			odata = java.util.Arrays.copyOf(odata, capacity * num_objects);
		}

		/** Deletes the current row. */
		public void deleteRow() {
			if (num_rows == 0)
				return;
			// Rows behind the current one move up by one, so the cursor then points at the row
			// that followed the deleted one.
			System.arraycopy(data, (row + 1) * row_length, data, row * row_length, (num_rows - row - 1) * row_length);
			System.arraycopy(odata, (row + 1) * num_objects, odata, row * num_objects, (num_rows - row - 1) * num_objects);
			num_rows--;
			// Deleting the last row moves the cursor to the new last row; on a table left empty it
			// stays 0.
			if (row >= num_rows && row > 0)
				row = num_rows - 1;
		}

		public void deleteAllRows() {
			// Keeps capacity and buffer contents; appendRow reinitializes each row it hands out.
			num_rows = 0;
			row = 0;
		}

		public void clear() {
			deleteAllRows();
		}

		public void setRow(int pos) {
			// Valid positions are 0 to num_rows-1, so an empty table rejects every position.
			if (pos < 0 || pos >= num_rows)
				throw new Exception(Exception.JCO_ERROR_PROGRAM, "JCO_ERROR_PROGRAM",
				                    "Row " + pos + " out of range [0-" + (num_rows - 1) + "] in table " + meta_name);
			row = pos;
		}

		public int getRow() { return row; }
		public int getNumRows() { return num_rows; }
		public int getNumColumns() { return num_fields; }
		public boolean isEmpty() { return num_rows == 0; }
		public void firstRow() { row = 0; }
		/**
		 * On an empty table the cursor is 0, which names no row.
		 */
		public void lastRow() { row = Math.max(num_rows - 1, 0); }

		public boolean nextRow() {
			// On the last row it returns false and leaves the cursor where it is.
			if (row + 1 >= num_rows)
				return false;
			row++;
			return true;
		}

		int computeFieldNumber(int bytes) {
			return super.computeFieldNumber(bytes);
		}

		/** A table copies all rows of a table; any other record becomes a new last row. */
		public void copyFrom(Record src) {
			// A table source is copied row by row, by field name, after clearing this table; the
			// source's cursor is moved for that and restored, and this table's cursor ends on row
			// 0.
			if (src instanceof Table) {
				clear();
				int cur = src.row;
				for (src.row = 0; src.row < src.num_rows; src.row++) {
					appendRow();
					super.copyFrom(src);
				}
				src.row = cur;
				row = 0;
			} else {
				// Any other record adds one row at the end, which stays current.
				appendRow();
				super.copyFrom(src);
			}
		}

		/** Copies the buffer of the current row of src into the current row of dest. */
		protected static void copyRaw(Record src, Record dest) {
			// Copies raw chars up to the shorter row length, so fields line up only when both
			// records share a layout, as in Structure(Table, int).
			System.arraycopy(src.data, src.row * src.row_length, dest.data, dest.row * dest.row_length,
			                 Math.min(src.row_length, dest.row_length));
			for (int i = 0; i < src.num_fields && i < dest.num_fields; i++)
				if (src.oindex[i] >= 0 && dest.oindex[i] >= 0) {
					Object o = src.odata[src.slot(i)];
					// Nested records are cloned so the copy owns them; other objects are shared
					// references.
					dest.odata[dest.slot(i)] = (o instanceof Record) ? ((Record) o).clone() : o;
				}
		}

		void readXML(Element e) {
			// Each child element becomes one row; text nodes between elements are skipped, and the
			// cursor ends on row 0.
			clear();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) {
					appendRow();
					super.readXML((Element) n);
				}
			row = 0;
		}
	}

	/** Walks the fields of a record. */
	@Deprecated
	public static   class FieldIterator implements Enumeration<Field> {
		private final Record record;
		/**
		 * Index of the next field; it only grows.
		 */
		private int count = 0;

		FieldIterator(Record record) {
			this.record = record;
		}

		@Override
		public boolean hasMoreElements() {
			return count < record.num_fields;
		}

		@Override
		public Field nextElement() {
			return nextField();
		}

		public Field nextField() {
			// Past the last field it throws NoSuchElementException, as the Enumeration contract
			// allows.
			if (!hasMoreElements())
				throw new java.util.NoSuchElementException("No more fields in " + record.getName());
			return record.getField(count++);
		}
	}

	/** A view on one field of a record (at the record's current row). */
	@Deprecated
	public static   class Field {
		private final Record record;
		private final int    index;

		/** A STRING field of its own holding value. */
		public Field(String name, String value) {
			// A one-field parameter list of type STRING holds the value; the length 0 does not
			// matter, since strings live in odata.
			ParameterList list = new ParameterList();
			list.appendValue(name, TYPE_STRING, 0, value);
			record = list;
			index = 0;
		}

		/**
		 * Reads go to the record at call time, so on a table they follow its current row, not the
		 * row at the time the Field was made.
		 */
		Field(Record record, int index) {
			this.record = record;
			this.index = index;
		}

		public String getName() { return record.getName(index); }
		public int getType() { return record.getType(index); }
		public int getLength() { return record.getLength(index); }
		public int getDecimals() { return record.getDecimals(index); }
		public String getDefault() { return record.getDefault(index); }
		public String getDescription() { return record.getDescription(index); }
		public boolean isOptional() { return record.isOptional(index); }
		public boolean isStructure() { return record.getType(index) == TYPE_STRUCTURE; }
		public boolean isTable() { return record.getType(index) == TYPE_TABLE || record.getType(index) == TYPE_ITAB; }
		public Object getValue() { return record.getValue(index); }
		public int getInt() { return record.getInt(index); }
		public String getString() { return record.getString(index); }
		public byte[] getByteArray() { return record.getByteArray(index); }
		public double getDouble() { return record.getDouble(index); }
		public Date getTime() { return record.getTime(index); }
		public Date getDate() { return record.getDate(index); }
		public BigDecimal getBigDecimal() { return record.getBigDecimal(index); }
		public Structure getStructure() { return record.getStructure(index); }
		public Table getTable() { return record.getTable(index); }
	}

	/** Clients of one logon, connected on demand up to a maximum. */
	@Deprecated
	public static class ClientPool {
		/**
		 * The name under which the PoolManager keeps the pool; releaseClient compares
		 * registrations by it.
		 */
		final String name;
		/**
		 * The pool does not connect it; every pool client is a clone with its own copy of the
		 * properties.
		 */
		final Client template;
		final int    max_connections;
		/**
		 * Milliseconds a free client may stay idle: 600000 is ten minutes, and the check period
		 * below is one minute.
		 */
		int connection_timeout = 600000;
		int timeout_check_period = 60000;
		/**
		 * All members, in use or free, counted against max_connections.
		 */
		private final Vector<Client> clients = new Vector<Client>();
		/**
		 * Released idle clients, a subset of clients; getClient takes the one added last.
		 */
		private final Vector<Client> free = new Vector<Client>();

		ClientPool(String name, Client template, int max_connections) {
			this.name = name;
			this.template = template;
			this.max_connections = max_connections;
		}

		/** Milliseconds an unused connection stays open. */
		public void setConnectionTimeout(int millis) { connection_timeout = millis; }
		/** Milliseconds between two looks for timed out connections. */
		public void setTimeoutCheckPeriod(int millis) { timeout_check_period = millis; }

		/**
		 * Holds the pool monitor throughout, including the logon of a new client, so other callers
		 * wait while one logs on.
		 */
		synchronized Client getClient(boolean wait) {
			while (true) {
				if (!free.isEmpty()) {
					Client c = free.remove(free.size() - 1);
					// A free client whose connection was closed, by the timeout or a failed call,
					// is logged on again before it is handed out.
					if (!c.isValid()) {
						try {
							c.connect();
						} catch (RuntimeException ex) {
							// On a failed logon the client leaves the pool, freeing its slot, and
							// the exception goes to the caller.
							remove(c);
							throw ex;
						}
					}
					return c;
				}
				if (clients.size() < max_connections) {
					// Added to clients before the logon, so it counts against the maximum while it
					// connects.
					Client c = (Client) template.clone();
					c.pool = this;
					clients.add(c);
					try {
						c.connect();
					} catch (RuntimeException ex) {
						// A failed logon gives its slot back.
						clients.remove(c);
						throw ex;
					}
					return c;
				}
				// With wait false an exhausted pool throws JCO_ERROR_RESOURCE (106) at once.
				if (!wait)
					throw new Exception(Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "Connection pool " + name
					                    + " is exhausted. The current pool size limit is " + max_connections + " connections.");
				try {
					// Releases the monitor until release or remove calls notifyAll; the loop then
					// checks the free list and the maximum again.
					wait();
				} catch (InterruptedException ex) {
					// An interrupt ends the wait with JCO_ERROR_RESOURCE instead of
					// InterruptedException.
					throw new Exception(Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "Interrupted waiting for pool " + name);
				}
			}
		}

		synchronized void release(Client c) {
			// Clients of other pools and clients released twice add nothing to the free list.
			if (clients.contains(c) && !free.contains(c)) {
				c.last_used = System.currentTimeMillis();
				free.add(c);
				notifyAll();
			}
		}

		synchronized void remove(Client c) {
			// notifyAll lets a waiting caller create a client in the slot just freed.
			clients.remove(c);
			free.remove(c);
			notifyAll();
		}

		synchronized void closeIdle(long now, boolean all) {
			// Iterates a copy because remove changes free; only free clients are closed, those in
			// use are left alone. E.g. with the default timeout a client idle for 700000 ms is
			// closed, one idle for 500000 ms stays.
			for (Client c : free.toArray(new Client[0]))
				if (all || now - c.last_used > connection_timeout) {
					remove(c);
					// disconnect(true) because the client is out of the pool already;
					// disconnect(false) would call remove again.
					c.disconnect(true);
				}
		}
	}

	/** The client pools of this JVM. One manager is registered; the first one asked for stays. */
	@Deprecated
	public static  class PoolManager {
		/**
		 * The manager getClientPoolManager returns; once set it is never replaced.
		 */
		private static PoolManager registered;
		/**
		 * Started by the first addPool and kept for the manager's lifetime.
		 */
		protected TimeoutChecker timeout_checker;
		private final Hashtable<String, ClientPool> pools = new Hashtable<String, ClientPool>();

		protected PoolManager() {
		}

		/**
		 * The registered manager; a default one is registered on first use.
		 */
		static synchronized PoolManager singleton() {
			// The default manager is registered on first use, so registerPoolManager must run
			// before any pool access.
			if (registered == null)
				registered = new PoolManager();
			return registered;
		}

		/** Fails with group 131 when a manager is registered already. */
		public static void registerPoolManager(PoolManager manager) {
			// Uses the same class monitor as the static synchronized singleton(), so registration
			// and default creation cannot interleave.
			synchronized (PoolManager.class) {
				if (registered != null)
					throw new Exception(Exception.JCO_ERROR_ILLEGAL_STATE, "JCO_ERROR_ILLEGAL_STATE",
					                    "A pool manager is registered already");
				registered = manager;
			}
		}

		/**
		 * The pool of that name, or null.
		 */
		public ClientPool getPool(String poolName) {
			return pools.get(poolName);
		}

		public void addPool(String pool_name, Client template, int max_connections) {
			// Pool names are unique; a second pool of the same name throws JCO_ERROR_RESOURCE.
			if (pools.containsKey(pool_name))
				throw new Exception(Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "Pool " + pool_name + " exists already");
			// The template is kept as given; changing its properties later affects the clients
			// cloned from it afterwards.
			pools.put(pool_name, new ClientPool(pool_name, template, max_connections));
			// Starts the timeout thread along with the first pool.
			startTimeoutChecker();
		}

		public void removePool(String pool_name) {
			// The name is freed first so a new pool can take it; only idle clients close now,
			// those in use close when they are released.
			ClientPool pool = pools.remove(pool_name);
			if (pool != null)
				pool.closeIdle(0, true);
		}

		public Client getClient(String pool_name) {
			return getClient(pool_name, true);
		}

		/** A connected client of the pool; when it is exhausted, waits or (wait false) throws. */
		public Client getClient(String pool_name, boolean wait) {
			ClientPool pool = getPool(pool_name);
			if (pool == null)
				throw new Exception(Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "Pool " + pool_name + " does not exist");
			return pool.getClient(wait);
		}

		public void releaseClient(Client client) {
			// null clients and clients from no pool are ignored.
			if (client != null && client.pool != null) {
				ClientPool pool = client.pool;
				pool.release(client);
				// When the pool is no longer registered under its name, because it was removed or
				// replaced, the released client and all other free ones close at once.
				if (pools.get(pool.name) != pool)
					pool.closeIdle(0, true);
			}
		}

		protected TimeoutChecker getTimeoutChecker() {
			return timeout_checker;
		}

		protected synchronized void startTimeoutChecker() {
			// Synchronized and null-checked so only one checker thread starts, a daemon that does
			// not keep the JVM running.
			if (timeout_checker == null) {
				timeout_checker = new TimeoutChecker(this);
				Thread t = new Thread(timeout_checker, "JCO.PoolManager.TimeoutChecker");
				t.setDaemon(true);
				t.start();
			}
		}

		long checkPeriod() {
			// The shortest check period of all pools, capped at 60000 and at least 100 ms: periods
			// 30000 and 120000 give 30000, a period of 10 gives 100.
			long period = 60000;
			// Iterates a snapshot because pools may be added or removed meanwhile.
			for (ClientPool pool : pools.values().toArray(new ClientPool[0]))
				period = Math.min(period, pool.timeout_check_period);
			return Math.max(period, 100);
		}

		void closeTimedOut() {
			// One time stamp serves all pools in this round.
			long now = System.currentTimeMillis();
			for (ClientPool pool : pools.values().toArray(new ClientPool[0]))
				pool.closeIdle(now, false);
		}

		/** Closes the pools' connections that were unused longer than their timeout. */
		@Deprecated
		public static class TimeoutChecker implements Runnable {
			protected final PoolManager pool_manager;

			public TimeoutChecker(PoolManager pool_manager) {
				this.pool_manager = pool_manager;
			}

			public void run() {
				while (true) {
					try {
						// The period is read anew each round, so a changed check period takes
						// effect after the current sleep.
						Thread.sleep(pool_manager.checkPeriod());
					} catch (InterruptedException ex) {
						// An interrupt ends the thread.
						return;
					}
					pool_manager.closeTimedOut();
				}
			}
		}
	}

	public	static  PoolManager getClientPoolManager() {
		// The registered manager, or the default one if none was registered before.
		return PoolManager.singleton();

	}
	
	/** Function interfaces and structure definitions from a cache filled by hand. */
	@Deprecated
	public static class BasicRepository implements IRepository, Serializable {
		private static final long serialVersionUID = 1000L;
		protected String name;
		/**
		 * Keys are upper-cased names and lookups upper-case too, so names match regardless of
		 * case.
		 */
		protected final Hashtable<String, MetaData> functions = new Hashtable<String, MetaData>();
		protected final Hashtable<String, MetaData> structures = new Hashtable<String, MetaData>();

		public BasicRepository(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addFunctionInterfaceToCache(IMetaData function) {
			// Casts to MetaData and replaces an entry of the same name.
			functions.put(((MetaData) function).getName().toUpperCase(), (MetaData) function);
		}

		public void addStructureDefinitionToCache(IMetaData structure) {
			structures.put(((MetaData) structure).getName().toUpperCase(), (MetaData) structure);
		}

		public IMetaData getFunctionInterface(String function_name) {
			String key = function_name.toUpperCase();
			MetaData md = functions.get(key);
			// A cache miss asks queryFunctionInterface; a found layout is cached, a null result is
			// not, so an unknown name is asked for again on every lookup.
			if (md == null && (md = queryFunctionInterface(key)) != null)
				functions.put(key, md);
			return md;
		}

		public IMetaData getStructureDefinition(String structure_name) {
			String key = structure_name.toUpperCase();
			MetaData md = structures.get(key);
			if (md == null && (md = queryStructureDefinition(key)) != null)
				structures.put(key, md);
			return md;
		}

		/** A template of the function, or null if the repository does not know it. */
		public IFunctionTemplate getFunctionTemplate(String function_name) {
			MetaData md = (MetaData) getFunctionInterface(function_name);
			// Each call builds a new resolved copy and a new template, leaving the cached layout
			// with its structure names as they were.
			return (md == null) ? null : new FunctionTemplate(resolve(md));
		}

		/** A copy of md whose structure and table fields hold the definitions of the structures they name. */
		MetaData resolve(MetaData md) {
			// Works on a copy so the cached layout keeps names rather than nested layouts.
			MetaData r = new MetaData(md);
			for (int i = 0; i < r.num_fields; i++)
				if (r.tab_meta[i] instanceof String && (r.type[i] == TYPE_STRUCTURE || r.type[i] == TYPE_TABLE)) {
					MetaData s = (MetaData) getStructureDefinition(((String) r.tab_meta[i]).trim());
					if (s != null)
						r.tab_meta[i] = resolve(s);
				}
			return r;
		}

		MetaData queryFunctionInterface(String function_name) {
			// A basic repository knows only what was added to its cache; Repository overrides both
			// queries.
			return null;
		}

		MetaData queryStructureDefinition(String structure_name) {
			return null;
		}
	}

	/**
	 * A repository that reads the interfaces it does not have in its cache from the partner system
	 * (RFC_GET_FUNCTION_INTERFACE, DDIF_FIELDINFO_GET) through a client or a client of a pool.
	 */
	@Deprecated
	public static  class Repository extends BasicRepository {
		private static final long serialVersionUID = 1000L;
		/**
		 * Layouts of the two metadata functions, built once at class load: index 0 for one-byte,
		 * index 1 for two-byte characters.
		 */
		private static final BasicRepository[] SYSTEM = { systemRepository(false), systemRepository(true) };
		private String poolName;
		/**
		 * transient: not written when the repository is serialized.
		 */
		private transient Client client;
		public Repository(String repo, String poolName) {
			super(repo);
			this.poolName=poolName;

		}
		public Repository(String repo, Client client ) {
			super(repo);
			this.client=client;
		}

		/** Layout of gap-free fields "NAME Cn|Nn|In ..."; a name "-" leaves a gap. */
		private static MetaData layout(String name, boolean unicode, String spec) {
			MetaData md = new MetaData(name);
			// Tokens come in pairs of name and type letter with length: "POSITION I4" is an INT of
			// 4 bytes, "PARAMETER C30" a CHAR of 30 characters.
			String[] t = spec.split(" ");
			int off = 0;
			for (int k = 0; k < t.length; k += 2) {
				char c = t[k + 1].charAt(0);
				int type = (c == 'I') ? TYPE_INT : (c == 'N') ? TYPE_NUM : TYPE_CHAR;
				int len = Integer.parseInt(t[k + 1].substring(1));
				// Characters take two bytes in the Unicode layout, integers keep their size: C30
				// takes 60 bytes there, I4 stays 4.
				int bytes = (unicode && type != TYPE_INT) ? 2 * len : len;
				// A "-" entry only advances the offset, so the fields after it keep their wire
				// positions.
				if (!t[k].equals("-"))
					md.addInfo(t[k], type, len, bytes, off, 0, null, null, 0, null, null);
				off += bytes;
			}
			// The row length is the sum of all entries, gaps included.
			md.setTabLength(off);
			return md;
		}

		private static BasicRepository systemRepository(boolean unicode) {
			BasicRepository rep = new BasicRepository("SYSTEM");
			// Bytes per character of the chosen layout.
			int c = unicode ? 2 : 1;
			MetaData md = new MetaData("RFC_GET_FUNCTION_INTERFACE");
			md.addInfo("FUNCNAME", TYPE_CHAR, 30, 30 * c, 0, 0, null, "Name of the function module", IMPORT_PARAMETER, null, null);
			// The table parameter names its row layout by String; getFunctionTemplate resolves it
			// against this repository's RFC_FUNINT entry.
			md.addInfo("PARAMS", TYPE_TABLE, 0, 0, 0, 0, null, "Parameters of the interface", 0, "RFC_FUNINT", null);
			md.addInfo("FU_NOT_FOUND", TYPE_EXCEPTION, 0, 0, 0, 0, null, "Function module not found", 0, null, null);
			rep.addFunctionInterfaceToCache(md);
			// 193 characters and four 4-byte integers: a row of 209 bytes, or 402 in the Unicode
			// layout.
			rep.addStructureDefinitionToCache(layout("RFC_FUNINT", unicode, "PARAMCLASS C1 PARAMETER C30 TABNAME C30 "
				+ "FIELDNAME C30 EXID C1 POSITION I4 OFFSET I4 INTLENGTH I4 DECIMALS I4 DEFAULT C21 PARAMTEXT C79 OPTIONAL C1"));
			md = new MetaData("DDIF_FIELDINFO_GET");
			md.addInfo("TABNAME", TYPE_CHAR, 30, 30 * c, 0, 0, null, "Name of the structure", IMPORT_PARAMETER, null, null);
			md.addInfo("DFIES_TAB", TYPE_TABLE, 0, 0, 0, 0, null, "Field information", 0, "DFIES", null);
			md.addInfo("NOT_FOUND", TYPE_EXCEPTION, 0, 0, 0, 0, null, "Structure not found", 0, null, null);
			rep.addFunctionInterfaceToCache(md);
			// Gaps ("-") skip columns this code never reads while keeping the offsets of the ones
			// it reads.
			rep.addStructureDefinitionToCache(layout("DFIES", unicode, "TABNAME C10 FIELDNAME C10 LANGU C1 POSITION N4 "
				+ "OFFSET N6 - C10 ROLLNAME C10 - C10 LENG N6 INTLEN N6 - C6 DECIMALS N6 - C4 INTTYPE C1 - C74 FIELDTEXT C60 - C134"));
			return rep;
		}

		/** ABAP type letter (EXID, INTTYPE) to type code. */
		static int abapType(String letter) {
			// A letter's position in the string is its type code (C 0, D 1, P 2, T 3, X 4, N 6, F
			// 7, I 8, s 9, b 10); the blank at 5 is excluded, and an empty letter becomes '?',
			// which ends as TYPE_INVALID.
			int k = "CDPTX NFIsb".indexOf(letter.length() == 0 ? '?' : letter.charAt(0));
			if (k >= 0 && k != 5)
				return k;
			switch (letter.length() == 0 ? '?' : letter.charAt(0)) {
				case 'g': return TYPE_STRING;
				case 'y': return TYPE_XSTRING;
				case 'u':
				case 'v': return TYPE_STRUCTURE;
				case 'h': return TYPE_TABLE;
				default:  return TYPE_INVALID;
			}
		}

		/** Calls a metadata function of the partner; null when it raises the exception not_found. */
		private Function query(String function, String parameter, String value, String not_found, Client c) {
			// A partner codepage starting with '4' selects the two-byte layouts of SYSTEM.
			boolean unicode = c.getAttributes().getPartnerCodepage() != null && c.getAttributes().getPartnerCodepage().startsWith("4");
			Function f = new Function(SYSTEM[unicode ? 1 : 0].getFunctionTemplate(function));
			// The one import parameter these metadata calls fill.
			f.getImportParameterList().setValue(value, parameter);
			try {
				c.execute(f);
			} catch (AbapException ex) {
				// Only the named not-found exception means unknown; every other error, other ABAP
				// exceptions included, reaches the caller.
				if (not_found.equals(ex.getKey()))
					return null;
				throw ex;
			}
			return f;
		}

		private Client client() {
			// A fixed client wins; otherwise a pool client is taken, waiting while the pool is
			// exhausted.
			return (client != null) ? client : getClientPoolManager().getClient(poolName);
		}

		private void release(Client c) {
			// Only pool clients go back; a fixed client stays with the repository.
			if (client == null)
				getClientPoolManager().releaseClient(c);
		}

		MetaData queryFunctionInterface(String function_name) {
			Client c = client();
			try {
				Function f = query("RFC_GET_FUNCTION_INTERFACE", "FUNCNAME", function_name, "FU_NOT_FOUND", c);
				if (f == null)
					return null;
				Table p = f.getTableParameterList().getTable("PARAMS");
				MetaData md = new MetaData(function_name, p.getNumRows());
				for (int r = 0; r < p.getNumRows(); r++) {
					p.setRow(r);
					String cls = p.getString("PARAMCLASS");
					// PARAMCLASS T marks a table, X an exception; for other parameters EXID gives
					// the type.
					int type = "T".equals(cls) ? TYPE_TABLE : "X".equals(cls) ? TYPE_EXCEPTION : abapType(p.getString("EXID"));
					int flags = "I".equals(cls) ? IMPORT_PARAMETER : "E".equals(cls) ? EXPORT_PARAMETER
					          : "C".equals(cls) ? IMPORT_PARAMETER | EXPORT_PARAMETER : 0;
					// OPTIONAL "X" adds bit 4, which checkIfInitialized honours.
					if ("X".equals(p.getString("OPTIONAL")))
						flags |= OPTIONAL_PARAMETER;
					int len = p.getInt("INTLENGTH");
					boolean unicode = c.getAttributes().getPartnerCodepage() != null && c.getAttributes().getPartnerCodepage().startsWith("4");
					// In a Unicode layout character fields report their length in bytes: INTLENGTH
					// 60 for a CHAR gives 30 characters over 60 bytes.
					md.addInfo(p.getString("PARAMETER"), type, (unicode && MetaData.isCharType(type)) ? len / 2 : len, len,
					           p.getInt("OFFSET"), p.getInt("DECIMALS"), p.getString("DEFAULT"), p.getString("PARAMTEXT"),
					           flags, (type == TYPE_STRUCTURE || type == TYPE_TABLE) ? p.getString("TABNAME") : null, null);
				}
				return md;
			} finally {
				// The pool client is returned on every path, failures included.
				release(c);
			}
		}

		MetaData queryStructureDefinition(String structure_name) {
			Client c = client();
			try {
				Function f = query("DDIF_FIELDINFO_GET", "TABNAME", structure_name, "NOT_FOUND", c);
				// An unknown structure and an empty field list both give null, which the cache
				// does not keep.
				Table t = (f == null) ? null : f.getTableParameterList().getTable("DFIES_TAB");
				if (t == null || t.getNumRows() == 0)
					return null;
				MetaData md = new MetaData(structure_name, t.getNumRows());
				int tab_length = 0;
				for (int r = 0; r < t.getNumRows(); r++) {
					t.setRow(r);
					int type = abapType(t.getString("INTTYPE"));
					int len = t.getInt("INTLEN"), off = t.getInt("OFFSET");
					// Character fields take their length in characters from LENG; the others use
					// INTLEN for both lengths.
					md.addInfo(t.getString("FIELDNAME"), type, MetaData.isCharType(type) ? t.getInt("LENG") : len, len, off,
					           t.getInt("DECIMALS"), null, t.getString("FIELDTEXT"), 0,
					           (type == TYPE_STRUCTURE || type == TYPE_TABLE) ? t.getString("ROLLNAME") : null, null);
					// The row ends at the furthest field end: fields ending at 10 and 24 give 24.
					tab_length = Math.max(tab_length, off + len);
				}
				md.setTabLength(tab_length);
				return md;
			} finally {
				release(c);
			}
		}
	}

	/** Import and table parameters of a function, named after it. */
	@Deprecated
	public static class Request extends ParameterList {
		private static final long serialVersionUID = 1000L;
		/**
		 * Not serialized; Client.execute(Request) uses it to find the function to fill and send.
		 */
		transient Function function;

		Request(Function function) {
			super(new MetaData(function.name));
			this.function = function;
			// Import fields first, then tables, with their current values; copyField copies tables
			// row by row, so the request holds its own copies.
			appendFields(function.import_list);
			appendFields(function.table_list);
		}
	}

	/** Export and table parameters of a function, named after it. */
	@Deprecated
	public static class Response extends ParameterList {
		private static final long serialVersionUID = 1000L;

		Response(Function function) {
			super(new MetaData(function.name));
			// Exports first, then tables; Server copies the handler's values back from it by field
			// name.
			appendFields(function.export_list);
			appendFields(function.table_list);
		}
	}

  /** Unchecked error of this library: a group (101 program, 102 communication, ...) and a key. */
  @Deprecated
  public static class Exception extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Groups tell callers the kind of failure; key and message give the detail.
     */
    public static final int JCO_ERROR_PROGRAM = 101;
    public static final int JCO_ERROR_COMMUNICATION = 102;
    public static final int JCO_ERROR_APPLICATION_EXCEPTION = 105;
    public static final int JCO_ERROR_RESOURCE = 106;
    public static final int JCO_ERROR_CONVERSION = 122;
    public static final int JCO_ERROR_FIELD_NOT_FOUND = 127;
    public static final int JCO_ERROR_ILLEGAL_STATE = 131;

    protected int group;
    protected String key;
    /**
     * The message fields are set only by the seven-argument constructor and stay null, and
     * message_type '\0', otherwise.
     */
    protected String message_class;
    protected char message_type;
    protected String message_number;
    protected String[] message_parameters;

    public Exception(int group, String key, String message) {
      super(message);
      this.group = group;
      this.key = key;
    }

    public Exception(int group, String key, String message, String message_class, char message_type,
                     String message_number, String[] message_parameters) {
      this(group, key, message);
      this.message_class = message_class;
      this.message_type = message_type;
      this.message_number = message_number;
      this.message_parameters = message_parameters;
    }

    public int getGroup() {
      return group;
    }

    public String getKey() {
      return key;
    }

    public String toString() {
      // The class name (JCO$Exception for this class, a subclass shows its own), then the group in
      // parentheses, key and message: "(101) JCO_ERROR_PROGRAM: Client is not connected".
      return getClass().getName() + ": (" + group + ") " + key + ": " + getMessage();
    }
  }

  /**
   * Was a non-static inner class, not even Throwable; now the exception a function module raised,
   * its key being the ABAP exception name.
   */
  @Deprecated
  public static class AbapException extends Exception {
    private static final long serialVersionUID = 1L;

    public AbapException(String key, String message) {
      // Group 105; Repository.query compares the key with the exception name it expects.
      super(JCO_ERROR_APPLICATION_EXCEPTION, key, message);
    }

    public AbapException(String key, String message_class, char message_type, String message_number,
                         String[] message_parameters) {
      // The key doubles as the message in this form.
      super(JCO_ERROR_APPLICATION_EXCEPTION, key, key, message_class, message_type, message_number,
            message_parameters);
    }
  }

  @Deprecated
  public static class ConversionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConversionException(String message) {
      // Group 122 with a fixed key.
      super(JCO_ERROR_CONVERSION, "JCO_ERROR_CONVERSION", message);
    }
  }

		/**
		 * 
		 * @param key
		 * @param max_connections
		 * @param params pairs of logon property name and value
		 */
		public static void addClientPool(String key, int max_connections,  String ... params) {
			if (key == null) {
				// A null key is rejected before anything is built.
				throw new NullPointerException(";)");
			}
			Properties props = new Properties();
			// Names and values alternate; a trailing name without value is dropped: ("client",
			// "000", "user") sets only client.
			for (int i = 0; i + 1 < params.length; i += 2)
				props.setProperty(params[i], params[i + 1]);
			// Bare names get the jco.client. prefix in the template Client.
			addClientPool(key, max_connections, props);
		}

		/**
		 * @param poolName
		 * @return a connected client of the pool
		 */
		public static  Client getClient(String poolName) {
			// Waits while the pool is exhausted; the client goes back through releaseClient.
			return getClientPoolManager().getClient(poolName);

		}

		/**
		 * 
		 * @param client
		 * @param user
		 * @param passwd
		 * @param lang
		 * @param ashost
		 * @param sysnr
         * @return
         */
		public static  Client createClient(String client, String user, String passwd, String lang, String ashost, String sysnr) {
			// Null arguments are not stored.
			return new Client(client, user, passwd, lang, ashost, sysnr);
		}

  /** Global jco properties; unset keys fall back to the system properties. */
  private static final Properties properties = new Properties();
  static {
    // Defaults read by printHTML through getProperty; being set here, they shadow system
    // properties of the same name.
    properties.setProperty("jco.html.background", "#FFFFFF");
    properties.setProperty("jco.html.table_header_background1", "#E0E0E0");
    properties.setProperty("jco.html.table_header_background2", "#F0F0F0");
    properties.setProperty("jco.html.table_header_background3", "#C0C0C0");
    properties.setProperty("jco.html.table_header_foreground1", "#000000");
    properties.setProperty("jco.html.table_row_background1", "#FFFFFF");
    properties.setProperty("jco.html.table_border", "1");
    properties.setProperty("jco.html.font_face", "Arial");
    properties.setProperty("jco.html.font_size", "2");
  }

  /**
   * Vectors synchronize each call; the fire methods iterate toArray snapshots, so a listener may
   * add or remove listeners while being notified.
   */
  private static final Vector<TraceListener> trace_listeners = new Vector<TraceListener>();
  private static final Vector<ServerStateChangedListener> state_listeners = new Vector<ServerStateChangedListener>();
  private static final Vector<ServerExceptionListener> exception_listeners = new Vector<ServerExceptionListener>();
  private static final Vector<ServerErrorListener> error_listeners = new Vector<ServerErrorListener>();

  /**
   * Protected: JCO is used through its static members and nested types.
   */
  protected JCO() {
  }

  /** Version of this class library; the date is the build of this release. */
  public static String getVersion() {
    // The same string as About.VERSION.
    return "2.1.10 (2013-03-26)";
  }

  /** Name of the class that carries the calls to the partner system. */
  public static String getMiddlewareLayer() {
    // Only a class name; nothing is loaded here.
    return "com.sap.mw.jco.MiddlewareJRfc";
  }

  public static String getProperty(String key) {
    String value = properties.getProperty(key);
    // Global properties win over system properties of the same key.
    return (value != null) ? value : System.getProperty(key);
  }

  /** A level above 0 registers the JCO trace file writer as a trace listener. */
  public static void setTraceLevel(int level) {
    trace_level = level;
    // Level 0 leaves the writer registered; callers test trace_level before fireTrace, as Client
    // does.
    if (level > 0) addTraceListener(TraceWriter.singleton());
  }

  public static int getTraceLevel() {
    return trace_level;
  }

  /** Directory the trace files go to; kept as property jco.trace_path, and the trace file writer starts a file there. */
  public static void setTracePath(String path) {
    properties.setProperty("jco.trace_path", path);
    // Starts a new file at once.
    TraceWriter.singleton().newTraceFile(path);
  }

  public static void addTraceListener(TraceListener listener) {
    // Duplicates are ignored, so each listener gets each message once.
    if (!trace_listeners.contains(listener)) trace_listeners.addElement(listener);
  }

  public static void removeTraceListener(TraceListener listener) {
    trace_listeners.removeElement(listener);
  }

  /** Hands a trace message to every registered trace listener. */
  public static void fireTrace(int level, String message) {
    // Iterates a snapshot, in registration order.
    for (TraceListener listener : trace_listeners.toArray(new TraceListener[0]))
      listener.trace(level, message);
  }

  public static void addServerStateChangedListener(ServerStateChangedListener listener) {
    if (!state_listeners.contains(listener)) state_listeners.addElement(listener);
  }

  public static void removeServerStateChangedListener(ServerStateChangedListener listener) {
    state_listeners.removeElement(listener);
  }

  public static void addServerExceptionListener(ServerExceptionListener listener) {
    if (!exception_listeners.contains(listener)) exception_listeners.addElement(listener);
  }

  public static void removeServerExceptionListener(ServerExceptionListener listener) {
    exception_listeners.removeElement(listener);
  }

  public static void addServerErrorListener(ServerErrorListener listener) {
    if (!error_listeners.contains(listener)) error_listeners.addElement(listener);
  }

  /** Tells the state listeners that a server changed its state. */
  protected static void fireServerStateChanged(Server server, int old_state, int new_state) {
    // Server.setState calls this only on a real change of state.
    for (ServerStateChangedListener l : state_listeners.toArray(new ServerStateChangedListener[0]))
      l.serverStateChangeOccurred(server, old_state, new_state);
  }

  static void fireServerException(Server server, java.lang.Exception ex) {
    for (ServerExceptionListener l : exception_listeners.toArray(new ServerExceptionListener[0]))
      l.serverExceptionOccurred(server, ex);
  }

  static void fireServerError(Server server, Error err) {
    for (ServerErrorListener l : error_listeners.toArray(new ServerErrorListener[0]))
      l.serverErrorOccurred(server, err);
  }

  public static Client createClient(Properties props) {
    return new Client(props);
  }

  public static Repository createRepository(String name, Client client) {
    return new Repository(name, client);
  }

  public static Repository createRepository(String name, String pool_name) {
    return new Repository(name, pool_name);
  }

  public static ParameterList createParameterList() {
    return new ParameterList();
  }

  public static Function createFunction(String name, ParameterList imports, ParameterList exports, ParameterList tables) {
    return new Function(name, imports, exports, tables);
  }

  public static void addClientPool(String key, int max_connections, Properties props) {
    // The template Client normalizes the keys; the pool clones it for each connection.
    getClientPoolManager().addPool(key, new Client(props), max_connections);
  }

  public static void removeClientPool(String key) {
    // Idle clients close now, clients in use when they are released.
    getClientPoolManager().removePool(key);
  }

  public static void releaseClient(Client client) {
    getClientPoolManager().releaseClient(client);
  }

  public interface TraceListener {
    void trace(int level, String message);
  }

  public interface ServerStateChangedListener {
    void serverStateChangeOccurred(Server server, int old_state, int new_state);
  }

  public interface ServerExceptionListener {
    void serverExceptionOccurred(Server server, java.lang.Exception ex);
  }

  public interface ServerErrorListener {
    void serverErrorOccurred(Server server, Error err);
  }

  /** A document that can be sent through JCO (implemented by the IDoc documents). */
  public interface IDocument {
  }

  /** What a client and a server have in common. */
  public interface Connection {
    long getConnectionHandle();
    Properties getProperties();
    String getProperty(String key);
    boolean isValid();
    Throughput getThroughput();
    void setThroughput(Throughput throughput);
  }

  /** Counts the calls of a connection and the time they took. */
  @Deprecated
  public static class Throughput {
    int  num_calls;
    long execution_time;

    /**
     * Counts one call: after calls of 120 and 80 ms, toString gives "calls: 2, time: 200 ms".
     */
    synchronized void add(long millis) {
      num_calls++;
      execution_time += millis;
    }

    public String toString() {
      return "calls: " + num_calls + ", time: " + execution_time + " ms";
    }
  }

  /** Logon and system data of a connection's two ends. */
  @Deprecated
  public static class Attributes implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Filled by the native layer through MiddlewareJRfc.getAttributes; until then all are null.
     */
    protected String dest, own_host, partner_host, systnr, sysid, client, user, language, ISO_language,
                     own_codepage, partner_codepage, own_charset, partner_charset, own_encoding,
                     partner_encoding, own_rel, partner_rel, kernel_rel, partner_type, CPIC_convid, sso_ticket;
    protected byte   own_bytes_per_char, partner_bytes_per_char;
    protected char   trace, rfc_role, own_type;
    protected int    partner_rel_number, kernel_rel_number;

    public Attributes() {
      clear();
    }

    public void clear() {
      dest = own_host = partner_host = systnr = sysid = client = user = language = ISO_language = null;
      own_codepage = partner_codepage = own_charset = partner_charset = own_encoding = partner_encoding = null;
      own_rel = partner_rel = kernel_rel = partner_type = CPIC_convid = sso_ticket = null;
      own_bytes_per_char = partner_bytes_per_char = 0;
      trace = rfc_role = own_type = ' ';
      partner_rel_number = kernel_rel_number = 0;
    }

    /** True until the attributes of a connection were read in. */
    public boolean isInitial() {
      // Counts as read as soon as one of system id, partner host or partner codepage is set.
      return sysid == null && partner_host == null && partner_codepage == null;
    }

    public String getClient() { return client; }
    public String getLanguage() { return language; }
    public int getOwnBytesPerChar() { return own_bytes_per_char; }
    public String getPartnerCodepage() { return partner_codepage; }
    public String getPartnerHost() { return partner_host; }
    public String getPartnerRelease() { return partner_rel; }
    /** One letter: 3 an application server, E an external program, ... */
    public char getPartnerType() { return (partner_type == null || partner_type.length() == 0) ? ' ' : partner_type.charAt(0); }
    public String getRelease() { return own_rel; }
    public String getSystemID() { return sysid; }
    public String getSystemNumber() { return systnr; }
    public String getUser() { return user; }

    public String toString() {
      // sso_ticket is left out of the text.
      return "dest: " + dest + "\nown_host: " + own_host + "\npartner_host: " + partner_host
           + "\nsystnr: " + systnr + "\nsysid: " + sysid + "\nclient: " + client + "\nuser: " + user
           + "\nlanguage: " + language + "\nISO_language: " + ISO_language
           + "\nown_codepage: " + own_codepage + "\npartner_codepage: " + partner_codepage
           + "\nown_bytes_per_char: " + own_bytes_per_char + "\npartner_bytes_per_char: " + partner_bytes_per_char
           + "\nown_rel: " + own_rel + "\npartner_rel: " + partner_rel + "\nkernel_rel: " + kernel_rel
           + "\npartner_type: " + partner_type + "\ntrace: " + trace + "\nrfc_role: " + rfc_role
           + "\nown_type: " + own_type + "\nCPIC_convid: " + CPIC_convid;
    }
  }

	/**
	 * Layout of a record, a structure, a table row or a parameter list: per field its name, type,
	 * length and offset on the wire (bytes), its length in characters and its place in the data
	 * buffer of a record.
	 */
	@Deprecated
	public static class MetaData implements IMetaData {
		private static final long serialVersionUID = 1000L;

		/**
		 * Header bits for printHTML, combined by OR: 1|2 prints a name line and a type line.
		 */
		public static final int PRINT_HEADER_NAME   = 1;
		public static final int PRINT_HEADER_TYPE   = 2;
		public static final int PRINT_HEADER_LENGTH = 4;

		/** Flag bits a record keeps per field besides the parameter flags 1, 2 and 4. */
		static final int NOT_INITIALIZED = 8;
		/**
		 * Above the parameter bits 1, 2 and 4, so flags & 7 separates those from the record's own
		 * bits.
		 */
		static final int INACTIVE        = 0x10;

		String    meta_name;
		/**
		 * Fields in use; the arrays may be longer.
		 */
		int       num_fields;
		/**
		 * Total wire bytes of a row, set through setTabLength.
		 */
		int       tab_length;
		String[]  name;
		int[]     type;
		int[]     length;      // bytes on the wire
		int[]     offset;      // byte offset on the wire
		int[]     char_length; // characters (the non-Unicode length)
		int[]     decimals;
		String[]  defaults;
		String[]  description;
		byte[]    flags;
		Object[]  tab_meta;    // MetaData or name of the structure of a structure or table field
		IExtendedFieldMetaData[] extended;
		int[]     doffset;     // char offset in a row of the data buffer
		int[]     dlength;     // chars in the data buffer
		int[]     oindex;      // slot in odata, -1 for the fields held in the data buffer
		/**
		 * E.g. a CHAR of 10 then an INT: doffset 0 and 10, dlength 10 and 2, row_length 12; a
		 * STRING after them takes oindex 0 and no chars.
		 */
		int       row_length;  // chars of one row in the data buffer
		int       num_objects; // odata slots of one row

		public MetaData(String name) {
			// Room for eight fields, growing as needed.
			this(name, 8);
		}

		public MetaData(String name, int capacity) {
			meta_name = name;
			// At least one, since add grows by doubling and doubling zero leaves no room.
			allocate(Math.max(capacity, 1));
		}

		/** A copy of the layout of md. */
		MetaData(MetaData md) {
			meta_name = md.meta_name;
			tab_length = md.tab_length;
			row_length = md.row_length;
			num_objects = md.num_objects;
			num_fields = md.num_fields;
			// Own arrays, so adding fields to the copy leaves md alone; the tab_meta and extended
			// objects are shared.
			allocate(Math.max(md.num_fields, 1));
			for (int i = 0; i < num_fields; i++)
				copyField(md, i, i);
		}

		private void allocate(int n) {
			// name is null only on the first allocate, from a constructor.
			boolean grow = (name != null);
			name = grow ? java.util.Arrays.copyOf(name, n) : new String[n];
			type = grow ? java.util.Arrays.copyOf(type, n) : new int[n];
			length = grow ? java.util.Arrays.copyOf(length, n) : new int[n];
			offset = grow ? java.util.Arrays.copyOf(offset, n) : new int[n];
			char_length = grow ? java.util.Arrays.copyOf(char_length, n) : new int[n];
			decimals = grow ? java.util.Arrays.copyOf(decimals, n) : new int[n];
			defaults = grow ? java.util.Arrays.copyOf(defaults, n) : new String[n];
			description = grow ? java.util.Arrays.copyOf(description, n) : new String[n];
			flags = grow ? java.util.Arrays.copyOf(flags, n) : new byte[n];
			tab_meta = grow ? java.util.Arrays.copyOf(tab_meta, n) : new Object[n];
			extended = grow ? java.util.Arrays.copyOf(extended, n) : new IExtendedFieldMetaData[n];
			doffset = grow ? java.util.Arrays.copyOf(doffset, n) : new int[n];
			dlength = grow ? java.util.Arrays.copyOf(dlength, n) : new int[n];
			oindex = grow ? java.util.Arrays.copyOf(oindex, n) : new int[n];
		}

		private void copyField(MetaData md, int j, int i) {
			name[i] = md.name[j]; type[i] = md.type[j]; length[i] = md.length[j]; offset[i] = md.offset[j];
			char_length[i] = md.char_length[j]; decimals[i] = md.decimals[j]; defaults[i] = md.defaults[j];
			description[i] = md.description[j]; flags[i] = md.flags[j]; tab_meta[i] = md.tab_meta[j];
			extended[i] = md.extended[j]; doffset[i] = md.doffset[j]; dlength[i] = md.dlength[j]; oindex[i] = md.oindex[j];
		}

		/** Non-Unicode layout: length and offset in bytes, equal to characters for character fields. */
		public void addInfo(String name, int type, int length, int offset, int decimals, String sdefault,
		                    String description, int flags, Object tab_meta, IExtendedFieldMetaData extended) {
			// Non-Unicode: the same number serves as characters and bytes.
			add(name, type, length, offset, length, decimals, sdefault, description, flags, tab_meta, extended);
		}

		/** Unicode layout: the length in characters, then length and offset in bytes. */
		public void addInfo(String name, int type, int length, int unicode_length, int offset, int decimals,
		                    String sdefault, String description, int flags, Object tab_meta, IExtendedFieldMetaData extended) {
			// Argument order here is characters, then bytes; add takes bytes first.
			add(name, type, unicode_length, offset, length, decimals, sdefault, description, flags, tab_meta, extended);
		}

		public void addInfo(String name, int type, int length, int offset, int decimals, int flags, Object tab_meta) {
			add(name, type, length, offset, length, decimals, null, null, flags, tab_meta, null);
		}

		/** A negative length is the byte length of a Unicode layout (two bytes per character). */
		public void addInfo(String name, int type, short length, short offset) {
			// E.g. a CHAR of length -20 becomes 20 bytes and 10 characters, an INT of -4 stays 4
			// and 4.
			int bytes = Math.abs(length);
			add(name, type, bytes, offset, (length < 0 && isCharType(type)) ? bytes / 2 : bytes, 0, null, null, 0, null, null);
		}

		void add(String n, int t, int len, int off, int clen, int dec, String def, String descr, int fl, Object tm,
		         IExtendedFieldMetaData ext) {
			// Doubles the arrays when they are full.
			if (num_fields == name.length)
				allocate(num_fields * 2);
			int i = num_fields++;
			name[i] = n; type[i] = t; length[i] = len; offset[i] = off; char_length[i] = clen; decimals[i] = dec;
			defaults[i] = def; description[i] = descr; flags[i] = (byte) fl; tab_meta[i] = tm; extended[i] = ext;
			// The buffer size follows type and character length; object types get 0 chars and an
			// odata slot instead.
			dlength[i] = bufferLength(t, clen);
			oindex[i] = isObjectType(t) ? num_objects++ : -1;
			// Appended at the end of the row, in the order fields are added, whatever their wire
			// offset.
			doffset[i] = row_length;
			row_length += dlength[i];
		}

		static boolean isCharType(int t) {
			return t == TYPE_CHAR || t == TYPE_DATE || t == TYPE_TIME || t == TYPE_NUM;
		}

		static boolean isObjectType(int t) {
			// 23 and 24 are listed with the object types; their values are BigDecimal objects in
			// odata.
			return t == TYPE_STRING || t == TYPE_XSTRING || t == TYPE_STRUCTURE || t == TYPE_TABLE || t == TYPE_ITAB
			    || t == 23 || t == 24;
		}

		/** Bytes of a field held as bytes in the data buffer (two bytes per char). */
		int byteLength(int i) {
			// Bytes the field takes in the data buffer, two to a char: fixed for the integer types
			// and FLOAT, char_length for BYTE and BCD.
			switch (type[i]) {
				case TYPE_INT:   return 4;
				case TYPE_INT2:  return 2;
				case TYPE_INT1:  return 1;
				case TYPE_FLOAT: return 8;
				default:         return char_length[i];
			}
		}

		private static int bufferLength(int t, int clen) {
			// E.g. a BYTE or BCD of 5 bytes needs 3 chars, an INT 2, a FLOAT 4.
			if (isCharType(t)) return clen;
			switch (t) {
				case TYPE_BYTE:
				case TYPE_BCD:   return (clen + 1) / 2;
				case TYPE_INT:   return 2;
				case TYPE_INT2:
				case TYPE_INT1:  return 1;
				case TYPE_FLOAT: return 4;
				default:         return 0;
			}
		}

		public void setDataBufferOffset(int index, int offset) {
			// Moves one field; row_length becomes the furthest field end, so overlapping fields
			// are possible and not checked.
			doffset[index] = offset;
			row_length = 0;
			for (int i = 0; i < num_fields; i++)
				row_length = Math.max(row_length, doffset[i] + dlength[i]);
		}

		/** Number of fields lying completely within the first bytes of a row. */
		int computeFieldNumber(int bytes) {
			int i = 0;
			// Stops at the first field that does not fit: fields at 0/10, 10/4 and 14/8 with 20
			// bytes give 2, whatever follows.
			while (i < num_fields && offset[i] + length[i] <= bytes)
				i++;
			return i;
		}

		int find(String field_name) {
			// Case-sensitive, unlike the repository caches, which upper-case names.
			for (int i = 0; i < num_fields; i++)
				if (name[i].equals(field_name))
					return i;
			return -1;
		}

		public int indexOf(String field_name) {
			int i = find(field_name);
			if (i < 0)
				throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "JCO_ERROR_FIELD_NOT_FOUND",
				                    "Field " + field_name + " not a member of " + meta_name);
			return i;
		}

		public boolean hasField(String field_name) { return find(field_name) >= 0; }
		public String getName() { return meta_name; }
		protected void setName(String name) { meta_name = name; }
		public String getName(int index) { return name[index]; }
		public int getNumFields() { return num_fields; }
		public int getFieldCount() { return num_fields; }
		public int getType(int index) { return type[index]; }
		public int getType(String field_name) { return type[indexOf(field_name)]; }
		/** Length in characters for character fields, in bytes for the others. */
		public int getLength(int index) { return char_length[index]; }
		/** Length in bytes of the layout this metadata describes. */
		public int getInternalLength(int index) { return length[index]; }
		public int getOffset(int index) { return offset[index]; }
		public int getDecimals(int index) { return decimals[index]; }
		public String getDefault(int index) { return defaults[index]; }
		public String getDescription(int index) { return description[index]; }
		public boolean isOptional(int index) { return (flags[index] & OPTIONAL_PARAMETER) != 0; }
		public boolean isActive(int index) { return (flags[index] & INACTIVE) == 0; }
		public int getTabLength() { return tab_length; }
		public void setTabLength(int tab_length) { this.tab_length = tab_length; }
		public IExtendedFieldMetaData getExtendedFieldMetaData(int index) { return extended[index]; }
		public IExtendedFieldMetaData getExtendedFieldMetaData(String field_name) { return extended[indexOf(field_name)]; }
		/** A copy of this layout, e.g. for a new Structure. */
		public IMetaData getMetaData() { return new MetaData(this); }

		public String getTabName(int index) {
			Object tm = tab_meta[index];
			// The String name as given, or the name of the resolved layout.
			return (tm instanceof MetaData) ? ((MetaData) tm).meta_name : (String) tm;
		}

		public String getTypeAsString(int index) {
			switch (type[index]) {
				case TYPE_CHAR: return "CHAR";
				case TYPE_DATE: return "DATE";
				case TYPE_BCD: return "BCD";
				case TYPE_TIME: return "TIME";
				case TYPE_BYTE: return "BYTE";
				case TYPE_ITAB: return "ITAB";
				case TYPE_NUM: return "NUM";
				case TYPE_FLOAT: return "FLOAT";
				case TYPE_INT: return "INT";
				case TYPE_INT2: return "INT2";
				case TYPE_INT1: return "INT1";
				case TYPE_STRING: return "STRING";
				case TYPE_XSTRING: return "XSTRING";
				case TYPE_STRUCTURE: return "STRUCTURE";
				case TYPE_TABLE: return "TABLE";
				case TYPE_EXCEPTION: return "EXCEPTION";
				default: return "INVALID";
			}
		}

		/** The layout of the structure or table field index. */
		MetaData metaOf(int index) {
			if (tab_meta[index] instanceof MetaData)
				return (MetaData) tab_meta[index];
			// Thrown for a structure or table whose layout was never resolved from its name.
			throw new ConversionException("No definition of structure " + tab_meta[index] + " for field " + name[index]);
		}
	}

	/**
	 * Values of a layout: the character-like and numeric fields in one char buffer (numbers and
	 * bytes two bytes per char, high byte first), the others in odata. A record is its own
	 * metadata. Tables hold several rows; a row is current.
	 */
	@Deprecated
	public static class Record extends MetaData implements Cloneable {
		private static final long serialVersionUID = 1000L;

		/**
		 * Allocated for capacity rows, used for num_rows; field i of the current row starts at row
		 * * row_length + doffset[i].
		 */
		char[]   data;
		/**
		 * The same row scheme with num_objects slots per row.
		 */
		Object[] odata;
		int      num_rows;
		/**
		 * The current row; every field accessor works on it.
		 */
		int      row;
		int      capacity;

		Record(IMetaData md, int rows) {
			// The layout is copied, so each record has its own flags and can add fields without
			// touching md; the cast needs a MetaData.
			super((MetaData) md);
			for (int i = 0; i < num_fields; i++)
				flags[i] |= NOT_INITIALIZED;
			// Room for one row even for a table with none.
			capacity = Math.max(rows, 1);
			data = new char[capacity * row_length];
			odata = new Object[capacity * num_objects];
			num_rows = rows;
			// Each requested row gets its initial values.
			for (int r = 0; r < rows; r++)
				initRow(r);
		}

		void add(String n, int t, int len, int off, int clen, int dec, String def, String descr, int fl, Object tm,
		         IExtendedFieldMetaData ext) {
			// Kept so existing rows can be moved to the wider stride.
			int old_length = row_length, old_objects = num_objects;
			super.add(n, t, len, off, clen, dec, def, descr, fl, tm, ext);
			if (data == null)
				return;
			// a field added to a record with values: widen every row
			char[] nd = new char[capacity * row_length];
			Object[] no = new Object[capacity * num_objects];
			for (int r = 0; r < num_rows; r++) {
				// Each row moves to the new stride; the new field sits at the row's end, so old
				// doffsets stay valid: with row_length 12 growing to 20, row 1 moves from 12 to
				// 20.
				System.arraycopy(data, r * old_length, nd, r * row_length, old_length);
				System.arraycopy(odata, r * old_objects, no, r * num_objects, old_objects);
			}
			data = nd;
			odata = no;
			int cur = row;
			// row serves as the cursor because initField works on the current row; it is restored
			// after.
			for (row = 0; row < num_rows; row++)
				initField(num_fields - 1);
			row = cur;
			// The new field starts unset like all fields.
			flags[num_fields - 1] |= NOT_INITIALIZED;
		}

		void initRow(int r) {
			// Saved and restored so callers keep their current row.
			int cur = row;
			row = r;
			for (int i = 0; i < num_fields; i++)
				initField(i);
			row = cur;
		}

		/** Sets the field of the current row to its initial value. */
		void initField(int i) {
			if (oindex[i] >= 0) {
				// Object fields start null; getStructure and getTable create theirs on demand.
				odata[row * num_objects + oindex[i]] = null;
				return;
			}
			// CHAR starts blank, NUM, DATE and TIME as zero digits, numbers and bytes as zero
			// chars.
			char c = (type[i] == TYPE_CHAR) ? ' ' : isCharType(type[i]) ? '0' : '\0';
			int p = base(i);
			java.util.Arrays.fill(data, p, p + dlength[i], c);
		}

		int base(int i) {
			return row * row_length + doffset[i];
		}

		int slot(int i) {
			return row * num_objects + oindex[i];
		}

		void check(int i) {
			if (i < 0 || i >= num_fields)
				throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "JCO_ERROR_FIELD_NOT_FOUND",
				                    "Field index " + i + " out of range [0-" + (num_fields - 1) + "] in " + meta_name);
		}

		private void changed(int i) {
			flags[i] &= ~NOT_INITIALIZED;
		}

		public boolean isInitialized(int index) {
			return (flags[index] & NOT_INITIALIZED) == 0;
		}

		protected char[] getDataBuffer() { return data; }
		protected int getDataBufferRowLength() { return row_length; }
		protected int getDataBufferLength(int index) { return dlength[index]; }
		protected int getDataBufferOffset(int index) { return base(index); }

		private byte[] readBytes(int i) {
			byte[] b = new byte[byteLength(i)];
			int p = base(i);
			// Two bytes per char, high byte first: an INT holding 0x01020304 lies in the chars
			// 0x0102 and 0x0304, and byte 1 is the low byte of char 0.
			for (int k = 0; k < b.length; k++)
				b[k] = (byte) (((k & 1) == 0) ? data[p + (k >> 1)] >> 8 : data[p + (k >> 1)]);
			return b;
		}

		private void writeBytes(int i, byte[] b) {
			int p = base(i), n = byteLength(i);
			// Cleared first, since the loop ORs the bytes in.
			java.util.Arrays.fill(data, p, p + dlength[i], '\0');
			// An odd count leaves the last char's low byte 0; a shorter b leaves the remaining
			// bytes 0.
			for (int k = 0; k < n && k < b.length; k++)
				data[p + (k >> 1)] |= (char) ((b[k] & 0xFF) << (((k & 1) == 0) ? 8 : 0));
			changed(i);
		}

		private long readLong(int i) {
			byte[] b = readBytes(i);
			// Signed types keep the first byte's sign: INT2 bytes FF FE give -1, then shifted and
			// ORed, -2; INT1 starts from 0 and reads 0 to 255.
			long v = (type[i] == TYPE_INT1) ? 0 : b[0];  // INT1 is unsigned, the others signed
			for (int k = (type[i] == TYPE_INT1) ? 0 : 1; k < b.length; k++)
				v = (v << 8) | (b[k] & 0xFF);
			return v;
		}

		private void writeLong(int i, long v) {
			byte[] b = new byte[byteLength(i)];
			// Big-endian: -2 as INT2 gives FF FE.
			for (int k = b.length - 1; k >= 0; k--, v >>= 8)
				b[k] = (byte) v;
			writeBytes(i, b);
		}

		private String raw(int i) {
			return new String(data, base(i), dlength[i]);
		}

		private void setRaw(int i, String s, char pad, boolean right) {
			// Fills the whole field with pad, then copies at most the field length, left- or
			// right-aligned: "42" right-aligned in NUMC 5 gives "00042", "abcdefg" in CHAR 5 gives
			// "abcde".
			int p = base(i), n = dlength[i], l = Math.min(s.length(), n);
			java.util.Arrays.fill(data, p, p + n, pad);
			s.getChars(0, l, data, right ? p + n - l : p);
			changed(i);
		}

		static BigDecimal unpackBCD(byte[] b, int scale) {
			StringBuilder sb = new StringBuilder(b.length * 2);
			// Every half byte but the last, the sign, is a digit; a half byte above 9 yields a
			// non-digit and BigInteger throws NumberFormatException.
			for (int k = 0; k < b.length; k++) {
				sb.append((char) ('0' + ((b[k] >> 4) & 0x0F)));
				if (k < b.length - 1)
					sb.append((char) ('0' + (b[k] & 0x0F)));
			}
			BigDecimal v = new BigDecimal(new BigInteger(sb.toString()), scale);
			int sign = b[b.length - 1] & 0x0F;
			// Bytes 12 3C with scale 1 give 12.3, 12 3D give -12.3; signs other than D and B count
			// as positive.
			return (sign == 0x0D || sign == 0x0B) ? v.negate() : v;
		}

		static byte[] packBCD(BigDecimal v, int bytes, int scale) {
			// Rounded half-up to the field's decimals; bytes * 2 - 1 digits fit, so 2 bytes hold 3
			// digits.
			String digits = v.setScale(scale, java.math.RoundingMode.HALF_UP).unscaledValue().abs().toString();
			if (digits.length() > bytes * 2 - 1)
				throw new ConversionException("Value " + v + " does not fit into a BCD of " + bytes + " bytes");
			byte[] b = new byte[bytes];
			int nib = bytes * 2 - 1;
			b[bytes - 1] = (byte) (v.signum() < 0 ? 0x0D : 0x0C);
			// Fills from the right: 12.3 in 2 bytes with scale 1 puts C into byte 1, 3 into its
			// high half, then 2 and 1 into byte 0, giving 12 3C.
			for (int k = digits.length() - 1; k >= 0; k--) {
				nib--;
				int d = digits.charAt(k) - '0';
				b[nib / 2] |= (byte) (((nib & 1) == 0) ? d << 4 : d);
			}
			return b;
		}

		static String hex(byte[] b) {
			StringBuilder sb = new StringBuilder(b.length * 2);
			for (byte x : b)
				sb.append(Codecs.Hex.encode(x));
			return sb.toString();
		}

		static byte[] unhex(String s) {
			s = s.trim();
			// Two hex digits per byte; with an odd length the last digit is ignored: "ABC" gives
			// the single byte AB.
			byte[] b = new byte[s.length() / 2];
			for (int k = 0; k < b.length; k++) {
				int hi = Character.digit(s.charAt(2 * k), 16), lo = Character.digit(s.charAt(2 * k + 1), 16);
				if (hi < 0 || lo < 0)
					throw new ConversionException("Not a hexadecimal value: " + s);
				b[k] = (byte) ((hi << 4) | lo);
			}
			return b;
		}

		private Date parse(String pattern, String s, int i) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			// Strict parsing rejects an out-of-range month or day instead of rolling it over.
			f.setLenient(false);
			try {
				return f.parse(s);
			} catch (ParseException ex) {
				throw new ConversionException("Cannot convert '" + s + "' of field " + name[i] + " to a date or time");
			}
		}

		// ---------------------------------------------------------------- getters

		public Object getValue(int index) {
			check(index);
			// Dispatch by type; EXCEPTION fields have no value.
			switch (type[index]) {
				case TYPE_DATE: return getDate(index);
				case TYPE_TIME: return getTime(index);
				case TYPE_BCD:
				case 23:
				case 24: return getBigDecimal(index);
				case TYPE_FLOAT: return Double.valueOf(getDouble(index));
				case TYPE_INT:
				case TYPE_INT2:
				case TYPE_INT1: return Integer.valueOf(getInt(index));
				case TYPE_BYTE:
				case TYPE_XSTRING: return getByteArray(index);
				case TYPE_STRUCTURE: return getStructure(index);
				case TYPE_TABLE:
				case TYPE_ITAB: return getTable(index);
				case TYPE_EXCEPTION: return null;
				default: return getString(index);
			}
		}

		/** CHAR fields without trailing blanks; numbers as decimal text, bytes as hex digits. */
		public String getString(int index) {
			check(index);
			switch (type[index]) {
				case TYPE_CHAR: {
					int p = base(index), e = p + dlength[index];
					// Only CHAR loses trailing blanks: "ab   " in CHAR 5 gives "ab"; leading
					// blanks stay.
					while (e > p && data[e - 1] == ' ')
						e--;
					return new String(data, p, e - p);
				}
				case TYPE_NUM:
				case TYPE_DATE:
				// NUMC, DATE and TIME come back with all their characters, zeros included.
				case TYPE_TIME: return raw(index);
				case TYPE_BCD:
				case 23:
				case 24: return getBigDecimal(index).toPlainString();
				case TYPE_FLOAT: return Double.toString(getDouble(index));
				case TYPE_INT:
				case TYPE_INT2:
				case TYPE_INT1: return Long.toString(readLong(index));
				case TYPE_BYTE:
				case TYPE_XSTRING: {
					byte[] b = getByteArray(index);
					// A null byte array gives an empty string.
					return (b == null) ? "" : hex(b);
				}
				case TYPE_STRING: {
					Object o = odata[slot(index)];
					return (o == null) ? "" : (String) o;
				}
				// Structures, tables and exceptions have no string form.
				default: throw new ConversionException("Cannot convert field " + name[index] + " of type "
				                                       + getTypeAsString(index) + " to a string");
			}
		}

		public char getChar(int index) {
			// CHAR reads the raw chars, so a leading blank is returned as is; an empty value gives
			// ' '.
			String s = (type[index] == TYPE_CHAR) ? raw(index) : getString(index);
			return (s.length() == 0) ? ' ' : s.charAt(0);
		}

		public char[] getCharArray(int index) {
			return ((type[index] == TYPE_CHAR) ? raw(index) : getString(index)).toCharArray();
		}

		public byte[] getByteArray(int index) {
			check(index);
			switch (type[index]) {
				case TYPE_BYTE: return readBytes(index);
				// The stored array itself, possibly null.
				case TYPE_XSTRING: return (byte[]) odata[slot(index)];
				// Other types are read as hexadecimal text.
				default: return unhex(getString(index));
			}
		}

		public long getLong(int index) {
			check(index);
			switch (type[index]) {
				case TYPE_INT:
				case TYPE_INT2:
				case TYPE_INT1: return readLong(index);
				// The cast truncates toward zero: 2.9 gives 2.
				case TYPE_FLOAT: return (long) getDouble(index);
				// Via BigDecimal.longValue, dropping any fraction; an empty character field gives
				// 0.
				default: return getBigDecimal(index).longValue();
			}
		}

		/**
		 * The narrowing cast keeps only the low 32 bits of larger values.
		 */
		public int getInt(int index) { return (int) getLong(index); }

		public double getDouble(int index) {
			check(index);
			return (type[index] == TYPE_FLOAT) ? Double.longBitsToDouble(readLong(index))
			                                   : getBigDecimal(index).doubleValue();
		}

		public BigDecimal getBigDecimal(int index) {
			check(index);
			switch (type[index]) {
				case TYPE_INT:
				case TYPE_INT2:
				case TYPE_INT1: return BigDecimal.valueOf(readLong(index));
				// Double.toString keeps the short decimal form: 0.1 stays 0.1, not its binary
				// expansion.
				case TYPE_FLOAT: return new BigDecimal(Double.toString(getDouble(index)));
				case TYPE_BCD: return unpackBCD(readBytes(index), decimals[index]);
				case 23:
				case 24: {
					Object o = odata[slot(index)];
					// An unset value reads as zero.
					return (o == null) ? BigDecimal.ZERO : (BigDecimal) o;
				}
				default: {
					String s = getString(index).trim();
					try {
						// Empty or blank text reads as 0; "00042" in a NUMC gives 42.
						return (s.length() == 0) ? BigDecimal.ZERO : new BigDecimal(s);
					} catch (NumberFormatException ex) {
						throw new ConversionException("Cannot convert '" + s + "' of field " + name[index] + " to a number");
					}
				}
			}
		}

		public BigInteger getBigInteger(int index) { return getBigDecimal(index).toBigInteger(); }

		/** DATE (or CHAR) content yyyyMMdd; null for the initial date. */
		public Date getDate(int index) {
			// A TIME field is read as a time even through getDate.
			if (type[index] == TYPE_TIME)
				return getTime(index);
			String s = getString(index).trim().replace("-", "");
			// Dashes are removed first; empty text or all zeros, the initial DATE value, gives
			// null.
			return (s.length() == 0 || s.matches("0*")) ? null : parse("yyyyMMdd", s, index);
		}

		/** TIME (or CHAR) content HHmmss. */
		public Date getTime(int index) {
			String s = getString(index).trim().replace(":", "");
			// Only empty text gives null; the initial TIME "000000" parses to midnight.
			return (s.length() == 0) ? null : parse("HHmmss", s, index);
		}

		/** The same live structure on every call. */
		public Structure getStructure(int index) {
			check(index);
			if (type[index] != TYPE_STRUCTURE)
				throw new ConversionException("Field " + name[index] + " is not a structure");
			Object o = odata[slot(index)];
			// Created on first access from the resolved layout and kept in odata, so changes to
			// the returned structure change this record.
			if (o == null)
				odata[slot(index)] = o = new Structure(metaOf(index));
			return (Structure) o;
		}

		/** The same live table on every call. */
		public Table getTable(int index) {
			check(index);
			if (type[index] != TYPE_TABLE && type[index] != TYPE_ITAB)
				throw new ConversionException("Field " + name[index] + " is not a table");
			Object o = odata[slot(index)];
			// Tables likewise; an unresolved layout makes metaOf throw here.
			if (o == null)
				odata[slot(index)] = o = new Table(metaOf(index));
			return (Table) o;
		}

		/**
		 * A view on this record, not a copy.
		 */
		public Field getField(int index) { check(index); return new Field(this, index); }
		public FieldIterator fields() { return new FieldIterator(this); }

		public Object getValue(String field_name) { return getValue(indexOf(field_name)); }
		public String getString(String field_name) { return getString(indexOf(field_name)); }
		public byte[] getByteArray(String field_name) { return getByteArray(indexOf(field_name)); }
		public int getInt(String field_name) { return getInt(indexOf(field_name)); }
		public double getDouble(String field_name) { return getDouble(indexOf(field_name)); }
		public BigDecimal getBigDecimal(String field_name) { return getBigDecimal(indexOf(field_name)); }
		public Date getDate(String field_name) { return getDate(indexOf(field_name)); }
		public Date getTime(String field_name) { return getTime(indexOf(field_name)); }
		public Structure getStructure(String field_name) { return getStructure(indexOf(field_name)); }
		public Table getTable(String field_name) { return getTable(indexOf(field_name)); }
		public Field getField(String field_name) { return getField(indexOf(field_name)); }

		// ---------------------------------------------------------------- setters (value first)

		public void setValue(String value, int index) {
			check(index);
			if (value == null) {
				// Null resets the field to its initial value but marks it set, so
				// checkIfInitialized accepts it.
				initField(index);
				changed(index);
				return;
			}
			switch (type[index]) {
				// Left-aligned, blank-padded, cut at the field length.
				case TYPE_CHAR: setRaw(index, value, ' ', false); break;
				case TYPE_NUM: {
					String s = value.trim();
					// Only digits after trimming: " 42 " in NUMC 5 gives "00042", "4a" throws, and
					// six digits throw.
					for (int k = 0; k < s.length(); k++)
						if (!Character.isDigit(s.charAt(k)))
							throw new ConversionException("Cannot convert '" + value + "' to NUMC field " + name[index]);
					if (s.length() > dlength[index])
						throw new ConversionException("Value '" + value + "' too long for NUMC field " + name[index]);
					setRaw(index, s, '0', true);
					break;
				}
				// Dashes removed, the rest left-aligned and zero-padded; the text is not checked
				// as a date here.
				case TYPE_DATE: setRaw(index, value.trim().replace("-", ""), '0', false); break;
				case TYPE_TIME: setRaw(index, value.trim().replace(":", ""), '0', false); break;
				case TYPE_BCD:
				case 23:
				case 24:
				case TYPE_FLOAT:
				case TYPE_INT:
				case TYPE_INT2:
				case TYPE_INT1: {
					String s = value.trim();
					try {
						// Numeric text goes through BigDecimal, so "1e3" and "12.5" are accepted;
						// blank text sets 0.
						setValue((s.length() == 0) ? BigDecimal.ZERO : new BigDecimal(s), index);
					} catch (NumberFormatException ex) {
						throw new ConversionException("Cannot convert '" + value + "' to field " + name[index]);
					}
					break;
				}
				// Hex text becomes the field's bytes.
				case TYPE_BYTE: writeBytes(index, unhex(value)); break;
				case TYPE_XSTRING: odata[slot(index)] = unhex(value); changed(index); break;
				case TYPE_STRING: odata[slot(index)] = value; changed(index); break;
				default: throw new ConversionException("Cannot convert a string to field " + name[index] + " of type "
				                                       + getTypeAsString(index));
			}
		}

		public void setValue(BigDecimal value, int index) {
			check(index);
			if (value == null) {
				setValue((String) null, index);
				return;
			}
			switch (type[index]) {
				// packBCD takes char_length as the field's byte count.
				case TYPE_BCD: writeBytes(index, packBCD(value, char_length[index], decimals[index])); break;
				case 23:
				case 24: odata[slot(index)] = value; changed(index); break;
				case TYPE_FLOAT: setValue(value.doubleValue(), index); break;
				case TYPE_INT:
				case TYPE_INT2:
				// Rounded half-up before the range check: 2.5 gives 3, -2.5 gives -3.
				case TYPE_INT1: setValue(value.setScale(0, java.math.RoundingMode.HALF_UP).longValue(), index); break;
				default: setValue(value.toPlainString(), index);
			}
		}

		public void setValue(long value, int index) {
			check(index);
			switch (type[index]) {
				case TYPE_INT:
				case TYPE_INT2:
				case TYPE_INT1: {
					// Bits of the field: INT 32, INT2 16, INT1 8.
					int bits = byteLength(index) * 8;
					long min = (type[index] == TYPE_INT1) ? 0 : -(1L << (bits - 1));
					long max = (type[index] == TYPE_INT1) ? 255 : (1L << (bits - 1)) - 1;
					// Ranges: INT -2147483648 to 2147483647, INT2 -32768 to 32767, INT1 0 to 255;
					// values outside throw rather than wrap.
					if (value < min || value > max)
						throw new ConversionException("Value " + value + " out of range for field " + name[index]);
					writeLong(index, value);
					break;
				}
				case TYPE_FLOAT: setValue((double) value, index); break;
				case TYPE_BCD:
				case 23:
				case 24: setValue(BigDecimal.valueOf(value), index); break;
				// Other types take the decimal text, so a NUMC gets it right-aligned with zeros.
				default: setValue(Long.toString(value), index);
			}
		}

		public void setValue(int value, int index) { setValue((long) value, index); }
		public void setValue(short value, int index) { setValue((long) value, index); }

		public void setValue(double value, int index) {
			check(index);
			// FLOAT stores the double's IEEE bits in 8 bytes; other types get the value through
			// Double.toString, so 0.1 arrives as 0.1.
			if (type[index] == TYPE_FLOAT)
				writeLong(index, Double.doubleToLongBits(value));
			else
				setValue(new BigDecimal(Double.toString(value)), index);
		}

		public void setValue(char value, int index) { setValue(String.valueOf(value), index); }
		public void setValue(char[] value, int index) { setValue((value == null) ? null : new String(value), index); }

		public void setValue(byte[] value, int index) {
			check(index);
			// A BYTE field given null falls through to the last branch, which initializes it.
			if (type[index] == TYPE_BYTE && value != null)
				writeBytes(index, value);
			else if (type[index] == TYPE_XSTRING) {
				// The array is stored as given, not copied.
				odata[slot(index)] = value;
				changed(index);
			} else
				setValue((value == null) ? null : hex(value), index);
		}

		public void setValue(Date value, int index) {
			check(index);
			// TIME fields take HHmmss, all others yyyyMMdd, so a CHAR field receives the date
			// digits.
			if (value == null)
				setValue((String) null, index);
			else
				setValue(new SimpleDateFormat((type[index] == TYPE_TIME) ? "HHmmss" : "yyyyMMdd").format(value), index);
		}

		public void setValue(Structure value, int index) { setValue((Object) value, index); }
		public void setValue(Table value, int index) { setValue((Object) value, index); }

		public void setValue(Object value, int index) {
			check(index);
			// Order matters: Double and Float come before other Numbers so fractions survive, and
			// BigInteger too, so large values are not cut to long.
			if (value == null || value instanceof String)
				setValue((String) value, index);
			else if (value instanceof BigDecimal)
				setValue((BigDecimal) value, index);
			else if (value instanceof Double || value instanceof Float)
				setValue(((Number) value).doubleValue(), index);
			else if (value instanceof BigInteger)
				setValue(new BigDecimal((BigInteger) value), index);
			else if (value instanceof Number)
				setValue(((Number) value).longValue(), index);
			else if (value instanceof Date)
				setValue((Date) value, index);
			else if (value instanceof byte[])
				setValue((byte[]) value, index);
			else if (value instanceof char[])
				setValue((char[]) value, index);
			else if (value instanceof Character)
				setValue(((Character) value).charValue(), index);
			else if (value instanceof Record && type[index] == TYPE_STRUCTURE) {
				// Values are copied by field name into the structure this record holds; the passed
				// record is not stored.
				getStructure(index).copyFrom((Record) value);
				changed(index);
			} else if (value instanceof Record && (type[index] == TYPE_TABLE || type[index] == TYPE_ITAB)) {
				getTable(index).copyFrom((Record) value);
				changed(index);
			} else
				throw new ConversionException("Cannot convert a " + value.getClass().getName() + " to field " + name[index]);
		}

		public void setValue(Object value, String field_name) { setValue(value, indexOf(field_name)); }
		public void setValue(String value, String field_name) { setValue(value, indexOf(field_name)); }
		public void setValue(BigDecimal value, String field_name) { setValue(value, indexOf(field_name)); }
		public void setValue(int value, String field_name) { setValue(value, indexOf(field_name)); }
		public void setValue(double value, String field_name) { setValue(value, indexOf(field_name)); }
		public void setValue(char value, String field_name) { setValue(value, indexOf(field_name)); }
		public void setValue(byte[] value, String field_name) { setValue(value, indexOf(field_name)); }
		public void setValue(Date value, String field_name) { setValue(value, indexOf(field_name)); }
		public void setValue(Structure value, String field_name) { setValue(value, indexOf(field_name)); }

		// ---------------------------------------------------------------- copies

		/** Copies the fields of src (current row) that this record has by name. */
		public void copyFrom(Record src) {
			for (int j = 0; j < src.num_fields; j++) {
				// Fields are matched by name; source fields missing here, and exception fields,
				// are skipped.
				int i = find(src.name[j]);
				if (i >= 0 && type[i] != TYPE_EXCEPTION)
					copyField(src, j, this, i);
			}
		}

		/**
		 * Same-typed structures and tables are copied value by value, other object fields share
		 * the source's reference, and the rest copy their raw chars.
		 */
		static void copyField(Record s, int j, Record d, int i) {
			if (s.type[j] != d.type[i] || s.dlength[j] != d.dlength[i])
				d.setValue(s.getValue(j), i);
			else if (s.type[j] == TYPE_STRUCTURE)
				d.getStructure(i).copyFrom(s.getStructure(j));
			else if (s.type[j] == TYPE_TABLE || s.type[j] == TYPE_ITAB)
				d.getTable(i).copyFrom(s.getTable(j));
			else if (s.oindex[j] >= 0)
				d.odata[d.slot(i)] = s.odata[s.slot(j)];
			else
				System.arraycopy(s.data, s.base(j), d.data, d.base(i), s.dlength[j]);
			// The destination takes the source's unset bit, so copying an unset field leaves it
			// unset.
			d.flags[i] = (byte) ((d.flags[i] & ~NOT_INITIALIZED) | (s.flags[j] & NOT_INITIALIZED));
		}

		/** A deep copy: rows, nested structures and tables. */
		public Object clone() {
			Record r;
			try {
				// super.clone shares the arrays; each is cloned below so the copy can change flags
				// or values on its own.
				r = (Record) super.clone();
			} catch (CloneNotSupportedException ex) {
				throw new Exception(108, "JCO_ERROR_INTERNAL", ex.toString());
			}
			r.name = name.clone(); r.type = type.clone(); r.length = length.clone(); r.offset = offset.clone();
			r.char_length = char_length.clone(); r.decimals = decimals.clone(); r.defaults = defaults.clone();
			r.description = description.clone(); r.flags = flags.clone(); r.tab_meta = tab_meta.clone();
			r.extended = extended.clone(); r.doffset = doffset.clone(); r.dlength = dlength.clone(); r.oindex = oindex.clone();
			r.data = data.clone();
			r.odata = odata.clone();
			// Nested structures and tables are cloned in turn; other objects stay shared.
			for (int k = 0; k < r.odata.length; k++)
				if (r.odata[k] instanceof Record)
					r.odata[k] = ((Record) r.odata[k]).clone();
			return r;
		}

		// ---------------------------------------------------------------- XML and HTML

		public String toXML() {
			XMLWriter writer = new XMLWriter();
			try {
				writer.encodeRecord(this);
			} catch (IOException ex) {
				// An IOException from the writer becomes a ConversionException.
				throw new ConversionException(ex.getMessage());
			}
			return writer.toString();
		}

		public void writeXML(PrintWriter out) {
			try {
				new XMLWriter(out).encodeRecord(this);
			} catch (IOException ex) {
				throw new ConversionException(ex.getMessage());
			}
			// Flushes the caller's writer without closing it.
			out.flush();
		}

		/** Sets the values from XML as toXML writes it; fields it does not name keep their values. */
		public void fromXML(String xml) {
			Element root;
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				       .parse(new InputSource(new StringReader(xml))).getDocumentElement();
			} catch (java.lang.Exception ex) {
				// Any parse failure becomes a ConversionException, and the record is left
				// unchanged.
				throw new ConversionException("Cannot parse XML: " + ex.getMessage());
			}
			readXML(root);
		}

		void readXML(Element e) {
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element))
					continue;
				// Element names are unescaped back to field names; elements naming no field are
				// skipped.
				int i = find(XMLWriter.unescape(n.getNodeName()));
				if (i < 0)
					continue;
				// Structures and tables recurse; other fields take the element's text as a string.
				if (type[i] == TYPE_STRUCTURE)
					getStructure(i).readXML((Element) n);
				else if (type[i] == TYPE_TABLE || type[i] == TYPE_ITAB)
					getTable(i).readXML((Element) n);
				else
					setValue(n.getTextContent(), i);
			}
		}

		private static String html(String s) {
			// & goes first so the entities added after it are not escaped again.
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		/** Writes the fields (all rows of a table) as an HTML table with the chosen header lines. */
		protected void printHTML(PrintWriter os, String title, int level, int header) {
			os.println("<table border='" + JCO.getProperty("jco.html.table_border") + "'>");
			// The title spans all columns, at least one.
			if (title != null)
				os.println("<tr><th colspan='" + Math.max(num_fields, 1) + "'>" + html(title) + "</th></tr>");
			if ((header & PRINT_HEADER_NAME) != 0) {
				os.print("<tr bgcolor='" + JCO.getProperty("jco.html.table_header_background2") + "'>");
				for (int i = 0; i < num_fields; i++)
					os.print("<th>" + html(name[i]) + "</th>");
				os.println("</tr>");
			}
			if ((header & PRINT_HEADER_TYPE) != 0) {
				os.print("<tr>");
				for (int i = 0; i < num_fields; i++)
					os.print("<td>" + getTypeAsString(i) + "</td>");
				os.println("</tr>");
			}
			if ((header & PRINT_HEADER_LENGTH) != 0) {
				os.print("<tr>");
				for (int i = 0; i < num_fields; i++)
					os.print("<td>" + getLength(i) + "</td>");
				os.println("</tr>");
			}
			// Every row is printed; the cursor is saved and restored because getString reads the
			// current row.
			int cur = row;
			for (row = 0; row < num_rows; row++) {
				os.print("<tr bgcolor='" + JCO.getProperty("jco.html.table_row_background1") + "'>");
				for (int i = 0; i < num_fields; i++) {
					os.print("<td>");
					// Structures and tables print as nested tables inside their cell, one level
					// deeper.
					if (type[i] == TYPE_STRUCTURE || type[i] == TYPE_TABLE || type[i] == TYPE_ITAB)
						((Record) getValue(i)).printHTML(os, name[i], level + 1, header);
					else if (type[i] != TYPE_EXCEPTION)
						os.print(html(getString(i)));
					os.print("</td>");
				}
				os.println("</tr>");
			}
			row = cur;
			os.println("</table>");
		}

		/** Writes records as XML: one element per field, a table as its rows in item elements. */
		@Deprecated
		public static class XMLWriter extends XMLWriterBase {

			public XMLWriter() {
				super();
			}

			public XMLWriter(Writer out) {
				super(out);
			}

			void encodeRecord(Record record) throws IOException {
				// A record without a name is written as RECORD.
				String tag = escape((record.meta_name == null || record.meta_name.length() == 0) ? "RECORD" : record.meta_name);
				if (record instanceof Table)
					encodeRows((Table) record, tag);
				else
					encode(record, tag);
			}

			private void encodeRows(Table table, String tag) throws IOException {
				stag(tag);
				// Each row becomes an item element; the table's cursor is moved for that and
				// restored.
				int cur = table.row;
				for (int r = 0; r < table.num_rows; r++) {
					table.row = r;
					encode(table, "item");
				}
				table.row = cur;
				etag(tag);
			}

			/** The fields of the record's current row, inside an element named tag unless tag is null. */
			public XMLWriter encode(Record record, String tag) throws IOException {
				if (tag != null)
					stag(tag);
				for (int i = 0; i < record.num_fields; i++) {
					String field = escape(record.name[i]);
					switch (record.type[i]) {
						// Exception fields produce no element.
						case TYPE_EXCEPTION: break;
						case TYPE_STRUCTURE: encode(record.getStructure(i), field); break;
						case TYPE_TABLE:
						case TYPE_ITAB: encodeRows(record.getTable(i), field); break;
						default:
							stag(field);
							text(record.getString(i));
							etag(field);
					}
				}
				if (tag != null)
					etag(tag);
				return this;
			}

			/** The field name an element name stands for ("_-" is '/', "_--" and two hex digits a character). */
			static String unescape(String tag) {
				StringBuilder sb = new StringBuilder(tag.length());
				for (int i = 0; i < tag.length(); i++) {
					// "_--" needs two hex digits behind it: "_--41" gives 'A'; otherwise "_-"
					// gives '/', so "_-ABC_-X" reads "/ABC/X". A non-hex pair makes parseInt throw
					// NumberFormatException.
					if (tag.startsWith("_--", i) && i + 5 <= tag.length()) {
						sb.append((char) Integer.parseInt(tag.substring(i + 3, i + 5), 16));
						// Four more, so with the loop's i++ all five characters are consumed.
						i += 4;
					} else if (tag.startsWith("_-", i)) {
						sb.append('/');
						// Skips the '-'.
						i++;
					} else
						sb.append(tag.charAt(i));
				}
				return sb.toString();
			}
		}
	}

	/** One row of values. A structure with nested structures also keeps a flat twin (type1). */
	@Deprecated
	public static class Structure extends Record {
		private static final long serialVersionUID = 1000L;

		/**
		 * Null unless some field is a nested structure.
		 */
		MetaData    type1_data;
		Type1Record type1_record;

		public Structure(IMetaData meta_data) {
			super(meta_data, 1);
			// The flat twin is made once, at the first structure field; flatten itself covers all
			// of them.
			for (int i = 0; i < num_fields; i++)
				if (type[i] == TYPE_STRUCTURE) {
					type1_data = new MetaData(meta_name);
					// Nested offsets become absolute: a field at offset 4 in a structure at offset
					// 10 gets 14.
					flatten(this, 0, type1_data);
					// Same total row length as the nested layout.
					type1_data.tab_length = tab_length;
					type1_record = new Type1Record(this);
					break;
				}
		}

		/** capacity is the number of fields the layout was made for; the layout sizes the buffer. */
		public Structure(int capacity, IMetaData meta_data) {
			// capacity is not used.
			this(meta_data);
		}

		/** A structure with the layout and the values of the table's current row. */
		public Structure(Table table) {
			this(table, table.row);
		}

		public Structure(Table table, int table_row) {
			this((IMetaData) table);
			int cur = table.row;
			table.row = table_row;
			// With table_row past the last row the structure keeps its initial values.
			if (table_row < table.num_rows)
				Table.copyRaw(table, this);
			// The table's cursor is restored.
			table.row = cur;
		}

		private static void flatten(MetaData md, int base, MetaData flat) {
			// Depth-first in field order; Type1Record.copy walks the same order, so flat field k
			// matches.
			for (int i = 0; i < md.num_fields; i++)
				if (md.type[i] == TYPE_STRUCTURE)
					flatten(md.metaOf(i), base + md.offset[i], flat);
				else
					flat.add(md.name[i], md.type[i], md.length[i], base + md.offset[i], md.char_length[i],
					         md.decimals[i], null, null, 0, md.tab_meta[i], null);
		}
	}

	/** The flat twin of a nested structure, copied from and to it around a transfer. */
	static class Type1Record extends Record {
		private static final long serialVersionUID = 1000L;
		final Structure nested;

		Type1Record(Structure nested) {
			// One row over the flat layout.
			super(nested.type1_data, 1);
			this.nested = nested;
		}

		/** The flat record holds its one row from the start. */
		void ensureBufferCapacity() {
		}

		void nested2Flat() {
			copy(nested, true, 0);
		}

		void flat2Nested() {
			copy(nested, false, 0);
		}

		/**
		 * k counts flat fields: for nested fields A, S{B, C}, D the flat fields are A 0, B 1, C 2,
		 * D 3, and the return value 4 tells the caller where to go on.
		 */
		private int copy(Record r, boolean to_flat, int k) {
			for (int i = 0; i < r.num_fields; i++)
				if (r.type[i] == TYPE_STRUCTURE)
					k = copy(r.getStructure(i), to_flat, k);
				else if (to_flat)
					copyField(r, i, this, k++);
				else
					copyField(this, k++, r, i);
			return k;
		}
	}

	/**
	 * A program registered at a gateway that serves the calls of the partner system. State bits:
	 * 1 stopped, 2 started, 4 busy, 8 listening, 0x40 suspended.
	 */
	@Deprecated
	public static class Server implements Runnable, Connection {
		/**
		 * Milliseconds each listen waits for a call, which bounds how long a stop takes to be
		 * noticed.
		 */
		private static final int LISTEN_TIMEOUT = 500;

		/**
		 * Starts stopped.
		 */
		protected byte     state = 1;
		Properties         props = new Properties();
		IRepository        repository;
		IServerThread      server_thread;
		Thread             thread;
		long               handle;
		Attributes         call_attributes = new Attributes();
		Throughput         throughput;
		/**
		 * 0 by default: calls go to handleRequest(Function).
		 */
		int                call_model;

		protected Server(String gwhost, String gwserv, String progid) {
			// Null arguments are not stored.
			setProperty("gwhost", gwhost);
			setProperty("gwserv", gwserv);
			setProperty("progid", progid);
		}

		public Server(String gwhost, String gwserv, String progid, IRepository repository) {
			this(gwhost, gwserv, progid);
			this.repository = repository;
		}

		public Server(String gwhost, String gwserv, String progid, IServerThread server_thread, IRepository repository) {
			this(gwhost, gwserv, progid, repository);
			this.server_thread = server_thread;
		}

		/** jco.server.* properties (progid, gwhost, gwserv, unicode, trace, ...). */
		public Server(Properties properties, IRepository repository) {
			// Keys are prefixed as in setProperty: "progid" becomes jco.server.progid.
			for (String key : properties.stringPropertyNames())
				setProperty(key, properties.getProperty(key));
			this.repository = repository;
		}

		public Server(Properties properties, IServerThread server_thread, IRepository repository) {
			this(properties, repository);
			this.server_thread = server_thread;
		}

		/** Command line: -aPROGID -gGWHOST -xGWSERV -t (trace) -u (unicode) -Lsnc_lib -Ssnc_myname -Qsnc_qop -Fprofile. */
		public Server(String[] args, IRepository repository) {
			String[] keys = { "a", "progid", "g", "gwhost", "x", "gwserv", "L", "snc_lib", "S", "snc_myname", "Q", "snc_qop",
			                  "F", "profile_name" };
			// "-t" and "-u" match exactly; other arguments match by their first letter and take
			// the rest as value, so "-gHOST" sets gwhost to HOST. Unknown arguments are ignored.
			for (String arg : args) {
				if (arg.equals("-t"))
					setProperty("trace", "1");
				else if (arg.equals("-u"))
					setProperty("unicode", "1");
				else
					for (int k = 0; k < keys.length; k += 2)
						if (arg.startsWith("-" + keys[k]))
							setProperty(keys[k + 1], arg.substring(2));
			}
			this.repository = repository;
		}

		/** Pairs of name and value. */
		public Server(String[][] params, IRepository repository) {
			// Each entry needs at least two elements.
			for (String[] param : params)
				setProperty(param[0], param[1]);
			this.repository = repository;
		}

		protected void setProperty(String key, String value) {
			if (value != null)
				props.setProperty(key.startsWith("jco.") ? key : "jco.server." + key, value);
		}

		public String getProperty(String key) {
			return props.getProperty(key.startsWith("jco.") ? key : "jco.server." + key);
		}

		public Properties getProperties() { return props; }
		public String getGWHost() { return getProperty("gwhost"); }
		public String getGWServ() { return getProperty("gwserv"); }
		public String getProgID() { return getProperty("progid"); }
		public IRepository getRepository() { return repository; }
		public void setRepository(IRepository repository) { this.repository = repository; }
		/** 1: each call goes to handleRequest(Request, Response); 0: to handleRequest(Function). */
		protected void setCallModel(int call_model) { this.call_model = call_model; }
		protected void setThread(IServerThread server_thread) { this.server_thread = server_thread; }
		public Thread getThread() { return thread; }
		public long getConnectionHandle() { return handle; }
		public boolean isValid() { return handle != 0; }
		public Throughput getThroughput() { return throughput; }
		public void setThroughput(Throughput throughput) { this.throughput = throughput; }

		/** The attributes of the caller during a call. */
		public Attributes getAttributes() { return call_attributes; }

		void setCallAttributes(Attributes attributes) { call_attributes = attributes; }

		protected void setState(byte new_state) {
			// Listeners hear only real changes.
			byte old_state = state;
			state = new_state;
			if (old_state != new_state)
				fireServerStateChanged(this, old_state, new_state);
		}

		/** Runs the server in a thread of its own. */
		public synchronized void start() {
			// A running thread is kept; a second start does nothing.
			if (thread != null && thread.isAlive())
				return;
			// Clears stopped, sets started; the other bits stay.
			setState((byte) ((state & ~1) | 2));
			thread = new Thread(this, "JCO.Server[" + getProgID() + "]");
			thread.start();
		}

		/** Listens for calls until the server is stopped, then unregisters. */
		public void run() {
			// run may also be called directly; then the calling thread is the server's.
			if (thread == null)
				thread = Thread.currentThread();
			setState((byte) ((state & ~1) | 2));
			try {
				// Loops until stop sets bit 1.
				while ((state & 1) == 0) {
					listen();
					synchronized (this) {
						// Suspended and not stopped: waits for stop's notifyAll; an interrupt
						// stops the server.
						while ((state & 0x41) == 0x40)
							try {
								wait();
							} catch (InterruptedException ex) {
								stop();
							}
					}
				}
			} finally {
				// Unregisters on every way out; a failure there is only reported to the exception
				// listeners.
				if (handle != 0)
					try {
						MiddlewareJRfc.unregister(handle);
					} catch (RuntimeException ex) {
						fireServerException(this, ex);
					}
				handle = 0;
				// Clears started, busy and listening, sets stopped.
				setState((byte) ((state & ~(2 | 4 | 8)) | 1));
			}
		}

		/** Registers if needed and waits a short while for one call, which it serves. */
		protected void listen() {
			try {
				// Registers lazily and sets the listening bit.
				if (handle == 0) {
					handle = MiddlewareJRfc.register(this);
					setState((byte) (state | 8));
				}
				// Serves at most one call, waiting up to LISTEN_TIMEOUT for it.
				MiddlewareJRfc.listen(this, handle, LISTEN_TIMEOUT);
				if ((state & 1) != 0) {  // stopped meanwhile (also where a subclass runs the loop)
					MiddlewareJRfc.unregister(handle);
					handle = 0;
				}
			} catch (Error err) {
				// Errors are reported and rethrown, which ends run through its finally.
				fireServerError(this, err);
				throw err;
			} catch (RuntimeException ex) {
				// Runtime failures are reported and the registration dropped; unless stopped, the
				// thread waits up to a second before run's loop registers again, and stop's
				// notifyAll cuts the wait short.
				fireServerException(this, ex);
				if (handle != 0)
					try {
						MiddlewareJRfc.unregister(handle);
					} catch (RuntimeException ignore) {
					}
				handle = 0;
				setState((byte) (state & ~8));
				synchronized (this) {
					if ((state & 1) == 0)
						try {
							wait(1000);  // the gateway may be back in a moment
						} catch (InterruptedException ignore) {
						}
				}
			}
		}

		public synchronized void stop() {
			// Clears started and suspended, sets stopped and wakes a suspended or retrying thread;
			// a listen in progress ends within its timeout.
			setState((byte) ((state & ~(2 | 0x40)) | 1));
			notifyAll();
		}

		public synchronized void suspend() {
			// Takes effect once the current listen returns.
			setState((byte) (state | 0x40));
		}

		/** The function to fill for a call, from the repository; null if unknown. */
		protected Function getFunction(String name) {
			// No repository or an unknown function gives null.
			IFunctionTemplate template = (repository == null) ? null : repository.getFunctionTemplate(name);
			return (template == null) ? null : template.getFunction();
		}

		/** Runs the handler; what it throws goes back to the caller (an AbapException as ABAP exception). */
		protected void dispatchRequest(Function function) throws java.lang.Exception {
			// Bit 4 marks busy while the handler runs; the finally clears it on every path.
			setState((byte) (state | 4));
			long start = System.currentTimeMillis();
			try {
				// call_model 1 bypasses any override of handleRequest(Function).
				if (call_model == 1)
					handleRequestResponse(function);
				else
					handleRequest(function);
			} catch (AbapException ex) {
				// An ABAP exception is an expected answer and goes back without notifying
				// listeners; it must be caught before the general Exception clause.
				throw ex;
			} catch (java.lang.Exception ex) {
				fireServerException(this, ex);
				throw ex;
			} catch (Error err) {
				fireServerError(this, err);
				throw err;
			} finally {
				// The time of failed calls counts too.
				if (throughput != null)
					throughput.add(System.currentTimeMillis() - start);
				setState((byte) (state & ~4));
			}
		}

		/** Hands the call on as request (imports, tables) and response (exports, tables). */
		protected void handleRequest(Function function) throws java.lang.Exception {
			// The default bridges both call models, so a subclass may override either handler.
			handleRequestResponse(function);
		}

		private void handleRequestResponse(Function function) throws java.lang.Exception {
			// The response is built before the handler runs and copied back by field name after it
			// returns, so the handler fills the response, not the function.
			Response response = new Response(function);
			handleRequest(new Request(function), response);
			if (function.export_list != null)
				function.export_list.copyFrom(response);
			if (function.table_list != null)
				function.table_list.copyFrom(response);
		}

		protected void handleRequest(Request request, Response response) throws java.lang.Exception {
			// Without an override every call fails with group 101 and key
			// JCO_ERROR_FUNCTION_NOT_FOUND.
			throw new Exception(Exception.JCO_ERROR_PROGRAM, "JCO_ERROR_FUNCTION_NOT_FOUND",
			                    "Function " + request.getName() + " is not handled by server " + getProgID());
		}

		/** tRFC: false if the transaction tid was executed already. */
		protected boolean onCheckTID(String tid) {
			// The default accepts every transaction id.
			return true;
		}

		protected void onCommit(String tid) {
		}

		protected void onRollback(String tid) {
		}

		protected void onConfirmTID(String tid) {
		}
	}
}
