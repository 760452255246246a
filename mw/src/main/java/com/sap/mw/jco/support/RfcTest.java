/*
 * Shared console helpers for the test programs: reading answers with defaults, loading and saving
 * property files with Base64-encoded password values, and printing properties, exceptions and
 * server states. It also keeps a file-backed record of transactional call IDs: TidManager holds
 * one fixed-width text line per ID, laid out and parsed by TidEntry, and overwrites that line in
 * place when the ID's state changes. All console I/O goes through the static out and in streams,
 * which every subclass shares.
 */
package com.sap.mw.jco.support;

import com.sap.mw.jco.util.Codecs;
import com.sap.mw.jco.JCO;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

public class RfcTest
{
  protected static PrintStream out = System.out;
  protected static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

  
  /**
   * Any failure to open or read the file is swallowed, leaving the set empty or partly loaded.
   * Password keys are then Base64-decoded back to plain text, mirroring storeProperties.
   */
  protected static Properties loadProperties(String file_name) {
      Properties props = new Properties();
      try {
          FileInputStream fis = null;
          try {
              props.load(fis = new FileInputStream(file_name));
          } finally {
              fis.close();
          }
      } catch (Exception ex) {
      }

      if (props.containsKey("jco.client.passwd")) {
          String passwd = props.getProperty("jco.client.passwd");
          props.setProperty("jco.client.passwd", Codec.decode(passwd));
      }
      if (props.containsKey("jco.client.ipasswd")) {
          String ipasswd = props.getProperty("jco.client.ipasswd");
          props.setProperty("jco.client.ipasswd", Codec.decode(ipasswd));
      }

      return props;
  }

  /**
   * Temporarily replaces password values with their Base64 form, writes the file, then puts the
   * plain values back, so the caller's object is unchanged afterwards. Write failures are silently
   * ignored.
   */
  protected static void storeProperties(Properties props, String file_name, String description) {
      //
      // store the properties so the end-user doesn't have to specify
      // the parameter values again and again ...
      //
      // Attention:
      // ----------
      // if this file now contains the passwords of the SAP system
      // it has to be protected by the operating system
      //
      String passwd = null;
      String ipasswd = null;
      // encode passwd
      if (props.containsKey("jco.client.passwd")) {
          passwd = props.getProperty("jco.client.passwd");
          props.setProperty("jco.client.passwd", Codec.encode(passwd));
      }
      if (props.containsKey("jco.client.ipasswd")) {
          ipasswd = props.getProperty("jco.client.ipasswd");
          props.setProperty("jco.client.ipasswd", Codec.encode(ipasswd));
      }

      try {
          FileOutputStream fos = null;
          try {
              props.store(fos = new FileOutputStream(file_name), description);
          } finally {
              fos.close();
          }
      } catch (Exception ex) {
      }

      // restore the plain passwd again
      if (props.containsKey("jco.client.passwd")) {
          // containsKey is still true here because the encoded value replaced the plain one in
          // place, so this restores the saved plain text.
          props.setProperty("jco.client.passwd", passwd);

      }
      if (props.containsKey("jco.client.ipasswd")) {
          props.setProperty("jco.client.ipasswd", ipasswd);
      }
  }

  /**
   * Prints the default in brackets only when it is non-blank; an empty or all-space reply returns
   * the default unchanged, which may itself be null or blank.
   */
  protected static String ask(String question, String def_answer) {
    String answer;
    if(def_answer != null && def_answer.trim().length() > 0) {
      out.print(question+" ["+def_answer+"] :");
    } else {
      out.print(question+" :");
    }
    try {
      answer = in.readLine().trim();
    }
    catch(IOException ex) {
      answer = "";
    }
    if(answer.length()==0) {
      return def_answer;
    }
    else {
      return answer;
    }
  }
    // method asks a question and shows the default answer masked - entering empty will return the default answer --------
    protected static String askSecure(String question, String def_answer) {
        String answer;
        String maskedAnswer = "?";
        if (def_answer != null && def_answer.trim().length() > 0) {
            // The mask has one * per character of the trimmed default, e.g. a five-character
            // default shows [*****]; the real default is still what an empty reply returns.
            char[] maskedChars = new char[def_answer.trim().length()];
            Arrays.fill(maskedChars, '*');
            maskedAnswer = new String(maskedChars);
            out.print(question + " [" + maskedAnswer + "] :");
        } else {
            out.print(question + " :");
        }
        try {
            answer = in.readLine().trim();
        } catch (IOException ex) {
            answer = "";
        }
        if (answer.length() == 0) {
            return def_answer;
        } else {
            return answer;
        }
    }

  /**
   * Both password keys print as XXXXXX; other keys print their value, in the table's iteration
   * order.
   */
  protected static void displayProperties(Properties props) {
    Enumeration keys = props.keys();
    while(keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      if(key.equals("jco.client.passwd") || key.equals("jco.client.ipasswd")) {
        out.println("   "+key+" : XXXXXX");
      }
      else {
        out.println("   "+key+" : "+props.getProperty(key));
      }
    }
  }
  /**
   * A JCO.Exception additionally prints its group and key; any other Throwable prints its class
   * name and message.
   */
  protected static void displayException(Throwable ex) {
    if(ex instanceof JCO.Exception) {
      out.println("JCO.Exception occured:");
      out.println("   Group:"+((JCO.Exception)ex).getGroup());
      out.println("   Key:"+((JCO.Exception)ex).getKey());
      out.println("   Message:"+((JCO.Exception)ex).getMessage());
    }
    else {
      out.println(ex.getClass().getName()+" occured:");
      out.println("   Message:"+ex.getMessage());
    }
  }
  /**
   * Each set bit adds a padded name, so combinations concatenate; e.g. 6 (2 and 4) gives " STARTED
   * BUSY ". BUSY is tested last, so it appears after the others; bits not listed here, such as 16,
   * add nothing.
   */
  protected static String stateToString(int state) {
    StringBuffer sb = new StringBuffer();
    if((state & 1) != 0) {
      sb.append(" STOPPED ");
    }
    if((state & 2) != 0) {
      sb.append(" STARTED ");
    }
    if((state & 8) != 0) {
      sb.append(" LISTENING ");
    }
    if((state & 0x20) != 0) {
      sb.append(" TRANSACTION ");
    }
    if((state & 4) != 0) {
      sb.append(" BUSY ");
    }
    return sb.toString();
  }


  /**
   * This class manages a list of tids for a transactional RFC
   * server. For each new tid a line is appended to a textfile.
   * For each server state change this file is updated by setting
   * the state to confirmed, commited or rollbacked.
   * This manager works only in single server mode, as multiple
   * severs would have the same file name.
   */
  static class TidManager {

    private String fileName                 = null;
    private File   file                     = null;

    /**
     * Labels written into the state column, which holds 25 bytes; each label here is shorter than
     * that.
     */
    public static final String CHECKED      = "CHECKED";
    public static final String CONFIRMED    = "CONFIRMED";
    public static final String COMMITED     = "COMMITED";
    public static final String ROLLBACKED   = "ROLLBACKED";
    public static final String CREATED      = "CREATED";


    /**
     * Creates the file and writes the header line only when the file does not exist; an existing
     * file is left untouched. The header starts with *, which TidEntry.parse skips.
     */
    TidManager(String fileName) {

      this.fileName = fileName;

			// Look for the disk file.
			file = new File(fileName);

      // File could not be found => create a new file with header line
      RandomAccessFile ras = null;
		  try {
				if (!file.exists())	{
				  try {
            ras = new RandomAccessFile(file, "rw");
            ras.write("***   TID-MANAGEMENT FOR TRANSACTIONAL RFC (Server Program)   ***\n".getBytes("UTF-8"));
					}
					catch(IOException ex) {
						System.out.println("Error during file operation: "+ex.toString());
					}
        }
			}
			finally
			{
				try {
          if(ras!=null)
            ras.close();
        }
				catch(IOException ex) {
					System.out.println("Error during file operation: "+ex.toString());
				}
			}
    }

    /**
     * Scans the file line by line, remembering where each line starts; every entry whose trimmed
     * ID equals tid is overwritten in place with a fresh 60-byte record. Overwriting relies on the
     * old line also being 60 bytes, as lines from TidEntry.getBytes are. If nothing matched, the
     * scan has left the pointer at end of file, so the new record is appended there. I/O errors
     * are printed, not thrown.
     */
    void update_TID(String tid, String tid_state) {

      boolean eof      = false;
      boolean found    = false;
      int idx          = 0;
      long file_offset = 0;
			byte[] line       = new byte[60];
      byte value        = 0;

      RandomAccessFile ras = null;
		  try {
				ras = new RandomAccessFile(file, "rw");
        file_offset = ras.getFilePointer();
        while(!eof) {

          // read one line from file
          Arrays.fill(line, (byte)' ');
          idx = 0;
          try {
            file_offset = ras.getFilePointer();
            // Bytes past the 60th are dropped so the buffer never overflows, and the buffer was
            // refilled with spaces so a short line parses as if padded. At EOF the partial line
            // read so far is still parsed once.
            while((value=ras.readByte()) != '\n') {
              if (idx < line.length)
                line[idx++] = value;
						}
          }
          catch(EOFException ex) {
            eof = true;
          }

          // try to interprete this line as tid entry
          TidEntry entry = TidEntry.parse(line);
          if(entry != null) {
            if(entry.TID.equals(tid)) {
              found = true;
              entry.state = tid_state;
              ras.seek(file_offset);
              // After the write the pointer sits just past the rewritten record, so the scan
              // continues with the next line.
              ras.write((new TidEntry(tid,tid_state)).getBytes());
            }
          }
        }
        if(!found) {
          ras.write((new TidEntry(tid,tid_state)).getBytes());
        }
			}
			catch(IOException ex) {
				System.out.println("Error during file operation: "+ex.toString());
			}
			finally
			{
				try {
          if(ras!=null)
            ras.close();
        }
				catch(IOException ex) {
					System.out.println("Error during file closing: "+ex.toString());
				}
			}
		}

  }
  /**
   * Fixed-width record: ID in bytes 0 to 31, two spaces, state in bytes 34 to 58, newline at 59,
   * 60 bytes in all, matching the line buffer in update_TID.
   */
  static class TidEntry {
    String TID;
    String state;
    private static final int tid_offset   = 0;
    private static final int tid_length   = 32;
    private static final int state_offset = tid_offset+tid_length+2;
    private static final int state_length = 25;
    
    TidEntry(String TID, String state) {
      this.TID   = TID;
      this.state = state;
    }
    byte[] getBytes() {
      try {
        byte[] result = new byte[state_offset+state_length+1];
        Arrays.fill(result, (byte)' ');
        // Example: ID ABC with state CHECKED puts ABC at 0 to 2 and CHECKED at 34 to 40, with
        // spaces elsewhere. The copy length is the string's char count.
        System.arraycopy(TID.getBytes("UTF-8"),   0, result, tid_offset,   TID.length());
        System.arraycopy(state.getBytes("UTF-8"), 0, result, state_offset, state.length());
        result[state_offset+state_length] = '\n';
        return result;
      } catch(UnsupportedEncodingException ex) {
        ex.printStackTrace();
        return null;
      }
    }
    /**
     * Header lines starting with * and lines whose ID or state column is blank give null, so such
     * lines never match an ID.
     */
    static TidEntry parse(byte[] line) {
      if(line[0] == '*')
        return null;
      TidEntry entry = new TidEntry(new String(line, tid_offset,   tid_length).trim(),
                                    new String(line, state_offset, state_length).trim());
      if(entry.TID.length() > 0 && entry.state.length() > 0)
        return entry;
      else
        return null;
    }
  }
  /**
   * Base64 over UTF-8 bytes; a null value is written as the text null, and decoding that text
   * gives null back.
   */
  protected static class Codec
  {
        protected static String encode( String in ) {
          if (in == null)
            return "null";
          try {
            byte[] bytes = in.getBytes("UTF-8");
            return Codecs.Base64.encode(bytes);
          }
          catch(UnsupportedEncodingException ex) {
            return null;
          }
        }
        protected static String decode( String in ) {
      if (in.equals("null"))
        return null;
          try {
            byte[] bytes = Codecs.Base64.decode(in);
            return new String(bytes, "UTF-8");
          }
          catch(UnsupportedEncodingException ex) {
            return null;
          }
        }
  }
}
