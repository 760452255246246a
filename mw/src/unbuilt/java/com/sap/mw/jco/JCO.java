/*
 * Mimics a remote-call client library with fixed, in-memory behaviour: static factories create
 * clients and pools, a Repository hands out a FunctionTemplate per name, and a template yields a
 * Function only for two known names. A Function's parameter lists hand out Tables whose field
 * iterators always report four fields. Connecting, executing, detaching and disconnecting only
 * write log lines. The only state shared across calls is the static logger, and no call order is
 * enforced, although callers typically get a client, then a repository, template and function,
 * then call execute.
 */
package com.sap.mw.jco;

import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JCO {
	/**
	 * Shared by Table, Client and Pool to report calls in place of doing any work.
	 */
	private static final Log log = LogFactory.getLog(JCO.class);
	
	/**
	 * Member constants which define the data types.
	 */
	public static final int TYPE_INVALID = -1;

	/**
	 * Type codes are not contiguous: TYPE_STRUCTURE is 17, TYPE_STRING 29 and TYPE_TABLE 99, so
	 * they cannot index an array by position.
	 */
	public static final int TYPE_CHAR = 0;
	public static final int TYPE_DATE = 1;
	public static final int TYPE_BCD = 2;
	public static final int TYPE_TIME = 3;
	public static final int TYPE_BYTE = 4;
	public static final int TYPE_ITAB = 5;
	public static final int TYPE_NUM = 6;
	public static final int TYPE_FLOAT = 7;
	public static final int TYPE_INT = 8;
	public static final int TYPE_INT2 = 9;
	public static final int TYPE_INT1 = 10;
	public static final int TYPE_STRING = 29;
	public static final int TYPE_XSTRING = 30;
	public static final int TYPE_STRUCTURE = 17;
	public static final int TYPE_TABLE = 99;
	public static final int TYPE_EXCEPTION = 98;

	public static class ParameterList {
		/**
		 * Discards both arguments, so nothing set here can be read back, and getTable returns a
		 * fresh Table on every call.
		 */
		public void setValue(Object value, String key) {

		}

		public Table getTable(String sapTableIN) {
			return new Table();
		}
	}

	public static class FunctionTemplate implements IFunctionTemplate {
		private static final long serialVersionUID = -2115705762560804421L;
		private String functionName;

		public FunctionTemplate(String functionName) {
			this.functionName = functionName;
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public IMetaData getImportParameterList() {
			return null;
		}

		@Override
		public IMetaData getExportParameterList() {
			return null;
		}

		@Override
		public IMetaData getTableParameterList() {
			return null;
		}

		@Override
		public AbapException[] getExceptionList() {
			return null;
		}

		@Override
		public Function getFunction() {
			// The match is exact and case-sensitive and calls equals on the literal, so a null
			// name is handled. Any other name returns null, so callers must check before using the
			// Function.
			if ("BAPI_MATERIAL_GETLIST".equals(functionName) || "Z_BAPI_ABSENCE_GETDETAILEDLIST".equals(functionName)) {
				return new Function();
			}
			return null;
		}

		@Override
		public Request getRequest() {
			return null;
		}
	}

	public static class Function {
		/**
		 * Each call builds a new ParameterList, so no parameter state lives on the Function.
		 */
		public ParameterList getImportParameterList() {
			return new ParameterList();
		}

		public ParameterList getTableParameterList() {
			return new ParameterList();
		}
	}

	public static class Repository {
	    private String repoName;
	    private String poolName;
	    private Client client;
	
		public Repository(String repo, String poolName) {
			this.repoName = repo;
			this.poolName = poolName;
		}

		public Repository(String repo, Client client) {
			this.repoName = repo;
			this.client = client;
		}

		/**
		 * Accepts any name, so whether the name is usable is only decided later, by getFunction.
		 */
		public IFunctionTemplate getFunctionTemplate(String functionName) {
			return new FunctionTemplate(functionName);
		}
	}

	public static class Table {
		public void appendRow() {

		}

		public int getNumRows() {
			// The count is fixed at 4 whatever appendRow does, so a loop over rows 0 to 3 logs
			// "Set row 0" through "Set row 3".
			return 4;
		}

		public void setRow(int i) {
			log.info("Set row " + i);
		}

		/**
		 * Each call returns a new iterator starting at zero, so every traversal reports four
		 * fields.
		 */
		public FieldIterator fields() {
			return new FieldIterator();
		}

		public void setValue(Object value, String key) {

		}
	}

	public static class FieldIterator implements Enumeration<Field> {
		/**
		 * Held per iterator, so every new iterator reports four fields.
		 */
		private int count = 0;

		@Override
		public boolean hasMoreElements() {
			// Counts 0 to 3 give true, so four nextElement calls are allowed before this returns
			// false.
			if (count < 4) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public Field nextElement() {
			return nextField();
		}

		/**
		 * Does not check hasMoreElements; it always returns a field named MATNR_HIGH and advances
		 * this iterator's count.
		 */
		public Field nextField() {
			count++;
			return new Field("MATNR_HIGH", "myValue");
		}

	}

	/**
	 * A non-static inner class, so creating an instance requires an enclosing JCO instance; the
	 * same holds for Request.
	 */
	public class AbapException {

	}

	public static class Field {
		private String name;
		private String value;

		public Field(String name, String value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * The getters ignore the stored name and value and return fixed results: 1, "string",
		 * TYPE_STRING, or null.
		 */
		public int getInt() {
			return 1;
		}

		public String getString() {
			return "string";
		}

		public Object getByteArray() {
			return null;
		}

		public String getDouble() {
			return null;
		}

		public Object getTime() {
			return null;
		}

		public Object getDate() {
			return null;
		}

		public Object getBigDecimal() {
			return null;
		}

		public int getType() {
			return TYPE_STRING;
		}

		public String getName() {
			return name;
		}
	}

	public static class Client {
	    private String poolName;
	    private String client;
	    private String user;
	    private String passwd;
	    private String lang;
	    private String ashost;
	    private String sysnr;

		/**
		 * Keeps only the pool name; the six-argument constructor instead keeps direct connection
		 * settings.
		 */
		public Client(String poolName) {
			this.poolName = poolName;
		}

		public Client(String client, String user, String passwd, String lang, String ashost, String sysnr) {
			this.client = client;
			this.user = user;
			this.passwd = passwd;
			this.lang = lang;
			this.ashost = ashost;
			this.sysnr = sysnr;
		}

		public void disconnect() {
			log.info("Disconnected!");
		}

		public void connect() {
			log.info("Connected!");

		}

		public void execute(Function function) {
			log.info("execute!");

		}

	}

	public class Request {

	}

	public static class TableParameterList {
		public Table getTable(String sapTableIN) {
			return new Table();
		}
	}

	public static class PoolManager {
		/**
		 * Each call returns a new PoolManager, so two results are never the same object.
		 */
		static PoolManager singleton() {
			return new PoolManager();
		}

		/**
		 * Builds a new Pool per call, even for a repeated name.
		 */
		public Pool getPool(String poolName) {
			return new Pool(poolName);
		}
	}

	public static class Pool {
	    private String poolName;

		public Pool(String poolName) {
			this.poolName = poolName;
		}

		public void detachFromPool(Client client) {
			log.info("Client detached");
		}
	}

	public static PoolManager getClientPoolManager() {
		return PoolManager.singleton();
	}

	/**
	 * The only check is that key is non-null; otherwise the method returns without acting on its
	 * arguments.
	 */
	public static void addClientPool(String key, int max_connections, String... params) {
		if (key == null) {
			throw new NullPointerException(";)");
		}

	}

	public static Client getClient(String poolName) {
		// Returns a new Client per call, so two calls with one pool name give distinct objects.
		return new Client(poolName);
	}

	public static Client createClient(String client, String user, String passwd, String lang, String ashost,
			String sysnr) {
		return new Client(client, user, passwd, lang, ashost, sysnr);
	}

}
