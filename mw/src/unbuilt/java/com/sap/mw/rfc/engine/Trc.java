package com.sap.mw.rfc.engine;

import com.sap.mw.jco.JCO;
import com.sap.mw.jco.util.FastStringBuffer;
import com.sap.mw.jco.util.SyncDateFormat;
import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.IRfcTable;
import com.sap.mw.rfc.api.RfcApi;
import com.sap.mw.rfc.api.RfcOptions;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

public abstract class Trc {
	private static String SP = new String("    "); // nice output formatting spaces ...

	/**
	 * Indexed by the numeric connection type code from 0 to 18. "GUI" appears at 8, 13 and 17, so
	 * the label alone does not identify the code.
	 */
	private static final String[] type_string = { 
		"EXT",
		"TST",
		"SNA",
		"INT",
		"R/3",
		"TCP",
		"QUE",

		"XAB",
		"GUI",
		"DIA",
		"PBK",
		"ASY",
		"REG",

		"GUI",
		"BCK",
		"ADO",
		"SHM",
		
		"GUI",
		"VMC" };

	/**
	 * Codes not listed here, including 5, fall back to "CHAR". An unknown type therefore traces
	 * the same as code 0.
	 */
	private static final String getTypeString( final int type ) {
		switch( type ) {
		case 0:
			return "CHAR";
		case 1:
			return "DATE";
		case 2:
			return "BCD";
		case 3:
			return "TIME";
		case 4:
			return "BYTE";
		case 6:
			return "NUM";
		case 7:
			return "FLOAT";
		case 8:
			return "INT";
		case 9:
			return "INT2";
		case 10:
			return "INT1";
		case 17:
			return "STRUCTURE";
		case 29:
			return "STRING";
		case 30:
			return "XSTRING";
		case 42:
			return "XMLDATA";
		case 99:
			return "TABLE";
			
		}
		return "CHAR";
	}

	public static String rfctype( int type ) {
		// Codes at or past the end of type_string yield "???" instead of an index error.
		if ( type >= type_string.length )
			return new String("???");
		return type_string[ type ];
	}

	// Converter-Table for binary to ASCII HEX
	public static final String[] HEX = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" }; 

	/**
	 	rfc_hexdump( fp, offset, buffer, blen );

        print the contents of a memory area 'buffer' to a file pointed by 
  		'fp' in a hexdump-style format. Each line is prefixed with the
		offset relative to the start of buffer; 'offset' is not used.
		hexdump is called in a loop until 'blen' bytes are printed.

		The implementation is very straight, not very efficient and works
		for all platforms that support FILE I/O.
	*/

	public static void rfc_hexdump( FileWriter    file,       /* The filepointer */
									 int     c_offset, /* not used */
									 byte[]  buffer,  	/* the buffer to display */
									 int     blen     	/* the length of <buffer> */
	) {
		// Each output line covers 16 bytes: a six-digit hex offset, four groups of eight hex
		// digits and an ASCII column.
		byte   localbuffer[] = new byte[16];
		int    count      = 0;
		int    ptr        = 0;

		// A null buffer or a zero length prints nothing.
		if ( !(buffer==null) && blen != 0 ) {
			count      = 0;
			while ( blen != 0 ) {
				int i = 0;
				// The last short chunk is padded with zero bytes to 16, and blen becomes 16 so the
				// loop ends after this line. For blen 20 the second line shows 4 data bytes and 12
				// "00" pairs.
				if( blen < 16 ) {
					System.arraycopy( buffer, ptr, localbuffer, 0, blen );
					// Fill in 0x00 to adjust length
					java.util.Arrays.fill( localbuffer, blen, localbuffer.length, (byte)0 );
					buffer = localbuffer;
					blen = 16;
				} else
					System.arraycopy( buffer, ptr, localbuffer, 0, 16 );
				
				try {
					// The offset is printed in hex and left-padded to six digits, so the third
					// line starts with "000020".
					StringBuffer str = new StringBuffer( Integer.toHexString( count ) );
					
					for( i = str.length(); i < 6; i++ )
						str.insert( 0, '0' );
					
					str.append( " |" );
					for ( i = 0; i < 16; i++ ) {
						if ( (i % 4) == 0 )
							str.append( ' ' );
						
						// The mask after the shift drops sign extension, so byte 0xAB prints as
						// "A" then "B".
						str.append( HEX[(byte)( (localbuffer[i] >> 4 ) & 0xf )] );
						str.append( HEX[(byte)( localbuffer[i]& 0xf )] );
					}
					str.append( " |" );
					for ( i = 0; i < 16; i++ ) {
						final int c = localbuffer[i];
						// Only codes 32 to 126 print as themselves. Bytes from 0x80 up are
						// negative here and show as '.'.
						if ( c > 31 && c < 127 )
							str.append( ( char )c );
						else
							str.append( '.' );
					}
					str.append( "\n" );
					file.write( str.toString() );
					file.flush();
					ptr      += 16;
					blen     -= 16;
					count    += 16;
				} catch (Exception ex) {
					// A failed write, or a null writer, ends the dump silently after the lines
					// already written.
					return;
				}
			}
		}
	}

	  /**
	   * Set lazily to the Trc class object and used as the lock in writeInErrorTrace.
	   */
	  static Class trcClass;

	/**
	 * Writes to the regular trace file. It does nothing when that file cannot be opened, and write
	 * errors are dropped.
	 */
	public static void ab_rfctrc(String text) {
	  FileWriter traceFile = opentrace();
	  if (traceFile == null)
		return;
	  try {
	    traceFile.write( text );
		traceFile.flush();
	  } catch (Exception ex) {
	  }
	}

	/**
	 * Helper to print the conversation id.
	 * @param convid the binary conversation id.
	 * @param res the string buffer the conversation id should be appended to.
	 * @return the string buffer passed into the method.
	 */
	public static FastStringBuffer printConversationID( byte[] convid, FastStringBuffer res ) {
		if( convid != null ) {
			// One hex digit per byte, taken from the low four bits only, so byte 0x3A appends "A".
			// A null id leaves res unchanged.
			for( int i = 0; i < convid.length; i++ )
				res.append( HEX[ (byte)( convid[ i ] & 0xF ) ] );
			return res;
		} else
			return res;
	}

	private static void print_handle(long handle) {
		if (handle == 0)
			ab_rfctrc(SP + "handle = 0\n");
		else
			ab_rfctrc(SP + "handle = " + handle + "\n");
	}

	/* This is the hook-function for RfcCall. It is called by the
	   java Rfc implementation to trace the input parameters of a
	   RFC-Function.
	*/
	public static void TRfcCall(long rfc_handle,
								String functionname,
								IRfcParameter[] exporting,
								IRfcParameter[] changing,
								IRfcTable[] tables) {

		if (functionname == null)
			ab_rfctrc("*> RfcCall\n" + "   FUNCTION <null> \n");
		else
			ab_rfctrc("*> RfcCall\n" + "   FUNCTION " + functionname + "\n");

		print_handle(rfc_handle);
		print_parameters(exporting);
		print_parameters(changing);
		print_tables(tables);
	}

	public static void TRfcReceive(long rfc_handle,
								   IRfcParameter[] importing,
								   IRfcParameter[] changing,
								   IRfcTable[] tables) {
		ab_rfctrc("*> RfcReceive ... \n");
		print_handle(rfc_handle);
		print_parameters(importing);
		print_parameters(changing);
		print_tables(tables);
	}

	public static void TRfcAbort(long rfc_handle, String text) {
		ab_rfctrc("\n\n>>>> RfcAbort called by external program ...\n");
		print_handle(rfc_handle);

		if (text == null)
			text = new String("<null text>");

		ab_rfctrc(SP + "text = " + text + "\n\n");
	}

	private static void print_parameters(IRfcParameter[] par) {
 		int i = 0;
		if (par == null) {
			ab_rfctrc(SP + "parameter   = <null> \n\n");
			return;
		}
 	
		for (i=0; i<par.length; i++) {
			ab_rfctrc(SP + "parameter[" + i + "].name = " + par[i].getName() + "\n");
			ab_rfctrc(SP + "parameter[" + i + "].type = " +
					  getTypeString( par[i].getType() ) + "\n");
			ab_rfctrc(SP + "parameter[" + i + "].length = " + par[i].getNumBytes() + "\n\n");
		}
	}

	private static void print_tables(IRfcTable[] tables) {
		int i = 0;
		if (tables != null) {	
			int numRows = 0;
			for (i=0; i<tables.length; i++) {
				ab_rfctrc(SP + "table[" + i + "].name = " + tables[i].getName() + "\n");
				numRows = tables[i].getNumRows();
				if ( numRows > 0 )
					ab_rfctrc(SP + "table[" + i + "].rows = " + numRows + "\n");
					
				ab_rfctrc(SP + "table[" + i + "].length = " + tables[i].getRowLength() + "\n\n");
			}
		} else ab_rfctrc(SP + "tables = <null> \n\n");
	}

	public static void TRfcGetName(long rfc_handle, String name) {
		ab_rfctrc("\n\n*> RfcGetName\n");
		print_handle(rfc_handle);
		print_rfcf(name);
	}

	private static void print_rfcf(String name) {
		if (name == null)
			ab_rfctrc(SP + "functionname  = <null>\n");
		else
			ab_rfctrc(SP + "functionname  = " + name + "\n");
	}

	public static void TRfcGetData(long rfc_handle,
								   IRfcParameter[] importing,
								   IRfcParameter[] changing,
								   IRfcTable[] tables) {
		ab_rfctrc("\n\n*> RfcGetData\n");
		print_handle(rfc_handle);
		print_parameters(importing);
		print_parameters(changing);
		print_tables(tables);
	}

	public static void TRfcSendData(long rfc_handle,
									IRfcParameter[] exporting,
									IRfcParameter[] changing,
									IRfcTable[] tables) {
		ab_rfctrc("\n\n*> RfcSendData\n");
		print_handle(rfc_handle);
		print_parameters(exporting);
		print_parameters(changing);
		print_tables(tables);
	}

	public static void TRfcRaise(long rfc_handle, String exception) {
		ab_rfctrc("*> RfcRaise\n");
		print_handle(rfc_handle);

		if (exception == null)
			ab_rfctrc(SP + "exception   = <null>\n");
		else
			ab_rfctrc(SP + "exception   = " + exception + "\n");
	}

	public static void TRfcOpen(RfcOptions options) {
		ab_rfctrc("\n\n*> RfcOpen\n    ");
		// options must not be null, because toString is called on it directly.
		ab_rfctrc(options.toString());
		ab_rfctrc("\n\n");
	}

	public static void TRfcApiEnd(String what, boolean happyEnd) {
		ab_rfctrc( "\n\n<* " + what + " >" + getTimeStamp() + "<" );
		if( happyEnd )
			ab_rfctrc( "    successful *>" );
		else
			ab_rfctrc( "    failed *>" );
		ab_rfctrc("\n\n");
	}

	public static void TCpicNativeBegin( String what,
										 long rfc_handle,
										 byte[] conversation_id) {
		ab_rfctrc("   >> CPIC native call ");
		tCpicNative( what, rfc_handle, conversation_id, null );
	}

	public static void TCpicNativeEnd( String what,
									   long rfc_handle,
									   byte[] conversation_id,
									   int rc ) {
		ab_rfctrc("   << CPIC native call ");
		tCpicNative( what, rfc_handle, conversation_id, "rc: " + rc );
	}

	private static void tCpicNative( String what,
									 long rfc_handle,
									 byte[] conversation_id,
									 String retcode ) {

		StringBuffer text = new StringBuffer( 128 );

		text.append( what );
		text.append( " [" );
		text.append( rfc_handle );
		text.append( "] convid: " );
		
		if( conversation_id != null ) {
			// This uses the same encoding as printConversationID: one digit per byte from the low
			// four bits.
			for( int i = 0; i < conversation_id.length; i++ )
				text.append( HEX[ (byte)( conversation_id[ i ] & 0xF ) ] );
		} else {
			text.append( "<null>" );
		}

		if( retcode != null ) {
			text.append( " " );
			text.append( retcode );
		}

		text.append( " " );
		text.append( getTimeStampShort() );

		text.append( "\n" );

		ab_rfctrc( text.toString() );
	}

	/**
	   This method writes a message in the global error trace.

       Addition: 
	   If the connection for error trace is also on as a regular trace,
	   the error message will also be copied to the regular trc-file.
 */
	public static void criticalTrace(long rfc_handle, String text) {
	    // Looks up the control block for the handle so the text can also reach the regular trace
	    // when that connection traces.
	    RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(rfc_handle);
	    criticalTrace(act_cntl, text);
	}

	/**
	 * Static synchronized, so it shares the Trc class monitor with writeInErrorTrace and
	 * openErrorTrace.
	 */
	public static synchronized void criticalTrace(String description, Exception ex) {
        openErrorTrace();
        if (m_errorTraceFile == null) return;
        // Any failure is swallowed, including a null exception failing at printStackTrace.
        try {
	    	// The stack trace is rendered into a string first so the whole entry goes out in one
	    	// write.
	    	StringWriter sw = new StringWriter();
	    	PrintWriter pw = new PrintWriter(sw);
	    	ex.printStackTrace( pw );
	    	pw.flush();
	    	pw.close();
	    	FastStringBuffer text = new FastStringBuffer(256);
	    	text.append("Exception thrown [").append(getTimeStamp());
	    	text.append("]:").append(description).append("\n");
	    	text.append(sw.toString()).append("\n");
	    	Trc.writeInErrorTrace(text.toString());
		} catch (Exception e) {}
	}

	public static synchronized void criticalTrace(String description, Error er) {
        openErrorTrace();
        if (m_errorTraceFile == null) return;
        try {
	    	StringWriter sw = new StringWriter();
	    	PrintWriter pw = new PrintWriter(sw);
	    	er.printStackTrace(pw);
	    	pw.flush();
	    	pw.close();
	    	FastStringBuffer text = new FastStringBuffer(256);
	    	text.append("Error thrown [").append(getTimeStamp());
	    	text.append("]:").append(description).append("\n");
			text.append(sw.toString()).append("\n");
		    Trc.writeInErrorTrace(text.toString());
		} catch (Exception e) {}
	}

	public static synchronized void criticalTrace(RfcIoOpenCntl act_cntl, String txt) {
		openErrorTrace();
		if (m_errorTraceFile == null)
		  return;
		try {
		  StringBuffer text = new StringBuffer(128);

		  text.append("Error> occured ");
		  if (act_cntl != null) {
			text.append("[");
			text.append(act_cntl.hrfc);
			text.append("]");
		  }
		  text.append(" >");
		  text.append(getTimeStamp());
		  text.append("<    ");
	    	text.append(txt);
		  text.append("\n");

		  Trc.writeInErrorTrace(text.toString());

		  // The same text goes to the regular trace only when this connection has tracing switched
		  // on.
		  if (act_cntl != null && act_cntl.trace)
			Trc.ab_rfctrc(text.toString());
		} catch (Exception ex) {
		  // we dont't care about an error occurred on the
		  // way to write an eroror...
		}
  }


    // need a synchronized access to map
    private static final int      m_numberOfHashTableBuckets = 17;
    /**
     * Maps the full trace file path to its open writer. Writers are added here and never closed by
     * this class.
     */
    private static Hashtable m_traceFiles = new Hashtable(m_numberOfHashTableBuckets);


    // file name without path
    private static final String   m_errorFileName = "dev_jrfc.trc";
    // the file object itself
    private static File m_errorFile     = null;
    // default threshold where to start a new file
    private static long     MAX_ERROR_FILE_LENGTH;
    private static FileWriter     m_errorTraceFile;

    private static final String   m_timeStampFormat = "EEE MMM dd HH:mm:ss,SSS",
                                  m_timeStampFormatShort = "HH:mm:ss,SSS";

    private static final SyncDateFormat m_syncDateFormat = new SyncDateFormat(m_timeStampFormat),
                                        m_syncDateFormatShort = new SyncDateFormat(m_timeStampFormatShort);

    private static final String         openFileTimeStampFormat = "yyyyMMdd HHmmss zzzz";
    private static final SyncDateFormat openFileSyncDateFormat = new SyncDateFormat(openFileTimeStampFormat);

    // a different format for file name time stamps
    private static final SyncDateFormat fileNameTimestampFormat = new SyncDateFormat( "yyyyMMdd_HHmmss" );

    static {
      // Logfile size is given as property in megabyte units;
      // in case of any error use the default: 8 megs
      try {
        // The property is in megabytes: "8" gives 8 * 1024 * 1024 = 8388608 bytes. A non-numeric
        // value falls back to the same 8 MB.
        MAX_ERROR_FILE_LENGTH = Integer.parseInt(System.getProperty("jrfc.logfile.maxsize", "8")) * 1024L * 1024L;
      } catch (Exception ex) {
       // don't trace a failure here, the class is still being initialized
       MAX_ERROR_FILE_LENGTH = 8 * 1024 * 1024;
      }
    }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
			// A missing class is rethrown as an Error, so callers need not handle a checked
			// exception.
			throw new NoClassDefFoundError( e.getMessage() );
    }
  }

	/**
	 * If no error file is open, the flush throws and is ignored, so a second call does nothing.
	 */
	public static synchronized void closeErrorTrace() {
		try {
			m_errorTraceFile.flush();
			m_errorTraceFile.close();
			// need this because a "nulled" reference will cause someone
			// to re-open the file with adjusted time stamp, of course
			m_errorTraceFile = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Only flushes; the cached writer stays open and registered. Calling this also creates the
	 * trace file if none is cached yet.
	 */
	public static synchronized void closeTrace() {
		FileWriter traceFile = opentrace();
		if (traceFile == null)
			return;
		try {
			traceFile.flush();
		} catch (Exception ex) {
		}
	}


	private static void writeInErrorTrace(String text) {
	    if (text == null)
			return;

		// lock on the Trc class object
		synchronized ( ( trcClass == null ) ? ( trcClass = Trc.classForName( "com.sap.mw.rfc.engine.Trc" ) ) : trcClass ) {

			// A missing file reports length 0, which never triggers rotation.
			long      length = m_errorFile.length();
			if (length > MAX_ERROR_FILE_LENGTH) {
				// care for renaming and re-opening the error file
				java.util.Date now       = new java.util.Date();
				boolean        isClosed  = false;
				try {
					if (m_errorTraceFile != null) {
						m_errorTraceFile.flush();
						m_errorTraceFile.close();
						// need this because a "nulled" reference will cause someone
						// to re-open the file with adjusted time stamp, of course
						m_errorTraceFile = null;
						isClosed = true;
					}
				} catch (java.io.IOException ex) {
					isClosed = false;
				}
				// if something unexpected was happening, the file
				// was already reset to null, so we can ask what really counts...
				if (isClosed) {
					String fullName = m_errorFile.getAbsolutePath();
					// Strips the trailing ".trc" from dev_jrfc.trc, so the rotated file becomes
					// dev_jrfc.<yyyyMMdd_HHmmss>.trc in the same directory.
					String name     = fullName.substring(0, fullName.lastIndexOf("."));
					String timestamp = fileNameTimestampFormat.format(now);
					// change the target of the file in order to rename it
					File   renamed = new File(name + "." + timestamp + ".trc");
					// When the rename fails, m_errorFile still names the oversized file and
					// openErrorTrace reopens it for append. The size check then repeats on the
					// next write.
					if (m_errorFile.renameTo(renamed)) {
						// "C" slogan: "in order to be sure: delete!"
						try {
							m_errorFile.delete();
						} catch (Exception ex) {
					  // and what happened now must be unknown too...
						}
						// openErrorTrace sets it again before it is next read, because it assigns
						// m_errorFile before creating the writer.
						m_errorFile = null;
					}
					// be sure to re-open the target file anyway
					openErrorTrace();
				}
			}
			// now write the text; if file is not available (nulled as above
			// or never opened), don't write anything...
			try {
				if (m_errorTraceFile != null) {
					m_errorTraceFile.write(text);
					m_errorTraceFile.flush();
				}
			} catch (java.io.IOException ex) {
			}
		}
	}


	/**
	Method openErrorTrace opens the file
	dev_jrfc.trc and prepares the static filewriter.<p>

		directory: it is taken from the property jco.trace_path
		(JCo property first, then system property). In case there
		is no such property, a file dev_jrfc.trc will be created
		in the current working directory.<p>

		The file is opened for appending and a header line is
		written to it.<p>

		Important NOTE: Method openErrorTrace must only be executed
		blockwise, because otherwise a double opening of the trace
		file may occure. This may result in unpredictable writer
		states and property updates.
	*/
	private static synchronized void openErrorTrace() {
		// Opens only when no writer exists. An open failure leaves it null, and every later error
		// trace retries the open.
		if (m_errorTraceFile == null) {
			try {
				java.util.Date   date = new java.util.Date();
				StringBuffer   fileName = new StringBuffer(256);
				// The JCo property wins over the system property. Unlike opentrace, the path is
				// not checked to be a directory; an unusable path leaves the error trace closed.
				String path = JCO.getProperty("jco.trace_path");

				if (path == null)
					path = System.getProperty("jco.trace_path");
				
				if (path != null) {
					fileName.append(path);
					fileName.append(System.getProperty("file.separator"));
				}
				fileName.append(m_errorFileName);
				// The File and the writer name the same path, so the size check in
				// writeInErrorTrace measures the file being written.
				m_errorFile      = new File(fileName.toString());
				// true selects append mode, so a restart adds to an existing file.
				m_errorTraceFile = new FileWriter(fileName.toString(), true);
				m_errorTraceFile.write("\n**** Error file opened at " + 
					openFileSyncDateFormat.format(date) + 
					" Rel " + JCO.getVersion() + " " + 
					"[" + RfcApi.RfcgetVersion() + "]\n");
				m_errorTraceFile.flush();
			} catch (Exception ex) {
				m_errorTraceFile = null;
			}
		}
	}

	/** 
	Method opentrace returns the writer of the regular trace file
	named by the CPIC driver, creating and caching it on first use.<p>

		directory: it is taken from the property jco.trace_path
		(JCo property first, then system property). In case there
		is no such property OR the given path is NOT a valid directory,
		the file will be created in the current working directory.<p>

		Returns null if the file could not be created; the failure
		is written to the error trace.
	*/
    public static FileWriter opentrace() {
		StringBuffer fName      = new StringBuffer(256);
		FileWriter   traceFile  = null;

		if (m_traceFiles == null)
			return null;

		String path = JCO.getProperty("jco.trace_path");

		if (path == null)
			path = System.getProperty("jco.trace_path");
		
		// A path that is not an existing directory is ignored, and the file is created in the
		// working directory.
		if (path != null && new File(path).isDirectory()) {
			fName.append(path);
			fName.append(System.getProperty("file.separator"));
		}
		// The file name is fetched from the CPIC driver on every call, so a changed name gets its
		// own cached writer.
		fName.append( com.sap.mw.rfc.driver.CpicDriver.getTraceFileName() );
		// look up a cached writer for this file first
		traceFile = (FileWriter)m_traceFiles.get(fName.toString());

		// if there is no writer for our file, it must be created
		// in a synchronized manner
		if (traceFile == null) {
			String failure = null;
			synchronized(m_traceFiles) {
				// The second lookup under the lock ensures that two threads racing past the first
				// check create only one writer.
				traceFile  = (FileWriter)m_traceFiles.get(fName.toString());
				// a creation failure is written to the error trace
				try {
					// another thread may have created the writer meanwhile;
					// only a newly created file gets the opening sequence
					if (traceFile == null) {
						java.util.Date date = new java.util.Date();
						// create the instance of the file writer
						traceFile = new FileWriter(fName.toString(), true);
						// write the environment information
						traceFile.write("\n**** Trace file opened at " + 
							openFileSyncDateFormat.format(date) + 
							" Rel " + JCO.getVersion() + " " +
							"[" + RfcApi.RfcgetVersion() + "]" + "\n");
						// ensure persistence
						traceFile.flush();
						// put the new instance in the hashtable
						m_traceFiles.put(fName.toString(), traceFile);
					}
				} catch (Exception ex) {
					StringBuffer msg = new StringBuffer(256);
					msg.append("JRFC Error> Could not create regular trace file\n");
					msg.append("    exception occured: ");
            		msg.append(ex.getMessage());
	     			// Handle 0 is passed because no connection is known here. Null is returned,
	     			// and the next call tries to create the file again.
	     			failure = msg.toString();
				}
			}
			if (failure != null) {
				Trc.criticalTrace(0, failure);
				return null;
			}
		}
		return traceFile;
    }

    /**
    Method getTimeStamp returns the timestamp string for the
    current time.
    */
    public static String getTimeStamp() {
		return m_syncDateFormat.format(new java.util.Date());
    }

	/**
	* Method getTimeStampShort returns the short timestamp string for the
	* current time.
	*/
	public static String getTimeStampShort() {
		return m_syncDateFormatShort.format(new java.util.Date());
	}  
	
}
