/*
 * Runs an interactive console menu that lets the user pick an RFC test, review or edit the
 * connection settings, and then run the matching remote function one or more times through the JCo
 * client, printing the results. All settings live in the static Properties propValues. The static
 * initializer fills in defaults and overlays them with the values saved in a file, and main writes
 * them back after each menu round. Before the first call of a run, correctProperties turns the
 * user-facing entries into the keys that JCO.createClient reads. For every call, initCall connects
 * and builds the function and finalizeCall disconnects. These three, together with the run
 * methods, share the static client, function and call counters.
 */
package com.sap.mw.jco.support;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * Relies on out, ask, askSecure, displayException and the file-based loadProperties and
 * storeProperties overloads, which are reached unqualified through the RfcTest superclass chain.
 */
public class JRfcTest extends RfcTest
{

	// Name of JCo tests
	private static String RFC_SYSTEM_INFO = "RFC SYSTEM INFO";
	/**
	 * These titles appear in the header and in the opening and closing banners that each run
	 * method prints.
	 */
	private static String CONNECTION_TEST = "CONNECTION TEST";
	private static String PERFORMANCE_TEST = "PERFORMANCE TEST";
	private static String RFC_WITH_SAPGUI = "RFC with SAPGUI";
	private static String STRUCTURE_TEST = "INHOMOGENEOUS STRUCTURE/TABLE";
	private static String TRANSACTIONAL_RFC = "TRANSACTIONAL RFC";
	// category names
	private static String CONNECTION_PARAM   = "CONNECTION PARAMETERS:";
	/**
	 * defineParameters compares each requested category against these strings with equals to
	 * decide which display method to call, so every category needs its own distinct text.
	 */
	private static String RFC_SPECIFIC_PARAM = "RFC-SPECIFIC PARAMETERS:";
	private static String SAP_LOGON_PARAM    = "SAP LOGON DATA:";
	private static String PERFORMANCE_PARAM  = "PERFORMANCE TEST DATA:";
	private static String SAPGUI_PARAM       = "RFC WITH SAPGUI TEST DATA:";
	// kind of parameter definition
	private static String NUMBER_ANSWER      = "number_answer";
	/**
	 * The three-argument display compares these tags only to pick a validation loop; none of them
	 * is ever stored in propValues.
	 */
	private static String SERVER_TYPE_ANSWER = "server_type_answer";
	private static String YN_ANSWER          = "yn_answer";
	private static String FT_ANSWER          = "ft_answer";
	// indentation stuff
	private static String space1  = "                 ";
	/**
	 * space1 prefixes most prompt labels, and space2 prefixes the run labels and menu prompts so
	 * their dotted columns end where the others do.
	 */
	private static String space2  = "               "; 
	/**
	 * rhomb1 opens and rhomb2 closes the output block of each test run.
	 */
	private static String rhomb1  = ">>>>>>>>>>>>>>>>";
	private static String rhomb2  = "<<<<<<<<<<<<<<<<";
	// file name for client properties
	private static String properties_filename = "jrfctest.props";
	// client properties
	private static Properties propLabels     = new Properties();
	/**
	 * propValues holds both the user-facing entries and the derived keys that correctProperties
	 * adds for JCO.createClient. propReposValues receives the repository logon only for external
	 * servers.
	 */
	private static Properties propValues     = new Properties();
	private static Properties propReposValues = new Properties();
	
	/**
	 * numberOfCalls is refreshed from jco.run.number_of_calls by correctProperties. numberOfCall
	 * is the loop index of the current run and is read by initCall and finalizeCall.
	 */
	private static int numberOfCalls = 1;
	private static int numberOfCall = 0;
	/**
	 * Set by initCall or by the reconnect in runTranRfcTest, used by the run methods, and
	 * disconnected by finalizeCall.
	 */
	private static JCO.Client client = null;
	/**
	 * Pool name that initCall registers with JCO and finalizeCall removes again; the repository
	 * reads function metadata through it.
	 */
	private static String REPOS_CLIENTS = "REPOS_CLIENTS";
	private static IFunctionTemplate ftemplate = null;
	/**
	 * Holds the function object that initCall builds fresh for each call; the run method then
	 * fills it, executes it and reads it back.
	 */
	private static JCO.Function function = null;
	/**
	 * Created only when a new client is opened, and reused for every later call that keeps the
	 * same connection.
	 */
	private static IRepository myRepos = null;

	/**
	 * Calls initProperties before the labels are set up, so defaults and saved values are in place
	 * before main shows any prompt.
	 */
	static
	{
		initProperties();
		propLabels.setProperty("jco.client.type",                 space1 + "Server is R/2, R/3 or External (2/3/F/E):");
		propLabels.setProperty("jco.client.load_balancing",       space1 + "Use load balancing (Y/N)Y...............:");
		propLabels.setProperty("jco.client.iashost",              space1 + "Host name of an application server......:");
		propLabels.setProperty("jco.client.isysnr",               space1 + "System number...........................:");
		propLabels.setProperty("jco.client.ir3name",              space1 + "R/3 system name.........................:");
		propLabels.setProperty("jco.client.imshost",              space1 + "Message server..........................:");
		propLabels.setProperty("jco.client.igroup",               space1 + "Selected group..........................:");
		propLabels.setProperty("jco.client.isnc_mode",            space1 + "Working with SNC (Y/N)N.................:");
		propLabels.setProperty("jco.client.idest",                space1 + "DEST in 'sideinfo' for the SAP gateway..:");
		propLabels.setProperty("jco.client.igwhost",              space1 + "Host name of the SAP gateway............:");
		propLabels.setProperty("jco.client.igwserv",              space1 + "Service of the specified gateway........:");
		propLabels.setProperty("jco.client.registprog",           space1 + "Using registering feature (Y/N)Y........:");
		propLabels.setProperty("jco.client.tpid",                 space1 + "Program ID of registered partner program:");
		propLabels.setProperty("jco.client.itpname",              space1 + "Fully qualified name of partner program.:");
		propLabels.setProperty("jco.client.itphost",              space1 + "Host name of the partner program........:");
		propLabels.setProperty("jco.client.iprofile_name",        space1 + "Profile file name (profil_gen.txt)......:");
		propLabels.setProperty("jco.client.isnc_lib",             space1 + "SNC Library Name........................:");
		propLabels.setProperty("jco.client.isnc_partnername",     space1 + "SNC name of partner program.............:");
		propLabels.setProperty("jco.client.iclient",              space1 + "Client..................................:");
		propLabels.setProperty("jco.client.iuser",                space1 + "UserID..................................:");
		propLabels.setProperty("jco.client.ipasswd",              space1 + "Password................................:");
		propLabels.setProperty("jco.client.ilang",                space1 + "Language (E)............................:");
		propLabels.setProperty("jco.client.iabap_debug",          space1 + "Working with ABAP debugger (Y/N)N.......:");
		propLabels.setProperty("jco.client.iuse_sapgui",          space1 + "Use SAPGUI (Y/N)N.......................:");
		propLabels.setProperty("jco.client.sapgui_invisible",     space1 + "Automatically invisible SAPGUI (Y/N)N...:");
		propLabels.setProperty("jco.client.itrace",               space1 + "RFC trace (Y/N)N........................:");
		propLabels.setProperty("jco.client.jco_trace_level",      space1 + "JCo trace level (0-10)..................:");
		propLabels.setProperty("jco.gui.test_type",               space1 + "Start transaction or function (T/F)F....:");
		propLabels.setProperty("jco.gui.fm_name",                 space1 + "Name of function module in R/3..........:");
		propLabels.setProperty("jco.gui.transaction_name",        space1 + "Name of transaction (SE38)..............:");
		propLabels.setProperty("jco.perform.elength0332",         space1 + "#Lines in export table (length 0332)....:");
		propLabels.setProperty("jco.perform.elength1000",         space1 + "#Lines in export table (length 1000)....:");
		propLabels.setProperty("jco.perform.ilength0332",         space1 + "#Lines in import table (length 0332)....:");
		propLabels.setProperty("jco.perform.ilength1000",         space1 + "#Lines in import table (length 1000)....:");
		propLabels.setProperty("jco.perform.checktable",          space1 + "Check contents of tables (Y/N)N.........:");
		propLabels.setProperty("jco.perform.display_tab",         space1 + "Output tables on screen (Y/N)N..........:");
		propLabels.setProperty("jco.run.number_of_calls",         space2 + "#Calls of this JCo Test...................:");
		propLabels.setProperty("jco.run.close_connect",           space2 + "Close connection after each call (Y/N)N...:");
	}

	/**
	 * Shows the menu, reads a choice, runs the chosen test, asks whether to continue, and saves
	 * the settings at the end of each round.
	 */
	public static void main(String[] args)
	{
		String answer = null;
		int choose    = -1;

		do
		{
			usage();
			do
			{
				// A number that fails to parse leaves choose at its previous value, so the prompt
				// is repeated. Choices from 1 to 19 and 99 pass the check, but only 1, 2, 3, 4 and
				// 15 run a test; the other accepted numbers fall through to default and go
				// straight to the continue prompt.
				answer = ask(space2 + "Your Choice.......", null);
				if (answer != null)
				{
				  try
				  {
					choose = Integer.parseInt(answer);
				  }
				  catch (NumberFormatException ex)
				  {}
				}
			}
			while ((choose <= 0 || choose >= 20) && choose != 99);


			switch (choose)
			{
				case  1: header(RFC_SYSTEM_INFO, "Get system info of a RFC Server");
						 defineParameters(new String[] {CONNECTION_PARAM, RFC_SPECIFIC_PARAM, SAP_LOGON_PARAM});
						 runRfcSystemInfoTest();
						 break;

				case  2: header(CONNECTION_TEST, "Send message and wait for ECHO/INFO");
						 defineParameters(new String[] {CONNECTION_PARAM, RFC_SPECIFIC_PARAM, SAP_LOGON_PARAM});
						 runConnectionTest();
						 break;

   			    case  3: header(PERFORMANCE_TEST, "Send/Receive internal tables");
						 defineParameters(new String[] {CONNECTION_PARAM, RFC_SPECIFIC_PARAM, SAP_LOGON_PARAM, PERFORMANCE_PARAM});
						 runPerformanceTest();
						 break;

				case  4: header(STRUCTURE_TEST, "Send/Receive inhomogeneous structure/table");
						 defineParameters(new String[] {CONNECTION_PARAM, RFC_SPECIFIC_PARAM, SAP_LOGON_PARAM});
						 runStructureTest();
						 break;

				case 15: header(TRANSACTIONAL_RFC, "Test for transactional RFC call");
						 defineParameters(new String[] {CONNECTION_PARAM, RFC_SPECIFIC_PARAM, SAP_LOGON_PARAM});
						 runTranRfcTest();
						 break;

				default: break;

			}
			// After a test, "n" sets choose to 99 and ends the outer loop. "y" leaves choose at
			// -1, so the menu is shown again. A null answer becomes "temp" so equalsIgnoreCase
			// cannot fail, and the question is asked again.
			if (choose != 99)
			{
				out.println("\n\n");

				choose = -1;
				do
				{
					answer = ask(space2 + "Continue (y/n)..................", null);
					if (answer == null)
						answer = "temp";
					else if (answer.equalsIgnoreCase("n"))
					{
						choose = 99;
						break;
					}
				}
				while (!answer.equalsIgnoreCase("y"));
			}
			// Runs on every round, including the final exit round, so edits are saved even when
			// the user quits right away.
			storeProperties();
		}
		while (choose != 99);
	}


	// init client properties with default values
	private static void initProperties()
	{
		// Defaults for the first run; loadProperties below replaces any of them that the saved
		// file also defines.
		propValues.setProperty("jco.client.type",              "3");
		propValues.setProperty("jco.client.load_balancing",    "Y");
		propValues.setProperty("jco.client.iashost",           "apphost.example");
		propValues.setProperty("jco.client.isysnr",            "53");
		propValues.setProperty("jco.client.ir3name",           "BIN");
		propValues.setProperty("jco.client.imshost",           "apphost.example");
		propValues.setProperty("jco.client.igroup",            "PUBLIC");
		propValues.setProperty("jco.client.isnc_mode",         "N");
		// Unlike the other entries this is a derived key; correctProperties sets or removes it,
		// and storeProperties strips it before saving.
		propValues.setProperty("jco.client.snc_mode",          "0");
		propValues.setProperty("jco.client.idest",             "K50");
		propValues.setProperty("jco.client.igwhost",           "gwhost.example");
		propValues.setProperty("jco.client.igwserv",           "sapgw00");
		propValues.setProperty("jco.client.registprog",        "Y");
		propValues.setProperty("jco.client.tpid",              "jrfcserv");
		propValues.setProperty("jco.client.itpname",           "/bas/BIN/gen/dbg/nintel/srfcserv");
		propValues.setProperty("jco.client.itphost",           "apphost.example");
		propValues.setProperty("jco.client.iprofile_name",     "profil_gen.txt");
		propValues.setProperty("jco.client.isnc_lib",          "C:\\Program Files\\SECUDE\\SECUDE for R3\\secude.dll");
		propValues.setProperty("jco.client.isnc_partnername",  "s:sample@snchost.example");
		propValues.setProperty("jco.client.iabap_debug",       "N");
		propValues.setProperty("jco.client.iuse_sapgui",       "N");
		propValues.setProperty("jco.client.sapgui_invisible",  "N");
		propValues.setProperty("jco.client.itrace",            "N");
		propValues.setProperty("jco.client.jco_trace_level",   "0");
		propValues.setProperty("jco.client.iclient",           "000");
		propValues.setProperty("jco.client.iuser",             "SAPCPIC");
		propValues.setProperty("jco.client.ipasswd",           "XXXXXX");
		propValues.setProperty("jco.client.ilang",             "E");
		propValues.setProperty("jco.gui.test_type",            "F");
		propValues.setProperty("jco.gui.fm_name",              "STFC_SAPGUI");
		propValues.setProperty("jco.gui.transaction_name",     "SE38");
		propValues.setProperty("jco.perform.elength0332",      "0");
		propValues.setProperty("jco.perform.elength1000",      "0");
		propValues.setProperty("jco.perform.ilength0332",      "0");
		propValues.setProperty("jco.perform.ilength1000",      "0");
		propValues.setProperty("jco.perform.checktable",       "N");
		propValues.setProperty("jco.perform.display_tab",      "N");
		propValues.setProperty("jco.run.number_of_calls",      "1");
		propValues.setProperty("jco.run.close_connect",        "N");

		loadProperties();
	}

	// load client properties from file properties_filename
	private static void loadProperties()
	{
		// Every key from the file is copied, including keys that have no default here, so derived
		// keys saved in a file are also loaded.
		Properties prop = loadProperties(properties_filename);
		Enumeration names = prop.propertyNames();
		while (names.hasMoreElements())
		{
			String name = (String)names.nextElement();
			propValues.setProperty(name, prop.getProperty(name));
		}
	}


	// store client properties to file properties_filename
	private static void storeProperties()
	{
		// make sure, that properties values for RFC call are not stored, but parameters used by user
		propValues.remove("jco.client.r3name");
		propValues.remove("jco.client.mshost");
		propValues.remove("jco.client.group");
		propValues.remove("jco.client.ashost");
		propValues.remove("jco.client.sysnr");
		propValues.remove("jco.client.tpname");
		propValues.remove("jco.client.tphost");
		propValues.remove("jco.client.gwhost");
		propValues.remove("jco.client.gwserv");
		propValues.remove("jco.client.dest");
		propValues.remove("jco.client.profile_name");
		propValues.remove("jco.client.snc_mode");
		propValues.remove("jco.client.snc_lib");
		propValues.remove("jco.client.snc_partnername");
		propValues.remove("jco.client.abap_debug");
		propValues.remove("jco.client.use_sapgui");
		propValues.remove("jco.client.trace");
		propValues.remove("jco.client.client");
		propValues.remove("jco.client.user");
		propValues.remove("jco.client.passwd");
		propValues.remove("jco.client.lang");
		// The repository logon is rebuilt from propValues by correctProperties at the start of the
		// next run, so nothing from this run's copy is carried over.
		propReposValues.clear();

		storeProperties(propValues, properties_filename, "client properties of JRfcTest");
	}


	/**
	 * First prints every category in read-only mode 0 and asks for confirmation. On "N" it
	 * switches to edit mode 1, prompting for each shown value, and repeats the listing and
	 * question until the answer is "Y". On return, propValues holds the accepted entries.
	 */
	private static void defineParameters(String[] categories)
	{
		String answer;

		for (int i=0; i<categories.length; i++)
		{
			out.println("\n" + space2 + categories[i]);
			// A category that matches none of these strings gets its heading printed and nothing
			// more.
			if (categories[i].equals(CONNECTION_PARAM))
				displayConnectionParam(0);
			else
			if (categories[i].equals(RFC_SPECIFIC_PARAM))
				displayRfcSpecificParam(0);
			else
			if (categories[i].equals(SAP_LOGON_PARAM))
				displaySapLogonParam(0);
			else
			if (categories[i].equals(PERFORMANCE_PARAM))
				displayPerformanceParam(0);
			else
			if (categories[i].equals(SAPGUI_PARAM))
				displaySapGuiParam(0);
		}

		// The call count is always shown after the categories, whatever categories were requested.
		displayNumberOfCalls(0);
		do
		{
			answer = ask(space2 + "Do You Want To Test With These Parameters (Y/N)..", null);
			// A null answer is replaced with "temp" so the loop condition cannot fail on null, and
			// the question is asked again.
			if (answer == null)
				answer = "temp";
		}
		while (!answer.equalsIgnoreCase("Y") && !answer.equalsIgnoreCase("N"));

		if (answer.equalsIgnoreCase("N"))
		{
			// Each pass prompts again for every parameter shown, so the user can change values
			// several times before confirming.
			do
			{
				for (int i=0; i<categories.length; i++)
				{
			 		out.println("\n" + space2 + categories[i]);
					if (categories[i].equals(CONNECTION_PARAM))
						displayConnectionParam(1);
					else
					if (categories[i].equals(RFC_SPECIFIC_PARAM))
						displayRfcSpecificParam(1);
					else
					if (categories[i].equals(SAP_LOGON_PARAM))
						displaySapLogonParam(1);
					else
					if (categories[i].equals(PERFORMANCE_PARAM))
						displayPerformanceParam(1);
					else
					if (categories[i].equals(SAPGUI_PARAM))
						displaySapGuiParam(1);
				}

				displayNumberOfCalls(1);
				do
				{
					answer = ask(space2 + "Do You Want To Test With These Parameters (Y/N)..", null);
					if (answer == null)
						answer = "temp";
				}
				while (!answer.equalsIgnoreCase("Y") && !answer.equalsIgnoreCase("N"));
			}
			while (!answer.equalsIgnoreCase("Y"));
		}
	}



	/**
	 * The numbers printed here must match the cases handled by the switch in main.
	 */
	private static void usage()
	{
		out.println("\n\n\n");
		out.println(space2 + "**********************************************");
		out.println(space2 + "*                                            *");
		out.println(space2 + "*            SAP JCo Client Test             *");
		out.println(space2 + "*                                            *");
		out.println(space2 + "*                                            *");
		out.println(space2 + "**********************************************");
		out.println();
		out.println(space1 + "Possible SAP JCo-Tests");
		out.println();
		out.println(space1 + " 1. RFC_SYSTEM_INFO");
		out.println(space1 + " 2. CONNECTION");
		out.println(space1 + " 3. PERFORMANCE");
		out.println(space1 + " 4. INHOMOGENEOUS STRUCTURE/TABLE");
		out.println(space1 + "15. TRANSACTIONAL RFC ");
		out.println(space1 + "99. Exit");
		out.println();
	}


	private static void header(String function, String description)
	{
		out.println("\n\n\n");
		out.println(space2 + "**********************************************");
		out.println();
		out.println(space2 + "       SAP JCo TEST - " + function);
		out.println(space2 + "       " + description);
		out.println();
		out.println(space2 + "**********************************************");
	}


	/**
	 * Chooses the fields to show from propValues right after the type prompt, so in edit mode a
	 * newly entered type at once changes the questions that follow. For example, type 3 with load
	 * balancing "N" asks for the application host and system number, while "Y" asks for the system
	 * name, message server and group.
	 */
	private static void displayConnectionParam(int mode)
	{
		display("jco.client.type", mode, SERVER_TYPE_ANSWER);  // r/2, r/3, external
		// The type check uses equals, which requires "3" exactly. The letter types further down
		// are matched with equalsIgnoreCase because the type prompt accepts lower-case f and e.
		if (propValues.getProperty("jco.client.type").equals("3"))
		{
			display("jco.client.load_balancing", mode, YN_ANSWER);  // load balancing
			if (propValues.getProperty("jco.client.load_balancing").equalsIgnoreCase("N"))
			{
				display("jco.client.iashost", mode);
				display("jco.client.isysnr",  mode);
			}
			else
			{
				display("jco.client.ir3name",   mode);
				display("jco.client.imshost",   mode);
				display("jco.client.igroup",    mode);
			}
			display("jco.client.isnc_mode", mode, YN_ANSWER);  // SNC yes or no
			if (propValues.getProperty("jco.client.isnc_mode").equalsIgnoreCase("Y"))
			{
				display("jco.client.isnc_lib",         mode);
				display("jco.client.isnc_partnername", mode);
			}
		}
		else
		if (propValues.getProperty("jco.client.type").equals("2"))
		{
			display("jco.client.idest",  mode);  // sideinfo
			display("jco.client.igwhost", mode);  // host of sap gateway of registration
			display("jco.client.igwserv", mode);  // service of sap gateway of registration
		}
		else
		if (propValues.getProperty("jco.client.type").equalsIgnoreCase("E"))
		{
			display("jco.client.registprog", mode, YN_ANSWER);  // register program
			display("jco.client.igwhost", mode);  // host of sap gateway of registration
			display("jco.client.igwserv", mode);  // service of sap gateway of registration
			if (propValues.getProperty("jco.client.registprog").equalsIgnoreCase("Y"))
			{
				display("jco.client.tpid", mode);
			}
			else
			{
				display("jco.client.itphost", mode);
				display("jco.client.itpname", mode);
			}
			display("jco.client.isnc_mode", mode, YN_ANSWER);  // SNC yes or no
			if (propValues.getProperty("jco.client.isnc_mode").equalsIgnoreCase("Y"))
			{
				display("jco.client.isnc_lib",         mode);
				display("jco.client.isnc_partnername", mode);
			}
		}
		else
		if (propValues.getProperty("jco.client.type").equalsIgnoreCase("F"))
		{
			display("jco.client.iprofile_name", mode);  // filename of profile for registered server (repository)
		}
		else
		{
			// A type outside 3, 2, E and F, for example one loaded from the file, ends the whole
			// process here.
			out.println("Server or Connection Type '" + propValues.getProperty("jco.client.type") + "' is not supported.");
			out.println("Adapt method displayConnectionParam!");
			System.exit(1);
		}
	}


	/**
	 * Only type 3 asks the debugger and GUI questions; trace and JCo trace level are asked for
	 * every type.
	 */
	private static void displayRfcSpecificParam(int mode)
	{
		if (propValues.getProperty("jco.client.type").equalsIgnoreCase("3"))
		{
			display("jco.client.iabap_debug", mode, YN_ANSWER);
			if (propValues.getProperty("jco.client.iabap_debug").equalsIgnoreCase("y"))
			{
				// With ABAP debugging on, GUI use is forced to "Y" and invisibility to "N", and
				// both are shown in mode 0 so the user cannot override them in this pass.
				propValues.setProperty("jco.client.iuse_sapgui",     "Y");
				propValues.setProperty("jco.client.sapgui_invisible","N");
				display("jco.client.iuse_sapgui", 0, YN_ANSWER);
				display("jco.client.sapgui_invisible", 0, YN_ANSWER);
			}
			else
			{
				display("jco.client.iuse_sapgui", mode, YN_ANSWER);
				if (propValues.getProperty("jco.client.iuse_sapgui").equalsIgnoreCase("y"))
					display("jco.client.sapgui_invisible", mode, YN_ANSWER);
			}
		}
		display("jco.client.itrace", mode, YN_ANSWER);
		display("jco.client.jco_trace_level", mode, NUMBER_ANSWER);
	}


	/**
	 * Client, user, password and language are always shown. For type E the application host and
	 * system number follow, because correctProperties uses them for the repository logon.
	 */
	private static void displaySapLogonParam(int mode)
	{
		display("jco.client.iclient", mode, NUMBER_ANSWER);
		display("jco.client.iuser",   mode);
		display("jco.client.ipasswd", mode);
		display("jco.client.ilang",   mode);
		// The type value may be lower case, since the server type prompt accepts "e".
		if (propValues.getProperty("jco.client.type").equalsIgnoreCase("E"))
		{
			display("jco.client.iashost", mode);  // r/3 application host
			display("jco.client.isysnr",  mode);  // r/3 system number
		}
	}


	private static void displaySapGuiParam(int mode)
	{
		display("jco.gui.test_type", mode, FT_ANSWER);
		display("jco.gui.fm_name",   mode);
		display("jco.gui.transaction_name", mode);
	}


	private static void displayPerformanceParam(int mode)
	{
		display("jco.perform.elength0332", mode, NUMBER_ANSWER);
		display("jco.perform.elength1000", mode, NUMBER_ANSWER);
		display("jco.perform.ilength0332", mode, NUMBER_ANSWER);
		display("jco.perform.ilength1000", mode, NUMBER_ANSWER);
		display("jco.perform.checktable", mode, YN_ANSWER);
		display("jco.perform.display_tab", mode, YN_ANSWER);
	}


	/**
	 * The close-connection question only appears when more than one call is configured; with a
	 * single call, finalizeCall disconnects anyway.
	 */
	private static void displayNumberOfCalls(int mode)
	{
		out.println();
		display("jco.run.number_of_calls", mode, NUMBER_ANSWER);
		if (Integer.parseInt(propValues.getProperty("jco.run.number_of_calls")) > 1)
			display("jco.run.close_connect", mode, YN_ANSWER);
		out.println();
	}


	/**
	 * Two-argument form, used without validation. In mode 0 it prints the label and current value;
	 * in any other mode it prompts and stores the answer. The password is never printed: a mask
	 * string is shown in its place, and askSecure is used to read it.
	 */
	private static void display(String prop, int mode)
	{
    	String currentPropValue = null;
    	String MASKED_PASSWD = "XXXXXX";
    	String passwd = null;

	    if (prop.equals("jco.client.ipasswd"))
		{
			currentPropValue = MASKED_PASSWD;
			passwd = propValues.getProperty(prop);
		}
	    else
	        currentPropValue = propValues.getProperty(prop);

	    if (mode == 0)
	    	out.println(propLabels.getProperty(prop) + " " + currentPropValue);
		else
		{
		    String propValueNew;
			if (prop.equals("jco.client.ipasswd"))
	    		propValueNew = askSecure(propLabels.getProperty(prop), currentPropValue);
			else
		    	propValueNew = ask(propLabels.getProperty(prop), currentPropValue);
			// If the answer is the mask itself, the stored password is put back, so accepting the
			// masked default leaves the password unchanged.
			if (prop.equals("jco.client.ipasswd") && MASKED_PASSWD.equals(propValueNew))
				propValueNew = passwd;
			propValues.setProperty(prop, propValueNew);
		}
	}


	/**
	 * With mode 0 or no answer kind, this defers to the two-argument form. Otherwise it keeps
	 * prompting, with the current value as default, until the answer fits the kind, and then
	 * stores it.
	 */
	private static void display(String prop, int mode, String rangeOfValues)
	{
	    if (rangeOfValues == null || mode == 0)
		{
			display(prop, mode);
			return;
		}

    	String answer = null;
    	String currentPropValue  = null;
    	String MASKED_PASSWD = "XXXXXX";

	    if (prop.equals("jco.client.ipasswd"))
			currentPropValue = MASKED_PASSWD;
	    else
	    	currentPropValue = propValues.getProperty(prop);

		// Yes/no and F/T answers are upper-cased with the English locale before checking, so "y"
		// is stored as "Y".
		if (rangeOfValues.equals(YN_ANSWER))
		{
			do
			{
				answer = ask(propLabels.getProperty(prop), currentPropValue);
				answer = answer.toUpperCase(Locale.ENGLISH);
			}
			while (!answer.equals("Y") && !answer.equals("N"));
		}
		else
		if (rangeOfValues.equals(FT_ANSWER))
		{
			do
			{
				answer = ask(propLabels.getProperty(prop), currentPropValue);
				answer = answer.toUpperCase(Locale.ENGLISH);
			}
			while (!answer.equals("F") && !answer.equals("T"));
		}
		else
		if (rangeOfValues.equals(SERVER_TYPE_ANSWER))
		{
			// Type answers are stored as typed, so "e" stays lower case; later checks against "E"
			// and "F" use equalsIgnoreCase for this reason.
			do
				answer = ask(propLabels.getProperty(prop), currentPropValue);
            while (!answer.equals("3") && !answer.equals("2") && !answer.equalsIgnoreCase("F") && !answer.equalsIgnoreCase("E"));
		}
		else
		if (rangeOfValues.equals(NUMBER_ANSWER))
		{
			// Any string that Integer.parseInt accepts passes and is stored unchanged, so a client
			// entry of "000" stays "000" rather than becoming "0".
			boolean isNumber = true;
			do
			{
				isNumber = true;
				answer = ask(propLabels.getProperty(prop), currentPropValue);
				try
				{
    		   		Integer.parseInt(answer);
				}
				catch (NumberFormatException ex)
				{
    		   		isNumber = false;
				}
			}
			while (!isNumber);
		}

	    propValues.setProperty(prop, answer);
	}

	/**
	 * Runs RFC_SYSTEM_INFO numberOfCalls times and formats the fields of the returned RFCSI_EXPORT
	 * structure. A failed call ends the process.
	 */
	private static void runRfcSystemInfoTest()
	{
		out.println("\n\n" + rhomb1 + " SAP JCo TEST - " + RFC_SYSTEM_INFO + " " + rhomb1 + "\n\n");

		for (numberOfCall = 0; numberOfCall<numberOfCalls; numberOfCall++)
		{
			initCall("RFC_SYSTEM_INFO");
		    try
		    {
			    client.execute(function);
		    }
		    catch (Throwable thr)
			{
				out.println("RFC_SYSTEM_INFO call failed, error message: \n");
				displayException(thr);
				System.exit(1);
				return;
			}

		    JCO.Structure sysInfo = function.getExportParameterList().getStructure("RFCSI_EXPORT");

		    String systemInfo = "\n" + space2 + "SAP System Information:\n" + space2 + "-----------------------------------------------------\n";
		    systemInfo += (space2 + "Destination       \t" + sysInfo.getField("RFCDEST").getValue() + "\n\n");
		    systemInfo += (space2 + "Host              \t" + sysInfo.getField("RFCHOST").getValue() + "\n");
		    systemInfo += (space2 + "System ID         \t" + sysInfo.getField("RFCSYSID").getValue() + "\n");
		    systemInfo += (space2 + "Database          \t" + sysInfo.getField("RFCDATABS").getValue() + "\n");
		    systemInfo += (space2 + "DB Host           \t" + sysInfo.getField("RFCDBHOST").getValue() + "\n");
		    systemInfo += (space2 + "DB System         \t" + sysInfo.getField("RFCDBSYS").getValue() + "\n\n");
		    systemInfo += (space2 + "SAP Release       \t" + sysInfo.getField("RFCSAPRL").getValue() + "\n");
		    // kernel release is not shown for R/2 systems
		    systemInfo += (space2 + "SAP Kernel Release\t");
			// For type "2" the kernel field is not read, so the "SAP Kernel Release" line stays
			// empty.
			if (!propValues.getProperty("jco.client.type").equals("2"))
				systemInfo += (sysInfo.getField("RFCKERNRL").getValue());
		    systemInfo += ("\n\n");
		    systemInfo += (space2 + "RFC Protocol      \t" + sysInfo.getField("RFCPROTO").getValue() + "\n");
		    systemInfo += (space2 + "Characters        \t" + sysInfo.getField("RFCCHARTYP").getValue() + "\n");
		    systemInfo += (space2 + "Integers          \t" + sysInfo.getField("RFCINTTYP").getValue() + "\n");
		    systemInfo += (space2 + "Floating P.       \t" + sysInfo.getField("RFCFLOTYP").getValue() + "\n");
		    systemInfo += (space2 + "SAP Machine Id    \t" + sysInfo.getField("RFCMACH").getValue() + "\n\n");
		    systemInfo += (space2 + "Timezone          \t" + sysInfo.getField("RFCTZONE").getValue() + "\n");

			out.println(systemInfo);

			// Disconnects only when finalizeCall's condition holds, before any pause, so the
			// connection state is settled while waiting for the user.
			finalizeCall();

			// Pauses only between calls, never after the last one. With 3 calls, numberOfCall 0
			// and 1 pause and numberOfCall 2 does not.
			if (numberOfCalls > numberOfCall +1)
			{
				ask("\n\n\nHit return key for next RFC call", null);
				out.println("\n\n");
			}
		}

		out.println("\n\n" + rhomb2 + " SAP JCo TEST - " + RFC_SYSTEM_INFO + " " + rhomb2 + "\n\n");
	}


	/**
	 * Sends a fixed text in REQUTEXT to STFC_CONNECTION and prints it next to the returned
	 * ECHOTEXT and RESPTEXT.
	 */
	private static void runConnectionTest()
	{
		out.println("\n\n" + rhomb1 + " SAP JCo TEST - " + CONNECTION_TEST + " " + rhomb1 + "\n\n");

		for (numberOfCall = 0; numberOfCall<numberOfCalls; numberOfCall++)
		{
			initCall("STFC_CONNECTION");

			JCO.ParameterList imp = function.getImportParameterList();
			imp.setValue("abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ 1234567890", "REQUTEXT");

		    try
		    {
			    client.execute(function);
		    }
		    catch (Throwable thr)
			{
				out.println("STFC_CONNECTION call failed, error message: \n");
				displayException(thr);
				System.exit(1);
				return;
			}

			JCO.ParameterList exp = function.getExportParameterList();
			out.println("Import Parameter REQUTEXT: " + imp.getValue("REQUTEXT"));
			out.println("\nExport Parameter ECHOTEXT: " + exp.getValue("ECHOTEXT"));
			out.println("Export Parameter RESPTEXT: " + exp.getValue("RESPTEXT"));

			finalizeCall();

			if (numberOfCalls > numberOfCall +1)
			{
				ask("\n\n\nHit return key for next RFC call", null);
				out.println("\n\n");
			}

		}

		out.println("\n\n" + rhomb2 + " SAP JCo TEST - " + CONNECTION_TEST + " " + rhomb2 + "\n\n");
	}


	/**
	 * Sets the requested export and import line counts and the check flag from propValues,
	 * generates the import tables, executes STFC_PERFORMANCE, and prints one checkTable status
	 * line for each of the four tables.
	 */
	private static void runPerformanceTest()
	{
		out.println("\n\n" + rhomb1 + " SAP JCo TEST - " + PERFORMANCE_TEST + " " + rhomb1 + "\n\n");

		for (numberOfCall = 0; numberOfCall<numberOfCalls; numberOfCall++)
		{
			initCall("STFC_PERFORMANCE");

			JCO.ParameterList imp = function.getImportParameterList();

			imp.setValue(propValues.getProperty("jco.perform.elength0332"), "LGET0332");
			imp.setValue(propValues.getProperty("jco.perform.elength1000"), "LGET1000");
			imp.setValue(propValues.getProperty("jco.perform.ilength0332"), "LGIT0332");
			imp.setValue(propValues.getProperty("jco.perform.ilength1000"), "LGIT1000");
			imp.setValue(propValues.getProperty("jco.perform.checktable"),  "CHECKTAB");

			JCO.ParameterList tab = function.getTableParameterList();
			// The counts are read back from the import list just filled, so fillTable and
			// checkTable use the same numbers the server receives.
			fillTable(tab.getTable("ITAB0332"), imp.getInt("LGIT0332"));
			fillTable(tab.getTable("ITAB1000"), imp.getInt("LGIT1000"));

		    try
		    {
			    client.execute(function);
		    }
		    catch (Throwable thr)
			{
				out.println("STFC_PERFORMANCE call failed, error message: \n");
				displayException(thr);
				System.exit(1);
				return;
			}

			JCO.ParameterList exp = function.getExportParameterList();
			out.println("Import Parameter CHECKTAB: " + imp.getValue("CHECKTAB"));
			out.println("Import Parameter LGIT0332: " + imp.getValue("LGIT0332"));
			out.println("Import Parameter LGIT1000: " + imp.getValue("LGIT1000"));
			out.println("Import Parameter LGET0332: " + imp.getValue("LGET0332"));
			out.println("Import Parameter LGET1000: " + imp.getValue("LGET1000"));

			out.println("\nExport Parameter EXITCODE: " + exp.getValue("EXITCODE"));
			out.println("Export Parameter TEXT0332: '" + exp.getValue("TEXT0332") + "'");
			out.println("Export Parameter TEXT1000: '" + exp.getValue("TEXT1000") + "'");
			out.println();
			// The row count is always checked; contents are checked only when CHECKTAB is "Y" in
			// any case.
			out.println(checkTable("Export", tab.getTable("ETAB0332"), "0332", imp.getInt("LGET0332"), imp.getString("CHECKTAB")));
			out.println(checkTable("Export", tab.getTable("ETAB1000"), "1000", imp.getInt("LGET1000"), imp.getString("CHECKTAB")));
			out.println(checkTable("Import", tab.getTable("ITAB0332"), "0332", imp.getInt("LGIT0332"), imp.getString("CHECKTAB")));
			out.println(checkTable("Import", tab.getTable("ITAB1000"), "1000", imp.getInt("LGIT1000"), imp.getString("CHECKTAB")));

			if (propValues.getProperty("jco.perform.display_tab").equalsIgnoreCase("Y"))
			{
				ask("\n\nHit return key to display internal tables on screen", null);
				// Prints every table parameter, including the generated import tables, without
				// field names.
				for (int i=0; i<tab.getFieldCount(); i++)
				{
					out.println("\n\nTable: " + tab.getName(i));
					displayParameters(tab, i, false);
				}
			}

			finalizeCall();

			if (numberOfCalls > numberOfCall +1)
			{
				ask("\n\n\nHit return key for next RFC call", null);
				out.println("\n\n");
			}

		}

		out.println("\n\n" + rhomb2 + " SAP JCo TEST - " + PERFORMANCE_TEST + " " + rhomb2 + "\n\n");
	}


	private static void runSapguiTest()
	{
		out.println("\n\n" + rhomb1 + " SAP JCo TEST - " + RFC_WITH_SAPGUI + " " + rhomb1 + "\n\n");
		for (numberOfCall = 0; numberOfCall<numberOfCalls; numberOfCall++)
		{
			out.println("Not implemented, yet.");
			if (numberOfCalls > numberOfCall +1)
			{
				ask("\n\n\nHit return key for next RFC call", null);
				out.println("\n\n");
			}
		}
		out.println("\n\n" + rhomb2 + " SAP JCo TEST - " + RFC_WITH_SAPGUI + " " + rhomb2 + "\n\n");
	}


	/**
	 * Fills IMPORTSTRUCT with fixed sample values and copies them into the table RFCTABLE before
	 * calling STFC_STRUCTURE.
	 */
	private static void runStructureTest()
	{
		out.println("\n\n" + rhomb1 + " SAP JCo TEST - " + STRUCTURE_TEST + " " + rhomb1 + "\n\n");

		for (numberOfCall = 0; numberOfCall<numberOfCalls; numberOfCall++)
		{

			initCall("STFC_STRUCTURE");

			JCO.Structure istruct = function.getImportParameterList().getStructure("IMPORTSTRUCT");

			istruct.setValue(1000000.0,                   "RFCFLOAT");
			istruct.setValue("A",                         "RFCCHAR1");
			istruct.setValue(1000,                        "RFCINT2");
			istruct.setValue(10,                          "RFCINT1");
			istruct.setValue("EXT.",                      "RFCCHAR4");
			istruct.setValue(100000,                      "RFCINT4");
			istruct.setValue(new byte[] {'1','2','3'},      "RFCHEX3");
			istruct.setValue("BC",                        "RFCCHAR2");
			istruct.setValue("124500",                    "RFCTIME");
			istruct.setValue("19960924",		          "RFCDATE");
			istruct.setValue("01234567890123456789012345678901234567890123456789", "RFCDATA1");
			istruct.setValue("01234567890123456789012345678901234567890123456789", "RFCDATA2");

			JCO.Table tab = function.getTableParameterList().getTable("RFCTABLE");
			tab.copyFrom(istruct);

		    try
		    {
			    client.execute(function);
		    }
		    catch (Throwable thr)
			{
				out.println("STFC_STRUCTURE call failed, error message: \n");
				displayException(thr);
				System.exit(1);
				return;
			}

			// displayParameters is given index 0, so only the first parameter of each list is
			// printed, with its field names.
			out.println("Import Parameter IMPORTSTRUCT:\n");
			displayParameters(function.getImportParameterList(), 0, true);
			out.println("\nExport Parameter ECHOSTRUCT:\n");
			displayParameters(function.getExportParameterList(), 0, true);
			out.println("\nInternal Table RFCTABLE:");
			displayParameters(function.getTableParameterList(), 0, true);

			finalizeCall();

			if (numberOfCalls > numberOfCall +1)
			{
				ask("\n\n\nHit return key for next RFC call", null);
				out.println("\n\n");
			}
		}

		out.println("\n\n" + rhomb2 + " SAP JCo TEST - " + STRUCTURE_TEST + " " + rhomb2 + "\n\n");
	}

    /**
     * Writes ten lines per call to STFC_WRITE_TO_TCPIC as a transactional call. Each TID is
     * recorded as CREATED before the call and as CONFIRMED after it through the TidManager bound
     * to "trfctest.tid".
     */
    private static void runTranRfcTest()
	{
		TidManager tidManager= new TidManager("trfctest.tid");
		out.println("\n\n" + rhomb1 + " SAP JCo TEST - " + TRANSACTIONAL_RFC + " " + rhomb1 + "\n\n");
		for (numberOfCall = 0; numberOfCall< numberOfCalls; numberOfCall++)
		{
			initCall("STFC_WRITE_TO_TCPIC");

			JCO.Table tcpicdat = function.getTableParameterList().getTable("TCPICDAT");

			// fill in TCPICDAT
			for (int i=0; i<10; i++)
			{
				// Each setValue writes into the row that appendRow has just added, and the call
				// number is part of the text so lines from different calls can be told apart.
				tcpicdat.appendRow();
				tcpicdat.setValue("Line No " + i + " ASYN-Test - " + numberOfCall + " :  12345678901234567890123456789012", "LINE");
			}

			String tid;

			// create TID
			try
			{
				// The TID is obtained and recorded before execute, so if the process exits
				// afterwards, the record shows a TID that was created but never confirmed.
				tid = client.createTID();
				tidManager.update_TID(tid, "CREATED");
			}
			catch (Throwable thr)
			{
				out.println("createTID call failed, error message: \n");
				displayException(thr);
				System.exit(1);
				return;
			}

		    // RFC call
		    try
		    {
			    // Passing the TID makes this a transactional call, which the confirmTID below
			    // completes.
			    client.execute(function, tid);
		    }
		    catch (Throwable thr)
			{
				out.println("STFC_WRITE_TO_TCPIC call failed, error message: \n");
				displayException(thr);
				System.exit(1);
				return;
			}

			// reconnect if the connection was lost during the call
		    if (!client.isAlive())
		    {
				// Builds a replacement client from the already corrected propValues so that the
				// TID can still be confirmed on a live connection.
				try
				{
					client = JCO.createClient(propValues);
					client.connect();
				}
				catch (Throwable thr)
				{
					out.println("Cannot create client, error message: \n");
					displayException(thr);
					System.exit(1);
					return;
				}
		    }
		    // confirm TID
		    try
		    {
			    // Confirmation comes only after execute has returned without error; CONFIRMED is
			    // recorded only once confirmTID has returned.
			    client.confirmTID(tid);
			    tidManager.update_TID(tid, "CONFIRMED");
		    }
		    catch (Throwable thr)
			{
				out.println("confirmTID call failed, error message: \n");
				displayException(thr);
				System.exit(1);
				return;
			}

			finalizeCall();

			if (numberOfCalls > numberOfCall +1)
			{
				ask("\n\n\nHit return key for next RFC call", null);
				out.println("\n\n");
			}
		}

		out.println("\n\n" + rhomb2 + " SAP JCo TEST - " + TRANSACTIONAL_RFC + " " + rhomb2 + "\n\n");
	}


	/**
	 * Converts the user-facing entries in propValues into the keys that JCO.createClient reads,
	 * and removes keys for modes that are not in use, so a setting left over from an earlier run
	 * is not passed on. Yes/no flags become "1"/"0" codes, and for type E the logon goes to
	 * propReposValues. It also sets numberOfCalls and the JCo trace level.
	 */
	private static void correctProperties()
	{
		// convert all values to be send to RFC server
		numberOfCalls = Integer.parseInt(propValues.getProperty("jco.run.number_of_calls"));
		// for client type == 3
		if (propValues.getProperty("jco.client.type").equals("3"))
		{
			if (propValues.getProperty("jco.client.load_balancing").equalsIgnoreCase("N"))
			{
				propValues.setProperty("jco.client.ashost", propValues.getProperty("jco.client.iashost"));
				// a four-character system number is taken as gateway service
				String sysNr = propValues.getProperty("jco.client.isysnr");
				// A four-character entry is split in two: the whole string becomes the gateway
				// service and its last two characters the system number, so "3300" gives sysnr "00"
				// and gwserv "3300". The gateway host is then taken from the application host. Any
				// other length is passed through unchanged as the system number.
				if (sysNr != null && (sysNr=sysNr.trim()).length() == 4)
				{
					propValues.setProperty("jco.client.sysnr",  sysNr.substring(2));
					propValues.setProperty("jco.client.gwserv", sysNr);
					propValues.setProperty("jco.client.gwhost", propValues.getProperty("jco.client.iashost").trim());
				}
				else
					propValues.setProperty("jco.client.sysnr", propValues.getProperty("jco.client.isysnr"));

				// Removes the load-balancing keys an earlier run may have set, so the client gets
				// only the direct host settings.
				propValues.remove("jco.client.r3name");
				propValues.remove("jco.client.mshost");
				propValues.remove("jco.client.group");
			}
			else
			{
				// Load-balancing mode: the system name, message server and group are passed on,
				// and any direct host or system number is removed.
				propValues.setProperty("jco.client.r3name", propValues.getProperty("jco.client.ir3name"));
				propValues.setProperty("jco.client.mshost", propValues.getProperty("jco.client.imshost"));
				propValues.setProperty("jco.client.group",  propValues.getProperty("jco.client.igroup"));
				propValues.remove("jco.client.ashost");
				propValues.remove("jco.client.sysnr");
			}
		}
		if (propValues.getProperty("jco.client.type").equals("2"))
		{
			// Type 2 connects through the destination and gateway entries.
			propValues.setProperty("jco.client.dest",   propValues.getProperty("jco.client.idest"));
			propValues.setProperty("jco.client.gwhost", propValues.getProperty("jco.client.igwhost"));
			propValues.setProperty("jco.client.gwserv", propValues.getProperty("jco.client.igwserv"));
			propValues.remove("jco.client.tpname");
		}
		else
		{
			propValues.remove("jco.client.dest");
		}
		// for client type == E
		if (propValues.getProperty("jco.client.type").equalsIgnoreCase("E"))
		{
			// A registered program is identified by its program ID as tpname; otherwise the
			// program name and its host are passed on. The gateway is set in both cases.
			if (propValues.getProperty("jco.client.registprog").equalsIgnoreCase("y"))
				propValues.setProperty("jco.client.tpname", propValues.getProperty("jco.client.tpid"));
			else
			{
				propValues.setProperty("jco.client.tpname", propValues.getProperty("jco.client.itpname"));
				propValues.setProperty("jco.client.tphost", propValues.getProperty("jco.client.itphost"));
			}
			propValues.setProperty("jco.client.gwhost",     propValues.getProperty("jco.client.igwhost"));
			propValues.setProperty("jco.client.gwserv",     propValues.getProperty("jco.client.igwserv"));
		}
		if (propValues.getProperty("jco.client.type").equalsIgnoreCase("F"))
		{
			propValues.setProperty("jco.client.profile_name", propValues.getProperty("jco.client.iprofile_name"));
		}

		// SNC is on when isnc_mode is "Y", whatever the server type; otherwise all three SNC keys
		// are removed.
		if (propValues.getProperty("jco.client.isnc_mode").equalsIgnoreCase("Y"))
		{
			propValues.setProperty("jco.client.snc_mode",        "1");
			propValues.setProperty("jco.client.snc_lib",         propValues.getProperty("jco.client.isnc_lib"));
			propValues.setProperty("jco.client.snc_partnername", propValues.getProperty("jco.client.isnc_partnername"));
		}
		else
		{
			propValues.remove("jco.client.snc_mode");
			propValues.remove("jco.client.snc_lib");
			propValues.remove("jco.client.snc_partnername");
		}

		if (propValues.getProperty("jco.client.iabap_debug").equalsIgnoreCase("Y"))
			propValues.setProperty("jco.client.abap_debug", "1");
		else
			propValues.setProperty("jco.client.abap_debug", "0");

		// GUI use is coded as follows: "N" gives 0, "Y" with a visible GUI gives 1, and "Y" with
		// the invisible option gives 2.
		if (propValues.getProperty("jco.client.iuse_sapgui").equalsIgnoreCase("N"))
			propValues.setProperty("jco.client.use_sapgui", "0");
		else
		{
			if (propValues.getProperty("jco.client.sapgui_invisible").equalsIgnoreCase("N"))
				propValues.setProperty("jco.client.use_sapgui",  "1");
			else
				propValues.setProperty("jco.client.use_sapgui", "2");
		}


		if (propValues.getProperty("jco.client.itrace").equalsIgnoreCase("Y"))
			propValues.setProperty("jco.client.trace", "1");
		else
			propValues.setProperty("jco.client.trace", "0");

		// A trace level above 0 also sends trace output to the current directory.
		int traceLevel = Integer.parseInt(propValues.getProperty("jco.client.jco_trace_level"));
		JCO.setTraceLevel(traceLevel);
		if (traceLevel > 0)
			JCO.setTracePath(".");

		// external servers get their metadata via separate repository logon data
		if (propValues.getProperty("jco.client.type").equalsIgnoreCase("E"))
		{
			// For external servers the client connects without these logon keys; the repository
			// pool logs on with them to the application host and system number instead.
			propReposValues.setProperty("jco.client.client", propValues.getProperty("jco.client.iclient"));
			propReposValues.setProperty("jco.client.user",   propValues.getProperty("jco.client.iuser"));
			propReposValues.setProperty("jco.client.passwd", propValues.getProperty("jco.client.ipasswd"));
			propReposValues.setProperty("jco.client.lang",   propValues.getProperty("jco.client.ilang"));
			propReposValues.setProperty("jco.client.ashost", propValues.getProperty("jco.client.iashost"));
			propReposValues.setProperty("jco.client.sysnr",  propValues.getProperty("jco.client.isysnr"));
		}
		else
		{
			propValues.setProperty("jco.client.client", propValues.getProperty("jco.client.iclient"));
			propValues.setProperty("jco.client.user",   propValues.getProperty("jco.client.iuser"));
			propValues.setProperty("jco.client.passwd", propValues.getProperty("jco.client.ipasswd"));
			propValues.setProperty("jco.client.lang",   propValues.getProperty("jco.client.ilang"));
		}
	}


	/**
	 * Prepares one call. The first call of a run applies correctProperties, which is where the
	 * user's call count takes effect; the loop's first check still uses the count from the
	 * previous run, which starts at 1. A client, pool and repository are created on the first
	 * call, and on every call when close_connect is "y". A fresh function object is built each
	 * time.
	 */
	private static void initCall(String functionName)
	{
		// do some corrections on properties
		if (numberOfCall == 0)
		    correctProperties();

		// create client
		if (propValues.getProperty("jco.run.close_connect").equalsIgnoreCase("y") || numberOfCall == 0)
		{
		    // Any failure to create or connect ends the process with exit code 1.
		    try
		    {
			    client = JCO.createClient(propValues);
			    client.connect();
		    }
		    catch (Throwable thr)
		    {
			    out.println("Cannot create client, error message: \n");
				displayException(thr);
			    System.exit(1);
			    return;
		    }
		    // Registers a pool of at most 10 connections under REPOS_CLIENTS, using the repository
		    // logon for type E and the main settings otherwise. finalizeCall removes it again, so
		    // each reconnect registers it anew.
		    if (propValues.getProperty("jco.client.type").equalsIgnoreCase("E"))
				JCO.addClientPool(REPOS_CLIENTS, 10, propReposValues);
			else
				JCO.addClientPool(REPOS_CLIENTS, 10, propValues);
			myRepos = JCO.createRepository("MYRepository", REPOS_CLIENTS);
	    }

        try
		{
			// This local template hides the static field of the same name. A missing template
			// raises an exception that the catch below handles like any other failure: it
			// disconnects the client and exits.
			IFunctionTemplate ftemplate = myRepos.getFunctionTemplate(functionName);
	        if (ftemplate == null)
	        	throw new RuntimeException("No meta data are available for " + functionName);
			function = new JCO.Function(ftemplate);
		}
	    catch (Throwable thr)
	    {
		    out.println("Cannot get function object of " + functionName + ", error message: \n");
			displayException(thr);
			if (client != null)
			    client.disconnect();
			System.exit(1);
			return;
		}
	}

	/**
	 * Prints a record element recursively: a structure prints each of its fields, a table prints
	 * each column of each row, and a simple field prints its value as a string, prefixed with its
	 * name when displayText is set.
	 */
	protected static void displayParameters(JCO.Record input, int index, boolean displayText)
	{
		switch (input.getType(index))
		{
			case JCO.TYPE_STRUCTURE : // structure
				JCO.Structure struct = input.getStructure(index);

				for (int j=0; j < struct.getFieldCount(); j++)
				{
					displayParameters(struct, j, displayText);
				}
				break;
			case JCO.TYPE_TABLE : // table
				JCO.Table table = input.getTable(index);

				if (!table.isEmpty())
				{
					// The cursor is moved to the first row and advanced after each row, so
					// getString on the table reads the current row's columns.
					table.firstRow();
					for (int i = 0; i < table.getNumRows(); i++)
					{
						if (displayText)
							out.println("\nLine No.: " + (i+1));
						for (int j=0; j < table.getNumColumns(); j++)
						{
					        displayParameters(table, j, displayText);
				   		}
			          table.nextRow();
					}
				}
				break;
			case JCO.TYPE_INVALID : // unknown type
				out.println("Parameter " + input.getName(index) + " has invalid type " + input.getType(index));
				break;
			default:
				if (displayText)
					out.println(input.getName(index) + ": " + input.getString(index));
				else
					out.println(input.getString(index));
				break;
		}
	}

	/**
	 * Disconnects the client and removes the pool when close_connect is "y" or this is the last
	 * call. With 3 calls and no closing, this happens only at numberOfCall 2, matching initCall,
	 * which connected only at numberOfCall 0.
	 */
	private static void finalizeCall()
	{
		if (propValues.getProperty("jco.run.close_connect").equalsIgnoreCase("y") || numberOfCall +1 == numberOfCalls)
		{
			try
			{
				client.disconnect();
            	JCO.removeClientPool(REPOS_CLIENTS);
			}
			catch (Throwable thr)
			{
				out.println("Cannot disconnect clients, error message: \n");
				displayException(thr);
			    System.exit(1);
			}
		}
	}


	/**
	 * Returns one status line for a table. If the row count differs from len, for example 4 rows
	 * when 5 were expected, it reports "#Lines = 4 Expected: 5". Otherwise, when checkTab is "Y",
	 * it checks the digit pattern that fillTable writes and returns at the first mismatch.
	 */
	private static String checkTable(String iType, JCO.Table tab, String type, int len, String checkTab)
	{
		int numberOfRows = tab.getNumRows();
		String returnMess = iType + " table (length " + type + "):";

		if (numberOfRows != len)
		{
			returnMess += ("  ERROR:  #Lines = "+ numberOfRows + "  Expected: " + len);
		}
		else
		{
			// The content check runs only for a "Y" flag in either case; any other value reports
			// the row count as OK without checking contents.
			if (!checkTab.toUpperCase(Locale.ENGLISH).equals("Y"))
			{
				returnMess += ("  #Lines = " + numberOfRows + ": OK,  Contents: NO CHECK");
			}
			else // check contents of table
			{
				// An empty table whose expected count is 0 is reported as OK without any content
				// check.
				if (!tab.isEmpty())
				{
					String field = "";
					int pos = 0;
					int value = 0;

					for (int i=0; i<numberOfRows; i++)
					{
						tab.setRow(i);

						for (int j=0; j<tab.getNumColumns(); j++)
						{
							field = tab.getString(j);
							// Column 0 starts with a 40-character line header, so the digit check
							// begins at position 40 there and at 0 in other columns.
							if (j == 0)
								pos = 40;
							else
								pos = 0;

							for (int k=pos; k<field.length(); k++)
							{
								// The expected character at position k is the digit k%10. For
								// example, position 47 must hold "7".
								value = k%10;
								if (!field.substring(k, k+1).equals(String.valueOf(value)))
								{
									returnMess += (" ERROR at line " + (i+1) + " position " + k + ":  " + field.substring(k, k+1) + "/" + value);
									return returnMess;
								}

							}
							// A field shorter than its declared length is reported at its first
							// missing position. A column 1 value of length 37 reports position 37
							// with expected digit 7; a column 0 value shorter than the header
							// reports position 40 with expected digit 0.
							if (field.length() < tab.getField(j).getLength())
							{
								int currPos;
								int expectValue;
								if (j == 0 && field.length() < 40)
								{
									currPos = 40;
									expectValue = 0;
								}
								else
								{
									currPos = field.length();
									expectValue = field.length()%10;
								}
								returnMess += (" ERROR at line " + (i+1) + " position " + currPos + ":   /" + expectValue);
								return returnMess;
							}
						}
					}
				}
				returnMess += ("  #Lines = " + numberOfRows + ": OK,  Contents: OK");
			}
		}

		return returnMess;
	}


	/**
	 * Builds len rows in the pattern that checkTable verifies. A len below 1 returns at once and
	 * leaves the table as it was.
	 */
	private static void fillTable(JCO.Table tab, int len)
	{
		if (len < 1)
			return;
		tab.deleteAllRows();
		tab.appendRows(len);

		for (int i=0; i<len; i++)
		{
			tab.setRow(i);
			// Column 0 starts with the line header padded with spaces to 40 characters. For a
			// column length of 45 it ends with "01234", since positions 40 to 44 give k%10 from 0
			// to 4.
			String field = "Line Length: " + tab.getTabLength() + " Line No.: " + (i+1);
			for (int j=field.length(); j<40; j++)
				field += " ";
			int pos = 0;

			for (int j=0; j<tab.getNumColumns(); j++)
			{
				if (j == 0)
					pos = 40;
				else
				{
					pos = 0;
					// Other columns get only digits, starting from position 0.
					field = "";
				}
				for (int k=pos; k<tab.getField(j).getLength(); k++)
					field += String.valueOf(k%10);
				tab.setValue(field, j);
			}
		}
	}
}
