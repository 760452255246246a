/*
 * Writes two kinds of diagnostic text files for the RFC layer: regular trace files, whose names
 * come from CpicDriver and whose writers are cached per path, and one shared error trace built
 * from the dev_jrfc prefix and .trc suffix. The T-prefixed methods format API calls, handles,
 * parameters, tables and timestamps, and send every piece through ab_rfctrc, which finds or opens
 * the regular trace via opentrace. The criticalTrace overloads open the error trace lazily through
 * openErrorTrace and append through writeInErrorTrace, which moves an oversized file to a
 * timestamped backup and prunes old backups. Both locations come from jco.trace_path, looked up
 * first in JCO properties and then in system properties. Error-trace state sits in static fields
 * guarded by the Trc class lock, while opening regular traces is guarded by the lock on the cache
 * Hashtable.
 */
package com.sap.mw.rfc.engine;

import com.sap.mw.jco.JCO;
import com.sap.mw.jco.util.SyncDateFormat;
import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.IRfcTable;
import com.sap.mw.rfc.api.RfcApi;
import com.sap.mw.rfc.api.RfcOptions;
import com.sap.mw.rfc.driver.CpicDriver;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

public abstract class Trc
{
  /**
   * Four-space indent placed before every detail line of the regular trace, so those lines sit
   * under their header line.
   */
  private static String SP = new String("    ");
  /**
   * Indexed directly by the integer passed to rfctype; the name "GUI" appears at three different
   * positions.
   */
  private static final String type_string[] = {
    "EXT","TST","SNA","INT","R/3","TCP","QUE","XAB","GUI","DIA",
    "PBK","ASY","REG","GUI","BCK","ADO","SHM","GUI","VMC"
    };

  /**
   * Gives the type name used in parameter traces; any code not listed here, such as 5 or 11,
   * prints as CHAR, the same as code 0.
   */
  private static final String getTypeString(final int type)
  {
    switch ( type )
    {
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

  /**
   * Nibble-to-digit table; the index must be 0 to 15, so callers mask each value with 0xf before
   * the lookup.
   */
  public static final String HEX[] = {
          "0", "1", "2", "3", "4", "5", "6", "7",
          "8", "9", "A", "B", "C", "D", "E", "F"
          };

  private static final String errorFilePrefix = "dev_jrfc";
  private static final String errorFileSuffix = ".trc";
  /**
   * The active error trace name; backups insert a dot and a timestamp between prefix and suffix.
   */
  private static final String m_errorFileName = errorFilePrefix + errorFileSuffix;

  private static File m_errorFile = null;
  /**
   * Produces eight digits, an underscore and six digits, which is exactly the shape
   * ErrorTraceBackupFilter checks for.
   */
  private static final SyncDateFormat fileNameTimestampFormat = new SyncDateFormat("yyyyMMdd_HHmmss");
  /**
   * Rotation threshold in bytes, set in the static block below.
   */
  private static long MAX_ERROR_FILE_LENGTH;
  /**
   * A negative value disables backup pruning; 0 makes pruning delete every backup that matches the
   * filter.
   */
  private static short maxErrorTraceBackups = -1;
  
  /**
   * Picks out rotated error traces in a directory: the prefix, a dot, eight digits, an underscore,
   * six digits, then the suffix.
   */
  static class ErrorTraceBackupFilter implements FilenameFilter {
    
    public boolean accept(final File dir, final String name) {
      
      boolean accepted = false;

      // The extra 16 characters are the dot, eight digits, the underscore and six digits; with the
      // 8-character prefix, the dot is at index 8 and the underscore at index 17.
      if (
              name.length() == (m_errorFileName.length() +16) &&
              name.endsWith(Trc.errorFileSuffix) &&
              name.startsWith(Trc.errorFilePrefix) &&
              name.charAt(Trc.errorFilePrefix.length()) == '.' &&
              name.charAt(Trc.errorFilePrefix.length() +9) == '_'
            ) {
    
        accepted = true;
        // Positions prefix+1 to prefix+8, the date part, must all be digits.
        for (
              int i = Trc.errorFilePrefix.length() +1, iEnd = Trc.errorFilePrefix.length() +9;
              i < iEnd;
              i++
           ) {
          if (!Character.isDigit(name.charAt(i))) {
            accepted = false;
            break;
          }
        }
        if (accepted) {
        
          // Positions prefix+10 to prefix+15, the time part after the underscore, must all be
          // digits.
          for (
                int i = Trc.errorFilePrefix.length() +10, iEnd = Trc.errorFilePrefix.length() +16;
                i < iEnd;
                i++
              ) {
            if (!Character.isDigit(name.charAt(i))) {
              accepted = false;
              break;
            }
          }
        }
      }
      return accepted;
    }
  }
  
  /**
   * The single error trace writer; null means it is not open yet or failed to open, and the next
   * criticalTrace call tries again.
   */
  private static FileWriter m_errorTraceFile = null;
  /**
   * Maps a full trace file path to its appending writer, so each distinct trace file is opened
   * once and then shared by all callers.
   */
  private static Hashtable m_traceFiles = new Hashtable(17);

  private static final String m_timeStampFormat = "EEE MMM dd HH:mm:ss,SSS";
  private static final String m_timeStampFormatShort = "HH:mm:ss,SSS";
  /**
   * The long form stamps error trace entries and API end lines; the short form stamps CPIC native
   * lines.
   */
  private static final SyncDateFormat m_syncDateFormat = new SyncDateFormat(m_timeStampFormat);
  private static final SyncDateFormat m_syncDateFormatShort = new SyncDateFormat(m_timeStampFormatShort);

  /**
   * Used in the header line written whenever a trace or error file is opened.
   */
  private static final String openFileTimeStampFormat = "yyyyMMdd HHmmss zzzz";
  private static final SyncDateFormat openFileSyncDateFormat = new SyncDateFormat(openFileTimeStampFormat);

  static {
    try {
      // The property is given in megabytes, so the default "8" gives 8388608 bytes. The product is
      // computed in long, so values of 2048 or more do not wrap around. Input that
      // is not a number falls back to 8 MB.
      MAX_ERROR_FILE_LENGTH = Integer.parseInt(System.getProperty("jrfc.logfile.maxsize","8")) *1024L *1024L;
    }
    catch (Exception my_ex) {
      // 8 * 1024 * 1024 = 8388608 fits in an int, so this matches the default path above.
      MAX_ERROR_FILE_LENGTH = 8 *1024 *1024;
    }
    try {
      // Short.parseShort also throws for values outside the short range, such as 40000, and those
      // fall back to -1, which means no pruning.
      maxErrorTraceBackups = Short.parseShort(System.getProperty("jrfc.logfile.maxbackups","-1"));
    }
    catch (Exception my_ex) {
      maxErrorTraceBackups = -1;
    }
  }

  /**
   * Returns the name at that index, so 0 gives "EXT"; any type of 19 or more gives "???".
   */
  public static String rfctype(int type)
  {
    if (type >= type_string.length)
    {
      return(  new String("???"));
    }
    else
    {
      return(  type_string[type]);
    }
  }

  /**
   * Writes rows of 16 bytes: a six-digit hex offset, " |", the bytes as hex in four groups of
   * four, " |", then a printable-character column.
   */
  public static void rfc_hexdump(FileWriter file, int c_offset, byte buffer[], int blen)
  {
    byte localbuffer[] = new byte[16];
    int  ptr,count,i;
    int nbytes;
    StringBuilder str;

    ptr=0;
    count = 0;
    // A null buffer or zero length writes nothing.
    if ( buffer == null || blen == 0 )              /* 0 length     */
      return;
    while ( blen != 0 )
    {
      // A short tail is copied into the local buffer and zero-padded to a full row. For example,
      // with blen 20 the first row takes 16 bytes; the remaining 4 are then padded with 12 zeros
      // and printed as one last row, and blen reaches 0.
      if ( blen < 16 )
      {
        System.arraycopy(buffer, ptr, localbuffer, 0, blen);
        Arrays.fill(localbuffer, blen, localbuffer.length, (byte)0);
        buffer = localbuffer;
        blen = 16;
        nbytes = 16;
      }
      else
      {
        nbytes = 16;
        System.arraycopy(buffer, ptr, localbuffer, 0, nbytes);
      }
      try
      {
        // The running offset is left-padded to six hex digits, so the third row shows 000020.
        str = new StringBuilder(Integer.toHexString(count));
        for (i=str.length(); i<6; i++) {
            str.insert(0,'0');
        }
        // format new string
        str.append(" |");
        for (i=0; i<16; i++)
        {
          // A space before every fourth byte splits the 16 hex pairs into four groups.
          if ( (i%4) == 0 )
            str.append(' ');
          str.append(HEX[(byte) ((localbuffer[i]>>4) & (byte)0xf)]);
          str.append(HEX[(byte) (localbuffer[i] & (byte)0xf)]);
        }
        str.append(" |");
        for (i=0; i<16; i++)
        {
          int b = (int)localbuffer[i];
          // Java bytes are signed, so values 128 to 255 arrive as negative and print as '.', just
          // like control characters.
          if ( (b > 31) && (b < 127) ) str.append((char)b);
          else str.append('.');
        }
        str.append("\n"); 
        file.write(str.toString());
        file.flush();
        ptr += 16;
        blen -= nbytes;
        count += nbytes;
      }
      catch (Exception my_ex)
      {
        // A write failure ends the dump quietly, and the remaining rows are not written.
        return;
      }
    }
  }

  /**
   * Resolves the target file through opentrace on every call, so the current CpicDriver trace name
   * decides where the text goes. The text is dropped quietly if no file can be opened or the write
   * fails; flushing after each write keeps the file current.
   */
  public static void ab_rfctrc(String tracetext)
  {
    FileWriter traceFile = opentrace();
    if (traceFile == null) return;
    
    try
    {
      traceFile.write(tracetext);
      traceFile.flush();
    }
    catch (Exception my_ex)
    {
      return;
    }
  }

  /**
   * Appends one hex digit per byte, taken from its low four bits; a null convid leaves res
   * unchanged, and the same builder is returned so calls can be chained.
   */
  public static StringBuilder printConversationID(byte [] convid, StringBuilder res)
  {
    int i;
    if (convid != null) {
    for (i=0;i < convid.length; i++)
      res.append(HEX[(byte) (convid[i] & (byte)0xf)]);
    }
    return(res);
  }

  private static void print_handle(long rfc_handle)
  {
    if ( rfc_handle == 0 )
      ab_rfctrc(SP + "handle = 0\n");
    else
      ab_rfctrc(SP + "handle = " + rfc_handle + "\n");
  }


  /**
   * Writes the RfcCall header and function name, then the handle, export parameters, changing
   * parameters and tables in that order; null arrays appear as <null> lines.
   */
  public static void TRfcCall(long rfc_handle, String rfmname,
                              IRfcParameter exportparams[],
                              IRfcParameter changingparams[],
                              IRfcTable tabs[])
  {
    if ( rfmname == null)
      ab_rfctrc("*> RfcCall\n   FUNCTION <null> \n");
    else
      ab_rfctrc("*> RfcCall\n   FUNCTION " + rfmname + "\n");
    // print handle
    print_handle(rfc_handle);
    // print export
    print_parameters(exportparams);
    // print changing
    print_parameters(changingparams);
    // print tables
    print_tables(tabs);
  }

  /**
   * Same layout as TRfcCall, but the parameters listed are the imported ones.
   */
  public static void TRfcReceive(  long intrfc_handle,
                                  IRfcParameter  importparams[],
                                  IRfcParameter  changingparams[],
                                  IRfcTable tabs[])
  {
    ab_rfctrc("*> RfcReceive ... \n");
    // print handle
    print_handle(intrfc_handle);
    // print import
    print_parameters(importparams);
    // print changing
    print_parameters(changingparams);
    // print tables
    print_tables(tabs);
  }

  /**
   * Blank lines come first so the abort entry stands out; a null error text is printed as <null
   * text>.
   */
  public static void TRfcAbort(long rfc_handle, String errortext)
  {
    ab_rfctrc("\n\n>>>> RfcAbort called by external program ...\n");
    // print handle
    print_handle(rfc_handle);
    // print error text, mind. '\n' spendieren
    if (errortext == null)
      errortext = new String("<null text>");
    ab_rfctrc(SP + "text = " + errortext + "\n\n");
  }

  /**
   * A null array gives one <null> line and an empty array gives nothing. Each parameter gives
   * three lines (name, type via getTypeString, byte length) followed by a blank line.
   */
  private static void
  print_parameters(IRfcParameter par[])
  {
    int i=0;
    if ( par == null)
    {
      ab_rfctrc(SP + "parameter   = <null> \n\n");
      return;
    }
    for (i=0; i<par.length; i++)
    {
      ab_rfctrc(SP + "parameter[" + i + "].name = " + par[i].getName() + "\n");
      ab_rfctrc(SP + "parameter[" + i + "].type = " +
        getTypeString(par[i].getType()) + "\n");
      ab_rfctrc(SP + "parameter[" + i + "].length = " +
        par[i].getNumBytes() + "\n\n");
    }
  }

  /**
   * The rows line appears only when the count is positive, so an empty table shows just its name
   * and row length.
   */
  private static void
  print_tables(IRfcTable tab[])
  {
    int i=0;
    int numRows;
    if ( tab == null)
    {
      ab_rfctrc(SP + "tables = <null> \n\n");
      return;
    }
    else
    {
      for (i=0; i<tab.length; i++)
      {
        ab_rfctrc(SP + "table[" + i + "].name = " + tab[i].getName() + "\n");
        numRows = tab[i].getNumRows();
        if ( numRows > 0 )
          ab_rfctrc(SP + "table[" + i + "].rows = " + numRows + "\n");

        ab_rfctrc(SP + "table[" + i + "].length = " +
                      tab[i].getRowLength() + "\n\n");
      }
    }
  }

  public static void
  TRfcGetName(long rfc_handle, String functionName)
  {
    ab_rfctrc("\n\n*> RfcGetName\n");
    print_handle(rfc_handle);
    print_rfcf(functionName);
  }

  private static void
  print_rfcf(String rfcf)
  {
    if ( rfcf == null)
      ab_rfctrc(SP + "functionname  = <null>\n");
    else
      ab_rfctrc(SP + "functionname  = " + rfcf + "\n");
  }

  public static void
  TRfcGetData(long rfc_handle,
          IRfcParameter  importparams[],
          IRfcParameter  changingparams[],
          IRfcTable tabs[])
  {
    ab_rfctrc("\n\n*> RfcGetData\n");
    print_handle(rfc_handle);
    print_parameters(importparams);
    print_parameters(changingparams);
    print_tables(tabs);
  }

  public static void
  TRfcSendData(long rfc_handle, IRfcParameter[] importparams,
               IRfcParameter[] changingparams, IRfcTable[] tables)
  {
    ab_rfctrc("\n\n*> RfcSendData\n");
    print_handle(rfc_handle);
    print_parameters(importparams);
    print_parameters(changingparams);
    print_tables(tables);
  }

  public static void
  TRfcRaise(long rfc_handle, String exceptionname)
  {
    ab_rfctrc("*> RfcRaise\n");
    print_handle(rfc_handle);
    if ( exceptionname == null)
      ab_rfctrc(SP + "exception   = <null>\n");
    else
      ab_rfctrc(SP + "exception   = " + exceptionname + "\n");
  }

  /**
   * Writes whatever RfcOptions.toString returns, so ro must not be null.
   */
  public static void
  TRfcOpen(RfcOptions ro)
  {
    ab_rfctrc("\n\n*> RfcOpen\n    ");
    ab_rfctrc(ro.toString());
    ab_rfctrc("\n\n");
  }

  /**
   * Closes an API entry with the name, a long timestamp between > and <, and then "successful" or
   * "failed" depending on no_error.
   */
  public static void
  TRfcApiEnd(String svalue, boolean no_error)
  {
    ab_rfctrc("\n\n<* " + svalue + " >"  + getTimeStamp() + "<");
    if ( no_error )
      ab_rfctrc("    successful *>");
    else
      ab_rfctrc("    failed *>");
    ab_rfctrc("\n\n");
  }

  /**
   * Begin and end lines of a native CPIC call are marked ">>" and "<<"; only the end line carries
   * the return code.
   */
  public static void
  TCpicNativeBegin(String action, long rfc_handle, byte[] convid)
  {
    ab_rfctrc("   >> CPIC native call ");
    tCpicNative(action, rfc_handle, convid, null);
  }

  public static void
  TCpicNativeEnd(String action, long rfc_handle, byte[] convid, int rc)
  {
    ab_rfctrc("   << CPIC native call ");
    tCpicNative(action, rfc_handle, convid, "rc: " + rc);
  }

  /**
   * Builds one line: action, [handle], convid as hex digits or <null>, an optional "rc: n", then a
   * short HH:mm:ss,SSS timestamp.
   */
  private static void
  tCpicNative(String action, long rfc_handle, byte[] convid, String rcString)
  {
    StringBuilder text = new StringBuilder(128);

    text.append(action);
    text.append(" [");
    text.append(rfc_handle);
    text.append("] convid: ");
    // print now the conversationID
    if ( convid != null)
    {
      for (int i=0; i < convid.length; i++)
        text.append(HEX[(byte) (convid[i] & (byte)0xf)]);
    }
    else
    {
      text.append("<null>");
    }
    if (rcString != null) {
      text.append(" ");
      text.append(rcString);
    }
    text.append(" ");
    text.append(getTimeStampShort());
    text.append("\n");
    ab_rfctrc(text.toString());
  }

  /**
   * Looks up the control block for the handle and passes it to the overload below, which also
   * accepts null; opentrace calls this with handle 0 when it cannot open a file.
   */
  public static void
  criticalTrace(long handle, String repErr)
  {
    // get the actual controlblock
    RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(handle);
    criticalTrace(act_cntl, repErr);
  }

  /**
   * The stack trace is rendered into a string first, so the header and the trace go into the error
   * file in one writeInErrorTrace call, which may rotate the file before writing.
   */
  public static synchronized void
  criticalTrace(String text, Exception ex)
  {
    openErrorTrace();
    if (m_errorTraceFile == null) return;
    try
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      ex.printStackTrace(pw);
      pw.flush();
      pw.close();
      StringBuilder txt = new StringBuilder(256);
      txt.append("Exception thrown [").append(getTimeStamp());
      txt.append("]:").append(text).append("\n");
      txt.append(sw.toString()).append("\n");
      writeInErrorTrace(txt.toString());
    }
    catch (Exception my_ex)
    {
    }
  }

  /**
   * Same as the Exception overload, but the header reads "Error thrown".
   */
  public static synchronized void
  criticalTrace(String text, Error err)
  {
    openErrorTrace();
    if (m_errorTraceFile == null) return;
    try
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      err.printStackTrace(pw);
      pw.flush();
      pw.close();
      StringBuilder txt = new StringBuilder(256);
      txt.append("Error thrown [").append(getTimeStamp());
      txt.append("]:").append(text).append("\n");
      txt.append(sw.toString()).append("\n");
      writeInErrorTrace(txt.toString());
    }
    catch (Exception my_ex)
    {
    }
  }

  /**
   * Writes the line, prefixed with the handle when a control block is given, to the error trace;
   * when that block's trace flag is set, the same line is also copied to the regular trace.
   */
  public static synchronized void
  criticalTrace(RfcIoOpenCntl act_cntl, String txt)
  {
    openErrorTrace();
    if (m_errorTraceFile == null) return;
    try
    {
      StringBuilder text = new StringBuilder(128);
      text.append("Error> occurred ");
      if ( act_cntl != null)
      {
        text.append("[");
        text.append(act_cntl.hrfc);
        text.append("]");
      }
      text.append(" >").append(getTimeStamp());
      text.append("<    ").append(txt);
      text.append("\n");
      writeInErrorTrace(text.toString());
      if (act_cntl != null && act_cntl.trace)
        ab_rfctrc(text.toString());
    }
    catch (Exception my_ex)
    {
      return;
    }
  }

  /**
   * Acts only while no writer is open. Here the path is prefixed whenever it is set, while
   * opentrace also requires it to be a directory. m_errorFile is set so writeInErrorTrace can
   * check the size; on failure the writer stays null and callers return early.
   */
  private static synchronized void
  openErrorTrace()
  {
    if (m_errorTraceFile == null)
    {
      try
      {
        Date date = new Date();
        StringBuilder fileName = new StringBuilder(256);
        String path = JCO.getProperty("jco.trace_path");
        if (path == null) path = System.getProperty("jco.trace_path");
        if (path != null)
        {
          fileName.append(path).append(System.getProperty("file.separator"));
        }
        fileName.append(m_errorFileName);
        m_errorFile = new File(fileName.toString());
        m_errorTraceFile = new FileWriter(fileName.toString(), true);
        m_errorTraceFile.write("\n**** Error file opened at "
                 + openFileSyncDateFormat.format(date) + " Rel " + JCO.getVersion()
                 + " [" + RfcApi.RfcgetVersion() + "]\n");

        m_errorTraceFile.flush();
      }
      catch (Exception my_ex)
      {
        m_errorTraceFile = null;
      }
    }
  }

  /**
   * If no writer is open, the null access throws inside the try and is swallowed, so extra calls
   * do no harm; the next criticalTrace reopens the file.
   */
  public static synchronized void
  closeErrorTrace()
  {
    try
    {
      m_errorTraceFile.flush();
      m_errorTraceFile.close();
      m_errorTraceFile = null;
    }
    catch (Exception my_ex)
    {
      //Closing exception
    }
  }

  /**
   * Only flushes; because it goes through opentrace, it may first create the trace file and write
   * its header if none is cached for the current name.
   */
  public static synchronized void closeTrace()
  {
    //Flush the regular trace file
    FileWriter traceFile = opentrace();
    if (traceFile == null) return;
    
    try
    {
      traceFile.flush();
    }
    catch (Exception my_ex)
    {
      //Flushing exception
    }
  }

  /**
   * Callers open the error trace first so m_errorFile is set. The size check runs before writing,
   * so a file may pass the limit by up to one entry.
   */
  private static void
  writeInErrorTrace(String text)
  {
    if (text == null ) return;
    synchronized (Trc.class) {
      long length = m_errorFile.length();
      if ( length > MAX_ERROR_FILE_LENGTH )
      {
        Date now = new Date();
        boolean isClosed = false;
        try {
          if (m_errorTraceFile != null) {
            m_errorTraceFile.flush();
            m_errorTraceFile.close();
            m_errorTraceFile = null;
            isClosed = true;
          }
        }
        catch (IOException my_ex) {
          isClosed = false;
        }
        // The backup name keeps the path up to the last dot and adds the timestamp and suffix;
        // openErrorTrace then writes a fresh file with a header. If the rename fails, the same
        // file is reopened in append mode and keeps growing until a later rename works.
        if (isClosed) {
          String fullName = m_errorFile.getAbsolutePath();
          String name = fullName.substring(0, fullName.lastIndexOf("."));
          String timestamp = fileNameTimestampFormat.format(now);
          if (m_errorFile.renameTo( new File(name + "." + timestamp + Trc.errorFileSuffix))) {
              try {
                m_errorFile.delete();
              }
              catch (Exception my_ex) {
                // the old error file cannot be deleted.
              }
              m_errorFile = null;
            }
            openErrorTrace();
          }
        if (maxErrorTraceBackups >= 0) {
          try {
            File directory = m_errorFile.getCanonicalFile().getParentFile();
            ErrorTraceBackupFilter backupFilter = new ErrorTraceBackupFilter();
            File errorTraceBackups[] = directory.listFiles(backupFilter);
            // For example, 5 backups with a limit of 3 gives toDelete 2. The backup with the
            // oldest lastModified is deleted and cut out of the array by copying around its
            // position, then the next oldest goes. Any failure, including a null listing, ends
            // pruning quietly.
            int toDelete = errorTraceBackups.length - maxErrorTraceBackups;
            while (toDelete > 0) {
              File oldest = errorTraceBackups[0];
              int pos = 0;
              for (int i = 1; i < errorTraceBackups.length; i++) {
                if (errorTraceBackups[i].lastModified() < oldest.lastModified()) {
                  oldest = errorTraceBackups[i];
                  pos = i;
                }
              }
              oldest.delete();
              if (--toDelete > 0) {
                File newList[] = new File[errorTraceBackups.length -1];
                System.arraycopy(errorTraceBackups, 0, newList, 0, pos);
                System.arraycopy(errorTraceBackups, pos+1, newList, pos, newList.length - pos);
                errorTraceBackups = newList;
              }
            }
          }
          catch (Exception ex) {
            // the old error files cannot be deleted.
          }
        }
      }
      // The writer can still be null if reopening failed; the text is then dropped.
      try {
        if (m_errorTraceFile != null) {
          m_errorTraceFile.write(text);
          m_errorTraceFile.flush();
        }
      }
      catch (IOException e) {
      }
    }
  }

//--------- regular trace functions ----------------

  public static FileWriter opentrace()
  {
    // Builds the full path of the regular trace and returns its cached writer, opening it on first
    // use; returns null if it cannot be opened.
    FileWriter traceFile = null;
    StringBuilder fName = new StringBuilder(256);
    if (m_traceFiles == null) return null;
    //obtain the trace file name
    String path = JCO.getProperty("jco.trace_path");
    if (path == null) path = System.getProperty("jco.trace_path");
    // The path is used only when it names an existing directory; otherwise the name from
    // CpicDriver stands alone and is resolved against the working directory.
    if (path != null)
    {
      File dir = new File(path);
      if (dir.isDirectory())
      {
        fName.append(path).append(System.getProperty("file.separator"));
      }
    }
    fName.append(CpicDriver.getTraceFileName());

    // A first lookup without the lock, then a second one under the Hashtable's lock, so that two
    // threads never open two writers for the same path.
    traceFile = (FileWriter)m_traceFiles.get(fName.toString());
    if (traceFile == null) {
      String failure = null;
      synchronized (m_traceFiles) {
        traceFile = (FileWriter)m_traceFiles.get(fName.toString());
        if (traceFile == null) {
          try {
            Date date = new Date();
            traceFile = new FileWriter(fName.toString(), true);
            traceFile.write("\n**** Trace file opened at "
              + openFileSyncDateFormat.format(date) + " Rel " + JCO.getVersion()
              + " [" + RfcApi.RfcgetVersion() + "]\n");
            traceFile.flush();
            m_traceFiles.put(fName.toString(), traceFile);
          }
          catch (Exception my_ex) {
            StringBuilder msg = new StringBuilder(256);
            msg.append("JRFC Error> Could not create regular trace file\n");
            msg.append("    exception occurred: ");
            msg.append(my_ex.getMessage());
            // Failures opening the regular trace are reported to the error trace file, outside
            // the lock, not to the caller, who only gets null.
            failure = msg.toString();
            traceFile = null;
          }
        }
      }
      if (failure != null)
        criticalTrace(0, failure);
    }
    return traceFile;
  }

  /**
   * Both formats are applied to the current time on every call.
   */
  public static String getTimeStamp() {
    return m_syncDateFormat.format(new Date());
  }

  public static String getTimeStampShort() {
    return m_syncDateFormatShort.format(new Date());
  }

}
