/*
 * Command-line test server: main turns dash options into server and client properties, logs on a
 * client, builds a repository from it and starts a JTRfcServer that answers two function names and
 * records transaction IDs on disk. If -C appears, client logon data comes from the command line
 * and the argument list, minus client options, configures the server; otherwise the user is
 * prompted for client data and the server is configured from the property set. The static
 * startedServ flag, set only by -C, is read later by the state listener to stop the server after
 * its first finished call. One JTRfcServ instance is registered for state changes, exceptions and
 * errors alike.
 */
package com.sap.mw.jco.support;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Date;
import java.util.Properties;

/**
 * <p> Test program that starts a JCO server and reports its state changes,
 * exceptions and errors.
 */

public class JTRfcServ extends RfcTest implements JCO.ServerStateChangedListener, JCO.ServerExceptionListener, JCO.ServerErrorListener
{
	/**
	 * Collects both server (jco.server.*) and client (jco.client.*) settings from the options; in
	 * the -C path this whole set is passed on as the client properties.
	 */
	private static Properties props = new Properties();
	/**
	 * Set only by the -C option; it chooses the command-line startup path in main and makes the
	 * state listener stop the server after its first completed call.
	 */
	private static boolean startedServ = false;
	private static IRepository repository = null;

  public static void main(String[] args)
  {
    // With no arguments only the usage text is printed and nothing starts.
    if(args.length==0) {
      usage();
    }
    else {
      try {
        // Each option is the flag letter followed directly by its value, e.g. -gHOST stores HOST;
        // arguments matching no prefix are ignored, and a repeated option overwrites the earlier
        // value.
        for(int i=0; i<args.length; i++) {
          if     (args[i].startsWith("-t")) {
					  props.setProperty("jco.server.trace", "true");
						// -t5 yields level 5; a non-numeric level throws NumberFormatException,
						// which the catch below reports before printing usage.
						int jco_trc_level = Integer.parseInt(args[i].substring(2));
						JCO.setTracePath(".");
						JCO.setTraceLevel(jco_trc_level);
					}
          else if(args[i].startsWith("-a")) { props.setProperty("jco.server.progid",args[i].substring(2)); }
          else if(args[i].startsWith("-g")) { props.setProperty("jco.server.gwhost",args[i].substring(2)); }
          else if(args[i].startsWith("-x")) { props.setProperty("jco.server.gwserv",args[i].substring(2)); }
          else if(args[i].startsWith("-F")) { props.setProperty("jco.server.profile_name",args[i].substring(2)); }
          else if(args[i].startsWith("-L")) { props.setProperty("jco.server.snc_lib",args[i].substring(2)); }
          else if(args[i].startsWith("-S")) { props.setProperty("jco.server.snc_myname",args[i].substring(2)); }
          else if(args[i].startsWith("-Q")) { props.setProperty("jco.server.snc_qop",args[i].substring(2)); }
          else if(args[i].startsWith("-u")) { props.setProperty("jco.server.unicode", "true"); }
          else if(args[i].startsWith("-C")) { props.setProperty("jco.client.client",args[i].substring(2)); startedServ = true;}
          else if(args[i].startsWith("-U")) { props.setProperty("jco.client.user",args[i].substring(2)); }
          else if(args[i].startsWith("-P")) { props.setProperty("jco.client.passwd",args[i].substring(2)); }
          else if(args[i].startsWith("-H")) { props.setProperty("jco.client.ashost",args[i].substring(2)); }
          else if(args[i].startsWith("-N")) { props.setProperty("jco.client.sysnr",args[i].substring(2)); }
        }

			  // Both paths can throw during logon, ping or server creation; the catch below
			  // reports the exception and prints usage.
			  if ( startedServ )  {
					startServer(args, props);
				} else {
					startServer(props, getClientProperties(props));
				}
      }
      catch(Exception ex) {
        displayException(ex);
				usage();
      }
    }
  }


    /**
     * Loads saved answers from jrfcserv.props and uses them as defaults in a prompt loop. The loop
     * starts with answer n, so the questions run at least once and repeat until the reply begins
     * with y or Y. An empty reply keeps the shown default, so ashost falls back to the gateway
     * host and sysnr to the digits of a sapgwNN service.
     */
    private static Properties getClientProperties(Properties serverProps) {
        Properties props = loadProperties("jrfcserv.props");
        String answer;

        out.println("Please enter properties for repository connections: ");
        for (answer = "n"; !answer.startsWith("y") && !answer.startsWith("Y");
             answer = ask("start with properties (y/n)", "y")) {
            props.setProperty("jco.client.client", ask("client", props.getProperty("jco.client.client", "000")));
            props.setProperty("jco.client.user",   ask("user",props.getProperty("jco.client.user","")));
            props.setProperty("jco.client.passwd", ask("password","XXXXXX"));
            props.setProperty("jco.client.ashost",
                              ask(
                                  "application host",
                                  props.getProperty("jco.client.ashost",
                                                    serverProps.getProperty("jco.server.gwhost","")
                                                    )
                                  )
                              );
            props.setProperty("jco.client.sysnr",
                              ask("system number",
                                  props.getProperty("jco.client.sysnr",
                                                    sysnrOf(serverProps.getProperty("jco.server.gwserv",""))
                                                    )
                                  )
                              );
        }
        // The clone is what gets stored, so the password can be left out of the file while the
        // returned set still carries it for logon.
        Properties stored = (Properties) props.clone();
        stored.remove("jco.client.passwd");
        storeProperties(stored, "jrfcserv.props", "client properties");
        return props;
    }

    /**
     * Example: sapgw53 gives 53; any service not starting with sapgw gives an empty string.
     */
    private static String sysnrOf(String gwserv) {
        return gwserv.startsWith("sapgw") ? gwserv.substring(5) : "";
    }

    /**
     * Matches exactly the options main maps to jco.client.* keys, so these are the ones removed
     * before the argument list goes to the server.
     */
    private static boolean isClientOption(String a) {
        return a.startsWith("-C") || a.startsWith("-U") || a.startsWith("-P")
            || a.startsWith("-H") || a.startsWith("-N");
    }

	private static void startServer(Properties serverP, Properties repositoryP) {
		out.println("Start server");
		displayProperties(serverP);
		displayProperties(repositoryP);

		// A single instance serves as all three listener kinds; registration goes through static
		// JCO methods.
		JTRfcServ listener = new JTRfcServ();
		JCO.addServerStateChangedListener(listener);
		JCO.addServerExceptionListener(listener);
		JCO.addServerErrorListener(listener);
		// Connect and ping run before the repository and server are built, so a logon or network
		// failure throws out to main before any server object exists.
		JCO.Client c = JCO.createClient(repositoryP);
		c.connect();
		c.ping();
		JTRfcServer server = new JTRfcServer(serverP, JCO.createRepository("REP", c));
		server.start();
	}

	/**
	 * Used when -C was given: repositoryP is the full option set, server keys included, and the
	 * server is configured from the filtered argument array instead of from properties.
	 */
	private static void startServer(String[] args, Properties repositoryP) {
		out.println("Start server");
		JTRfcServ listener = new JTRfcServ();
		JCO.addServerStateChangedListener(listener);
		JCO.addServerExceptionListener(listener);
		JCO.addServerErrorListener(listener);
		JCO.Client c = JCO.createClient(repositoryP);
		c.connect();
		c.ping();
		// client logon options are left out, the rest go to the server
		int n = 0;
		// Two passes: the first counts kept options to size the array, the second copies them in
		// order. Example: -aPROG -C100 -Uuser -gHOST keeps -aPROG -gHOST.
		for (int i = 0; i < args.length; i++)
				if (!isClientOption(args[i])) n++;
		String[] serverArgs = new String[n];
		for (int i = 0, j = 0; i < args.length; i++)
				if (!isClientOption(args[i])) serverArgs[j++] = args[i];

		JTRfcServer server = new JTRfcServer(serverArgs, JCO.createRepository("REP", c));
		server.start();
	}

  public void serverStateChangeOccurred(JCO.Server server,int old_state,int new_state)			
  {
		// Prints the transition with both states decoded by stateToString; when the server has no
		// thread, only a note naming the calling thread is printed.
		if (server.getThread() != null) {
			out.println(server.getThread().getName()+"[handle: " + server.getConnectionHandle() + "] changed state from "+stateToString(old_state)+" to "+stateToString(new_state));
			// stop after the first call has finished (busy -> not busy)
			if ((startedServ == true) && ((old_state & 4) != 0) && ((new_state & 4) == 0)) {
				// Bit 4 is BUSY in stateToString; e.g. old 6 (STARTED and BUSY) to new 2 (STARTED)
				// triggers the stop, but only when -C set startedServ.
				server.stop();
			}
		} else {
			out.println(Thread.currentThread().getName() + " Server thread is null");
		}	
  }
  /**
   * Prints the program ID and connection handle, then the details via displayException; the server
   * is not stopped here, and serverErrorOccurred does the same for Errors.
   */
  public void serverExceptionOccurred(JCO.Server server,Exception ex)
  {
    out.println("Exception in server " + server.getProgID() + " [handle: " + server.getConnectionHandle() + "]");
    displayException(ex);
  }
  public void serverErrorOccurred(JCO.Server server,Error er)
  {
    out.println("Error in server " + server.getProgID() + " [handle: " + server.getConnectionHandle() + "]");
    displayException(er);
  }
  /**
   * Lists only the server options; the -C, -U, -P, -H and -N client options that main accepts are
   * not shown.
   */
  private static void usage() {
    out.println("\nSyntax for start and run in registered mode or via fastrfc:");
    out.println("        JTRfcServ [options]");
    out.println();
    out.println("options = -a<program ID>                   e.g.  <own host name>.srfcserv");
    out.println("        = -g<SAP gateway host name>        e.g.  gateway.example");
    out.println("        = -x<SAP gateway service>          e.g.  sapgw53");
    out.println("        = -F<profile name>                 e.g.  C:\\\\profile\\\\XYZ_D00_APPSERVER");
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
  /**
   * JCO.Server subclass that keeps the repository for function lookup and logs each transaction ID
   * step through a TidManager on trfcserv.tid. Both constructors use that same file name, so every
   * instance reads and rewrites one shared file.
   */
  protected static class JTRfcServer extends JCO.Server {   
 		IRepository rep;
		JTRfcServ.TidManager tidManager;

    JTRfcServer(Properties p, IRepository r) { 
      super(p, r); 
      rep = r;
			tidManager = new JTRfcServ.TidManager("trfcserv.tid");
    }

    JTRfcServer(String[] serverS, IRepository r) { 
      super(serverS, r); 
      rep = r;
			tidManager = new JTRfcServ.TidManager("trfcserv.tid");
		}


	/**
	 * Records CHECKED and always returns true, so every transaction ID is accepted, including one
	 * already recorded.
	 */
	protected boolean onCheckTID(String tid) { 
		tidManager.update_TID(tid, JTRfcServ.TidManager.CHECKED); 
		System.out.println("onCheckTID(" + tid + ") returns true");
		return true;
	}

		/**
		 * The confirm, commit and rollback hooks each overwrite the state of the matching entry in
		 * the file, or append a new entry if the ID is not there yet.
		 */
		protected void onConfirmTID(String tid) { 
		tidManager.update_TID(tid, JTRfcServ.TidManager.CONFIRMED); 
		System.out.println("onConfirmTID(" + tid + ") "); 
	}
	protected void onCommit(String tid) { 
		tidManager.update_TID(tid, JTRfcServ.TidManager.COMMITED); 
		System.out.println("onCommit(" + tid + ") ");
	}

	protected void onRollback(String tid) { 
		tidManager.update_TID(tid, JTRfcServ.TidManager.ROLLBACKED); 
		System.out.println("onRollbac(" + tid + ") ");
		
	}

   /**
    * Builds a new Function from the repository template on every call; an unknown name or a lookup
    * exception gives null, and the exception is printed.
    */
   protected JCO.Function getFunction(String function_name) {
      try {
        IFunctionTemplate ft = null;
		    ft = rep.getFunctionTemplate(function_name);
        return( (ft != null) ? new JCO.Function(ft) : null );
      }
	    catch(Exception ex) {
        displayException(ex);
        return null;
      }
    }

   /**
    * Dispatches on the function name. Exceptions are printed and not rethrown, so none leave this
    * method.
    */
   protected void handleRequest(JCO.Function function) {
      try {
        JCO.ParameterList imp = function.getImportParameterList();
        JCO.ParameterList exp = function.getExportParameterList();
        function.getTableParameterList();

        // attributes of the calling system
        JCO.Attributes attributes = getAttributes();
        out.println("Start function '" + function.getName() +"'");
        out.println("Attributes:\n"+attributes.toString());

		    if(function.getName().equals("STFC_CONNECTION")) {
          // Echoes the caller's REQUTEXT into ECHOTEXT and builds RESPTEXT from the caller's
          // release, system ID, the current date and client/user/language, with the user name
          // trimmed.
          exp.setValue(imp.getString("REQUTEXT"), "ECHOTEXT");
          exp.setValue("SAP R/3 Rel "+attributes.getRelease()+"    " +
                        "Sysid: "+attributes.getSystemID()+"    " +
                        "Date: "+(new Date()).toString()+"    " +
                        "Logon Data: "+attributes.getClient()+"/"+
                                       attributes.getUser().trim()+"/"+
                                       attributes.getLanguage(), "RESPTEXT");
        }
		    

		    else if(function.getName().equals("STFC_WRITE_TO_TCPIC")) {
			     // Only logs the call; no parameters are read or set.
			     System.out.println("handle 'STFC_WRITE_TO_TCPIC'");
		    }

        else {
          out.println("Function '" + function.getName() +"' not supported.");
        }

      }
      catch(Exception ex) {
        out.println("Exception in server " + getProgID() + " [handle: " + getConnectionHandle() + "]");
        displayException(ex);
      }
    }
	}
}
