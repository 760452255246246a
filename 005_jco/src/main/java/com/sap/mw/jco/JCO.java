package com.sap.mw.jco;

import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated  
public class JCO
{

  /**
   * Codes are not contiguous (17, 29, 30, 98, 99), so check by named constant rather than by
   * numeric range.
   */
  public static final int TYPE_INVALID = -1; //!< Invalid data type
  public static final int TYPE_CHAR =0; //!< Character field
  public static final int TYPE_DATE =1; //!< ABAP DATE
  public static final int TYPE_BCD =2; //!< BigDecimal
  public static final int TYPE_TIME =3; //!< ABAP TIME
  public static final int TYPE_BYTE =4; //!< byte array
  public static final int TYPE_ITAB =5; //!< Internal table
  public static final int TYPE_NUM =6; //!< Numc Field
  public static final int TYPE_FLOAT =7; //!< Double
  public static final int TYPE_INT =8; //!< Integer
  public static final int TYPE_INT2 =9; //!< 2 Byte integer
  public static final int TYPE_INT1 =10; //!< 1 Byte integer
  public static final int TYPE_STRING =29; //!< String
  public static final int TYPE_XSTRING =30; //!< XString
  public static final int TYPE_STRUCTURE =17; //!< nested structure
  public static final int TYPE_TABLE =99; //!< either an nested internal table or one of the function's tables
  public static final int TYPE_EXCEPTION =98; //!< an exception
  
  
  private static final Log log = LogFactory.getLog(JCO.class);
  
  
  /**
   * To perform an RFC, a client needs to be known
   * 
   */
	@Deprecated
	public static  class Client {

		private String poolName;
		private String client;
		private String user;
		private String passwd;
		private String lang;
		private String ashost;
		private String sysnr;

		/**
		 * Pool-based client; all connection fields stay null.
		 */
		public Client (String poolName) {
			this.poolName=poolName;
		}
		/**
		 * Direct-connection client; poolName stays null.
		 */
		public Client (String client, String user, String passwd,  String lang, String ashost, String sysnr ) {
			this.client=client;
			this.user=user;
			this.passwd=passwd;
			this.lang=lang;
			this.ashost=ashost;
			this.sysnr=sysnr;

		}
		public void disconnect() {
			log.info("Disconnected!");
		}

		/**
		 * Only writes a log line; no state changes, so repeated or out-of-order calls have no
		 * other effect.
		 */
		public void connect() {
			log.info("Connected!");
		}

		public void execute(Function function) {
			log.info("execute!");
		}
	}
	
	@Deprecated
	public static  class FunctionTemplate implements IFunctionTemplate  {
		
		private static final long serialVersionUID = -2115705762560804421L;
		private String functionName;

		/**
		 * The name is stored, but getName below returns null rather than this value.
		 */
		public FunctionTemplate(String upperCase) {
			functionName=upperCase;

		}
		public AbapException[] getExceptionList() {
			return null;
		}

		public IMetaData getExportParameterList() {
			
			return null;
		}

		/**
		 * Each call returns a new Function.
		 */
		public Function getFunction() {
			
			return new Function();
		}

		public IMetaData getImportParameterList() {
			
			return null;
		}

		public String getName() {
		
			return null;
		}

		public Request getRequest() {
			
			return null;
		}

		public IMetaData getTableParameterList() {
		
			return null;
		}
		
	}
	
	@Deprecated
	public static class Function {

		public Function() {

		}

		/**
		 * Each call returns a new, separate list.
		 */
		public ParameterList getImportParameterList() {

			return new ParameterList();
		}
		public ParameterList getTableParameterList() {

			return new ParameterList();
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

	@Deprecated
	public static  class ParameterList {

		public void setValue(Object value, String key) {
			//do nothing
			
		}

		/**
		 * The table name is not consulted; every call returns a new Table.
		 */
		public Table getTable(String sapTableIN) {
			
			return new Table();
		}

	}

	@Deprecated
	public static   class Table {

		public void appendRow() {
			//do nothing


		}

		/**
		 * Fixed at 4 regardless of how often appendRow has been called.
		 */
		public int getNumRows() {
			return 4;
		}

		public void setRow(int i) {
			log.info("Set row "+i);


		}

		public FieldIterator fields() {
			return new FieldIterator();
		}
		public void setValue(Object value, String key) {
			//do nothing
			
		}

	}
	@Deprecated
	public static   class FieldIterator implements Enumeration<Field> {
		/**
		 * Shared by hasMoreElements and nextField, so mixing the two calls advances the same
		 * position.
		 */
		private int count=0;
		@Override
		public boolean hasMoreElements() {

			// Yields exactly four fields: count 0 to 3 gives true, 4 gives false.
			if(count<4){
				return true;
			}else {
				return false;
			}

		}
		@Override
		public Field nextElement() {

			return nextField();
		}

		/**
		 * Does not consult hasMoreElements; a fifth call still returns a MATNR_HIGH field.
		 */
		public Field nextField() {
			// first field is CADENA, all following ones MATNR_HIGH
			Field x;
			if (count==0){
				x=new Field("CADENA","myValue");
			}else {
				x=new Field("MATNR_HIGH","myValue");
			}

			count++;
			return x;
		}
	}
	
	
	
	
	@Deprecated
	public static   class Field {
		public Field(String string, String myvalue) {
			this.name=string;
			this.value=myvalue;
		}
		private String name;
		private String value;
		public int getInt() {
			return 1;
		}
		/**
		 * Same text for every field, with leading spaces; trim() gives "string".
		 */
		public String getString() {
			return "                                            string";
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
		
		/**
		 * Every field reports TYPE_STRING (29).
		 */
		public int getType() {
			return TYPE_STRING;
		}
		public String getName() {
			return name;
		}
	}
	@Deprecated
	public static  class PoolManager {
		/**
		 * Each call builds a new PoolManager, so two results are never the same instance.
		 */
		static PoolManager singleton() {
			return new PoolManager();
		}

		/**
		 * Each call returns a new Pool; pools with the same name are distinct objects.
		 */
		public Pool getPool(String poolName) {
			return new Pool(poolName);
		}

	}

	public	static  PoolManager getClientPoolManager() {
		return PoolManager.singleton();

	}
	
	@Deprecated
	public static  class Repository {
		private String repoName;
		private String poolName;
		private Client client;
		public Repository(String repo, String poolName) {
			this.repoName=repo;
			this.poolName=poolName;

		}
		public Repository(String repo, Client client ) {
			this.repoName=repo;
			this.client=client;
		}
		/**
		 * Any name is accepted and wrapped in a new template.
		 */
		public IFunctionTemplate getFunctionTemplate(
				String upperCase) {
			return new FunctionTemplate(upperCase);
		}


	}

	/**
	 * Non-static inner class: creating one needs an enclosing JCO instance.
	 */
	@Deprecated
	public class Request {
		
	}
	
	/**
	 * Non-static as well, so it also needs an enclosing JCO instance.
	 */
	@Deprecated
	public class AbapException {
		
	}

		/**
		 * 
		 * @param key
		 * @param max_connections
		 * @param params
		 */
		public static void addClientPool(String key, int max_connections,  String ... params) {
			// Only a null key is rejected; the other arguments are not checked and nothing is
			// stored.
			if (key == null) {
				throw new NullPointerException(";)");
			}
		}

		/**
		 * @param poolName
		 * @return
		 */
		public static  Client getClient(String poolName) {
			// Always a new Client; no pool lookup takes place.
			return new Client(poolName);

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
			return new Client(client, user, passwd, lang, ashost, sysnr);
		}

	
}
