package com.sap.mw.idoc;

import com.sap.mw.idoc.util.AboutDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *  This is a dialog containing the version number and other data
 *  concerning the SAP Java Base IDoc Class library.
 *
 */
public final class About extends AboutDialog
{
	//== CONSTANTS

	/**
	 *  The current version of the class library.
	 */
	public static final String VERSION = "1.0.5 (2010-01-28)";
	private static final String NOT_FOUND = "Library not found";
	private static final String SYS_PATH = "System defined path";

	//== CONSTRUCTORS

	/**
	 *  Default constructor. Fill in the data to be displayed.
	 */
	public About()
	{
		super( "SAP Java Base IDoc Class Library" );

		String libidoc_path = null;
		// Falls back to the library constant if IDoc.getVersion throws, so the version entry is
		// never null.
		String idoc_version = VERSION;
		String idoc_error = null;
		try
		{
			// Get the info we need. These methods might throw
			// exceptions; the error is shown in the dialog.
			libidoc_path = getOwnFilePath();
			// Runs after the path lookup, so a version failure keeps the path already found.
			idoc_version = IDoc.getVersion();
		}
		catch( Throwable t )
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter( sw );
			t.printStackTrace( pw );
			// Closing flushes the trace into sw before it is read.
			pw.close();
			idoc_error = sw.toString();
			System.out.println( idoc_error );
		}

		Section section = new Section( "Versions" );
		section.addEntry( "IDoc API", idoc_version );
		addSection( section );

		// Add library path entry.
		section = new Section( "Library Paths" );
		// A null path, returned or left by a failed lookup, shows as the system defined path.
		section.addEntry( "Path to sapidoc.jar",
						  libidoc_path == null ? SYS_PATH : libidoc_path );
		addSection( section );

		// Added only when initialization failed.
		if( idoc_error != null )
		{
			section = new Section( "Initialization" );
			section.addEntry( "IDoc error", idoc_error );
			addSection( section );
		}

	}
	
	//== STATIC METHODS

	/**
	 *  Test the AboutDialog.
	 */
	public static void main( String[] args )
	{
		new About().show( args );
	}
}
