package com.sap.mw.jco.jra;

import com.sap.mw.jco.JCO;
import com.sap.mw.jco.jra.idoc.JRAIDoc;
import com.sap.mw.jco.util.AboutDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *  This is a dialog containing the version numbers and other data
 *  concerning the SAP Java Resource Adapter library.
 */
public final class About extends AboutDialog
{
	private static final String SYS_PATH = "System defined path";

	/**
	 *  Default constructor. Fill in the data to be displayed.
	 */
	public About()
	{
		super( "SAP Java Resource Adapter" );

		String libjra_path = null;
		String jco_version = null;
		String api_version = null;
		String idoc_version = null;
		String jra_error = null;
		try
		{
			libjra_path = getFilePathToClass( getClass() );
			jco_version = JCO.getVersion();
			api_version = FactoryLoader.getVersion();
			idoc_version = JRAIDoc.getVersion();
		}
		catch( Throwable t )
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter( sw );
			t.printStackTrace( pw );
			pw.close();
			jra_error = sw.toString();
		}

		Section section = new Section( "Versions" );
		section.addEntry( "Resource Adapter", JRA.VERSION );
		section.addEntry( "JRA API", api_version );
		section.addEntry( "JRA IDoc runtime", idoc_version );
		section.addEntry( "JCO API", jco_version );
		addSection( section );

		section = new Section( "Library Paths" );
		section.addEntry( "Path to the resource adapter", libjra_path == null ? SYS_PATH : libjra_path );
		addSection( section );

		// Added only when initialization failed.
		if( jra_error != null )
		{
			section = new Section( "Initialization" );
			section.addEntry( "JRA error", jra_error );
			addSection( section );
		}
	}

	/**
	 *  Shows the dialog; with -stdout the text goes to standard output.
	 */
	public static void main( String[] args )
	{
		new About().show( args );
	}
}
