package com.sap.mw.jco.util;

import com.sap.mw.jco.About;
import com.sap.mw.jco.JCO;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
* 用于将JCO的详细跟踪信息写入文件
*/

public class TraceWriter implements JCO.TraceListener
{
	private static final String CRLF = System.getProperty("line.separator");
	private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	private static final int MAX_TRACE_FILE_LENGTH = 20 * 1024 * 1024; // 20MB

	private static TraceWriter singleton = new TraceWriter();

	private String baseTraceFileName = null;
	private int    fileCounter = 0;

	private File   traceFile = null;
	private Writer osWriter = null;

	private DateFormat fileNameFormat = new SimpleDateFormat("'JCO'yyMMdd'_'HHmmssSSS");
	private DateFormat timeFormat = new SimpleDateFormat("HH':'mm':'ss':'SSS");


	private TraceWriter()
	{
		osWriter = new BufferedWriter(new OutputStreamWriter(System.out));
	}


	public static TraceWriter singleton()
	{
		return( singleton );
	}


	private void createNewFile(String fileName)
	{
		// a writer on stdout or stderr stays open: closing it would close System.out or System.err
		if (null != traceFile)
		{
			try {osWriter.close();} catch (Exception ex) {}
		}

		try
		{
			// traceFile is assigned before the stream is opened so that the error message below
			// can always print its path.
			traceFile = new File(fileName);

			FileOutputStream fos = new FileOutputStream(traceFile);
			try
			{
				// The BOM bytes go straight to fos while the new writer still holds nothing in its
				// buffer, so they land first in the file. Anything flushed through osWriter before
				// this line would push them out of first place.
				osWriter = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
				// UTF-8 signature
				new DataOutputStream(fos).write(new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF }, 0, 3);
			}
			catch(UnsupportedEncodingException e)
			{
				// Falls back to the platform default encoding, and then no BOM is written.
				osWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)));
			}


			PrintWriter pw = new PrintWriter(osWriter);
			// dump some information about the current JCO version
			new About().printTo(pw);
			pw.println("********************  " + new Date() + "  ********************");
			// Reaches trace() while already holding the singleton lock, which works because Java
			// monitors are reentrant. The trace call flushes the header itself, and the else
			// branch flushes it explicitly.
			if (JCO.getTraceLevel()!=0) {
				trace( 1, "[JAV-LAYER] INFO: Current trace level is " + JCO.getTraceLevel());
			} else {
            	osWriter.flush();
			}
		}
		catch (IOException ex)
		{
			throw new RuntimeException("TraceWriter.createNewFile(): "
									  +"cannot create trace file ["+traceFile.getAbsolutePath()+"]");
		}
	}


	/**
	* Создаёт дамп байтового массива, нексколько строк должно быть выведено
	*
	* @param bytes Дамп.
	* @return Двоичное представление в виде строки.
	*/
	public static String dumpContent(byte[] bytes)
	{
		return( dumpContent(bytes , (null == bytes) ? 0 : bytes.length) );
	}

	/**
	* 创建Dump string of a byte array, several lines will be created,
	* each covering 40 bytes.
	*
	* @param bytes byte array, contents to dump
	* @param lengthToDump how many bytes will be dumped
	* @return byte array's string representation
	*/
	public static String dumpContent(byte[] bytes, int lengthToDump)
	{
		if (null == bytes)
		{
			bytes = new byte[0];
		}

		// A negative or too-large length means the whole array is dumped.
		if ( (0>lengthToDump) || (lengthToDump>bytes.length) )
		{
			lengthToDump = bytes.length;
		}


		StringBuffer buf = new StringBuffer();

		int offsets[] = new int[8];
		char hexs[] = new char[40*2];

		for (int i=0; i<lengthToDump; i+=40 )
		{
			// print lines like this:
			// |<8 digit offset>|<80 hex digits, a blank after every 20>|

			// prints the offset, will used 8 spaces
			buf.append("|");
			for (int k=0; k<8; k++)
			{
				// Builds a decimal offset, not a hex one, and keeps only the last 8 digits. For
				// example, i=1240 prints "00001240".
				offsets[k] = (i/(int)Math.pow(10, k))%10;
			}
			for (int k=7; k>=0; k--)
			{
				buf.append(offsets[k]);
			}
			buf.append("|");


			// prints hex dump, will use 40*2+3 spaces
			for (int k=0; k<40; k++)
			{
				if ( (i+k) < lengthToDump )
				{
					hexs[k*2 + 0] = HEX[(bytes[i+k]>> 4)&0xF];
					hexs[k*2 + 1] = HEX[(bytes[i+k]>> 0)&0xF];
				}
				else
				{
					hexs[k*2 + 0] = ' ';
					hexs[k*2 + 1] = ' ';
				}
			}

			for (int k=0; k<hexs.length; k++)
			{
				// Inserts a blank every 20 hex digits, which is every 10 bytes. Each line then
				// reads 8 offset digits, 80 hex digits and 3 blanks.
				if ( (k!=0) && (0==(k%20) ) )
				{
					buf.append(' ');
				}
				buf.append(hexs[k]);
			}
			buf.append('|');


			buf.append(CRLF);
		}

		return( buf.toString() );
	}


	/**
	* Создаёт дамп символьного массива, нексколько строк должно быть выведено
	*
	* @param chars Дамп.
	* @return Двоичное представление в виде строки.
	*/
	public static String dumpContent(char[] chars)
	{
		return( dumpContent(chars , true, (null == chars) ? 0 : chars.length) );
	}

	/**
	* Создаёт дамп символьного массива
	*
	* @param chars Дамп
	* @param doHex Выводить ли шестнадцатеричное представление.
	* @param lengthToDump Длина.
	* @return Двоичное представление в виде строки.
	*/
	public static String dumpContent(char[] chars, boolean doHex, int lengthToDump)
	{
		if (null == chars)
		{
			chars = new char[0];
		}

		if ( (0>lengthToDump) || (lengthToDump>chars.length) )
		{
			lengthToDump = chars.length;
		}


		StringBuffer buf = new StringBuffer();

		int offsets[] = new int[8];
		char hexs[]   = new char[20*4];

		for (int i=0; i<lengthToDump; i+=20 )
		{
			// print lines like this:
			// |<8 digit offset>|<80 hex digits, a blank after every 20>|<20 characters>|

			// prints the offset, will used 8 spaces
			buf.append("|");
			for (int k=0; k<8; k++)
			{
				offsets[k] = (i/(int)Math.pow(10, k))%10;
			}
			for (int k=7; k>=0; k--)
			{
				buf.append(offsets[k]);
			}
			buf.append("|");


			// prints hex dump, will use 20*4+3 spaces
			if (doHex)
			{
				for (int k=0; k<20; k++)
				{
					if ( (i+k) < lengthToDump )
					{
						hexs[k*4 + 0] = HEX[(chars[i+k]>>12)&0xF];
						hexs[k*4 + 1] = HEX[(chars[i+k]>> 8)&0xF];
						hexs[k*4 + 2] = HEX[(chars[i+k]>> 4)&0xF];
						hexs[k*4 + 3] = HEX[(chars[i+k]>> 0)&0xF];
					}
					else
					{
						hexs[k*4 + 3] = ' ';
						hexs[k*4 + 2] = ' ';
						hexs[k*4 + 1] = ' ';
						hexs[k*4 + 0] = ' ';
					}
				}

				for (int k=0; k<hexs.length; k++)
				{
					// Here 20 hex digits are 5 chars at 4 digits each, so a blank appears after
					// every 5 chars.
					if ( (k!=0) && (0==(k%20) ) )
					{
						buf.append(' ');
					}
					buf.append(hexs[k]);
				}
				buf.append('|');
			}


			// prints simple text dump, will use 20 spaces
			for (int k=0; k<20; k++)
			{
				char curChar = ( (i+k)<lengthToDump ) ? chars[i+k] : ' ';
				// Control and undefined chars print as '.', which keeps every line at 20 text
				// columns.
				buf.append( (Character.isISOControl(curChar) || !Character.isDefined(curChar) ) ? '.' : curChar );
			}
			buf.append('|');


			buf.append(CRLF);
		}

		return( buf.toString() );
	}


	// setup our own trace writer
	public void newTraceFile(String baseDirForTraceFile)
	{
		// The lock also guards fileNameFormat and timeFormat, because SimpleDateFormat is not thread-safe.
		synchronized(singleton)
		{
			if ( (null==baseDirForTraceFile) || "stdout".equals(baseDirForTraceFile) )
			{
				// use STDOUT instead
				if (null != traceFile)
				{
					try {osWriter.close();} catch (Exception ex) {}
				}
				traceFile = null;
				osWriter = new BufferedWriter(new OutputStreamWriter(System.out));
			}
			else if ("stderr".equals(baseDirForTraceFile))
			{
				// use STDERR instead
				if (null != traceFile)
				{
					try {osWriter.close();} catch (Exception ex) {}
				}
				traceFile = null;
				osWriter = new BufferedWriter(new OutputStreamWriter(System.err));
			}
			else
			{
				// trying to write to a file
				if ( !(new File(baseDirForTraceFile)).isDirectory() )
				{
					// nope seems wrong, use current directory instead
					baseDirForTraceFile = ".";
				}

				// base trace file name is:
				// <baseDirForTraceFile> + / + 'JCO' + yyMMdd + '_' + HHmmssSSS
				// each file will store MAX_TRACE_FILE_LENGTH of data,
				// therefore counter suffix will be added to the base file
				// name like this:
				// <baseDirForTraceFile> + / + 'JCO' + yyMMdd + '_' + HHmmssSSS + '.' + counter + '.trc'

				// first make sure that we use new entry for this program execution
				StringBuffer fileName = new StringBuffer(baseDirForTraceFile.length()+24);
				// The capacity of +24 covers the separator (1), "JCO" plus yyMMdd plus '_' plus
				// HHmmssSSS (19), and ".trc" (4).
				String baseFileName = null;
				// Spins until the millisecond timestamp differs from the previous base name. This
				// stops a second call within the same millisecond from reusing, and truncating,
				// the earlier file.
				do
				{
					fileName.setLength(0);
					fileName.append(baseDirForTraceFile);
					fileName.append(File.separator);
					fileName.append(fileNameFormat.format(new Date()));
					baseFileName = fileName.toString();
				}
				while (baseFileName.equals(baseTraceFileName));
				// be sure to use unique entry
				baseTraceFileName = baseFileName;
				// The first file has no counter, as in "<base>.trc". Rollovers then produce
				// "<base>.1.trc", "<base>.2.trc" and so on.
				fileCounter = 0;
				// here is the file we going to use first
				fileName.append(".trc");

				createNewFile(fileName.toString());
			}
		}
	}


	public void trace(int messageLevel, String message)
	{
		try
		{
			synchronized(singleton)
			{
				// time to switch to new trace file?
				if ( (null!=traceFile) && traceFile.length()>MAX_TRACE_FILE_LENGTH )
				{
					// base trace file name is:
					// <baseDirForTraceFile> + / + 'JCO' + yyMMdd + '_' + HHmmssSSS
					// therefore counter suffix will be added to the base file name like this:
					// <baseDirForTraceFile> + / + 'JCO' + yyMMdd + '_' + HHmmssSSS + '.' + counter + '.trc'

					String fileName = new StringBuffer(baseTraceFileName).append('.').append(++fileCounter).append(".trc").toString();
					createNewFile(fileName);
				}

				// write the log record
				// <ThreadName> [<TimevalueOfDay>]: JCO server listener started

				osWriter.write( Thread.currentThread().getName() );
				osWriter.write(" [");
				osWriter.write( timeFormat.format(new Date()) );
				osWriter.write("]: ");

				osWriter.write( message );
				osWriter.write( CRLF );

				// Flushing each record keeps traceFile.length() current for the rollover check.
				osWriter.flush();
			}
		}
		catch (IOException ex)
		{
			throw new RuntimeException("TraceWriter.trace(): "+ex.toString());
		}
	}
}
