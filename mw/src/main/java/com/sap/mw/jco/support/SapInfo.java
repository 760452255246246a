/*
 * Reads connection options from the command line and then either prints JCo version details,
 * prints usage help, or calls RFC_SYSTEM_INFO on a remote system and prints part of the structure
 * it returns. Each argument is parsed as properties text and its key lower-cased into one shared
 * Properties object that every instance method reads. A static block fills two local repositories
 * with hand-built metadata for RFC_SYSTEM_INFO before any instance exists, one for non-Unicode
 * partners and one for Unicode partners. At run time the client is created, trace and debug
 * options are applied, the connection is opened, the partner codepage picks the repository, the
 * call is executed and the result printed before disconnecting; each failing step prints its error
 * and stops the rest.
 */
package com.sap.mw.jco.support;

import com.sap.mw.jco.About;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * This is a utility program which calls the RFC_SYSTEM_INFO interface and displays the returned 
 * system information on the standard output.
 */
public class SapInfo {

	/**
	 * Raw command-line arguments, one "ID=value" text per element, kept only so that
	 * loadProperties can parse them.
	 */
	String []connAttrList;
	/**
	 * Parsed options with lower-case keys; built in the constructor and passed whole to
	 * JCO.createClient, so trace and debug keys go along with the logon keys.
	 */
	Properties connAttr;

	/**
	 * Named repository whose metadata is supplied by hand in the static block; function templates
	 * are taken from these local caches, not from the connected system.
	 */
	public static class MyRepository extends JCO.BasicRepository implements IRepository {
		public MyRepository(String name) {
			super(name);  
		}
	}

	static IRepository myRepos;
	static IRepository myUnicodeRepos; 

	static String REPOS_NAME = "SYSTEM_INFO_REPOS";
	static PrintStream out = System.out;

	static {
		myRepos = new MyRepository("REPOS_NAME");        
		myUnicodeRepos = new MyRepository("UNICODE_REPOSITORY");        

		// Metadata for non-Unicode partner systems
		JCO.MetaData rfcsiNonUnicode = new JCO.MetaData("RFCSI");
		// Field offsets are cumulative, so each field starts where the previous one ends: RFCDEST
		// starts at 13 = 3 + 4 + 3 + 3, and the last field ends at 188 + 12 = 200, the table
		// length set below.
		rfcsiNonUnicode.addInfo("RFCPROTO", 0, 3, 0, 0, null, "RFC log version", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCCHARTYP", 0, 4, 3, 0, null, "Character set (SAP name)", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCINTTYP", 0, 3, 7, 0, null, "Integer format (1 / 2 = little / big endian)", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCFLOTYP", 0, 3, 10, 0, null, "Floating point format (1=IEEE, 2=IBM/370 format)", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCDEST", 0, 32, 13, 0, null, "Logical destination (specified in function call)", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCHOST", 0, 8, 45, 0, null, "Character field of length 8", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCSYSID", 0, 8, 53, 0, null, "R/3 System, name of R/3 System", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCDATABS", 0, 8, 61, 0, null, "R/3 System, name of R/3 System", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCDBHOST", 0, 32, 69, 0, null, "Database host name", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCDBSYS", 0, 10, 101, 0, null, "R/3 System, name of central database system", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCSAPRL", 0, 4, 111, 0, null, "R/3 System, system release", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCMACH", 0, 5, 115, 0, null, "RFC: SAP machine ID", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCOPSYS", 0, 10, 120, 0, null, "R/3 System, operating system of application server", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCTZONE", 0, 6, 130, 0, null, "Time zone (difference from UTC in seconds)", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCDAYST", 0, 1, 136, 0, null, "Date and time, Daylight savings time flag", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCIPADDR", 0, 15, 137, 0, null, "IP address", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCKERNRL", 0, 4, 152, 0, null, "Kernel Release", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCHOST2", 0, 32, 156, 0, null, "R/3 System, Name of application server", 0, null, null);
		rfcsiNonUnicode.addInfo("RFCSI_RESV", 0, 12, 188, 0, null, "Reserve field in RFCSI", 0, null, null);
		rfcsiNonUnicode.setTabLength(200);
		myRepos.addStructureDefinitionToCache(rfcsiNonUnicode);

		JCO.MetaData rfcSystemInfoNonUnicode = new JCO.MetaData("RFC_SYSTEM_INFO");
		// The three scalar exports take 4 bytes each at offsets 0, 4 and 8, so the structure
		// export starts at offset 12 and refers to the RFCSI definition above by name.
		rfcSystemInfoNonUnicode.addInfo("CURRENT_RESOURCES", 8, 4, 0, 0, null, "See structure RFCSI", 2, null, null);
		rfcSystemInfoNonUnicode.addInfo("MAXIMAL_RESOURCES", 8, 4, 4, 0, null, "See structure RFCSI", 2, null, null);
		rfcSystemInfoNonUnicode.addInfo("RECOMMENDED_DELAY", 8, 4, 8, 0, null, "See structure RFCSI", 2, null, null);
		rfcSystemInfoNonUnicode.addInfo("RFCSI_EXPORT", 17, 12, 12, 0, null, "See structure RFCSI", 2, "RFCSI", null);
		myRepos.addFunctionInterfaceToCache(rfcSystemInfoNonUnicode);

		// Metadata for Unicode partner systems (separate byte and Unicode lengths)
		JCO.MetaData rfcsiUnicode = new JCO.MetaData("RFCSI");
		// Same fields as the non-Unicode layout, but each field has two byte counts, the second
		// being twice the first, and its offset is the running sum of the doubled sizes: RFCDEST
		// starts at 26 = 6 + 8 + 6 + 6, and RFCSI_RESV ends at 376 + 24 = 400.
		rfcsiUnicode.addInfo("RFCPROTO", 0, 3, 6, 0, 0, null, "RFC log version", 0, null, null);
		rfcsiUnicode.addInfo("RFCCHARTYP", 0, 4, 8, 6, 0, null, "Character set (SAP name)", 0, null, null);
		rfcsiUnicode.addInfo("RFCINTTYP", 0, 3, 6, 14, 0, null, "Integer format (1 / 2 = little / big endian)", 0, null, null);
		rfcsiUnicode.addInfo("RFCFLOTYP", 0, 3, 6, 20, 0, null, "Floating point format (1=IEEE, 2=IBM/370 format)", 0, null, null);
		rfcsiUnicode.addInfo("RFCDEST", 0, 32, 64, 26, 0, null, "Logical destination (specified in function call)", 0, null, null);
		rfcsiUnicode.addInfo("RFCHOST", 0, 8, 16, 90, 0, null, "Character field of length 8", 0, null, null);
		rfcsiUnicode.addInfo("RFCSYSID", 0, 8, 16, 106, 0, null, "R/3 System, name of R/3 System", 0, null, null);
		rfcsiUnicode.addInfo("RFCDATABS", 0, 8, 16, 122, 0, null, "R/3 System, name of R/3 System", 0, null, null);
		rfcsiUnicode.addInfo("RFCDBHOST", 0, 32, 64, 138, 0, null, "Database host name", 0, null, null);
		rfcsiUnicode.addInfo("RFCDBSYS", 0, 10, 20, 202, 0, null, "R/3 System, name of central database system", 0, null, null);
		rfcsiUnicode.addInfo("RFCSAPRL", 0, 4, 8, 222, 0, null, "R/3 System, system release", 0, null, null);
		rfcsiUnicode.addInfo("RFCMACH", 0, 5, 10, 230, 0, null, "RFC: SAP machine ID", 0, null, null);
		rfcsiUnicode.addInfo("RFCOPSYS", 0, 10, 20, 240, 0, null, "R/3 System, operating system of application server", 0, null, null);
		rfcsiUnicode.addInfo("RFCTZONE", 0, 6, 12, 260, 0, null, "Time zone (difference from UTC in seconds)", 0, null, null);
		rfcsiUnicode.addInfo("RFCDAYST", 0, 1, 2, 272, 0, null, "Date and time, Daylight savings time flag", 0, null, null);
		rfcsiUnicode.addInfo("RFCIPADDR", 0, 15, 30, 274, 0, null, "IP address", 0, null, null);
		rfcsiUnicode.addInfo("RFCKERNRL", 0, 4, 8, 304, 0, null, "Kernel Release", 0, null, null);
		rfcsiUnicode.addInfo("RFCHOST2", 0, 32, 64, 312, 0, null, "R/3 System, Name of application server", 0, null, null);
		rfcsiUnicode.addInfo("RFCSI_RESV", 0, 12, 24, 376, 0, null, "Reserve field in RFCSI", 0, null, null);
		rfcsiUnicode.setTabLength(400);
		myUnicodeRepos.addStructureDefinitionToCache(rfcsiUnicode);

		JCO.MetaData rfcSystemInfoUnicode = new JCO.MetaData("RFC_SYSTEM_INFO");
		rfcSystemInfoUnicode.addInfo("CURRENT_RESOURCES", 8, 4, 0, 0, null, "See structure RFCSI", 2, null, null);
		rfcSystemInfoUnicode.addInfo("MAXIMAL_RESOURCES", 8, 4, 4, 0, null, "See structure RFCSI", 2, null, null);
		rfcSystemInfoUnicode.addInfo("RECOMMENDED_DELAY", 8, 4, 8, 0, null, "See structure RFCSI", 2, null, null);
		// Differs from the non-Unicode interface only in this length, 24 instead of 12.
		rfcSystemInfoUnicode.addInfo("RFCSI_EXPORT", 17, 24, 12, 0, null, "See structure RFCSI", 2, "RFCSI", null);
		myUnicodeRepos.addFunctionInterfaceToCache(rfcSystemInfoUnicode);
	}

	/**
	 * Options are parsed at construction, so connAttr is ready before displayInfo or any other
	 * method runs.
	 */
	public SapInfo(String[] connAttrs) {
		connAttrList = connAttrs;
		loadProperties();
	}


//------------------------------------------------------------------------------
// Connect to the SAP R/3 system
//------------------------------------------------------------------------------

	protected void displayInfo() {
		// A bare "-v" argument parses as key "-v" with an empty value, so its presence is tested
		// by key only.
		if (connAttr.containsKey("-v")) {
			(new About()).show(new String[] {"-stdout"});
		}

		// Help appears only when "-v" is absent and fewer than two options were given. For
		// example, "ashost=h" alone prints help, while "ashost=h sysnr=00" makes the call.
		if (!connAttr.containsKey("-v") && connAttr.size() < 2) {
			// connection info missing
			displayHelp();
		}
		else {
			// With "-v" removed, the remote call still needs at least two options: "-v ashost=h"
			// shows versions but leaves one option and makes no call, and "-v" alone leaves none.
			connAttr.remove("-v");
			if (connAttr.size() > 1) { // call remote system
				getSystemInfo();
			}
		}
	}

	/**
	 * Creates, configures, connects, calls and disconnects in that order; a failure in creation,
	 * connection or the call prints the error and returns, and the last two also disconnect first.
	 */
	private void getSystemInfo() {

		JCO.Client client = null;
		JCO.Function function = null;

		// Create client, passing connection attribute
		try {
			client = JCO.createClient(connAttr);
		}
		catch (Throwable thr) {
			out.println("Cannot create client, error message: \n" + thr);
			return;
		}

		// Trace and debug settings are applied after the client exists but before connect is
		// called.
		turnOnTracingAndDebugging(client);

		// Open connection to SAP
		try {
			client.connect();
		}
		catch(Throwable thr) {
			out.println("Cannot open connection, error message: \n" + thr);
			if (client != null) client.disconnect();
			return;
		}

		// call the function on the remote system
		try {
			String cp = client.getAttributes().getPartnerCodepage();
			IFunctionTemplate ftemplate;
			// A partner codepage beginning with the character '4' selects the Unicode metadata and
			// any other the non-Unicode one; an empty codepage makes charAt throw, which the catch
			// below reports as a failed call and then disconnects.
			if (cp.charAt(0) == '4') {
				ftemplate = myUnicodeRepos.getFunctionTemplate("RFC_SYSTEM_INFO");
			} else {
				ftemplate = myRepos.getFunctionTemplate("RFC_SYSTEM_INFO");
			}
			function = new JCO.Function(ftemplate);
			client.execute(function);
		}
		catch(Throwable thr) {
			out.println("Cannot call RFC_SYSTEM_INFO, error message: \n" + thr);
			if (client != null) client.disconnect();
			return;
		}

		// get the return parameter list and display the system info on standard output
		displaySystemInfo(function.getExportParameterList().getStructure("RFCSI_EXPORT"));

		// close the client
		try {
			client.disconnect();
		}
		catch(Throwable thr) {
			out.println("Cannot disconnect client, error message: \n" + thr);
			return;
		}
	}

	/**
	 * Reads the optional trace and debug keys; a value that is not an integer prints a message and
	 * ends the whole process with status 1 instead of returning.
	 */
	private void turnOnTracingAndDebugging(JCO.Client client) {

		// Set traceing level and tracing path
		int traceLevel = 0;
		// With no jco_trace_level key the level stays 0, and that 0 is still set globally through
		// JCO.setTraceLevel.
		if(connAttr.containsKey("jco_trace_level")) {
			try {
				traceLevel = Integer.parseInt(connAttr.getProperty("jco_trace_level"));
			}
			catch(NumberFormatException ex) {
				out.println("JCo trace level must be a number.");
				System.exit(1);
			}
		}
		JCO.setTraceLevel(traceLevel);

		// An explicit jco_trace_path wins; otherwise tracing into the current directory is set
		// only when the level is above 0, e.g. jco_trace_level=3 with no path traces to ".".
		if(connAttr.containsKey("jco_trace_path")) {
			JCO.setTracePath(connAttr.getProperty("jco_trace_path"));
		}
		else if (traceLevel > 0) {
			JCO.setTracePath(".");
		}

		if(connAttr.containsKey("rfc_trace_level")) {
			try {
				// Any integer above 0 turns RFC tracing on; 0 or a negative value turns it off.
				client.setTrace(Integer.parseInt(connAttr.getProperty("rfc_trace_level")) > 0);
			}
			catch(NumberFormatException ex) {
				out.println("Rfc trace level must be a number.");
				System.exit(1);
			}
		}
		if(connAttr.containsKey("abap_debug")) {
			try {
				// As with rfc_trace_level, any integer above 0 turns ABAP debugging on and 0 or a
				// negative value turns it off.
				client.setAbapDebug(Integer.parseInt(connAttr.getProperty("abap_debug")) > 0);
			}
			catch(NumberFormatException ex) {
				out.println("Abap debug option must be a number.");
				System.exit(1);
			}
		}
		if(connAttr.containsKey("use_sapgui")) {
			try {
				// Unlike the two flags above, the parsed integer is passed on as given rather than
				// reduced to on or off.
				client.setSapGui(Integer.parseInt(connAttr.getProperty("use_sapgui")));
			}
			catch(NumberFormatException ex) {
				out.println("Sapgui option must be a number.");
				System.exit(1);
			}
		}
	}

	/**
	 * Builds the whole report in one string and prints it once; RFCOPSYS, RFCDAYST, RFCIPADDR,
	 * RFCHOST2 and RFCSI_RESV are returned but not shown.
	 */
	private void displaySystemInfo(JCO.Structure sysInfo) {

		// The report opens with a blank line, a title and a rule, and the double newlines after
		// destination, DB system, kernel release and machine ID split the report into groups.
		String systemInfo = "\nSAP System Information:\n-----------------------------------------------------\n" ;

		systemInfo += "Destination       \t" + sysInfo.getField("RFCDEST").getValue() + "\n\n" ;

		systemInfo += "Host              \t" + sysInfo.getField("RFCHOST").getValue() + "\n" ;
		systemInfo += "System ID         \t" + sysInfo.getField("RFCSYSID").getValue() + "\n" ;
		systemInfo += "Database          \t" + sysInfo.getField("RFCDATABS").getValue() + "\n" ;
		systemInfo += "DB Host           \t" + sysInfo.getField("RFCDBHOST").getValue() + "\n" ;
		systemInfo += "DB System         \t" + sysInfo.getField("RFCDBSYS").getValue() + "\n\n" ;

		systemInfo += "SAP Release       \t" + sysInfo.getField("RFCSAPRL").getValue() + "\n" ;
		systemInfo += "SAP Kernel Release\t" + sysInfo.getField("RFCKERNRL").getValue() + "\n\n" ;

		systemInfo += "RFC Protocol      \t" + sysInfo.getField("RFCPROTO").getValue() + "\n" ;
		systemInfo += "Characters        \t" + sysInfo.getField("RFCCHARTYP").getValue() + "\n" ;
		systemInfo += "Integers          \t" + sysInfo.getField("RFCINTTYP").getValue() + "\n" ;
		systemInfo += "Floating P.       \t" + sysInfo.getField("RFCFLOTYP").getValue() + "\n" ;
		systemInfo += "SAP Computer Id   \t" + sysInfo.getField("RFCMACH").getValue() + "\n\n" ;

		systemInfo += "Timezone          \t" + sysInfo.getField("RFCTZONE").getValue() + "\n" ;

		out.println(systemInfo);
	}

//------------------------------------------------------------------------------
// Display Help
//------------------------------------------------------------------------------

	private static void displayHelp() {

		// The help text promises case-insensitive IDs because loadProperties lower-cases every
		// key, while values are left untouched.
		String help =
"Syntax:   sapinfo -v        displays JCo versions\n" +
"         or\n" +
"          sapinfo <options>\n\n" +

"Options must have the following structure:\n" +
"      ID=value ID=value ... ID=value \n" +
"Some of them are directly used as RFC connection parameters.\n"+
"Values are case-sensitive but ID's are not. Values which include blanks \n"+
"must be set between quotation marks. Following options are possible:\n\n"+

" ID's FOR SAP LOGON:\n"+
"   client=... user=... passwd=... lang=...\n\n"+

" SPECIAL ID's\n"+
"   jco_trace_level=[0,1,..,10] jco_trace_path=<directory> \n" +
"   rfc_trace_level=[0,1] abap_debug=[0,1] use_sapgui=[0,1,2]\n\n" +

" CONNECT TO R/3\n"+
"   + LOAD BALANCING \n"+
"      sapinfo r3name=BIN mshost=msghost.example [group=...]\n"+
"     or\n"+
"      sapinfo r3name=BIN mshost=/H/router.example/S/3297/H/msghost.example\n\n"+

"   + SPECIFIC APPLICATION SERVER\n"+
"      sapinfo ashost=appserver.example sysnr=53\n"+
"     or\n"+
"      sapinfo ashost=/H/router.example/S/3297/H/appserver.example sysnr=53\n\n"+

"   + CONNECT VIA FASTRFC\n"+
"     sapinfo type=F profile_name=C:\\\\profile\\\\B6Q_D25_apphost\n\n"+

" CONNECT TO R/2\n"+
"   sapinfo type=2 dest=K50 gwhost=... gwserv=...\n\n"+

" CONNECT TO EXTERNAL PROGRAM\n"+
"   + RFC SERVER IS ALREADY REGISTERED AT SAP GATEWAY\n"+
"     sapinfo type=E gwhost=... gwserv=... tpname=...\n\n"+

"   + RFC SERVER WILL BE STARTED BY SAP GATEWAY\n"+
"     sapinfo type=E gwhost=... gwserv=... tpname=... tphost=...\n";

		// Static and stateless, so it is also called from loadProperties while connAttr is still
		// being built.
		out.println(help);
	}

//------------------------------------------------------------------------------
// Parse all connection properties passed on the command line; option IDs
// are converted to lower case
//------------------------------------------------------------------------------

	protected void loadProperties() {
		// Parses each argument on its own into one temporary table, so a key repeated in a later
		// argument replaces the earlier value.
		Properties connAttrTmp = new Properties();
		for (int i=0;i<connAttrList.length;i++) {
			try{

				// Each argument is read as properties text: "sysnr=53" becomes key "sysnr" with
				// value "53", and "-v" becomes key "-v" with an empty value.
				connAttrTmp.load(new StringReader(connAttrList[i]));
			}
			catch(IOException ex){
				// A read error prints help but does not stop the loop, so the remaining arguments
				// are still parsed.
				out.println("Call has incorrect syntax: " + ex + "\nHave a look at the help:");
				displayHelp();
			}
		}

		connAttr = new Properties();
		Enumeration propKeys = connAttrTmp.propertyNames();
		while (propKeys.hasMoreElements()) {
			String key = (String) propKeys.nextElement();
			// Keys are lower-cased with Locale.ENGLISH so the result does not depend on the
			// default locale; if two keys differ only in case, the one enumerated last overwrites
			// the other.
			connAttr.put(key.toLowerCase(Locale.ENGLISH), connAttrTmp.getProperty(key));
		}
	}

	public static void main(String argv[]) {
		// Construction parses the arguments, and displayInfo then decides between version output,
		// help and the remote call.
		SapInfo sapInfo = new SapInfo(argv);
		sapInfo.displayInfo();
	}
}
