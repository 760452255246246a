/*
 * Starts a JCo RFC server from command-line options and answers a fixed set of test functions.
 * main turns each option into an entry in the static props. With -C set, the server is built from
 * the raw argument array and the repository client from props. Otherwise the repository logon is
 * asked for interactively and the server is built from props. Both startServer variants register a
 * listener instance, connect and ping a client, wrap it in a repository and start a JRfcServer,
 * whose handleRequest dispatches on the function name. fillTable writes the same row pattern that
 * checkTable verifies, and the static startedServ flag is read back by the state callback on
 * server threads.
 */
package com.sap.mw.jco.support;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
* <br>JRfcServ: This class starts an RFC server and provides various  
* callback methods for the implementation of server specific functions.<br><br>
* For example how to call or rather start this class you can use this
* syntax. <b>Warning</b>: no length or error checking is performed!<br><br>
* <CODE>&nbsp;&nbsp;java JRfcServ -a<i>programm_ID</i> <br> </CODE>
* <code> &nbsp;&nbsp;&nbsp;&nbsp; -g<i>SAP_gateway_reg_host</i>
* -x<i>SAP_gateway_reg_service</i></code> <br>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -F<i>profile_for_fastrfc</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -t<i>trace_level</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -L<i>snc_library</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -S<i>snc_myname</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -Q<i>snc_qop</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -u
* <i>unicode server</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -U<i>user</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -P<i>passwd</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -H<i>ashost</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -N<i>sysnr</i> <br></CODE>
* <CODE>&nbsp;&nbsp;&nbsp;&nbsp; -C<i>client</i> <br></CODE><br>
* Note that when JRfcServ is started with option -C it will stop
* when the server leaves the listening state.<br>
* 
*/


public class JRfcServ extends RfcTest implements JCO.ServerStateChangedListener,
				  							  JCO.ServerExceptionListener,
				  							  JCO.ServerErrorListener {

	/**
	 * Shared by main and both startServer paths; holds server options under jco.server.* keys and,
	 * in -C mode, repository logon options under jco.client.* keys.
	 */
	static private Properties props              = new Properties();
	/**
	 * Set only by -C; it selects the argument-array server path in main and makes
	 * serverStateChangeOccurred stop the server, so it is read from server threads after main has
	 * set it.
	 */
	static private boolean    startedServ        = false;

	//*****************************************************************************
	// Command line driver
	//*****************************************************************************
	public static void main(String argv[]) {

		
		// With no arguments the program only prints usage and exits without starting anything.
		if (argv.length == 0) {
			usage();
		} else {
			// Any exception from parsing or startup, such as a non-numeric -t level raising
			// NumberFormatException, lands in the catch below, which prints it and then the usage
			// text.
			try {
				// Each argument is matched by its prefix in the order below, and the value is the
				// text after the two-letter flag. Matching is case-sensitive, so -u and -U are
				// distinct, and an argument matching no prefix is silently ignored.
				for (int i = 0; i < argv.length; i++) {

					// -t both marks the server trace property and sets the global JCo trace level
					// and path; "-t5" gives level 5 written to the current directory.
					if (argv[i].startsWith("-t")) {
						props.setProperty("jco.server.trace", "true");
						int jco_trc_level = Integer.parseInt(argv[i].substring(2));
						JCO.setTracePath(".");
						JCO.setTraceLevel(jco_trc_level);
					} else if (argv[i].startsWith("-a"))
						props.setProperty("jco.server.progid", argv[i].substring(2));
					else if (argv[i].startsWith("-g"))
						props.setProperty("jco.server.gwhost", argv[i].substring(2));
					else if (argv[i].startsWith("-x"))
						props.setProperty("jco.server.gwserv", argv[i].substring(2));
					else if (argv[i].startsWith("-F"))
						props.setProperty("jco.server.profile_name", argv[i].substring(2));
					else if (argv[i].startsWith("-L"))
						props.setProperty("jco.server.snc_lib", argv[i].substring(2));
					else if (argv[i].startsWith("-S"))
						props.setProperty("jco.server.snc_myname", argv[i].substring(2));
					else if (argv[i].startsWith("-Q"))
						props.setProperty("jco.server.snc_qop", argv[i].substring(2));
					else if (argv[i].startsWith("-u"))
						props.setProperty("jco.server.unicode", "true");
					else if (argv[i].startsWith("-C"))
						{
						// The value after -C is stored as the repository client number, and the
						// flag switches to the argument-array server path.
						props.setProperty("jco.client.client", argv[i].substring(2));
						startedServ      = true;
						}
					else if (argv[i].startsWith("-U"))
						props.setProperty("jco.client.user", argv[i].substring(2));
					else if (argv[i].startsWith("-P"))
						props.setProperty("jco.client.passwd", argv[i].substring(2));
					else if (argv[i].startsWith("-H"))
						props.setProperty("jco.client.ashost", argv[i].substring(2));
					else if (argv[i].startsWith("-N"))
						props.setProperty("jco.client.sysnr", argv[i].substring(2));

				}
				
				// Choosing a branch picks the startServer overload by argument type: the String[]
				// version for -C, the Properties version otherwise.
				if (startedServ) {
					startServer(argv, props);
				
				} else {
					Properties repositoryProps = getClientProperties(props);
				    startServer(props, repositoryProps) ;
				}
				
			}	catch	(Exception ex) {
				RfcTest.displayException(ex);
				usage();
			}
		}
	}

	/**
	 * Prompts for repository logon values, using saved answers from jrfcserv.props as defaults,
	 * and returns the completed properties.
	 */
	private static Properties getClientProperties(Properties serverProps) {
		Properties props = loadProperties("jrfcserv.props");
		out.println("Please enter properties for repository connections: ");

		for (String answer = "n"; !answer.startsWith("y") && !answer.startsWith("Y");) {
			// The client defaults to "000" when nothing is saved.
			props.setProperty("jco.client.client", ask("client", props.getProperty("jco.client.client", "000" )));
			props.setProperty("jco.client.user",   ask("user",   props.getProperty("jco.client.user", "" ) ));
			// The password prompt always offers the same fixed default rather than a saved value,
			// since the saved file never contains one.
			props.setProperty("jco.client.passwd", ask("password", "XXXXXX" ));
			// The application host defaults first to the saved value and then to the gateway host
			// given with -g.
			props.setProperty("jco.client.ashost", ask("application host",
					props.getProperty("jco.client.ashost", serverProps.getProperty("jco.server.gwhost", "") ) ) );
			// The system number defaults to the gateway service minus its first five characters
			// ("sapgw"), so "sapgw53" gives "53". A service of five characters or fewer gives an empty
			// default; the "gwserv" default gives "v".
			String gwserv = serverProps.getProperty("jco.server.gwserv", "gwserv");
			props.setProperty("jco.client.sysnr",  ask("system number",
					props.getProperty("jco.client.sysnr", gwserv.length() > 5 ? gwserv.substring(5) : "" ) ) );

			// The loop repeats all prompts until the answer starts with y or Y; the default answer
			// "y" ends it after one pass.
			answer = ask("start with properties (y/n)","y");
		}

		// The entered values, except the password, are written back to jrfcserv.props.
		Properties storedProps = (Properties) props.clone();
		storedProps.remove("jco.client.passwd");
		// props itself still holds the password and is what the repository client logs on with.
		storeProperties(storedProps, "jrfcserv.props", "client properties");
		return props;
	}

	/**
	 * Builds the server from a properties set. The listeners are registered before start so that
	 * state changes caused by startup are also reported.
	 */
	private static void startServer(Properties serverP, Properties repositoryP) {
		out.println("Start server");

		displayProperties(serverP);
		displayProperties(repositoryP);


		JRfcServ listener = new JRfcServ();

		JCO.addServerStateChangedListener(listener);
		JCO.addServerExceptionListener(listener);
		JCO.addServerErrorListener(listener);

		JCO.Client client = JCO.createClient(repositoryP);
		// The client must be connected before the repository is created, because
		// JRfcServer.getFunction looks function templates up through it. The ping checks the
		// connection first, so a bad logon fails here, before any server thread runs.
		client.connect();

		client.ping();

		JRfcServer server = new JRfcServ.JRfcServer(serverP, JCO.createRepository("REP", client)) ;
		server.start();
	}

	/**
	 * Argument-array variant used with -C; the repository client comes from props, and the server
	 * receives the remaining argument strings.
	 */
	private static void startServer(String [] serverArgs, Properties repositoryP) {
		out.println("Start server");

		JRfcServ listener = new JRfcServ();

		JCO.addServerStateChangedListener(listener);
		JCO.addServerExceptionListener(listener);
		JCO.addServerErrorListener(listener);

		JCO.Client client = JCO.createClient(repositoryP);
		client.connect();

		client.ping();
		// skip the first five arguments
		String [] serverS = new String[serverArgs.length-5];
		// The copy starts at index 5, so an argument list of length 7 passes its last two entries.
		// Fewer than five arguments make the array size negative, and the resulting exception
		// reaches the catch in main.
		for (int i =0;i<serverS.length;i++)
			serverS[i] = serverArgs[i+5];

		JRfcServer server = new JRfcServer(serverS, JCO.createRepository("REP", client)) ;
		server.start();
	}


//*****************************************************************************
//  Server callbacks (these are called in the context of the server threads !!)
//*****************************************************************************

	public void serverStateChangeOccurred(JCO.Server server, int old_state, int new_state) {
		// Called on server threads. A server without a thread only logs the name of the calling
		// thread.
		if (server.getThread() != null) {
			out.println(server.getThread().getName() + "[handle: "
									   + server.getConnectionHandle()
									   + "] changed state from "
									   + RfcTest.stateToString(old_state)
									   + " to "
									   + RfcTest.stateToString(new_state)
									   );
			// Only in -C mode: the server is stopped when bit value 4 is set in the old state and
			// clear in the new one, matching the class note that such a server stops on leaving
			// the listening state.
			if (startedServ && ((old_state & 4) != 0) && ((new_state & 4) == 0) ) {
				server.stop();
			}


		} else {
		 	out.println(Thread.currentThread().getName() + " Server thread is null");
		}
	}

	/**
	 * Exceptions reported by the server are logged with program ID and connection handle, and the
	 * server itself is not changed.
	 */
	public void serverExceptionOccurred(JCO.Server server, Exception ex) {
		out.println("Exception in server "
				    + server.getProgID()
				    + " [handle: "
				    + server.getConnectionHandle()
				    + "]");
		RfcTest.displayException(ex);
	}

	/**
	 * Same logging as for exceptions, but for Errors thrown in server threads.
	 */
	public void serverErrorOccurred(JCO.Server server, Error ex) {
		out.println("Error in server "
			   + server.getProgID()
			   + " [handle: "
			   + server.getConnectionHandle()
			   + "]");
		RfcTest.displayException(ex);
	}


	/**
	 * The printed text covers only the registration and profile options; the -C, -U, -P, -H and -N
	 * options parsed in main are not listed.
	 */
	private static void usage() {
		out.println("\nSyntax for start and run in registered mode or via fastrfc:");
		out.println("        JRfcServ [options]");
		out.println();

		out.println("options = -a<program ID>                   e.g.  <own host name>.srfcserv");
		out.println("        = -g<SAP gateway host name>        e.g.  gwhost.example");
		out.println("        = -x<SAP gateway service>          e.g.  sapgw53");
		out.println("        = -F<profile name>                 e.g.  C:\\\\profile\\\\XYZ_D00_HOST0001");
		out.println("        = -u                               only for unicode server");
		out.println("        = -t<Level>    RFC/JCo-Trace on    e.g.  5");
		out.println("        = -L<SNC library, optional>");
		out.println("        = -S<SNC myname, optional>");
		out.println("        = -Q<SNC quality of protection, optional>");
		out.println();
		out.println("Option L, S and Q can be set if working with SNC (Secure Network");
		out.println("Communication). In order to register a server at a gateway use");
		out.println("options a, g and x. For fastrfc apply the option profile_name.");
		out.println();
	}

// ==============================================================================

protected static class JRfcServer extends JCO.Server {

    /**
     * Repository kept so getFunction can look up templates by name for each incoming call.
     */
    IRepository rep;

    JRfcServer( Properties serverP, IRepository repository) {
    	super( serverP, repository);
    	rep = repository;
    }

	JRfcServer( String [] serverS, IRepository repository) {
		super( serverS, repository);
    	rep = repository;
    }

	/**
	 * Returns a fresh JCO.Function for each call, or null when the repository has no template or
	 * the lookup throws, in which case the exception is printed first.
	 */
	protected JCO.Function getFunction(String function_name) {
		try {
		    IFunctionTemplate ft = null;
			ft = rep.getFunctionTemplate(function_name);
			return	(ft != null)
				?	new JCO.Function(ft)
				:	null;
		} catch (Exception ex) {
			RfcTest.displayException(ex);
			return null;
		}
    }

    /**
     * Dispatches on the function name; parameter lists are fetched once and shared by all
     * branches. Any exception is printed here and does not leave handleRequest, so exports set
     * before the failure stay as they are.
     */
    protected void handleRequest(JCO.Function function) {
    	try {
 			JCO.ParameterList imp = function.getImportParameterList();
        	JCO.ParameterList exp = function.getExportParameterList();
        	JCO.ParameterList tab = function.getTableParameterList();
 			JCO.Attributes    attrs = this.getAttributes();
 			RfcTest.out.println("Start function '" + function.getName() + "'");
			RfcTest.out.println("Attributes:\n" + attrs.toString() );

			/********************************************************************
				Check if function name equals STFC_CONNECTION
			********************************************************************/
			if (function.getName().equals("STFC_CONNECTION")) {
				// Echoes REQUTEXT back as ECHOTEXT and builds RESPTEXT from the caller's logon
				// attributes.
				exp.setValue(imp.getString("REQUTEXT"),"ECHOTEXT");
				exp.setValue("SAP R/3 Rel "   + attrs.getRelease() +
							 "    Sysid: "    + attrs.getSystemID() +
							 "    Date: "     + new Date().toString() +
							 "    Logon Data: " + attrs.getClient() + "/"
												 + attrs.getUser().trim() + "/"
												 + attrs.getLanguage(), "RESPTEXT");

				/********************************************************************
					Check if function name equals STFC_PERFORMANCE
				********************************************************************/
			} else
				if (function.getName().equals("STFC_PERFORMANCE")) {
					 // The return code starts as "O" and becomes "E" if either table check fails.
					 // A check passes when its message ends in "K", which holds for both
					 // "Contents: OK" and "Contents: NO CHECK", while error messages end in a
					 // digit.
					 String resultInfo = null;
					 String returnCode = "O";
					 resultInfo = checkTable(tab.getTable("ITAB0332"), "0332", imp.getInt("LGIT0332"), imp.getString("CHECKTAB"));
					 if (!resultInfo.endsWith("K")) returnCode = "E";
					 exp.setValue(resultInfo,"TEXT0332");
					 resultInfo = checkTable(tab.getTable("ITAB1000"), "1000", imp.getInt("LGIT1000"), imp.getString("CHECKTAB"));
					 if (!resultInfo.endsWith("K")) returnCode = "E";
					 exp.setValue(resultInfo, "TEXT1000");
					 exp.setValue(returnCode, "EXITCODE");
					 // The export tables are filled only when both import tables passed, with row
					 // counts taken from LGET0332 and LGET1000.
					 if (returnCode.equals("O")) {
						 fillTable(tab.getTable("ETAB0332"), imp.getInt("LGET0332"));
						 fillTable(tab.getTable("ETAB1000"), imp.getInt("LGET1000"));
					  }
				 /********************************************************************
 					Check if function name equals STFC_STRUCTURE
				********************************************************************/
				  } else
					  if (function.getName().equals("STFC_STRUCTURE")) {
							// Each numeric field is returned incremented by one and the character
							// fields get fixed or system values. RFCTABLE receives a copy of the
							// built export structure, and ECHOSTRUCT is then set from the import
							// structure.
							JCO.Structure importStruct = imp.getStructure("IMPORTSTRUCT");
							JCO.Structure exportStruct = exp.getStructure("ECHOSTRUCT");
							exportStruct.setValue(importStruct.getDouble("RFCFLOAT") + 1.0, "RFCFLOAT");
							exportStruct.setValue('X',      "RFCCHAR1");
							exportStruct.setValue(importStruct.getInt("RFCINT2") + 1, "RFCINT2");
							exportStruct.setValue(importStruct.getInt("RFCINT1") + 1, "RFCINT1");
							exportStruct.setValue(attrs.getSystemID(), "RFCCHAR4");
							exportStruct.setValue(importStruct.getInt("RFCINT4") + 1, "RFCINT4");
							exportStruct.setValue(new byte[] {(byte)241, (byte)242, (byte)243}, "RFCHEX3");
							exportStruct.setValue("YZ",      "RFCCHAR2");
							exportStruct.setValue(new Date(), "RFCTIME");
							exportStruct.setValue(new Date(), "RFCDATE");
							exportStruct.setValue(importStruct.getString("RFCDATA1"), "RFCDATA1");
							exportStruct.setValue(importStruct.getString("RFCDATA2"), "RFCDATA2");
							JCO.Table table = tab.getTable("RFCTABLE");
							table.copyFrom(exportStruct);
							exp.setValue(importStruct, "ECHOSTRUCT");
							exp.setValue("SAP R/3 Rel "   + attrs.getRelease() +
										 "    Sysid: "    + attrs.getSystemID() +
										 "    Date: "     + new Date().toString() +
										 "    Logon Data: " + attrs.getClient() + "/"
															 + attrs.getUser().trim() + "/"
															 + attrs.getLanguage(), "RESPTEXT");
						   /********************************************************************
								Check if function name equals STFC_CONNECTION_BACK
						    ********************************************************************/
					   } else
						   if (function.getName().equals("STFC_CONNECTION_BACK")) {
								// nothing to do
						   /********************************************************************
						       Check if function name equals STFC_STRING
							    ********************************************************************/
				 		} else
				 			if (function.getName().equals("STFC_STRING")) {
				 				// Comparison ignores case, so "how are you" also gets the friendly
				 				// answer; any other text gets the fallback reply.
				 				if (imp.getString("QUESTION").equalsIgnoreCase("How are you"))
									exp.setValue("Fine thanks.","MYANSWER");
 				 				else
									exp.setValue("Sorry, I can not understand you.","MYANSWER");
				   /********************************************************************
						If no function name match
					  ********************************************************************/
				 			} else {
								// Unknown functions are only logged; no exception is raised, so
								// the call completes with its export parameters untouched.
								RfcTest.out.println("Function '" + function.getName() + "' not supported.");
							}
    	} catch(Exception ex) {
			RfcTest.out.println("Exception in server "
					   + this.getProgID()
					   + " [handle: "
					   + this.getConnectionHandle()
					   + "]");
			RfcTest.displayException(ex);
    	}
    }

    /********************************************************************
     check table or structure
    ********************************************************************/

    private String checkTable(JCO.Table tab, String type, int len, String checkTab) {
			// Checks the row count against len, then, when checkTab is "Y", checks each field
			// against the pattern fillTable writes. It returns at the first mismatch.
			int    numberOfRows = tab.getNumRows();
			String returnMess   = "Export table (length "+type+"):";

			if (numberOfRows != len) {
				  returnMess = returnMess + "  ERROR:  #Lines = " + numberOfRows + "  Expected: " + len;
			} else {
				// Any checkTab other than "Y" (upper-cased with the English locale, so "y" also
				// counts) skips the content check after a correct row count.
				if (!(checkTab.toUpperCase( Locale.ENGLISH ).equals("Y"))) {
				 returnMess = returnMess + "  #Lines = " + numberOfRows + ": OK,  Contents: NO CHECK";
			  	} else {
					if (!tab.isEmpty()) {
						String   field   = "";
						int      pos = 0, value = 0;
						 for (int i = 0; i < numberOfRows; i++) {
							tab.setRow(i);
							  for (int j = 0; j < tab.getNumColumns(); j++) {
								  field = tab.getString(j);
								  // Column 0 is checked from position 40, skipping its text
								  // header, and other columns from 0. Each character at position k
								  // must be the digit k % 10; a column 1 value "0124" fails at
								  // position 3 with "4/3".
								  if (j == 0) {pos = 40; } else {pos = 0; }
								   for (int k = pos; k < field.length(); k++) {
					   					value = k % 10;
					   					if (!(field.substring(k, k+1).equals(String.valueOf(value)))) {
						   					return returnMess
											    + " ERROR at line " + (i+1) + " position "
							   					+ k + ":  " + field.substring(k, k+1) + "/" +  value;
					   					 }
				  					}
							  // A field shorter than its declared length also fails. For column 0
							  // shorter than 40 the error is reported at 40 expecting 0; otherwise
							  // it is at the field's end, e.g. length 12 gives position 12
							  // expecting 2.
							  if (field.length() < (tab.getField(j)).getLength()) {
									int currPos;
									int expectValue;
									if ((j == 0) && (field.length() < 40)) {
										currPos     = 40;
										expectValue = 0;
									} else {
										currPos     = field.length();
										expectValue = field.length() % 10;
										}
			   							return returnMess
											+ " ERROR at line " + (i+1) + " position "
											+ currPos + ":   /" + expectValue;
							  		}
							  }
							}
						}
				   // Reached only when every field in every row matched, or when the table is
				   // empty.
				   returnMess = returnMess + "  #Lines = " + numberOfRows + ": OK,  Contents: OK";
				}
			}
		  return returnMess;
		}

	/********************************************************************
	 fill table
	********************************************************************/

	private void fillTable(JCO.Table tab, int len) {
		// A length below 1 returns without touching the table, so existing rows stay.
		if (len < 1)
			return;

		tab.deleteAllRows();
		tab.appendRows(len);
		for (int  i = 0; i < len; i++) {
			tab.setRow(i);
			// Column 0 starts with a header padded with spaces to 40 characters; a header already
			// longer than 40 is not cut, and digits are still appended after it.
			String field = "Line Length: " + tab.getTabLength() + " Line No.: " + (i + 1);
			for (int j = field.length(); j < 40; j++) { field = field + " "; } // No tab !!!
				int pos = 0;
				for (int j = 0; j < tab.getNumColumns(); j++) {
					if (j == 0) {
						pos = 40;
					} else {
						pos = 0;
						field = "";
					}
					// Digits k % 10 are appended for positions pos up to the field length, e.g. a
					// length of 12 in a later column gives "012345678901". This is the pattern
					// checkTable expects.
					for (int k = pos; k < (tab.getField(j)).getLength(); k++) {
						field = field + String.valueOf(k % 10);
					}

					tab.setValue(field, j);
					}
		   }

	}

  }
}
