/*
 * Builds an about dialog that collects a version string and the jar path for three libraries, then
 * lays them out as named sections. Each library is probed in its own try block, so a failure in
 * one still leaves the other two filled in. A failure's stack trace is printed to standard output
 * and also collected into an extra "Initialization" section. The main method constructs the dialog
 * and passes the command-line arguments to the inherited show method.
 */
package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.util.AboutDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows the SAP Java Connector IDoc Class Library about dialog with the
 * versions and library paths of the involved libraries.
 */
public final class About extends AboutDialog
{
    /** The static version string "x.x.x (yyyy-MM-dd)" */
    public static final String VERSION = "1.0.9 (2010-01-28)";

    /**
     * Shown as the sapjco.jar path when no path was resolved.
     */
    private static final String NOT_FOUND = "Library not found";
    /**
     * Shown as the path of either IDoc jar when its path stays null.
     */
    private static final String SYS_PATH  = "System defined path";

   /**
    * Constructs the about dialog object for the SAP Java Connector IDoc Class Library.
    */
    public About()
    {
        super("SAP Java Connector IDoc Class Library");

        String libIdocJcoPath = null;
        String libIdocPath    = null;
        String libJcoPath     = null;

        // These defaults remain whenever a lookup throws: the constant for this library, "unknown"
        // for the other two.
        String idocJcoVersion = VERSION;
        String idocVersion    = "unknown";
        String jcoVersion     = "unknown";

        String idocJcoError = null;
        String idocError    = null;
        String jcoError     = null;

        try
        {
            // If getOwnFilePath throws, getVersion is skipped and the compiled constant is kept.
            libIdocJcoPath = getOwnFilePath();
            idocJcoVersion = JCoIDoc.getVersion();
        }
        catch(Throwable t)
        {
            // The stack trace is rendered into a string so it can be printed and also shown as a
            // dialog entry.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            idocJcoError = sw.toString();
            System.out.println(idocJcoError);
        }

        try
        {
            // Resolved by name through reflection, so an absent library surfaces here as a caught
            // exception.
            Class idocAboutClass = Class.forName("com.sap.mw.idoc.About");
            libIdocPath = AboutDialog.getFilePathToClass(idocAboutClass);
            // The static field is read with a null receiver; a non-String value throws
            // ClassCastException, which the catch below handles.
            idocVersion = (String)idocAboutClass.getField("VERSION").get(null);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            idocError = sw.toString();
            System.out.println(idocError);
        }

        try
        {
            Class jcoAboutClass = Class.forName("com.sap.mw.jco.About");
            libJcoPath = AboutDialog.getFilePathToClass(jcoAboutClass);
            jcoVersion = (String)jcoAboutClass.getField("VERSION").get(null);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            jcoError = sw.toString();
            System.out.println(jcoError);
        }

        AboutDialog.Section section = new AboutDialog.Section("Versions");
        section.addEntry("JCoIDoc API", idocJcoVersion);
        section.addEntry("IDoc API",    idocVersion);
        section.addEntry("JCo API",     jcoVersion);
        addSection(section);

        section = new AboutDialog.Section("Library Paths");
        section.addEntry("Path to sapidocjco.jar", (libIdocJcoPath == null) ? SYS_PATH  : libIdocJcoPath);
        section.addEntry("Path to sapidoc.jar",    (libIdocPath    == null) ? SYS_PATH  : libIdocPath);
        section.addEntry("Path to sapjco.jar",     (libJcoPath     == null) ? NOT_FOUND : libJcoPath);
        addSection(section);

        // Added only when at least one probe failed, and lists only the failing libraries.
        if(idocJcoError != null || idocError != null || jcoError != null)
        {
            section = new AboutDialog.Section("Initialization");

            if(idocJcoError != null)
                section.addEntry("JCoIDoc error", idocJcoError);

            if(idocError != null)
                section.addEntry("IDoc error", idocError);

            if(jcoError != null)
                section.addEntry("JCo error", jcoError);

            addSection(section);
        }
    }

    public static void main(String[] args)
    {
        new About().show(args);
    }
}
