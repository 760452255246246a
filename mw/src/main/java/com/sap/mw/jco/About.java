package com.sap.mw.jco;

import com.sap.mw.jco.util.AboutDialog;
import com.sap.mw.rfc.api.RfcApi;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows the versions of JCO and of the RFC library below it, with the paths they were
 * loaded from.
 */
public final class About extends AboutDialog
{
	/** The static version string "x.x.x (yyyy-MM-dd)" */
	public static final String VERSION = "2.1.10 (2013-03-26)";

	private static final String SYS_PATH = "System defined path";

	/**
	* Collects the versions and paths; a part that cannot be loaded is listed with its error.
	*/
	public About()
	{
		super("JCO and its RFC library");

		String jcoVersion = VERSION;
		String rfcVersion = "unknown";
		String jcoError   = null;
		String rfcError   = null;

		try
		{
			jcoVersion = JCO.getVersion();
		}
		catch(Throwable t)
		{
			jcoError = stackTrace(t);
		}

		try
		{
			// Loading the RFC layer loads its native CPI-C library.
			rfcVersion = RfcApi.RfcgetVersion();
		}
		catch(Throwable t)
		{
			rfcError = stackTrace(t);
		}

		AboutDialog.Section section = new AboutDialog.Section("Versions");
		section.addEntry("JCO API",     jcoVersion);
		section.addEntry("RFC library", rfcVersion);
		addSection(section);

		String jcoPath = AboutDialog.getFilePathToClass(About.class);
		section = new AboutDialog.Section("Library Paths");
		section.addEntry("Path to JCO classes",  (jcoPath == null) ? SYS_PATH : jcoPath);
		section.addEntry("Native library path",  System.getProperty("java.library.path"));
		addSection(section);

		section = new AboutDialog.Section("Runtime");
		section.addEntry("Java",             System.getProperty("java.version") + " " + System.getProperty("java.vendor"));
		section.addEntry("Operating system", System.getProperty("os.name") + " " + System.getProperty("os.version")
											 + " " + System.getProperty("os.arch"));
		addSection(section);

		if (jcoError != null || rfcError != null)
		{
			section = new AboutDialog.Section("Initialization");
			if (jcoError != null)
				section.addEntry("JCO error", jcoError);
			if (rfcError != null)
				section.addEntry("RFC library error", rfcError);
			addSection(section);
		}
	}

	private static String stackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}
}
