/*
 * Turns each command-line argument of the form ID=value into a connection property, opens an RFC
 * client with those properties, calls RFC_SYSTEM_INFO and prints selected fields of the returned
 * RFCSI structure. The function and structure metadata are not fetched from the server; a static
 * initializer registers them by hand in two local repositories, one with single-byte character
 * lengths and one with doubled lengths, and getSystemInfo picks one of them by the partner
 * codepage. Control runs from main through the constructor and loadProperties to displayInfo,
 * which prints help or version text or calls getSystemInfo; that method applies the trace and
 * debug options before connecting. The lowercased property set connAttr is the state these steps
 * share, and loadProperties must fill it before any other method reads it.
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
import java.util.Properties;

/** 
  * The SapInfo application is a SAP R/3 diagnostic tool.
  * It can be used to test SAP connections by returning system specific information
  * of the connected system. 
  * <br>
  */
public class SapInfo
{
	/**
	 * Storage for additional connection attributes;
	 */
	String[] connAttrList;
	/**
	 * Connection properties with lowercased keys, built from connAttrList by loadProperties; it
	 * stays null until that method has run. Later steps read it and displayInfo removes "-v" from
	 * it.
	 */
	Properties connAttr;
	
	/**
	* Repository information to call RFC_SYSTEM_INFO
	*/
	static IRepository myRepos;
	/**
	 * Holds the same definitions as myRepos, but every character field takes two bytes per
	 * character; getSystemInfo uses it when the partner codepage starts with '4'.
	 */
	static IRepository myUnicodeRepos;
	static String REPOS_NAME = "SYSTEM_INFO_REPOS";

	//Printstream
	static PrintStream out = System.out;
	
	/**
	 * Fills both repositories once, when the class loads, so no metadata lookup against the server
	 * is needed before the call.
	 */
	static
	{
	  myRepos = new MyRepository("REPOS_NAME");
	  myUnicodeRepos = new MyRepository("UNICODE_REPOSITORY");
        
	  // Single-byte layout: each offset is the previous offset plus the previous length, e.g.
	  // RFCPROTO 0+3 gives 3 for RFCCHARTYP and 3+4 gives 7 for RFCINTTYP, ending with RFCSI_RESV
	  // at 188+12=200.
	  JCO.MetaData mdRFCSI = new JCO.MetaData("RFCSI");
	  mdRFCSI.addInfo("RFCPROTO", JCO.TYPE_CHAR, 3, 0, 0, null, "RFC log version", 0, null, null);
	  mdRFCSI.addInfo("RFCCHARTYP", JCO.TYPE_CHAR, 4, 3, 0, null, "Character set (SAP name)", 0, null, null);
	  mdRFCSI.addInfo("RFCINTTYP", JCO.TYPE_CHAR, 3, 7, 0, null, "Integer format (1 / 2 = little / big endian)", 0, null, null);
	  mdRFCSI.addInfo("RFCFLOTYP", JCO.TYPE_CHAR, 3, 10, 0, null, "Floating point format (1=IEEE, 2=IBM/370 format)", 0, null, null);
	  mdRFCSI.addInfo("RFCDEST", JCO.TYPE_CHAR, 32, 13, 0, null, "Logical destination (specified in function call)", 0, null, null);
	  mdRFCSI.addInfo("RFCHOST", JCO.TYPE_CHAR, 8, 45, 0, null, "Character field of length 8", 0, null, null);
	  mdRFCSI.addInfo("RFCSYSID", JCO.TYPE_CHAR, 8, 53, 0, null, "R/3 System, name of R/3 System", 0, null, null);
	  mdRFCSI.addInfo("RFCDATABS", JCO.TYPE_CHAR, 8, 61, 0, null, "R/3 System, name of R/3 System", 0, null, null);
	  mdRFCSI.addInfo("RFCDBHOST", JCO.TYPE_CHAR, 32, 69, 0, null, "Database host name", 0, null, null);
	  mdRFCSI.addInfo("RFCDBSYS", JCO.TYPE_CHAR, 10, 101, 0, null, "R/3 System, name of central database system", 0, null, null);
	  mdRFCSI.addInfo("RFCSAPRL", JCO.TYPE_CHAR, 4, 111, 0, null, "R/3 System, system release", 0, null, null);
	  mdRFCSI.addInfo("RFCMACH", JCO.TYPE_CHAR, 5, 115, 0, null, "RFC: SAP machine ID", 0, null, null);
	  mdRFCSI.addInfo("RFCOPSYS", JCO.TYPE_CHAR, 10, 120, 0, null, "R/3 System, operating system of application server", 0, null, null);
	  mdRFCSI.addInfo("RFCTZONE", JCO.TYPE_CHAR, 6, 130, 0, null, "Time zone (difference from UTC in seconds)", 0, null, null);
	  mdRFCSI.addInfo("RFCDAYST", JCO.TYPE_CHAR, 1, 136, 0, null, "Date and time, Daylight savings time flag", 0, null, null);
	  mdRFCSI.addInfo("RFCIPADDR", JCO.TYPE_CHAR, 15, 137, 0, null, "IP address", 0, null, null);
	  mdRFCSI.addInfo("RFCKERNRL", JCO.TYPE_CHAR, 4, 152, 0, null, "Kernel Release", 0, null, null);
	  mdRFCSI.addInfo("RFCHOST2", JCO.TYPE_CHAR, 32, 156, 0, null, "R/3 System, Name of application server", 0, null, null);
	  mdRFCSI.addInfo("RFCSI_RESV", JCO.TYPE_CHAR, 12, 188, 0, null, "Reserve field in RFCSI", 0, null, null);
	  // 200 is the end of the last field, so the structure length matches the field list above.
	  mdRFCSI.setTabLength(200);
	  myRepos.addStructureDefinitionToCache(mdRFCSI);
        
	  // Three 4-byte integers at offsets 0, 4 and 8 come before the RFCSI_EXPORT structure at
	  // offset 12; the structure's fields are resolved through the cached "RFCSI" definition named
	  // in the call.
	  JCO.MetaData mdRFC_SYSTEM_INFO = new JCO.MetaData("RFC_SYSTEM_INFO");
	  mdRFC_SYSTEM_INFO.addInfo("CURRENT_RESOURCES", JCO.TYPE_INT, 4, 0, 0, null, "See structure RFCSI", 2, null, null);
	  mdRFC_SYSTEM_INFO.addInfo("MAXIMAL_RESOURCES", JCO.TYPE_INT, 4, 4, 0, null, "See structure RFCSI", 2, null, null);
	  mdRFC_SYSTEM_INFO.addInfo("RECOMMENDED_DELAY", JCO.TYPE_INT, 4, 8, 0, null, "See structure RFCSI", 2, null, null);
	  mdRFC_SYSTEM_INFO.addInfo("RFCSI_EXPORT", JCO.TYPE_STRUCTURE, 12, 12, 0, null, "See structure RFCSI", 2, "RFCSI", null);
	  myRepos.addFunctionInterfaceToCache(mdRFC_SYSTEM_INFO);
    
	  // Each field here gets both its character length and a doubled byte length, and the offsets
	  // follow the doubled lengths: RFCPROTO uses 6 bytes at 0, RFCCHARTYP 8 bytes at 6, RFCINTTYP
	  // 6 bytes at 14, and so on up to RFCSI_RESV at 376+24=400.
	  JCO.MetaData mdRFCSI_UC = new JCO.MetaData("RFCSI");
	  mdRFCSI_UC.addInfo("RFCPROTO", JCO.TYPE_CHAR, 3, 6, 0, 0, null, "RFC log version", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCCHARTYP", JCO.TYPE_CHAR, 4, 8, 6, 0, null, "Character set (SAP name)", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCINTTYP", JCO.TYPE_CHAR, 3, 6, 14, 0, null, "Integer format (1 / 2 = little / big endian)", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCFLOTYP", JCO.TYPE_CHAR, 3, 6, 20, 0, null, "Floating point format (1=IEEE, 2=IBM/370 format)", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCDEST", JCO.TYPE_CHAR, 32, 64, 26, 0, null, "Logical destination (specified in function call)", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCHOST", JCO.TYPE_CHAR, 8, 16, 90, 0, null, "Character field of length 8", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCSYSID", JCO.TYPE_CHAR, 8, 16, 106, 0, null, "R/3 System, name of R/3 System", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCDATABS", JCO.TYPE_CHAR, 8, 16, 122, 0, null, "R/3 System, name of R/3 System", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCDBHOST", JCO.TYPE_CHAR, 32, 64, 138, 0, null, "Database host name", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCDBSYS", JCO.TYPE_CHAR, 10, 20, 202, 0, null, "R/3 System, name of central database system", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCSAPRL", JCO.TYPE_CHAR, 4, 8, 222, 0, null, "R/3 System, system release", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCMACH", JCO.TYPE_CHAR, 5, 10, 230, 0, null, "RFC: SAP machine ID", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCOPSYS", JCO.TYPE_CHAR, 10, 20, 240, 0, null, "R/3 System, operating system of application server", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCTZONE", JCO.TYPE_CHAR, 6, 12, 260, 0, null, "Time zone (difference from UTC in seconds)", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCDAYST", JCO.TYPE_CHAR, 1, 2, 272, 0, null, "Date and time, Daylight savings time flag", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCIPADDR", JCO.TYPE_CHAR, 15, 30, 274, 0, null, "IP address", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCKERNRL", JCO.TYPE_CHAR, 4, 8, 304, 0, null, "Kernel Release", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCHOST2", JCO.TYPE_CHAR, 32, 64, 312, 0, null, "R/3 System, Name of application server", 0, null, null);
	  mdRFCSI_UC.addInfo("RFCSI_RESV", JCO.TYPE_CHAR, 12, 24, 376, 0, null, "Reserve field in RFCSI", 0, null, null);
	  // Twice the single-byte total of 200, matching the end of RFCSI_RESV in this layout.
	  mdRFCSI_UC.setTabLength(400);
	  myUnicodeRepos.addStructureDefinitionToCache(mdRFCSI_UC);
        
	  // Same parameter list as the single-byte function, except for the length given for
	  // RFCSI_EXPORT; this copy is cached in the other repository so both share the name
	  // RFC_SYSTEM_INFO.
	  JCO.MetaData mdRFC_SYSTEM_INFO_UC = new JCO.MetaData("RFC_SYSTEM_INFO");
	  mdRFC_SYSTEM_INFO_UC.addInfo("CURRENT_RESOURCES", JCO.TYPE_INT, 4, 0, 0, null, "See structure RFCSI", 2, null, null);
	  mdRFC_SYSTEM_INFO_UC.addInfo("MAXIMAL_RESOURCES", JCO.TYPE_INT, 4, 4, 0, null, "See structure RFCSI", 2, null, null);
	  mdRFC_SYSTEM_INFO_UC.addInfo("RECOMMENDED_DELAY", JCO.TYPE_INT, 4, 8, 0, null, "See structure RFCSI", 2, null, null);
	  mdRFC_SYSTEM_INFO_UC.addInfo("RFCSI_EXPORT", JCO.TYPE_STRUCTURE, 24, 12, 0, null, "See structure RFCSI", 2, "RFCSI", null);
	  myUnicodeRepos.addFunctionInterfaceToCache(mdRFC_SYSTEM_INFO_UC);
	}
  
	/**
	 * Adds only a constructor that passes the name on; the cache methods used in the static
	 * initializer and getFunctionTemplate come from JCO.BasicRepository.
	 */
	public static class MyRepository
			extends JCO.BasicRepository
			implements IRepository
	{
		public MyRepository(String name)
		{
			super(name);
		}
    
	}
    
	/**
	 * The array is kept by reference and parsed at once, so connAttr is ready before displayInfo
	 * can be called.
	 */
	public SapInfo(String[] connAttrs)
	{
		this.connAttrList = connAttrs;
		loadProperties();
	}
  
	/**
	 * Chooses between version output, help and the system call by the parsed properties. For
	 * example, "-v" alone prints versions, then removes the key and stops because 0 entries
	 * remain; "ashost=h sysnr=00" has 2 entries and no "-v", so it calls getSystemInfo; "ashost=h"
	 * alone has 1 entry and prints help.
	 */
	protected void displayInfo()
	{
		// versions ?
		if (connAttr.containsKey("-v"))
		{
			String[] args = new String[1];
			args[0] = "-stdout";
			(new About()).show(args);
		}
        
		if (!connAttr.containsKey("-v") && connAttr.size() < 2)
		{
			displayHelp();
		}
		else
		{
			// "-v" is stored as a key with an empty value, so it is removed before counting;
			// otherwise it would count toward the two entries needed for a connection.
			connAttr.remove("-v");
			if (connAttr.size() > 1)
			{
				getSystemInfo();
			}
		}
	}

  /**
   * Connects to the SAP system described by the connection attributes,
   * calls RFC_SYSTEM_INFO and prints the returned system information.
   */
	private void getSystemInfo()
	{
		// Both start as null so the catch blocks can check the client; function is only read after
		// the execute block has succeeded.
		JCO.Client client = null;
		JCO.Function function = null;

		// Creates a Client connection with the given attributes
		try
		{
			// Throwable is caught so that any failure, including errors, ends the run with a
			// message instead of a stack trace.
			client = JCO.createClient(connAttr);
		}
		catch (Throwable thr)
		{
			out.println("Cannot create client, error message: \n" + thr);
			return;
		}
        
		// turn on tracing and debugging for the client and jco if requested in the connAttr.properties
		turnOnTracingAndDebugging(client);

		// create a connection to the ABAP-system
		try
		{
			// Tracing was set up just before this, so the connect attempt is already traced when
			// requested.
			client.connect();
		}
		catch (Throwable thr)
		{
			out.println("Cannot open connection, error message: \n" + thr);
			if (client != null)
			{
				client.disconnect();
			}
			return;
		}
    
		// call RFC_SYSTEM_INFO, using the unicode layout for partner codepages starting with '4'
		try
		{
      IFunctionTemplate ftemplate;
      // If the codepage string is empty, charAt(0) throws, and the catch below reports it as a
      // failed RFC_SYSTEM_INFO call and disconnects.
      String cp = client.getAttributes().getPartnerCodepage();
    	// For example, a codepage of "4103" starts with '4' and selects the doubled-length layout,
    	// while "1100" selects the single-byte one.
    	if (cp.charAt(0) == '4')
  		{
    		ftemplate = myUnicodeRepos.getFunctionTemplate("RFC_SYSTEM_INFO");
  		}
    	else
    	{
    		ftemplate = myRepos.getFunctionTemplate("RFC_SYSTEM_INFO");
    	}
			// A new function object is built from the cached template for each call; execute fills
			// its export list.
			function = new JCO.Function(ftemplate);
			client.execute(function);
		}
		catch (Throwable thr)
		{
			out.println("Cannot call RFC_SYSTEM_INFO, error message: \n" + thr);
			if (client != null)
			{
				client.disconnect();
			}
			return;
		}

		// RFCSI_EXPORT is read only after execute returned normally, because the catch above
		// returns on any failure.
		displaySystemInfo(function.getExportParameterList().getStructure("RFCSI_EXPORT"));
        
		try
		{
			client.disconnect();
		}
		catch (Throwable thr)
		{
			out.println("Cannot disconnect client, error message: \n" + thr);
			return;
		}
	}
  
	/**
	 * Reads the optional trace and debug options from connAttr and applies them globally to JCo or
	 * to this client. A value that does not parse as an integer prints a message and ends the
	 * whole JVM with status 1 instead of returning.
	 */
	private void turnOnTracingAndDebugging(JCO.Client client)
	{
		// Stays 0 when jco_trace_level is absent, so the call below also switches JCo tracing off
		// in that case.
		int traceLevel = 0;
        
		//=====> settings for JCO debugging and tracing
        
		if (connAttr.containsKey("jco_trace_level"))
		{
			try
			{
				traceLevel = Integer.parseInt(connAttr.getProperty("jco_trace_level"));
			}
			catch (NumberFormatException ex)
			{
				out.println("JCo trace level must be a number.");
				System.exit(1);
			}
		}
		// Called whether or not the option was given, so the level always reflects the current
		// arguments.
		JCO.setTraceLevel(traceLevel);
        
		// An explicit path wins; without one, a positive level writes traces to the working
		// directory, and level 0 sets no path at all.
		if (connAttr.containsKey("jco_trace_path"))
		{
			JCO.setTracePath(connAttr.getProperty("jco_trace_path"));
        }
		else if (traceLevel > 0)
		{
			JCO.setTracePath(".");
		}

		//=====> settings for RFC debugging and tracing
        
		if (connAttr.containsKey("rfc_trace_level"))
		{
			try
			{
				// Only on or off: any number above 0, such as 1 or 10, turns RFC tracing on, and 0
				// or a negative number turns it off.
				client.setTrace(Integer.parseInt(connAttr.getProperty("rfc_trace_level")) > 0);
			}
			catch (NumberFormatException ex)
			{
				out.println("Rfc trace level must be a number.");
				System.exit(1);
			}
		}

		if (connAttr.containsKey("abap_debug"))
		{
			try
			{
				client.setAbapDebug(Integer.parseInt(connAttr.getProperty("abap_debug")) > 0);
			}
			catch (NumberFormatException ex)
			{
				out.println("Abap debug option must be a number.");
				System.exit(1);
			}
		}

		if (connAttr.containsKey("use_sapgui"))
		{
			try
			{
				// Unlike the other options, the parsed number goes to the client unchanged rather
				// than being reduced to a boolean.
				client.setSapGui(Integer.parseInt(connAttr.getProperty("use_sapgui")));    
			}
			catch (NumberFormatException ex)
			{
				out.println("Sapgui option must be a number.");
				System.exit(1);
			}    
		}
	}
    
	/**
	 * Builds one string from the returned structure and prints it at once; blank lines group
	 * destination, host and database, releases, data formats and time zone. Several fields of the
	 * structure, such as RFCIPADDR and RFCHOST2, are not printed.
	 */
	private void displaySystemInfo(JCO.Structure sysInfo)
	{
		String systemInfo = "\nSAP System Information:\n" +
				"-----------------------------------------------------\n";
		systemInfo += "Destination       \t" + sysInfo.getField("RFCDEST").getValue() + "\n\n";
		systemInfo += "Host              \t" + sysInfo.getField("RFCHOST").getValue() + "\n";
		systemInfo += "System ID         \t" + sysInfo.getField("RFCSYSID").getValue() + "\n";
		systemInfo += "Database          \t" + sysInfo.getField("RFCDATABS").getValue() + "\n";
		systemInfo += "DB Host           \t" + sysInfo.getField("RFCDBHOST").getValue() + "\n";
		systemInfo += "DB System         \t" + sysInfo.getField("RFCDBSYS").getValue() + "\n\n";
		systemInfo += "SAP Release       \t" + sysInfo.getField("RFCSAPRL").getValue() + "\n";
		systemInfo += "SAP Kernel Release\t" + sysInfo.getField("RFCKERNRL").getValue() + "\n\n";
		systemInfo += "RFC Protocol      \t" + sysInfo.getField("RFCPROTO").getValue() + "\n";
		systemInfo += "Characters        \t" + sysInfo.getField("RFCCHARTYP").getValue() + "\n";
		systemInfo += "Integers          \t" + sysInfo.getField("RFCINTTYP").getValue() + "\n";
		systemInfo += "Floating P.       \t" + sysInfo.getField("RFCFLOTYP").getValue() + "\n";
		systemInfo += "SAP Computer Id   \t" + sysInfo.getField("RFCMACH").getValue() + "\n\n";
		systemInfo += "Timezone          \t" + sysInfo.getField("RFCTZONE").getValue() + "\n";
		out.println(systemInfo);    
	}
  
  /**
   * Write a help output to the console.
   */
	private static void displayHelp()
	{
		// The four backslashes in the Java source print as two; Properties.load treats a backslash
		// as an escape, so the doubled form in the example reaches the client as a single
		// backslash.
		String help = "Syntax:   sapinfo -v        displays JCo versions\n"+
		              "         or\n          sapinfo <options>\n\n" +
				          "Options must have the following structure:\n" +
				          "      ID=value ID=value ... ID=value \n" +
				          "Some of them are directly used as RFC connection parameters.\n" +
				          "Values are case-sensitive but ID's are not. Values which include blanks \n" +
				          "must be set between quotation marks. Following options are possible:\n\n" +
		                  " ID's FOR SAP LOGON:\n" +
		                  "   client=... user=... passwd=... lang=...\n\n" +
					      " SPECIAL ID's\n" + 
					      "   jco_trace_level=[0,1,..,10] jco_trace_path=<directory> \n" +
					      "   rfc_trace_level=[0,1] abap_debug=[0,1] sap_gui=[0,1,2]\n\n" +
				          " CONNECT TO R/3\n" +
		                  "   + LOAD BALANCING \n" +
				          "      sapinfo r3name=BIN mshost=msghost.example [group=...]\n" +
		                  "     or\n" +
		                  "      sapinfo r3name=BIN mshost=/H/gateway.example/S/3297/H/msghost.example\n\n" +
		                  "   + SPECIFIC APPLICATION SERVER\n" +
		                  "      sapinfo ashost=appserver.example sysnr=53\n" +
		                  "     or\n" +
		                  "      sapinfo ashost=/H/gateway.example/S/3297/H/appserver.example sysnr=53\n\n" +
		                  "   + CONNECT VIA FASTRFC\n" +
				          "     sapinfo type=F profile_name=C:\\\\profile\\\\ABC_D00_profilehost.example\n\n" +
		                  " CONNECT TO R/2\n" +
		                  "   sapinfo type=2 dest=K50 gwhost=... gwserv=...\n\n"+
		                  " CONNECT TO EXTERNAL PROGRAM\n" +
		                  "   + RFC SERVER IS ALREADY REGISTERED AT SAP GATEWAY\n" +
		                  "     sapinfo type=E gwhost=... gwserv=... tpname=...\n\n" +
		                  "   + RFC SERVER WILL BE STARTED BY SAP GATEWAY\n" +
		                  "     sapinfo type=E gwhost=... gwserv=... tpname=... tphost=...\n";
        
		out.println(help);         
	}
  
	/**
	 * Load the 'connAttr' properties from a string array into a property list.
	 * 
	 * @see #connAttr
	 */
	protected void loadProperties()
	{
		// Each argument is loaded on its own into this temporary set; when an ID repeats with the
		// same case, the later argument overwrites the earlier one.
		Properties connAttrTmp = new Properties();
        
		// first add all command line parameters
		for (int i=0; i < connAttrList.length; i++) 
		{
			try
			{
				// Each argument is read as one properties line, so '=', ':' or whitespace split
				// key from value, and an argument starting with '#' or '!' is ignored as a
				// comment. For example, "user=abc" gives key user with value abc, and "-v" gives
				// key -v with an empty value.
				connAttrTmp.load(new StringReader(connAttrList[i]));
			}
			catch (IOException ex)
			{
				out.println("Call has incorrect syntax: " + ex
				                                  + "\nHave a look at the help:");
				displayHelp();
			}
		}
        
		// change the keys of the properties 'connAttrTmp' to be case-insensitive
		connAttr = new Properties();
		// Only keys are lowercased and values keep their case. If two arguments differ only in the
		// case of their ID, one overwrites the other here, and which one survives depends on the
		// enumeration order.
		Enumeration propKeys = connAttrTmp.propertyNames();
		while (propKeys.hasMoreElements())
		{
			String key = (String) propKeys.nextElement();
			connAttr.put(key.toLowerCase(), connAttrTmp.getProperty(key));
		}
	}

  /**
   * Calls {@link #displayInfo()}
   * @param argv command line paramaters
   */
	public static void main(String[] argv)
	{
		// The constructor parses argv before displayInfo reads connAttr, so this order is
		// required.
		SapInfo sapInfo = new SapInfo(argv);
		sapInfo.displayInfo();
	}

}
