package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.util.Int;
import com.sap.mw.idoc.util.ObjectList;
import com.sap.mw.jco.IExtendedFieldMetaData;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.IServerThread;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.util.CharacterEncoding;
import com.sap.mw.jco.util.SAPByteToCharConverter;
import com.sap.mw.jco.util.SAPCharToByteConverter;
import com.sap.mw.jco.util.SAPConverters;
import com.sap.mw.jco.util.XMLWriterBase;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * Implementation of the IDoc basic classes for the JCO (RFC) transport.
 */
@SuppressWarnings("rawtypes")
public class JCoIDoc extends IDoc
{
	private static final String REQUIRED_IDOC_VERSION         = "1.0.5";
	private static final String REQUIRED_JCO_VERSION_2        = "2.1.9";

	// Lazily created static repositories, one per partner release / code page kind
	private static JCoStaticRepository31      m_JCoStaticRepository31      = null;
	private static JCoStaticRepository40      m_JCoStaticRepository40      = null;
	private static JCoStaticRepository610NUC  m_JCoStaticRepository610NUC  = null;
	private static JCoStaticRepository610UC   m_JCoStaticRepository610UC   = null;

	private static final char[] ZERO_CHARARRAY = {'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
			'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
	// Padding used when copying segment data
	private static final char[] SPACE_CHARARRAY = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
	/**
	 * This has the same 32-character width as SPACE_CHARARRAY, so both space sources give runs of
	 * equal length.
	 */
	private static final String SPACE_STRING = "                                ";

	protected static final String HTML_CHAR_HORIZONTAL                = "&#x2501;";
	protected static final String HTML_CHAR_UP_AND_RIGHT              = "&#x2517;";
	protected static final String HTML_CHAR_VERTICAL                  = "&#x2503;";
	protected static final String HTML_CHAR_VERTICAL_AND_RIGHT        = "&#x2523;";
	protected static final String JCO_VERSION                         = "jco.version";
	protected static final String JCO_HTML_TABLE_MAX_ROWS             = "jco.html.table_max_rows";
	protected static final String JCO_HTML_BACKGROUND                 = "jco.html.background";
	protected static final String JCO_HTML_TABLE_HEADER_BACKGROUND1   = "jco.html.table_header_background1";
	protected static final String JCO_HTML_TABLE_HEADER_FOREGROUND1   = "jco.html.table_header_foreground1";
	protected static final String JCO_HTML_TABLE_HEADER_BACKGROUND2   = "jco.html.table_header_background2";
	protected static final String JCO_HTML_TABLE_HEADER_FOREGROUND2   = "jco.html.table_header_foreground2";
	protected static final String JCO_HTML_TABLE_HEADER_BACKGROUND3   = "jco.html.table_header_background3";
	protected static final String JCO_HTML_TABLE_BORDER               = "jco.html.table_border";
	protected static final String JCO_HTML_TABLE_ROW_BACKGROUND1      = "jco.html.table_row_background1";
	protected static final String JCO_HTML_TABLE_ROW_BACKGROUND2      = "jco.html.table_row_background2";
	protected static final String JCO_HTML_FONT_FACE                  = "jco.html.font_face";
	protected static final String JCO_HTML_FONT_SIZE                  = "jco.html.font_size";

	/**
	 * Verify that we have a correct classlibrary version at startup.
	 */
	static {
		String idoc_version = IDoc.getVersion();
		int idx;

		// Version strings may carry text after a space, such as the date in getVersion(). Only the
		// part before the first space is compared.
		idx = idoc_version.indexOf(' ');
		if (idx >= 0) {
			idoc_version = idoc_version.substring(0, idx);
		}
		try {
			if (IDoc.compareVersions(idoc_version, REQUIRED_IDOC_VERSION) < 0) {
				throw new IDoc.Exception(8,
						"Could not initialize SAP Java Connector IDoc Class Library. Found SAP Java Base IDoc Class Library version " + idoc_version + " but " +
								"version " + REQUIRED_IDOC_VERSION + " or a higher patch level is required.");
			}
		}
		catch (NumberFormatException e) { /* do nothing */ }
		String jco_version = JCO.getVersion();
		idx = jco_version.indexOf(' ');
		if (idx >= 0) {
			jco_version = jco_version.substring(0, idx);
		}
		try {
			// Any version 3 or higher is refused. The accepted range is REQUIRED_JCO_VERSION_2 up
			// to, but not including, 3.
			if (IDoc.compareVersions(jco_version, "3") >= 0) {
				throw new IDoc.Exception(8,
						"Could not initialize SAP Java Connector IDoc Class Library. Found SAP Java Connector version " + jco_version + " but " +
								"version " + REQUIRED_JCO_VERSION_2 + " or a higher patch level is required.");
			}
			else if (IDoc.compareVersions(jco_version, REQUIRED_JCO_VERSION_2) < 0) {
				throw new IDoc.Exception(8,
						"Could not initialize SAP Java Connector IDoc Class Library. Found SAP Java Connector version " + jco_version + " but " +
								"version " + REQUIRED_JCO_VERSION_2 + " or a higher patch level is required.");
			}
		}
		catch (NumberFormatException e) { /* do nothing */ }
	}

	protected JCoIDoc()
	{ }

	/**
	 * Copies the fields of a segment into a char buffer holding two bytes per char,
	 * converting them with the given encoding and padding them with spaces.
	 */
	protected static void copySegmentDataToByteArray(Segment segment, char buffer[], int bufferOffset,
													 int length, String sapEncoding)
	{
		// Nothing is written for a null segment or buffer, an offset outside the buffer, or a
		// length of zero or less.
		if((segment == null)||(buffer==null)||((bufferOffset<0)||(bufferOffset>buffer.length))||(length<=0)) {
			return;
		}
		IDoc.RecordMetaData recData = ((Record) segment).getRecordMetaData();
		if (recData == null) {
			return;
		}
		// maxIndex is the last char that may be written. It is capped at the last buffer index, so
		// a length running past the buffer only shortens the output.
		int maxIndex = bufferOffset + length;
		if (maxIndex >= buffer.length) {
			maxIndex = buffer.length - 1;
		}
		SAPCharToByteConverter conv = null;
		String recValue = null;
		byte spaces[] = null;
		byte sapBytes[] = null;
		int numByte, numField = recData.getNumFields(), len, offPos;
		int off=0;
		int numBytes = 0;
		int bitPos = 0;
		int i = 0;
		int j = 0;
		int k = 0;

		if (sapEncoding != null) {
			conv = SAPConverters.getSAPCharToByteConverter(sapEncoding);
			if (conv != null) {
				// The spaces are converted by the same path as the field values, so the padding
				// has the same encoding as the data around it.
				spaces = conv.convert(SPACE_CHARARRAY);
			}
			else {
				// An encoding equal to the system default is dropped to null, so the plain
				// getBytes() is used for both the spaces and the values.
				if (sapEncoding.equals(IDoc.getSystemDefaultCharEncoding())) {
					// No conversion necessary, use getBytes() instead
					sapEncoding = null;
				}
				else {
					try {
						spaces = SPACE_STRING.getBytes(sapEncoding);
					}
					catch (UnsupportedEncodingException e) {
						// should never occur, use system default instead
						sapEncoding = null;
					}
				}
			}
		}
		// This covers an encoding of null, an encoding equal to the default, and an unsupported
		// one. In all three cases the platform default charset is used.
		if (spaces == null) {
			// Use getBytes() without encoding
			spaces = SPACE_STRING.getBytes();
		}
		try {
			for (i = 0; i < numField; ++i) {
				recValue = ((Record) segment).getString(recData.getName(i));
				len = recData.getInternalLength(i);
				offPos = recData.getOffset(i);
				// Field offsets count bytes, and each buffer char holds two bytes. The char index
				// is offPos / 2 and bitPos is the half to fill, 0 for the high byte and 1 for the
				// low byte. For example, offPos 5 starts in the low byte of char bufferOffset + 2.
				off = bufferOffset + (offPos >> 1);
				bitPos = offPos & 0x01;
				if (i + 1 < numField) {
					// The slot for a field reaches to the next field's offset. Any gap after the
					// internal length is padded as well.
					numBytes = recData.getOffset(i + 1) - offPos;
					// The room left up to maxIndex in bytes is (maxIndex - off + 1) * 2 - bitPos.
					// With maxIndex 9, off 8 and bitPos 1 that gives 3 bytes. A field wider than
					// that is cut to fit, and setting i to numField ends the loop after this
					// field.
					if (numBytes >= (((maxIndex - off + 1) << 1) - bitPos)) {
						numBytes = ((maxIndex - off + 1) << 1) - bitPos;
						i = numField;
					}
				}
				else { // last field
					// The last field takes all the room up to maxIndex, not just its internal
					// length. Any part not covered by the value is filled with spaces.
					numBytes = ((maxIndex - off + 1) << 1) - bitPos;
				}
				if (recValue != null) {
					if (conv != null) {
						sapBytes = conv.convert(recValue.toCharArray());
					}
					else {
						if (sapEncoding != null) {
							sapBytes = recValue.getBytes(sapEncoding);
						}
						else {
							sapBytes = recValue.getBytes();
						}
					}
					numByte = sapBytes.length;
					// The value bytes are cut to both the internal length and the slot width.
					// Bytes beyond either limit are dropped without any error.
					if (len > numBytes) {
						len = numBytes;
					}
					if (numByte > len) {
						numByte = len;
					}
					for (j = 0; j < numByte; ++j) {
						// Bytes are OR-ed in, so the target chars must be zero beforehand or old
						// bits mix with the new ones. An even bitPos shifts by 8 into the high
						// byte and an odd one shifts by 0. Every second byte moves on to the next
						// char through bitPos >> 1.
						buffer[off + (bitPos >> 1)] |= (((sapBytes[j] & 0xFF) << (((~bitPos) & 0x01) << 3)) & 0xFFFF);
						bitPos++;
					}
				}
				else {
					// A null value leaves the whole slot filled with spaces.
					j = 0;
				}
				// j goes on from the number of value bytes copied, so only the rest of the slot is
				// padded. The space block is repeated when the slot is wider than one block.
				while (j < numBytes) {
					for (k = 0; (j < numBytes) && (k < spaces.length); ++k, ++j) {
						buffer[off + (bitPos >> 1)] |= (((spaces[k] & 0xFF) << (((~bitPos) & 0x01) << 3)) & 0xFFFF);
						bitPos++;
					}
				}
			}
		}
		catch (UnsupportedEncodingException ex) {
			// should never occur
			ex.printStackTrace();
			// An unsupported encoding is already caught when the spaces are built, so reaching
			// this point is treated as an internal failure.
			throw new InternalError();
		}
	}

	/**
	 * Copies the fields of a segment into a char buffer holding one char per character,
	 * padding them with spaces.
	 */
	protected static void copySegmentDataToCharArray(Segment segment, char buffer[], int bufferOffset, int length)
	{
		if((segment == null)||(buffer==null)||((bufferOffset<0)||(bufferOffset>buffer.length))||(length<=0)) {
			return;
		}
		IDoc.RecordMetaData recData = ((Record) segment).getRecordMetaData();
		if (recData == null) {
			return;
		}
		int endIndex = bufferOffset + length;
		if (endIndex > buffer.length) {
			endIndex = buffer.length;
		}
		String recValue = null;
		int numField = recData.getNumFields(), len, off, end, j;
		for (int i = 0; i < numField; ++i) {
			recValue = ((Record) segment).getString(recData.getName(i));
			len = recData.getInternalLength(i);
			off = bufferOffset + recData.getOffset(i);
			// The slot of a field reaches to the next field's offset, the last one to the end.
			end = (i + 1 < numField) ? bufferOffset + recData.getOffset(i + 1) : endIndex;
			if (end > endIndex) {
				end = endIndex;
			}
			j = 0;
			if (recValue != null) {
				len = Math.min(Math.min(len, recValue.length()), end - off);
				if (len > 0) {
					recValue.getChars(0, len, buffer, off);
					j = len;
				}
			}
			for (j += off; j < end; ++j) {
				buffer[j] = ' ';
			}
		}
	}

	/**
	 * Returns the charset in which segment data needs no conversion.
	 */
	protected static String getDefaultCharset()
	{
		return IDoc.getSystemDefaultCharEncoding();
	}

	/**
	 * Returns the charset for which segment data is written without conversion.
	 */
	protected static String getNoConversionCharset()
	{
		return IDoc.getSystemDefaultCharEncoding();
	}

	/**
	 * Creates a new document with the desired Idoc Type name.
	 * @param repository The repository to use to access the document metadata from.
	 */
	public static IDoc.Document createDocument(IDoc.Repository repository, String iDocType)
	{
		// Arguments that are left out are passed on as null.
		return new JCoDocument(repository, iDocType, null, null, null);
	}

	/**
	 * Creates a new document with the desired Idoc Type name and Extension.
	 * @param repository    The repository to use to access the document metadata from.
	 */
	public static IDoc.Document createDocument(IDoc.Repository repository, String iDocType, String iDocTypeExtension)
	{
		return new JCoDocument(repository, iDocType, iDocTypeExtension, null, null);
	}

	/**
	 * Creates a new document with the desired Idoc Type name, Extension and SystemRelease.
	 * @param repository    The repository to use to access the document metadata from.
	 */
	public static IDoc.Document createDocument(IDoc.Repository repository, String iDocType, String iDocTypeExtension, String systemRelease)
	{
		return new JCoDocument(repository, iDocType, iDocTypeExtension, systemRelease, null);
	}

	/**
	 * Creates a new document with the desired Idoc Type name, Extension, SystemRelease and ApplicationRelease.
	 * @param repository    The repository to use to access the document metadata from.
	 */
	public static IDoc.Document createDocument(IDoc.Repository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
	{
		return new JCoDocument(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Creates a new document with the desired Idoc name.
	 * @param controlStructName The structure name to be used for the IDOC control record.
	 * @param repository        The repository to use to access the document metadata from.
	 */
	public static IDoc.Document createDocument(String controlStructName, IDoc.Repository repository, String iDocType)
	{
		return new JCoDocument(controlStructName, repository, iDocType, null, null, null);
	}

	/**
	 * Creates a new document with the desired Idoc name and IDOC Extension.
	 * @param controlStructName The structure name to be used for the IDOC control record.
	 * @param repository        The repository to use to access the document metadata from.
	 */
	public static IDoc.Document createDocument(String controlStructName, IDoc.Repository repository, String iDocType, String iDocTypeExtension)
	{
		return new JCoDocument(controlStructName, repository, iDocType, iDocTypeExtension, null, null);
	}

	/**
	 * Creates a new document with the desired Idoc name and IDOC Extension and systemRelease.
	 * @param controlStructName The structure name to be used for the IDOC control record.
	 * @param repository        The repository to use to access the document metadata from.
	 */
	public static IDoc.Document createDocument(String controlStructName, IDoc.Repository repository, String iDocType, String iDocTypeExtension, String systemRelease)
	{
		return new JCoDocument(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, null);
	}

	/**
	 * Creates a new document with the desired Idoc name and IDOC Extension, systemRelease and applicationRelease.
	 * @param controlStructName The structure name to be used for the IDOC control record.
	 * @param repository        The repository to use to access the document metadata from.
	 */
	public static IDoc.Document createDocument(String controlStructName, IDoc.Repository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
	{
		return new JCoDocument(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Creates a new document list.
	 * @param repository The repository to use to access the document metadata from.
	 */
	public static IDoc.DocumentList createDocumentList(IDoc.Repository repository)
	{
		return new JCoDocumentList(repository);
	}

	/**
	 * Creates a new metadata repository that uses the given client.
	 * @param repositoryName The name of the repository.
	 */
	public static IDoc.Repository createRepository(String repositoryName, JCO.Client client)
	{
		return new SAPRepository(repositoryName, client);
	}

	/**
	 * Creates a new metadata repository that uses a client pool.
	 * @param repositoryName The name of the repository.
	 */
	public static IDoc.Repository createRepository(String repositoryName, String clientPoolName)
	{
		return new SAPRepository(repositoryName, clientPoolName);
	}

	/**
	 * Creates a new metadata repository that uses a set of client pools.
	 * @param repositoryName The name of the repository.
	 */
	public static IDoc.Repository createRepository(String repositoryName, String[] clientPoolNames)
	{
		return new SAPRepository(repositoryName, clientPoolNames);
	}

	/**
	 * Creates a new metadata repository that uses a client pool of the given
	 * PoolManager.
	 * @param repositoryName The name of the repository.
	 */
	public static IDoc.Repository createRepository(String repositoryName, String clientPoolName,
												   JCO.PoolManager clientPoolManager)
	{
		return new SAPRepository(repositoryName, clientPoolName, clientPoolManager);
	}

	/**
	 * Creates a new metadata repository that uses a set of client pools of
	 * the given PoolManager.
	 * @param repositoryName The name of the repository.
	 */
	public static IDoc.Repository createRepository(String repositoryName, String[] clientPoolNames,
												   JCO.PoolManager clientPoolManager)
	{
		return new SAPRepository(repositoryName, clientPoolNames, clientPoolManager);
	}

	/**
	 * Retrieves the static repository matching the partner's release and code page.
	 */
	private static IRepository getJCoStaticRepository(JCO.Attributes attr)
	{
		return getJCoStaticRepository((attr != null) ? attr.getPartnerRelease() : null, isPartnerSystemUnicode(attr));
	}

	/**
	 * Retrieves the static repository matching the given release and code page kind.
	 */
	private static IRepository getJCoStaticRepository(String releaseString, boolean isPartnerSystemUnicode)
	{
		String rel = null;

		// A Unicode partner always gets the 610UC repository, whatever its release.
		if (isPartnerSystemUnicode) {
			// Each repository is created on first use and then shared by all later callers.
			if (m_JCoStaticRepository610UC == null) {
				m_JCoStaticRepository610UC = new JCoStaticRepository610UC();
			}
			return m_JCoStaticRepository610UC;
		}
		else if ((releaseString == null) || (releaseString.length() == 0)) {
			if (m_JCoStaticRepository610NUC == null) {
				m_JCoStaticRepository610NUC = new JCoStaticRepository610NUC();
			}
			return m_JCoStaticRepository610NUC;
		}
		else {
			// Releases are compared as strings after the dots are removed, so "6.20" becomes
			// "620", which is at least "6" and picks 610NUC. A string below "4" picks the 31
			// repository.
			rel = removeAllDotsFromString(releaseString);
			if (rel.compareTo("6") >= 0) {
				if (m_JCoStaticRepository610NUC == null) {
					m_JCoStaticRepository610NUC = new JCoStaticRepository610NUC();
				}
				return  m_JCoStaticRepository610NUC;
			}
			else if (rel.compareTo("4") >= 0) {
				if (m_JCoStaticRepository40 == null) {
					m_JCoStaticRepository40 = new JCoStaticRepository40();
				}
				return m_JCoStaticRepository40;
			}
			else {
				if (m_JCoStaticRepository31 == null) {
					m_JCoStaticRepository31 = new JCoStaticRepository31();
				}
				return m_JCoStaticRepository31;
			}
		}
	}

	/**
	 * Returns class version.
	 * @return Class version number in format m.n.p (date), where
	 *   <ul>
	 *   <li>m = major version
	 *   <li>n = minor version
	 *   <li>p = patch level
	 *   </ul>
	 */
	public static String getVersion() {
		return "1.0.9 (2010-01-28)";
	}

	// Removes the dots of a release string, "4.6C" gives "46C"; null stays null
	private static String removeAllDotsFromString(String value)
	{
		return (value == null) ? null : value.replace(".", "");
	}

	// Check if partner system is unicode, return false if no attributes are given
	private static boolean isPartnerSystemUnicode(JCO.Attributes attr)
	{
		if (attr == null) {
			return false;
		}
		String cp = attr.getPartnerCodepage();
		// A null or empty code page counts as non-Unicode. Only code pages whose first character
		// is '4' count as Unicode.
		if (cp != null && cp.length() > 0 && cp.charAt(0) == '4') {
			return true;
		}
		return false;
	}

	/**
	 * JCO server that turns incoming IDoc calls into document lists when an
	 * IDoc repository is set.
	 */
	public static class Server extends JCO.Server
	{
		private IDoc.Repository m_idocRepository = null;
		private boolean m_usePartnerProfileRelease = false;
		private static final String IDOC_USE_PARTNER_PROFILE_RELEASE = "idoc.jco.server.usePartnerProfileRelease";

		public Server(Properties properties)
		{
			this(properties, null, null, null);
		}

		public Server(Properties properties, IRepository jcoRepository, IDoc.Repository idocRepository)
		{
			this(properties, null, jcoRepository, idocRepository);
		}

		public Server(Properties properties, IServerThread thread, IRepository jcoRepository,
					  IDoc.Repository idocRepository)
		{
			super(properties, thread, jcoRepository);
			m_idocRepository = idocRepository;
			String value = getProperty(IDOC_USE_PARTNER_PROFILE_RELEASE);
			// Only "0" and "1" are accepted. A missing value means false, and any other value
			// throws IDoc.Exception 6. setProperty applies the same rule.
			if (value != null && !value.equals("0")) {
				if (!value.equals("1")) {
					throw new IDoc.Exception(6,
							"The specified value \"" + value + "\" is invalid for the property \"" +
									IDOC_USE_PARTNER_PROFILE_RELEASE + "\". Allowed values are \"0\" or \"1\".");
				}
				m_usePartnerProfileRelease = true;
			}
			else {
				m_usePartnerProfileRelease = false;
			}
		}

		public Server(String[][] params, IRepository jcoRepository, IDoc.Repository idocRepository)
		{
			super(params, jcoRepository);
			m_idocRepository = idocRepository;
			// Move the property from its prefixed names to the IDoc specific one
			String value = getProperty("jco.server.usePartnerProfileRelease");
			if (value != null) {
				setProperty("jco.server.usePartnerProfileRelease", null);
				setProperty(IDOC_USE_PARTNER_PROFILE_RELEASE, value);
			}
			else {
				value = getProperty("jco.server.idoc.jco.server.usePartnerProfileRelease");
				if (value != null) {
					setProperty("jco.server.idoc.jco.server.usePartnerProfileRelease", null);
					setProperty(IDOC_USE_PARTNER_PROFILE_RELEASE, value);
				}
			}
		}

		public Server(String gwhost, String gwserv, String progid, IRepository jcoRepository,
					  IDoc.Repository idocRepository)
		{
			super(gwhost, gwserv, progid, jcoRepository);
			m_idocRepository = idocRepository;
		}

		public Server(String gwhost, String gwserv, String progid, IServerThread thread, IRepository jcoRepository,
					  IDoc.Repository idocRepository)
		{
			super(gwhost, gwserv, progid, thread, jcoRepository);
			m_idocRepository = idocRepository;
		}

		protected Server(String gwhost, String gwserv, String progid)
		{
			super(gwhost, gwserv, progid);
		}

		protected void dispatchRequest(JCO.Function function) throws java.lang.Exception
		{
			// Without an IDoc repository, every call goes to the plain JCO.Server handling.
			if (m_idocRepository != null) {
				String functionName = function.getName();
				if ("IDOC_INBOUND_ASYNCHRONOUS".equals(functionName)) {
					JCO.ParameterList tabParamList = function.getTableParameterList();
					JCO.Table tabControl = tabParamList.getTable("IDOC_CONTROL_REC_40");
					JCO.Table tabData = tabParamList.getTable("IDOC_DATA_REC_40");
					JCoDocumentList documentList = new JCoDocumentList(m_idocRepository, tabControl, tabData, null,
							m_usePartnerProfileRelease);
					handleRequest(documentList);
				}
				else if ("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA".equals(functionName)) {
					JCO.ParameterList tabParamList = function.getTableParameterList();
					JCO.Table tabControl = tabParamList.getTable("IDOC_CONTROL_REC_40");
					JCO.Table tabData = tabParamList.getTable("IDOC_DATA_REC_40");
					// The binary-data variants pass the partner code page so that the document
					// list can decode the data records. The other variants pass null.
					String codepage = getAttributes().getPartnerCodepage();
					JCoDocumentList documentList = new JCoDocumentList(m_idocRepository, tabControl, tabData, codepage,
							m_usePartnerProfileRelease);
					handleRequest(documentList);
				}
				else if ("INBOUND_IDOC_PROCESS".equals(functionName)) {
					JCO.ParameterList tabParamList = function.getTableParameterList();
					JCO.Table tabControl = tabParamList.getTable("IDOC_CONTROL");
					JCO.Table tabData = tabParamList.getTable("IDOC_DATA");
					JCoDocumentList documentList = new JCoDocumentList(m_idocRepository, tabControl, tabData, null,
							m_usePartnerProfileRelease);
					handleRequest(documentList);
				}
				else if ("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA".equals(functionName)) {
					JCO.ParameterList tabParamList = function.getTableParameterList();
					JCO.Table tabControl = tabParamList.getTable("IDOC_CONTROL");
					JCO.Table tabData = tabParamList.getTable("IDOC_DATA");
					String codepage = getAttributes().getPartnerCodepage();
					JCoDocumentList documentList = new JCoDocumentList(m_idocRepository, tabControl, tabData, codepage,
							m_usePartnerProfileRelease);
					handleRequest(documentList);
				}
				else {
					super.dispatchRequest(function);
				}
			}
			else {
				super.dispatchRequest(function);
			}
		}

		protected IDoc.Repository getIDocRepository()
		{
			return m_idocRepository;
		}

		protected JCO.Function getFunction(String functionName)
		{
			if (m_idocRepository != null) {
				if ("IDOC_INBOUND_ASYNCHRONOUS".equals(functionName)) {
					JCO.Attributes attributes = getAttributes();
					boolean isUnicode = JCoIDoc.isPartnerSystemUnicode(attributes);
					// Function metadata comes from the static repository chosen by partner release
					// and code page, rather than from a repository lookup.
					IRepository jcoStaticRepository = JCoIDoc.getJCoStaticRepository(attributes.getPartnerRelease(),
							isUnicode);
					if (jcoStaticRepository != null) {
						IFunctionTemplate functionTemplate = null;
						// Non-unicode partner with a multi-byte own code page gets the binary variant
						if (!isUnicode && attributes.getOwnBytesPerChar() > 1) {
							functionTemplate = jcoStaticRepository.getFunctionTemplate("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");
						}
						else {
							functionTemplate = jcoStaticRepository.getFunctionTemplate("IDOC_INBOUND_ASYNCHRONOUS");
						}
						if (functionTemplate != null) {
							return functionTemplate.getFunction();
						}
					}
				}
				else if ("INBOUND_IDOC_PROCESS".equals(functionName)) {
					JCO.Attributes attributes = getAttributes();
					boolean isUnicode = JCoIDoc.isPartnerSystemUnicode(attributes);
					IRepository jcoStaticRepository = JCoIDoc.getJCoStaticRepository(attributes.getPartnerRelease(),
							isUnicode);
					if (jcoStaticRepository != null) {
						IFunctionTemplate functionTemplate = null;
						if (!isUnicode && attributes.getOwnBytesPerChar() > 1) {
							functionTemplate = jcoStaticRepository.getFunctionTemplate("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
						}
						else {
							functionTemplate = jcoStaticRepository.getFunctionTemplate("INBOUND_IDOC_PROCESS");
						}
						if (functionTemplate != null) {
							return functionTemplate.getFunction();
						}
					}
				}
			}
			// Reached for all other function names, for a missing IDoc repository, and when no
			// template was found.
			return super.getFunction(functionName);
		}

		/**
		 * This does nothing by default. A subclass overrides it to receive each incoming document
		 * list.
		 */
		protected void handleRequest(IDoc.DocumentList documentList) throws java.lang.Exception
		{ }

		protected void setIDocRepository(IDoc.Repository idocRepository)
		{
			m_idocRepository = idocRepository;
		}

		protected void setProperty(String key, String value)
		{
			// The partner profile release flag is checked and stored before the key is passed on,
			// so an invalid value is never stored.
			if (IDOC_USE_PARTNER_PROFILE_RELEASE.equals(key)) {
				if (value != null && !value.equals("0")) {
					if (!value.equals("1")) {
						throw new IDoc.Exception(6,
								"The specified value \"" + value + "\" is invalid for the property \"" + key +
										"\". Allowed values are \"0\" or \"1\".");
					}
					m_usePartnerProfileRelease = true;
				}
				else {
					m_usePartnerProfileRelease = false;
				}
			}
			super.setProperty(key, value);
		}
	}

	/**
	 * Metadata repository that reads its contents from a backend system,
	 * either through a JCO.Client or through client pools.
	 */
	public static class SAPRepository extends BasicRepository implements IDoc.EnhancedRepository
	{
		private static final long serialVersionUID = 1008L;

		/**
		 * Transient fields are skipped by serialization and come back as null after
		 * deserialization. Only the non-transient cache fields below are written.
		 */
		protected transient JCO.Client m_client = null;
		protected transient ObjectList m_clientPoolNameList = new ObjectList(3);
		private transient JCO.PoolManager m_clientPoolManager = JCO.getClientPoolManager();
		protected transient Hashtable m_querySemaphores = new Hashtable(11);
		protected transient Object m_iDocCompoundTypeQuerySemaphore = new Object();

		protected int m_iDocCompoundTypeKeysInSegmentMetaDataCache = 0;
		protected boolean m_iDocCompoundTypesQueried = false;
		protected Hashtable m_iDocCompoundTypesCache = null;
		protected Hashtable m_iDocOutboundMessageReleaseCache = null;

		/**
		 * Creates a new metadata repository that uses the given client.
		 * @param repositoryName The name of the repository.
		 * @param client         The JCO.Client instance to use.
		 */
		protected SAPRepository(String repositoryName, JCO.Client client)
		{
			super(repositoryName);
			m_client = client;
		}

		/**
		 * Protected constructor.
		 * Creates an empty IDoc repository uniquely identified through its <i>name</i> and
		 * the name of the client pool to be used to query SAP for IDoc compound types and metadata.
		 *
		 * @param repositoryName a non-empty name.
		 * @param clientPoolName the name of a JCO client pool to be used to query SAP.
		 */
		protected SAPRepository(String repositoryName, String clientPoolName) {
			// Replaces the list created in the field initializer. The pool manager keeps its
			// default of JCO.getClientPoolManager().
			super(repositoryName);
			m_clientPoolNameList = new ObjectList(clientPoolName);
		}
		/**
		 * Protected constructor.
		 * Creates an empty IDoc repository uniquely identified through its <i>name</i> and
		 * the names of the client pools to be used to query SAP for IDoc compound types and metadata.
		 *
		 * @param repositoryName  a non-empty name.
		 * @param clientPoolNames a list of JCO client pool names to be used to query SAP.
		 */
		protected SAPRepository(String repositoryName, String[] clientPoolNames) {
			super(repositoryName);
			m_clientPoolNameList = new ObjectList(clientPoolNames);
		}
		/**
		 * Protected constructor.
		 * Creates an empty IDoc repository uniquely identified through its <i>name</i> and
		 * the name of the client pool to be used to query SAP for IDoc compound types and metadata.<br>
		 * The default client pool manager will be used if the specified <code>clientPoolManager</code>
		 * is <code>null</code>.
		 *
		 * @param repositoryName    a non-empty name.
		 * @param clientPoolName    the name of a JCO client pool to be used to query SAP.
		 * @param clientPoolManager the pool manager for the client pool used to query SAP.
		 */
		protected SAPRepository(String repositoryName, String clientPoolName, JCO.PoolManager clientPoolManager) {
			super(repositoryName);
			m_clientPoolNameList = new ObjectList(clientPoolName);
			// Null keeps the default JCO client pool manager, not null.
			if (clientPoolManager != null) {
				m_clientPoolManager = clientPoolManager;
			}
		}
		/**
		 * Protected constructor.
		 * Creates an empty IDoc repository uniquely identified through its <i>name</i> and
		 * the names of the client pools to be used to query SAP for IDoc compound types and metadata.<br>
		 * The default client pool manager will be used if the specified <code>clientPoolManager</code>
		 * is <code>null</code>.
		 *
		 * @param repositoryName    a non-empty name.
		 * @param clientPoolNames   a list of JCO client pool names to be used to query SAP.
		 * @param clientPoolManager the pool manager for the client pools used to query SAP.
		 */
		protected SAPRepository(String repositoryName, String[] clientPoolNames, JCO.PoolManager clientPoolManager) {
			super(repositoryName);
			m_clientPoolNameList = new ObjectList(clientPoolNames);
			if (clientPoolManager != null) {
				m_clientPoolManager = clientPoolManager;
			}
		}

		/**
		 * Add a new client pool to the list of client pools used by the IDoc repository while querying SAP.
		 * @param clientPoolName a JCO client pool name to be added to the client pool name list.
		 */
		public void addClientPool(String clientPoolName) {
			// Locks on the list itself. The list reference is set only in constructors, so every
			// caller locks the same object.
			synchronized (m_clientPoolNameList) {
				m_clientPoolNameList.add(clientPoolName);
			}
		}
		/**
		 * Add a new list of client pools to the list of client pools used by the IDoc repository while querying SAP.
		 * @param clientPoolNames a list of JCO client pool names to be added to the client pool name list.
		 */
		public void addClientPools(String[] clientPoolNames) {
			synchronized (m_clientPoolNameList) {
				m_clientPoolNameList.addAll(clientPoolNames);
			}
		}

		/**
		 * Add field value ranges to the record metadata contained inside the specified hashtable.
		 * @param recordMetaDataHashtable     the hashtable containing <code>RecordMetaData</code> objects as its values
		 *                                    and their corresponding record names as keys.
		 * @param fieldMetaDataIndexHashtable the hashtable containing indices of <code>FieldMetaData</code> objects inside
		 *                                    their <code>RecordMetaData</code> objects as its values and their corresponding
		 *                                    "record name/field name" keys.
		 * @param metaFValuesTable            the source table holding field value range information.
		 */
		protected static void addFieldMetaDataValueRanges(Hashtable recordMetaDataHashtable, Hashtable fieldMetaDataIndexHashtable, JCO.Table metaFValuesTable) {
			// Rows are handled in groups of equal type (column 0) and field name (column 1), and
			// the lookup is done once per group, so rows should arrive sorted by both. Unsorted
			// rows still work but repeat the lookup. An empty table returns here because the first
			// row is read without a check.
			if (metaFValuesTable.getNumRows() == 0) {
				return;
			}
			IDoc.RecordMetaData recordMetaData = null;
			IDoc.FieldMetaData fieldMetaData = null;
			Integer integer = null;
			int fieldIndex = -1;
			String type = null;
			String nextType = null;
			String fieldName = null;
			String nextFieldName = null;
			boolean nextRow = true;
			// get the first field name from the first row
			metaFValuesTable.firstRow();
			type = ((JCO.Record)metaFValuesTable).getString(0);
			fieldName = ((JCO.Record)metaFValuesTable).getString(1);
			for (;;) {
				// get the record corresponding to the iDoc type
				recordMetaData = (IDoc.RecordMetaData)recordMetaDataHashtable.get(type);
				// push all the values for the iDoc type/field name pair into the field
				for (;;) {
					// Reset on every group so rows whose type is unknown or whose field index is
					// missing or outside 0..getNumFields()-1 are read and skipped, not added to
					// the previous field.
					fieldMetaData = null;
					// get the field index
					if (recordMetaData != null) {
						integer = (Integer)fieldMetaDataIndexHashtable.get(IDoc.FieldMetaData.createKey(type, fieldName));
						if (integer != null) {
							fieldIndex = integer.intValue();
							if (fieldIndex >= 0 && fieldIndex < recordMetaData.getNumFields()) {
								fieldMetaData = recordMetaData.getFieldMetaData(fieldIndex);
							}
						}
					}
					// process all values for the current type/field name combination
					for (;;) {
						if (fieldMetaData != null) {
							// Columns 2, 3 and 4 of the current row are passed unchanged to
							// addValueRange.
							fieldMetaData.addValueRange(((JCO.Record)metaFValuesTable).getString(2), ((JCO.Record)metaFValuesTable).getString(3), ((JCO.Record)metaFValuesTable).getString(4));
						}
						nextRow = metaFValuesTable.nextRow();
						// get the new row values
						if (nextRow) {
							nextType = ((JCO.Record)metaFValuesTable).getString(0);
							nextFieldName = ((JCO.Record)metaFValuesTable).getString(1);
						}
						// if the new field name or the new table name is different from the old ones, finish
						if (!nextRow || !fieldName.equals(nextFieldName) || !type.equals(nextType)) {
							break;
						}
					}
					// move on to the next field name
					fieldName = nextFieldName;
					// if the new type is different from the old one, finish
					if (nextRow && type.equals(nextType)) {
						continue;
					}
					// A new type restarts the outer loop, which fetches that type's record
					// metadata. When no rows remain, nextType is stale, but the method returns
					// before it is used.
					type = nextType;
					if (!nextRow) {
						// no new rows available - all done
						return;
					}
					break;
				}
			}
		}
		/**
		 * Add the specified IDoc compound type objects to the cache of IDoc compound types.
		 * @param iDocCompoundTypesHashtable the hashtable containing IDoc compound types as values
		 *                                   and IDoc compound type keys as keys.
		 */
		protected void addIDocCompoundTypesToCache(Hashtable iDocCompoundTypesHashtable) {
			if (iDocCompoundTypesHashtable == null || iDocCompoundTypesHashtable.size() == 0) {
				return;
			}
			if (m_iDocCompoundTypesCache == null) {
				// The cache is created lazily under a check-lock-check on this. The first fill
				// stores a shallow clone, so later changes to the argument table do not reach the
				// cache. It returns at once because the clone already holds every entry.
				synchronized (this) {
					if (m_iDocCompoundTypesCache == null) {
						m_iDocCompoundTypesCache = (Hashtable)iDocCompoundTypesHashtable.clone();
						return;
					}
				}
			}
			Object key = null;
			Enumeration keys = iDocCompoundTypesHashtable.keys();
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				// Later fills copy entry by entry and overwrite existing keys. These puts happen
				// outside the lock and rely on Hashtable's own synchronization.
				m_iDocCompoundTypesCache.put(key, iDocCompoundTypesHashtable.get(key));
			}
		}
		/**
		 * Add an IDoc compound type to the cache of IDoc compound types.<br>
		 * The key is built from the <code>iDocType</code> and the <code>iDocTypeExtension</code> parameters.
		 * @param iDocType          the value of the <code>iDocType</code> key of the IDoc compound type.
		 * @param iDocTypeExtension the value of the <code>iDocTypeExtension</code> key of the IDoc compound type.
		 * @param iDocCompoundType  the actual IDoc compound type entry.
		 * @see #createIDocCompoundTypeKey(String,String)
		 */
		public void addIDocCompoundTypeToCache(String iDocType, String iDocTypeExtension, String iDocCompoundType) {
			// A null or empty type or compound type is ignored. An empty or null extension is
			// accepted and gives a key equal to the type alone.
			if (iDocType == null || iDocType.length() == 0 || iDocCompoundType == null || iDocCompoundType.length() == 0) {
				return;
			}
			if (m_iDocCompoundTypesCache == null) {
				synchronized (this) {
					if (m_iDocCompoundTypesCache == null) {
						m_iDocCompoundTypesCache = new Hashtable(51);
					}
				}
			}
			String key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
			m_iDocCompoundTypesCache.put(key, iDocCompoundType);
		}
		/**
		 * Add the specified IDoc outbound message release to the cache of IDoc outbound message releases.
		 * @param key                           the string key used as a key inside the IDoc message partner profile Hashtable cache.
		 * @param iDocOutboundMessageRelease    a two-element array whose first element must not be <code>null</code>.
		 * @see #m_iDocOutboundMessageReleaseCache
		 * @see #createIDocMessagePartnerProfileKey(String,String,String,String,String,String,String,String)
		 */
		protected void addIDocOutboundMessageReleaseToCache(String key, String[] iDocOutboundMessageRelease) {
			// Only two-element arrays with a non-null first element are stored. The second element
			// may be null. The array itself is stored, not copied, so later changes by the caller
			// show up in the cache.
			if (key == null || key.length() == 0 || iDocOutboundMessageRelease == null || iDocOutboundMessageRelease.length != 2 || iDocOutboundMessageRelease[0] == null) {
				return;
			}
			if (m_iDocOutboundMessageReleaseCache == null) {
				synchronized (this) {
					if (m_iDocOutboundMessageReleaseCache == null) {
						m_iDocOutboundMessageReleaseCache = new Hashtable(51);
					}
				}
			}
			m_iDocOutboundMessageReleaseCache.put(key, iDocOutboundMessageRelease);
		}
		/**
		 * Add an entry of IDoc message partner profile query results in the cache of IDoc outbound message release objects.
		 * This method serves the purpose of injecting message partner profile information into this repository's cache.
		 * @param client                        SAP client
		 * @param recipientPartnerNumber        recipient partner number
		 * @param recipientPartnerType          recipient partner type
		 * @param recipientPartnerFunction      recipient partner function
		 * @param messageType                   message type
		 * @param messageCode                   message code
		 * @param messageFunction               message function
		 * @param testFlag                      test flag
		 * @param iDocOutboundMessageRelease    a two-element array whose first element must not be <code>null</code>.
		 * @see #m_iDocOutboundMessageReleaseCache
		 * @see #addIDocOutboundMessageReleaseToCache(String,String[])
		 * @see #createIDocMessagePartnerProfileKey(String,String,String,String,String,String,String,String)
		 */
		public void addIDocOutboundMessageReleaseToCache(String client, String recipientPartnerNumber, String recipientPartnerType, String recipientPartnerFunction, String messageType, String messageCode, String messageFunction, String testFlag, String[] iDocOutboundMessageRelease) {
			// The array is validated before the key is built, so rejected input costs no key
			// construction. The key built below always contains seven '|' separators and therefore
			// always passes the key check.
			if (iDocOutboundMessageRelease == null || iDocOutboundMessageRelease.length != 2 || iDocOutboundMessageRelease[0] == null) {
				return;
			}
			String key = createIDocMessagePartnerProfileKey(client, recipientPartnerNumber, recipientPartnerType, recipientPartnerFunction, messageType, messageCode, messageFunction, testFlag);
			addIDocOutboundMessageReleaseToCache(key, iDocOutboundMessageRelease);
		}

		/**
		 * Clear all metadata information from this repository.
		 */
		public void clear() {
			super.clear();
			// The query flag is reset in both branches, so the compound types are queried again
			// after clear. The key counter is reset together with the new cache, under the same
			// lock as the lazy creation.
			if (m_iDocCompoundTypesCache != null) {
				synchronized (this) {
					m_iDocCompoundTypesCache = new Hashtable(51);
					m_iDocCompoundTypeKeysInSegmentMetaDataCache = 0;
					m_iDocCompoundTypesQueried = false;
				}
			}
			else {
				m_iDocCompoundTypesQueried = false;
			}
			// A cache that was never created stays null and is created on the next add.
			if (m_iDocOutboundMessageReleaseCache != null) {
				m_iDocOutboundMessageReleaseCache = new Hashtable(51);
			}
		}

		/**
		 * Create a key for caching an IDoc compound type in memory.
		 * @param iDocType          basic IDoc type
		 * @param iDocTypeExtension IDoc type extension
		 * @return the IDoc type alone if there is no extension, otherwise "type|extension".
		 */
		protected static String createIDocCompoundTypeKey(String iDocType, String iDocTypeExtension) {
			// Without an extension the key is the type itself. For example, ("TYPE1", "") gives
			// "TYPE1", ("TYPE1", "EXT1") gives "TYPE1|EXT1", and (null, "EXT1") gives "|EXT1".
			if (iDocTypeExtension == null || iDocTypeExtension.length() == 0) {
				return iDocType;
			}
			StringBuffer key = new StringBuffer(61);
			if (iDocType != null) {
				key.append(iDocType);
			}
			key.append('|');
			key.append(iDocTypeExtension);
			return key.toString();
		}
		/**
		 * Decode the data from the specified tables in order to build a hashtable
		 * containing entries of the following type:<br>
		 * IDoc compound type keys ==&gt; IDoc compound types<br>
		 * The field table gives the offsets and lengths of the fields inside the rows of the data table.
		 * @param tabEDIDOFields the field table (which gives the formatting reference for the data table)
		 * @param tabEDIDOData   the data table holding the actual iDocCompoundType-iDocType-iDocTypeExtension mappings
		 * @return a Hashtable instance storing the compound type keys and the compound types, or <code>null</code>.
		 */
		protected static Hashtable createIDocCompoundTypesHashtable(JCO.Table tabEDIDOFields, JCO.Table tabEDIDOData) {
			if (tabEDIDOFields == null || tabEDIDOData == null) {
				return null;
			}
			int numRowsData = tabEDIDOData.getNumRows();
			if (numRowsData == 0 || tabEDIDOFields.getNumRows() == 0) {
				return null;
			}
			int iDocCompoundTypeOffset = -1;
			int iDocCompoundTypeEnd = 0;
			int iDocTypeOffset = -1;
			int iDocTypeEnd = 0;
			int iDocTypeExtensionOffset = -1;
			int iDocTypeExtensionEnd = 0;
			boolean complete = false;
			String fieldName = null;
			// process the field table to extract position information for the fields in the data table
			tabEDIDOFields.firstRow();
			// The field table is read until DOCTYP, IDOCTYP and CIMTYP have all been seen. An
			// offset of -1 marks a name not yet found. Column 1 is the offset and column 2 the
			// length. For example, offset 10 and length 30 give the substring range 10 to 40.
			do {
				fieldName = ((JCO.Record)tabEDIDOFields).getString(0);
				if ("DOCTYP".equals(fieldName)) {
					iDocCompoundTypeOffset = ((JCO.Record)tabEDIDOFields).getInt(1);
					iDocCompoundTypeEnd = iDocCompoundTypeOffset + ((JCO.Record)tabEDIDOFields).getInt(2);
					if (iDocTypeOffset >= 0 && iDocTypeExtensionOffset >= 0) {
						complete = true;
					}
				}
				else if ("IDOCTYP".equals(fieldName)) {
					iDocTypeOffset = ((JCO.Record)tabEDIDOFields).getInt(1);
					iDocTypeEnd = iDocTypeOffset + ((JCO.Record)tabEDIDOFields).getInt(2);
					if (iDocCompoundTypeOffset >= 0 && iDocTypeExtensionOffset >= 0) {
						complete = true;
					}
				}
				else if ("CIMTYP".equals(fieldName)) {
					iDocTypeExtensionOffset = ((JCO.Record)tabEDIDOFields).getInt(1);
					iDocTypeExtensionEnd = iDocTypeExtensionOffset + ((JCO.Record)tabEDIDOFields).getInt(2);
					if (iDocCompoundTypeOffset >= 0 && iDocTypeOffset >= 0) {
						complete = true;
					}
				}
			} while (tabEDIDOFields.nextRow() && !complete);
			// If any of the three fields is missing, there is no usable layout and null is
			// returned, just as for empty input.
			if (!complete) {
				return null;
			}
			// The initial capacity is the data row count, which is at most one entry per row.
			Hashtable iDocCompoundTypesHashtable = new Hashtable(numRowsData);
			String dataRow = null;
			String iDocType = null;
			String iDocTypeExtension = null;
			String iDocCompoundType = null;
			String key = null;
			// process the data table holding the basicIDocType-IDocTypeExtension-IDocCompoundType information
			tabEDIDOData.firstRow();
			do {
				dataRow = ((JCO.Record)tabEDIDOData).getString(0);
				// Each data row is one string in column 0. A row shorter than an end position
				// makes substring throw StringIndexOutOfBoundsException. Values are trimmed, and a
				// later row with the same key overwrites an earlier one.
				iDocCompoundType = dataRow.substring(iDocCompoundTypeOffset, iDocCompoundTypeEnd).trim();
				iDocType = dataRow.substring(iDocTypeOffset, iDocTypeEnd).trim();
				iDocTypeExtension = dataRow.substring(iDocTypeExtensionOffset, iDocTypeExtensionEnd).trim();
				key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
				// populate the hashtable
				iDocCompoundTypesHashtable.put(key, iDocCompoundType);
			} while (tabEDIDOData.nextRow());
			return iDocCompoundTypesHashtable;
		}
		/**
		 * Create a key for caching an IDoc message partner profile in memory.
		 * The parts are joined with '|'; <code>null</code> parts are left empty.
		 */
		protected static String createIDocMessagePartnerProfileKey(String client, String partnerNumber, String partnerType, String partnerFunction, String messageType, String messageCode, String messageFunction, String testFlag) {
			// There are always eight parts and seven separators, so each position stays fixed. A
			// null part and an empty part produce the same key. For example, ("100", "P1", null,
			// ...) starts with "100|P1||".
			StringBuffer key = new StringBuffer(61);
			if (client != null) {
				key.append(client);
			}
			key.append('|');
			if (partnerNumber != null) {
				key.append(partnerNumber);
			}
			key.append('|');
			if (partnerType != null) {
				key.append(partnerType);
			}
			key.append('|');
			if (partnerFunction != null) {
				key.append(partnerFunction);
			}
			key.append('|');
			if (messageType != null) {
				key.append(messageType);
			}
			key.append('|');
			if (messageCode != null) {
				key.append(messageCode);
			}
			key.append('|');
			if (messageFunction != null) {
				key.append(messageFunction);
			}
			key.append('|');
			if (testFlag != null) {
				key.append(testFlag);
			}
			return key.toString();
		}
		/**
		 * Create an IDoc metadata tree from the metadata contained in the specified table.
		 * Segment definitions, descriptions and record metadata are queried from SAP for each segment.
		 *
		 * @param client            the client used to query SAP.
		 * @param iDocType          the basic type of the queried segment.
		 * @param iDocTypeExtension the component representing the customized part of an extended IDoc type.
		 * @param systemRelease     the system release the queried segment belongs to.
		 * @param metaSegmentsTable item table containing segment information.
		 * @return the root segment of the tree containing the full metadata for the specified IDoc.
		 */
		protected IDoc.SegmentMetaData createRootSegmentMetaData31(JCO.Client client, String iDocType, String iDocTypeExtension, String systemRelease, JCO.Table metaSegmentsTable) {
			JCoSegmentMetaData rootSegmentMetaData = null;
			JCoSegmentMetaData segmentMetaData = null;
			JCoSegmentMetaData parentSegmentMetaData = null;
			JCoRecordMetaData recordMetaData = null;
			// all temp objects are declared outside the loop
			Int segmentMetaDataLength = new Int();
			Hashtable segmentMetaDataHashtable = new Hashtable(51);
			Integer segmentMetaDataNumber = null;
			Integer parentSegmentMetaDataNumber = null;
			String segmentMetaDataType = null;
			String segmentMetaDataDefinition = null;
			String segmentMetaDataDescription = null;
			boolean segmentMetaDataIsMandatory = false;
			long segmentMetaDataMinOccurrence = 0;
			long segmentMetaDataMaxOccurrence = 0;
			boolean nextRow = metaSegmentsTable.getNumRows() > 0;
			String rootSegmentIDocCompoundTypeKey;
			if (nextRow) {
				metaSegmentsTable.firstRow();
				String iDocCompoundType;
				String realIDocType;
				String realIDocTypeExtension;
				rootSegmentIDocCompoundTypeKey = null;
				iDocCompoundType = ((JCO.Record)metaSegmentsTable).getString(11);
				if (iDocCompoundType != null && iDocCompoundType.length() > 0) {
					realIDocType = ((JCO.Record)metaSegmentsTable).getString(0);
					realIDocTypeExtension = ((JCO.Record)metaSegmentsTable).getString(1);
					// The check applies only when column 11 is non-empty. An empty real type or
					// extension in columns 0 and 1 never replaces the requested one.
					if ((realIDocType != null && realIDocType.length() > 0 && !realIDocType.equals(iDocType)) || (realIDocTypeExtension != null && realIDocTypeExtension.length() > 0 && !realIDocTypeExtension.equals(iDocTypeExtension))) {
						// key under which the root segment is also cached for the requested type
						rootSegmentIDocCompoundTypeKey = IDoc.SegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, null, "ROOT");
						// use the IDoc type and extension reported by SAP
						iDocType = realIDocType;
						iDocTypeExtension = realIDocTypeExtension;
					}
					addIDocCompoundTypeToCache(iDocType, iDocTypeExtension, iDocCompoundType);
				}
				// The root's value is one less than column 10 of the first row. For example, 2 in
				// the first row gives 1.
				rootSegmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, null, "ROOT", ((JCO.Record)metaSegmentsTable).getInt(10)-1, "General root segment");
				// populate the hash - place master root (missing in SAP, but needed internally) at index 0
				segmentMetaDataHashtable.put(new Integer(0), rootSegmentMetaData);
				// If SAP reports a type or extension different from the one requested, the root is
				// also stored under the requested key, so a lookup by the requested type finds it.
				// The counter grows only when put returns null, so re-adding an existing key does
				// not count twice.
				if (rootSegmentIDocCompoundTypeKey != null && super.m_segmentMetaDataCache.put(rootSegmentIDocCompoundTypeKey, rootSegmentMetaData) == null) {
					m_iDocCompoundTypeKeysInSegmentMetaDataCache++;
				}
			}
			else {
				// Empty table: the root gets 0, has no children, and nothing is cached.
				rootSegmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, null, "ROOT", 0, "General root segment");
			}
			// iterate through segments (start with the 1st row)
			while (nextRow) {
				// get identification information
				segmentMetaDataNumber = new Integer(((JCO.Record)metaSegmentsTable).getInt(2));
				parentSegmentMetaDataNumber = new Integer(((JCO.Record)metaSegmentsTable).getInt(5));
				segmentMetaDataType = ((JCO.Record)metaSegmentsTable).getString(3);
				// query segment definition
				segmentMetaDataDefinition = querySegmentDefinition31(client, segmentMetaDataType, systemRelease, segmentMetaDataLength);
				// get mandatory/optional attribute
				segmentMetaDataIsMandatory = ((JCO.Record)metaSegmentsTable).getChar(7) == 'X';
				// get minimum/maximum occurrence
				segmentMetaDataMinOccurrence = ((JCO.Record)metaSegmentsTable).getLong(8);
				segmentMetaDataMaxOccurrence = ((JCO.Record)metaSegmentsTable).getLong(9);
				// query segment description
				segmentMetaDataDescription = querySegmentDescription31(client, segmentMetaDataType);
				// query the data record meta data
				recordMetaData = queryRecordMetaData31(client, segmentMetaDataType, segmentMetaDataLength.value());
				// creating a new SegmentMetaData object
				segmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, null, segmentMetaDataType, segmentMetaDataDefinition, ((JCO.Record)metaSegmentsTable).getInt(10), segmentMetaDataDescription, segmentMetaDataIsMandatory, segmentMetaDataMinOccurrence, segmentMetaDataMaxOccurrence, false, recordMetaData);
				// get the parent object
				parentSegmentMetaData = (JCoSegmentMetaData)segmentMetaDataHashtable.get(parentSegmentMetaDataNumber);
				// store the meta data object corresponding to the current segment number
				segmentMetaDataHashtable.put(segmentMetaDataNumber, segmentMetaData);
				// establish the parent-child relationship
				parentSegmentMetaData.addChild(segmentMetaData);
				// advance to the next row
				nextRow = metaSegmentsTable.nextRow();
			}
			return rootSegmentMetaData;
		}
		/**
		 * Create an IDoc metadata tree from the metadata contained in the specified table.
		 * Record metadata is taken from the specified hashtable.
		 *
		 * @param iDocType           the basic type of the queried segment.
		 * @param iDocTypeExtension  the component representing the customized part of an extended IDoc type.
		 * @param systemRelease      the system release the queried segment belongs to.
		 * @param applicationRelease the application release the queried segment belongs to.
		 * @param metaSegmentsTable  item table containing segment information.
		 * @param recordMetaDataHashtable a hashtable of IDoc segment definitions (<code>JCoRecordMetaData</code>)
		 *                           used when building the segment tree.
		 * @return the root segment of the tree containing the full metadata for the specified IDoc.
		 */
		protected static IDoc.SegmentMetaData createRootSegmentMetaData40(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, JCO.Table metaSegmentsTable, Hashtable recordMetaDataHashtable) {
			JCoSegmentMetaData rootSegmentMetaData = null;
			JCoSegmentMetaData segmentMetaData = null;
			JCoSegmentMetaData parentSegmentMetaData = null;
			JCoRecordMetaData recordMetaData = null;
			// all temp objects are declared outside the loop
			Hashtable segmentMetaDataHashtable = new Hashtable(51);
			Integer segmentMetaDataNumber = null;
			Integer parentSegmentMetaDataNumber = null;
			String segmentMetaDataType = null;
			boolean segmentMetaDataIsParent = false;
			boolean nextRow = metaSegmentsTable.getNumRows() > 0;
			if (nextRow) {
				metaSegmentsTable.firstRow();
				// The root's value is one less than column 11 of the first row. An empty table
				// gives 0 and a childless root.
				rootSegmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT", ((JCO.Record)metaSegmentsTable).getInt(11)-1, "General root segment");
				// populate the hash - place master root (missing in SAP, but needed internally) at index 0
				segmentMetaDataHashtable.put(new Integer(0), rootSegmentMetaData);
			}
			else {
				rootSegmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT", 0, "General root segment");
			}
			// iterate through segments (start with the 1st row)
			while (nextRow) {
				// get identification information
				segmentMetaDataNumber = new Integer(((JCO.Record)metaSegmentsTable).getInt(0));
				segmentMetaDataType = ((JCO.Record)metaSegmentsTable).getString(1);
				parentSegmentMetaDataNumber = new Integer(((JCO.Record)metaSegmentsTable).getInt(6));
				segmentMetaDataIsParent = ((JCO.Record)metaSegmentsTable).getChar(7) == 'X';
				// query the corresponding JCoRecordMetaData, if it has already been retrieved
				recordMetaData = (JCoRecordMetaData)recordMetaDataHashtable.get(segmentMetaDataType);
				// Column 7 selects where the mandatory flag and occurrence counts come from:
				// columns 13, 14 and 15 for 'X', otherwise columns 8, 9 and 10. Columns 2, 3, 11
				// and 12 are used in both cases.
				if (segmentMetaDataIsParent) {
					// parent segments take mandatory flag and occurrences from their own columns
					segmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, segmentMetaDataType, ((JCO.Record)metaSegmentsTable).getString(2), ((JCO.Record)metaSegmentsTable).getInt(11), ((JCO.Record)metaSegmentsTable).getString(12), ((JCO.Record)metaSegmentsTable).getChar(13) == 'X', ((JCO.Record)metaSegmentsTable).getLong(14), ((JCO.Record)metaSegmentsTable).getLong(15), ((JCO.Record)metaSegmentsTable).getChar(3) == 'X', recordMetaData);
				}
				else {
					// creating a new SegmentMetaData object
					segmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, segmentMetaDataType, ((JCO.Record)metaSegmentsTable).getString(2), ((JCO.Record)metaSegmentsTable).getInt(11), ((JCO.Record)metaSegmentsTable).getString(12), ((JCO.Record)metaSegmentsTable).getChar(8) == 'X', ((JCO.Record)metaSegmentsTable).getLong(9), ((JCO.Record)metaSegmentsTable).getLong(10), ((JCO.Record)metaSegmentsTable).getChar(3) == 'X', recordMetaData);
				}
				// get the parent object
				parentSegmentMetaData = (JCoSegmentMetaData)segmentMetaDataHashtable.get(parentSegmentMetaDataNumber);
				// store the meta data object corresponding to the current segment number
				segmentMetaDataHashtable.put(segmentMetaDataNumber, segmentMetaData);
				// establish the parent-child relationship
				parentSegmentMetaData.addChild(segmentMetaData);
				// advance to the next row
				nextRow = metaSegmentsTable.nextRow();
			}
			return rootSegmentMetaData;
		}

		/**
		 * Builds one record metadata object per type, keyed by type. An empty field table returns
		 * an empty Hashtable and skips value ranges.
		 */
		protected static Hashtable createRecordMetaDataHashtable40(JCO.Table metaFieldsTable, JCO.Table metaFValuesTable)
		{
			if (metaFieldsTable.getNumRows() == 0)
			{
				return new Hashtable(0);
			}
			Hashtable recordMetaDataHashtable = new Hashtable(51);
			Hashtable fieldMetaDataIndexHashtable = new Hashtable(1000);
			JCoRecordMetaData recordMetaData = null;
			JCoFieldMetaData fieldMetaData = null;
			String nextType = null;
			int startOffset = 0;
			int fieldIndex = 0;
			boolean nextRow = true;
			String type = null;
			String fieldName = null;
			int internalLength = 0;
			int outputLength = 0;
			int offset = 0;
			String dataTypeName = null;
			String dataElementName = null;
			String domainName = null;
			String description = null;
			String checkTableName = null;
			boolean isISOCode = false;
			metaFieldsTable.firstRow();
			type = ((JCO.Record) metaFieldsTable).getString(0);
			startOffset = ((JCO.Record) metaFieldsTable).getInt(5);
			// Rows of one record type must be contiguous. If a type reappears after another type,
			// it builds a new record that replaces the earlier entry at the put below.
			do
			{
				recordMetaData = new JCoRecordMetaData(type);
				fieldIndex = 0;
				do
				{
					fieldName = ((JCO.Record) metaFieldsTable).getString(1);
					internalLength = ((JCO.Record) metaFieldsTable).getInt(2);
					outputLength = ((JCO.Record) metaFieldsTable).getInt(3);
					// Offsets are made relative to column 5 of the table's first row, read once
					// before the loops, not to the first field of each record type. Example: first
					// row at 63 and a field at 73 gives offset 10.
					offset = ((JCO.Record) metaFieldsTable).getInt(5) - startOffset;
					dataTypeName = ((JCO.Record) metaFieldsTable).getString(9);
					dataElementName = ((JCO.Record) metaFieldsTable).getString(7);
					domainName = ((JCO.Record) metaFieldsTable).getString(8);
					description = ((JCO.Record) metaFieldsTable).getString(10);
					checkTableName = ((JCO.Record) metaFieldsTable).getString(12);
					// 'X' marks an ISO code field; any other value means false.
					isISOCode = ((JCO.Record) metaFieldsTable).getChar(11) == 'X';
					fieldMetaData =
						new JCoFieldMetaData(
							fieldName,
							internalLength,
							outputLength,
							dataTypeName,
							dataElementName,
							domainName,
							description,
							checkTableName,
							isISOCode);
					recordMetaData.addInfo(fieldName, 0, outputLength, offset, 0, null, description, 0, null, fieldMetaData);
					// Position of the field inside its record, keyed by type and field name, used
					// when value ranges are attached below.
					fieldMetaDataIndexHashtable.put(FieldMetaData.createKey(type, fieldName), new Integer(fieldIndex));
					// The assignment is intended. nextType advances only while rows remain. After
					// the last row it keeps its old value, and the false nextRow ends both loops.
					if (nextRow = metaFieldsTable.nextRow())
					{
						nextType = ((JCO.Record) metaFieldsTable).getString(0);
						fieldIndex++;
					}
				}
				while (nextRow == true && type.equals(nextType) == true);
				((JCO.MetaData) recordMetaData).setTabLength(offset + outputLength);
				recordMetaDataHashtable.put(type, recordMetaData);
				type = nextType;
			}
			while (nextRow == true);
			addFieldMetaDataValueRanges(recordMetaDataHashtable, fieldMetaDataIndexHashtable, metaFValuesTable);
			return recordMetaDataHashtable;
		}
		protected static JCoRecordMetaData createRecordMetaData31(
			String recordName,
			int maxRecordLength,
			JCO.Table metaFieldInfoTable1,
			JCO.Table metaFieldInfoTable3)
		{
			JCoRecordMetaData recordMetaData = new JCoRecordMetaData(recordName);
			JCoFieldMetaData fieldMetaData = null;
			String fieldName = null;
			int internalLength = 0;
			int outputLength = 0;
			int offset = 0;
			String dataTypeName = null;
			String dataElementName = null;
			String domainName = null;
			String description = null;
			metaFieldInfoTable1.firstRow();
			if (metaFieldInfoTable3 != null)
			{
				metaFieldInfoTable3.firstRow();
			}
			do
			{
				fieldName = ((JCO.Record) metaFieldInfoTable1).getString(1);
				internalLength = ((JCO.Record) metaFieldInfoTable1).getInt(9);
				outputLength = ((JCO.Record) metaFieldInfoTable1).getInt(8);
				offset = ((JCO.Record) metaFieldInfoTable1).getInt(4);
				// The second table is advanced in step with the first. Its values are used only
				// when its current row names the same field; otherwise the first table's columns
				// are used.
				if (metaFieldInfoTable3 != null && fieldName.equals(((JCO.Record) metaFieldInfoTable3).getString(1)))
				{
					dataTypeName = ((JCO.Record) metaFieldInfoTable3).getString(12);
					dataElementName = ((JCO.Record) metaFieldInfoTable3).getString(6);
					domainName = ((JCO.Record) metaFieldInfoTable3).getString(5);
					description = ((JCO.Record) metaFieldInfoTable3).getString(27);
				}
				else
				{
					dataTypeName = ((JCO.Record) metaFieldInfoTable1).getString(12);
					dataElementName = ((JCO.Record) metaFieldInfoTable1).getString(6);
					domainName = ((JCO.Record) metaFieldInfoTable1).getString(5);
					description = ((JCO.Record) metaFieldInfoTable1).getString(27);
				}
				fieldMetaData =
					new JCoFieldMetaData(
						fieldName,
						internalLength,
						outputLength,
						dataTypeName,
						dataElementName,
						domainName,
						description,
						null,
						false);
				recordMetaData.addInfo(fieldName, 0, outputLength, offset, 0, null, description, 0, null, fieldMetaData);
				if (metaFieldInfoTable3 != null)
				{
					metaFieldInfoTable3.nextRow();
				}
			}
			while (metaFieldInfoTable1.nextRow() == true && (offset + outputLength) < maxRecordLength);
			((JCO.MetaData) recordMetaData).setTabLength(offset + outputLength);
			return recordMetaData;
		}

		protected String[] getCachedIDocOutboundMessageRelease(String key)
		{
			if (m_iDocOutboundMessageReleaseCache == null)
			{
				return null;
			}
			return (String[]) m_iDocOutboundMessageReleaseCache.get(key);
		}

		public String getCachedIDocCompoundType(String iDocType, String iDocTypeExtension)
		{
			if (m_iDocCompoundTypesCache == null)
			{
				return null;
			}
			String key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
			return (String) m_iDocCompoundTypesCache.get(key);
		}

		public String[] getCachedIDocOutboundMessageRelease(
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag)
		{
			if (m_iDocOutboundMessageReleaseCache == null)
			{
				return null;
			}
			String key =
				createIDocMessagePartnerProfileKey(
					client,
					recipientPartnerNumber,
					recipientPartnerType,
					recipientPartnerFunction,
					messageType,
					messageCode,
					messageFunction,
					testFlag);
			return (String[]) m_iDocOutboundMessageReleaseCache.get(key);
		}

		public JCO.Client getClient()
		{
			return m_client;
		}

		public String[] getClientPoolNames()
		{
			Object[] objectArray = null;
			// The names are copied under the lock so callers iterate a snapshot without holding
			// it.
			synchronized (m_clientPoolNameList)
			{
				objectArray = m_clientPoolNameList.toArray();
			}
			String[] stringArray = new String[objectArray.length];
			System.arraycopy(objectArray, 0, stringArray, 0, objectArray.length);
			return stringArray;
		}

		public String getIDocCompoundType(String iDocType, String iDocTypeExtension)
		{
			return getIDocCompoundType(iDocType, iDocTypeExtension, null);
		}

		public String getIDocCompoundType(String iDocType, String iDocTypeExtension, Vector queriedRepositories)
		{
			// Cuts recursion when the repository chain forms a loop.
			if (queriedRepositories != null && queriedRepositories.contains(this))
			{
				return null;
			}
			String iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
			if (iDocCompoundType == null)
			{
				if (m_iDocCompoundTypesQueried == false)
				{
					synchronized (m_iDocCompoundTypeQuerySemaphore)
					{
						iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
						if (iDocCompoundType != null)
						{
							return iDocCompoundType;
						}
						if (m_iDocCompoundTypesQueried == false)
						{
							Hashtable iDocCompoundTypesHashtable;
							// The flag is set only after a non-null result, so failing on every
							// connection leaves it false and a later call retries. An empty table
							// from an ABAP error still counts as queried.
							if ((iDocCompoundTypesHashtable = queryIDocCompoundTypes()) != null)
							{
								addIDocCompoundTypesToCache(iDocCompoundTypesHashtable);
								m_iDocCompoundTypesQueried = true;
								iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
								if (iDocCompoundType != null)
								{
									return iDocCompoundType;
								}
							}
						}
					}
				}
				Repository nextRepository = m_nextRepository;
				// Only SAPRepository instances are asked. The walk skips others and stops if the
				// chain leads back to this repository.
				while (nextRepository != null && (nextRepository instanceof SAPRepository) == false)
				{
					nextRepository = nextRepository.getNextRepository();
					if (nextRepository == this)
					{
						nextRepository = null;
					}
				}
				if (nextRepository != null)
				{
					if (queriedRepositories == null)
					{
						queriedRepositories = new Vector(5);
					}
					// The same Vector is passed down the whole chain, so it collects every
					// repository visited in this lookup.
					queriedRepositories.add(this);
					iDocCompoundType =
						((SAPRepository) nextRepository).getIDocCompoundType(iDocType, iDocTypeExtension, queriedRepositories);
				}
				// With no extension, the basic type is used as the compound type when no
				// repository has an entry.
				if ((iDocCompoundType == null) && (iDocType != null) && (iDocTypeExtension == null || iDocTypeExtension.length() == 0))
				{
					iDocCompoundType = iDocType;
				}
			}
			return iDocCompoundType;
		}

		public String[] getIDocOutboundMessageRelease(
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag)
		{
			return getIDocOutboundMessageRelease(
				client,
				recipientPartnerNumber,
				recipientPartnerType,
				recipientPartnerFunction,
				messageType,
				messageCode,
				messageFunction,
				testFlag,
				null);
		}

		public String[] getIDocOutboundMessageRelease(
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag,
			Vector queriedRepositories)
		{
			if (queriedRepositories != null && queriedRepositories.contains(this))
			{
				return null;
			}
			String key =
				createIDocMessagePartnerProfileKey(
					client,
					recipientPartnerNumber,
					recipientPartnerType,
					recipientPartnerFunction,
					messageType,
					messageCode,
					messageFunction,
					testFlag);
			String[] iDocOutboundMessageRelease = getCachedIDocOutboundMessageRelease(key);
			if (iDocOutboundMessageRelease == null)
			{
				// One lock object per key. Lookups for the same key run one at a time, while
				// different keys can run in parallel.
				Object querySemaphore = null;
				synchronized (m_querySemaphores)
				{
					querySemaphore = m_querySemaphores.get(key);
					if (querySemaphore == null)
					{
						querySemaphore = new Object();
						m_querySemaphores.put(key, querySemaphore);
					}
				}
				// The cache is checked again under the per-key lock, so only the first of several
				// concurrent callers for one key runs the remote query.
				synchronized (querySemaphore)
				{
					iDocOutboundMessageRelease = getCachedIDocOutboundMessageRelease(key);
					if (iDocOutboundMessageRelease == null)
					{
						try
						{
							iDocOutboundMessageRelease =
								queryIDocOutboundMessageRelease(
									client,
									recipientPartnerNumber,
									recipientPartnerType,
									recipientPartnerFunction,
									messageType,
									messageCode,
									messageFunction,
									testFlag);
							if (iDocOutboundMessageRelease != null)
							{
								addIDocOutboundMessageReleaseToCache(key, iDocOutboundMessageRelease);
							}
						}
						finally
						{
							// Removed in finally so the map holds only lookups in progress, even
							// when the query throws. Threads already waiting still hold the object
							// and recheck the cache after taking it.
							m_querySemaphores.remove(key);
						}
					}
				}
				if (iDocOutboundMessageRelease == null)
				{
					Repository nextRepository = m_nextRepository;
					while (nextRepository != null && (nextRepository instanceof SAPRepository) == false)
					{
						nextRepository = nextRepository.getNextRepository();
						if (nextRepository == this)
						{
							nextRepository = null;
						}
					}
					if (nextRepository != null)
					{
						if (queriedRepositories == null)
						{
							queriedRepositories = new Vector(5);
						}
						queriedRepositories.add(this);
						iDocOutboundMessageRelease =
							((SAPRepository) nextRepository).getIDocOutboundMessageRelease(
								client,
								recipientPartnerNumber,
								recipientPartnerType,
								recipientPartnerFunction,
								messageType,
								messageCode,
								messageFunction,
								testFlag,
								queriedRepositories);
					}
				}
			}
			return iDocOutboundMessageRelease;
		}

		public SegmentMetaData getRootSegmentMetaData(
			String iDocType,
			String iDocTypeExtension,
			String systemRelease,
			String applicationRelease,
			Vector queriedRepositories)
		{
			if (queriedRepositories != null && queriedRepositories.contains(this))
			{
				return null;
			}
			SegmentMetaData rootSegmentMetaData = getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
			if (rootSegmentMetaData == null)
			{
				Object querySemaphore = null;
				String key = SegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT");
				synchronized (m_querySemaphores)
				{
					querySemaphore = m_querySemaphores.get(key);
					if (querySemaphore == null)
					{
						querySemaphore = new Object();
						m_querySemaphores.put(key, querySemaphore);
					}
				}
				synchronized (querySemaphore)
				{
					rootSegmentMetaData = getCachedSegmentMetaData(key);
					if (rootSegmentMetaData == null)
					{
						try
						{
							rootSegmentMetaData = queryRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
							if (rootSegmentMetaData != null)
							{
								addSegmentMetaDataToCache(rootSegmentMetaData);
							}
						}
						finally
						{
							m_querySemaphores.remove(key);
						}
					}
				}
				if (rootSegmentMetaData == null)
				{
					Repository nextRepository = m_nextRepository;
					// Unlike the other lookups, any next repository is asked here, not only
					// SAPRepository.
					if (nextRepository != null)
					{
						if (queriedRepositories == null)
						{
							queriedRepositories = new Vector(5);
						}
						queriedRepositories.add(this);
						rootSegmentMetaData =
							nextRepository.getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, queriedRepositories);
					}
				}
			}
			return rootSegmentMetaData;
		}

		public SegmentMetaData getSegmentMetaData(
			String iDocType,
			String iDocTypeExtension,
			String systemRelease,
			String applicationRelease,
			String definition,
			Vector queriedRepositories)
		{
			if ("ROOT".equals(definition))
			{
				return getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, queriedRepositories);
			}
			if (queriedRepositories != null && queriedRepositories.contains(this))
			{
				return null;
			}
			String key = SegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition);
			SegmentMetaData segmentMetaData = getCachedSegmentMetaData(key);
			if (segmentMetaData == null)
			{
				// A non-root segment is found by loading the root, caching its whole tree, then
				// reading the cache again.
				SegmentMetaData rootSegmentMetaData = getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
				if (rootSegmentMetaData != null)
				{
					addSegmentMetaDataTreeToCache(rootSegmentMetaData);
					segmentMetaData = getCachedSegmentMetaData(key);
				}
				if (segmentMetaData == null)
				{
					Repository nextRepository = m_nextRepository;
					if (nextRepository != null)
					{
						if (queriedRepositories == null)
						{
							queriedRepositories = new Vector(5);
						}
						queriedRepositories.add(this);
						segmentMetaData =
							nextRepository.getSegmentMetaData(
								iDocType,
								iDocTypeExtension,
								systemRelease,
								applicationRelease,
								definition,
								queriedRepositories);
					}
				}
			}
			return segmentMetaData;
		}

		public Hashtable queryIDocCompoundTypes()
		{
			Hashtable iDocCompoundTypesHashtable = null;
			String[] clientPoolNames = getClientPoolNames();
			JCO.Client client = null;
			// Pools are tried in order until one returns a result. Failures release the client and
			// move on.
			for (int i = 0; i < clientPoolNames.length && iDocCompoundTypesHashtable == null; i++)
			{
				try
				{
					client = m_clientPoolManager.getClient(clientPoolNames[i], false);
					iDocCompoundTypesHashtable = queryIDocCompoundTypes(client);
					// Cleared so that if the next pool's getClient throws, the catch does not
					// release this client a second time.
					m_clientPoolManager.releaseClient(client);
					client = null;
				}
				catch (java.lang.Exception ex)
				{
					try
					{
						this.m_clientPoolManager.releaseClient(client);
					}
					catch (java.lang.Exception exc)
					{
					}
				}
			}
			if (iDocCompoundTypesHashtable == null)
			{
				client = m_client;
				if (client != null)
				{
					// The dedicated client is used only after all pools fail. Calls on it are
					// serialized by locking the client.
					synchronized (client)
					{
						iDocCompoundTypesHashtable = queryIDocCompoundTypes(client);
					}
				}
			}
			return iDocCompoundTypesHashtable;
		}

		public static Hashtable queryIDocCompoundTypes(JCO.Client client)
		{
			if (client == null)
			{
				return null;
			}
			try
			{
				IRepository jcoRepository = JCoIDoc.getJCoStaticRepository(client.getAttributes());
				JCO.Function metaFunction = jcoRepository.getFunctionTemplate("RFC_READ_TABLE").getFunction();
				JCO.ParameterList impParamList = metaFunction.getImportParameterList();
				JCO.ParameterList tabParamList = metaFunction.getTableParameterList();
				((JCO.Record) impParamList).setValue("EDIDO", "QUERY_TABLE");
				// OPTIONS is not sent, so no row filter is applied and the whole table is read.
				tabParamList.setActive(false, "OPTIONS");
				client.execute(metaFunction);
				JCO.Table tabEDIDOFields = ((JCO.Record) tabParamList).getTable("FIELDS");
				JCO.Table tabEDIDOData = ((JCO.Record) tabParamList).getTable("DATA");
				return createIDocCompoundTypesHashtable(tabEDIDOFields, tabEDIDOData);
			}
			catch (JCO.AbapException ex)
			{
				return new Hashtable(0);
			}
			catch (java.lang.Exception ex)
			{
				return null;
			}
		}

		public String[] queryIDocOutboundMessageRelease(
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag)
		{
			String[] iDocOutboundMessageRelease = null;
			String[] clientPoolNames = getClientPoolNames();
			JCO.Client jcoClient = null;
			for (int i = 0; i < clientPoolNames.length && iDocOutboundMessageRelease == null; i++)
			{
				try
				{
					jcoClient = m_clientPoolManager.getClient(clientPoolNames[i], false);
					iDocOutboundMessageRelease =
						queryIDocOutboundMessageRelease(
							jcoClient,
							client,
							recipientPartnerNumber,
							recipientPartnerType,
							recipientPartnerFunction,
							messageType,
							messageCode,
							messageFunction,
							testFlag);
					this.m_clientPoolManager.releaseClient(jcoClient);
					// Cleared so a failure while getting the next pool's client does not release
					// this one again.
					jcoClient = null;
				}
				catch (java.lang.Exception ex)
				{
					try
					{
						this.m_clientPoolManager.releaseClient(jcoClient);
					}
					catch (java.lang.Exception exc)
					{
					}
				}
			}
			if (iDocOutboundMessageRelease == null)
			{
				jcoClient = this.m_client;
				if (jcoClient != null)
				{
					synchronized (jcoClient)
					{
						iDocOutboundMessageRelease =
							queryIDocOutboundMessageRelease(
								jcoClient,
								client,
								recipientPartnerNumber,
								recipientPartnerType,
								recipientPartnerFunction,
								messageType,
								messageCode,
								messageFunction,
								testFlag);
					}
				}
			}
			return iDocOutboundMessageRelease;
		}

		public static String[] queryIDocOutboundMessageRelease(
			JCO.Client jcoClient,
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag)
		{
			if (jcoClient == null)
			{
				return null;
			}
			String[] iDocOutboundMessageRelease = null;
			try
			{
				IRepository jcoRepository = JCoIDoc.getJCoStaticRepository(jcoClient.getAttributes());
				JCO.Function metaFunction = jcoRepository.getFunctionTemplate("EDI_AGREE_OUT_MESSTYPE_READ").getFunction();
				JCO.Structure importStruct = ((JCO.Record) metaFunction.getImportParameterList()).getStructure("REC_EDK13");
				JCO.Structure exportStruct = ((JCO.Record) metaFunction.getExportParameterList()).getStructure("REC_EDD13");
				((JCO.Record) importStruct).setValue(client, 0);
				((JCO.Record) importStruct).setValue(recipientPartnerNumber, 1);
				((JCO.Record) importStruct).setValue(recipientPartnerType, 2);
				((JCO.Record) importStruct).setValue(recipientPartnerFunction, 3);
				((JCO.Record) importStruct).setValue(messageType, 4);
				((JCO.Record) importStruct).setValue(messageCode, 5);
				((JCO.Record) importStruct).setValue(messageFunction, 6);
				((JCO.Record) importStruct).setValue(testFlag, 7);
				jcoClient.execute(metaFunction);
				iDocOutboundMessageRelease = new String[2];
				iDocOutboundMessageRelease[0] = ((JCO.Record) exportStruct).getString(17);
				// Field 19 is read only if it exists. Otherwise element 1 stays null.
				if (((JCO.MetaData) exportStruct).getNumFields() > 19)
				{
					iDocOutboundMessageRelease[1] = ((JCO.Record) exportStruct).getString(19);
				}
			}
			catch (java.lang.Exception ex)
			{
			}
			return iDocOutboundMessageRelease;
		}

        /**
         * Queries the ROOT segment meta data from the SAP systems of all
         * client pools, and finally via the shared client if none of the
         * pools delivered it.
         * @param iDocType IDoc type, for example DEBMAS01.
         * This field can't be left blank!
         * @param iDocTypeExtension IDoc type extension.
         * This field can be left blank.
         * @param systemRelease Target SAP system release.
         * @param applicationRelease Target application release.
         * @return Root segment meta data; <code>null</code> if it could not be queried.
         */
        public SegmentMetaData queryRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            if (iDocType == null || iDocType.length() == 0) {
                return null;
            }
            SegmentMetaData rootSegmentMetaData = null;
            String []      clientPoolNames = getClientPoolNames();
            JCO.Client     client = null;
            // The pools are tried in list order and the loop ends at the first one that delivers
            // non-null metadata. The per-client overload catches its own exceptions and returns
            // null, so a pool whose system lacks the type still lets the search go on to the next
            // pool.
            for (int i=0; i<clientPoolNames.length && rootSegmentMetaData==null; i++) { // search in all client pools
                try {
                    client = m_clientPoolManager.getClient(clientPoolNames[i], false);
                    rootSegmentMetaData = queryRootSegmentMetaData(client, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
                    // The client is returned to its pool right after the query, so a pool
                    // connection is held only for the duration of one metadata call.
                    m_clientPoolManager.releaseClient(client);
                    // Clearing the variable matters: if getClient throws on the next pool, the
                    // catch block would otherwise release this already released client a second
                    // time.
                    client = null;
                }
                catch (java.lang.Exception ex) {
                    // Releasing in the catch block is best effort only. Any exception it throws is
                    // swallowed so that one failing pool never stops the search through the
                    // remaining pools.
                    try {
                        m_clientPoolManager.releaseClient(client);
                    }
                    catch (java.lang.Exception anyEx) {
                    }
                }
            }
            // The shared client is only a fallback, used after every pool has failed. It is read
            // into the local variable once, so a concurrent setClient call cannot change which
            // client is locked and queried below.
            if (rootSegmentMetaData == null && (client=m_client)!=null) {      // search a last time via the single shared client
                // The shared client is a single connection that several threads may use at once,
                // so calls on it are serialized by locking the client object. Pool clients are not
                // locked here because each one is held only between getClient and releaseClient.
                synchronized (client) {
                    rootSegmentMetaData = queryRootSegmentMetaData(client, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
                } // synchronized (client)
            } // after searched in client pools and if a client was set
            return rootSegmentMetaData;
        }

        /**
         * Like {@link #queryRootSegmentMetaData(String,String,String,String)},
         * but queries only the specified client. Partner releases below 4
         * are queried with the 3.1 function modules.
         */
        public SegmentMetaData queryRootSegmentMetaData(JCO.Client client, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            if (client == null || iDocType == null || iDocType.length() == 0) {
                return null;
            }
            SegmentMetaData rootSegmentMetaData = null;
            try {
                // The partner release is compared as a string, not as a number. For example, "31I"
                // sorts below "4" and takes the 3.1 path, while "46C" does not. A null or empty
                // release also takes the 4.x path.
                String sapRelease  = client.getAttributes().getPartnerRelease();
                if (sapRelease != null && sapRelease.length() != 0 && sapRelease.compareTo("4") < 0) {
                    rootSegmentMetaData = queryRootSegmentMetaData31(client, iDocType, iDocTypeExtension, systemRelease);
                }
                else {
                    rootSegmentMetaData = queryRootSegmentMetaData40(client, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
                }
            }
            catch (java.lang.Exception ex) {
                // Any failure here, including one from reading the connection attributes, yields
                // null. The pool loop treats null as "not found" and moves on.
                return null;
            }
            return rootSegmentMetaData;
        }

        /**
         * Reads the ROOT segment meta data from an SAP 3.1 system.
         * If an exception occurs the return value is <code>null</code>.
         */
        protected final SegmentMetaData queryRootSegmentMetaData31(JCO.Client client, String iDocType, String iDocTypeExtension, String systemRelease)
        {
            if (client == null || iDocType == null || iDocType.length() == 0) {
                return null;
            }
            try {
                // The 3.1 function templates come from a static repository selected by "31", not
                // from the connected system's repository.
                IRepository         jcoRepository = getJCoStaticRepository("31", false);
                JCO.Function        metaFunction = null;
                JCO.ParameterList   impParamList = null;
                JCO.ParameterList   tabParamList = null;
                JCO.Table           metaSegmentsTable = null;

                // With an extension, the merge function delivers the combined syntax in
                // INT_EDISYN. The two separate syntax tables are deactivated so they are not
                // transferred, because only the merged table is read.
                if (iDocTypeExtension != null && iDocTypeExtension.length() != 0) { // merge the basic type with its extension
                    metaFunction = jcoRepository.getFunctionTemplate("EDI_IDOC_MERGE_WITH_EXTENSION").getFunction();
                    impParamList = metaFunction.getImportParameterList();
                    tabParamList = metaFunction.getTableParameterList();
                    impParamList.setValue(iDocType, "IDOCTYP");
                    impParamList.setValue(iDocTypeExtension, "CIMTYP");
                    tabParamList.setActive(false, "INT_IDOCSYN");
                    tabParamList.setActive(false, "INT_CIMSYN");
                    client.execute(metaFunction);
                    metaSegmentsTable = tabParamList.getTable("INT_EDISYN");
                }
                else {
                    // Without an extension, only the basic type's syntax table is fetched.
                    metaFunction = jcoRepository.getFunctionTemplate("EDI_IDOC_SYNTAX_GET").getFunction();
                    impParamList = metaFunction.getImportParameterList();
                    tabParamList = metaFunction.getTableParameterList();
                    impParamList.setValue(iDocType, "DOCTYP");
                    client.execute(metaFunction);
                    metaSegmentsTable = tabParamList.getTable("SYNTAX_TABLE");
                }
                // Both branches hand their segment table to the same builder, so the two tables
                // must share the layout that builder expects.
                return createRootSegmentMetaData31(client, iDocType, iDocTypeExtension, systemRelease, metaSegmentsTable);
            }
            catch (java.lang.Exception ex) {
            }
            return null;
        }

        /**
         * Reads the ROOT segment meta data from an SAP 4.X system.<br>
         * If an exception occurs the return value is <code>null</code>.
         */
        protected	static final SegmentMetaData queryRootSegmentMetaData40(JCO.Client client, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            if (client == null || iDocType == null || iDocType.length() == 0) {
                return null;
            }
            try {
                // Unlike the 3.1 path with its fixed "31" repository, the 4.x repository is chosen
                // from the attributes of the given client.
                IRepository         jcoRepository = getJCoStaticRepository(client.getAttributes());
                JCO.Function        metaFunction = jcoRepository.getFunctionTemplate("IDOCTYPE_READ_COMPLETE").getFunction();
                JCO.ParameterList   impParamList = metaFunction.getImportParameterList();
                JCO.ParameterList   tabParamList = metaFunction.getTableParameterList();
                impParamList.setValue(iDocType, "PI_IDOCTYP");
                // The extension is passed as given, null or blank included. This path has no
                // separate branch for extended types, unlike the 3.1 path.
                impParamList.setValue(iDocTypeExtension, "PI_CIMTYP");
                impParamList.setValue(removeAllDotsFromString(systemRelease), "PI_RELEASE");
                impParamList.setValue(removeAllDotsFromString(applicationRelease), "PI_APPLREL");
                // Messages are not needed, so that table is deactivated and not transferred. Only
                // segments, fields and field values are read back.
                tabParamList.setActive(false, "PT_MESSAGES");
                client.execute(metaFunction);

                JCO.Table metaSegmentsTable = tabParamList.getTable("PT_SEGMENTS");
                JCO.Table metaFieldsTable   = tabParamList.getTable("PT_FIELDS");
                JCO.Table metaFValuesTable  = tabParamList.getTable("PT_FVALUES");
                // The field and value tables are combined first because the root builder takes
                // this table rather than the raw tables.
                Hashtable      recordMetaDataHashtable = createRecordMetaDataHashtable40(metaFieldsTable, metaFValuesTable);
                return createRootSegmentMetaData40(iDocType, iDocTypeExtension, systemRelease, applicationRelease, metaSegmentsTable, recordMetaDataHashtable);
            }
            catch (java.lang.Exception ex) {
            }
            return null;
        }

        /**
         * Reads the segment definition of a segment type from an SAP 3.1 system.
         * If an exception occurs the return value is <code>null</code> and
         * <code>segmentLength</code> is set to 0.
         */
        protected static final String querySegmentDefinition31(JCO.Client client, String segmentType, String systemRelease, Int segmentLength)
        {
            if (client == null || segmentType == null || segmentType.length() == 0) {
                // Every failure path sets segmentLength to 0, so the caller never sees a value
                // left over from earlier. A null segmentLength is allowed and simply skipped.
                if (segmentLength != null) segmentLength.set(0);
                return null;
            }
            try {
                IRepository         jcoRepository = getJCoStaticRepository("31", false);
                JCO.Function        metaFunction = jcoRepository.getFunctionTemplate("EDI_SEGTYP_GET").getFunction();
                JCO.ParameterList   impParamList = metaFunction.getImportParameterList();
                JCO.ParameterList   expParamList = metaFunction.getExportParameterList();

                impParamList.setValue(segmentType, "SEGTYP");
                impParamList.setValue(removeAllDotsFromString(systemRelease), "RELEASED");

                client.execute(metaFunction);
                if (segmentLength != null) { // segment length requested by the caller?
                    // The length is written only after a successful execute. If execute throws,
                    // the catch block sets it to 0 instead.
                    segmentLength.set(expParamList.getInt("SEGLEN"));
                }
                return expParamList.getString("SEGNAM");
            }
            catch (java.lang.Exception ex) {
                if (segmentLength != null) {
                    segmentLength.set(0);
                }
            }
            return null;
        }

        /**
         * Reads the description of a segment type from an SAP 3.1 system.
         * If an exception occurs the return value is <code>null</code>.
         */
        protected static final String querySegmentDescription31(JCO.Client client, String segmentType)
        {
            if (client == null || segmentType == null || segmentType.length() == 0) {
                return null;
            }
            try {
                IRepository         jcoRepository = getJCoStaticRepository("31", false);
                JCO.Function        metaFunction = jcoRepository.getFunctionTemplate("EDI_SEGMENT_DESCRIPTION_GET").getFunction();
                JCO.ParameterList   impParamList = metaFunction.getImportParameterList();
                JCO.ParameterList   expParamList = metaFunction.getExportParameterList();

                impParamList.setValue(segmentType, "SEGTYP");
                client.execute(metaFunction);
                return expParamList.getString("DESCRP");
            }
            catch (java.lang.Exception ex) {
            }
            return null;
        }

        /**
         * Reads the field information of a record from an SAP 3.1 system and
         * creates the record meta data from it.
         * If an exception occurs the return value is <code>null</code>.
         */
        protected static final JCoRecordMetaData queryRecordMetaData31(JCO.Client client, String recordName, int maxRecordLength)
        {
            if (client == null || recordName == null || recordName.length() == 0) {
                return null;
            }
            try {
                IRepository         jcoRepository = getJCoStaticRepository("31", false);
                IFunctionTemplate   metaFunctionTemplate = jcoRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
                JCO.Function        metaFunction = metaFunctionTemplate.getFunction();
                JCO.ParameterList   impParamList = metaFunction.getImportParameterList();
                JCO.ParameterList   tabParamList = metaFunction.getTableParameterList();

                impParamList.setValue(recordName, "TABNAME");
                client.execute(metaFunction);

                JCO.Table metaFieldInfoTable1 = tabParamList.getTable("DFIES_TAB"); // used to create the returned recordMetaData
                JCO.Table metaFieldInfoTable3 = null;
                // An empty field list for the requested name means there is nothing to build. The
                // second lookup below is then never attempted.
                if (metaFieldInfoTable1.getNumRows() == 0)    // no field info found
                    return null;

                // The second lookup is optional. Catching its failures here means the record
                // metadata is still built from the first table alone.
                try {  // failures here only leave the second field info table unset
                    StringBuffer recordName3 = new StringBuffer(recordName);
                    // This applies only when the second character is '1', for example "E1KNA1M"
                    // becomes "E3KNA1M". Any other name gets no second table.
                    if (recordName3.length() > 1 && recordName3.charAt(1)=='1') {
                        recordName3.setCharAt(1, '3');  // query the record name variant with '3' as second character
                        metaFunction = metaFunctionTemplate.getFunction();
                        impParamList = metaFunction.getImportParameterList();
                        tabParamList = metaFunction.getTableParameterList();
                        impParamList.setValue(recordName3.toString(), "TABNAME");
                        client.execute(metaFunction);
                        metaFieldInfoTable3 = tabParamList.getTable("DFIES_TAB");
                        // The second table is kept only when its row count matches the first one,
                        // so rows can be paired by index. On a mismatch it is dropped and the
                        // builder receives null.
                        if (metaFieldInfoTable3.getNumRows() != metaFieldInfoTable1.getNumRows())
                            metaFieldInfoTable3 = null;
                    }
                }
                catch (java.lang.Exception ex) {
                }
                // The third argument may be null; the builder then works from the first table
                // only.
                return createRecordMetaData31(recordName, maxRecordLength, metaFieldInfoTable1, metaFieldInfoTable3);
            }
            catch (java.lang.Exception ex) {
            }
            return null;
        }


        /* BEGIN Class access methods ********************************************
         * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

        /**
         * Removes all client pools from the internal pool list.
         * @see #setClientPool
         * @see #setClientPools
         * @see #removeClientPool
         * @see #removeClientPools
         */
        public void removeAllClientPools()
        {
            // Every change to the pool list locks the list itself, so a reader copying the names
            // sees either the old or the new contents as a whole.
            synchronized (m_clientPoolNameList) {
                m_clientPoolNameList.clear();
            }
        }

        /**
         * Removes the specified SAP client pool from the pool list.
         * @param clientPoolName Name of the SAP client pool.
         * @return <code>true</code> if the pool was contained in the pool list.
         * @see #setClientPool
         * @see #setClientPools
         * @see #removeClientPools
         * @see #removeAllClientPools
         */
        public boolean removeClientPool(String clientPoolName)
        {
            synchronized (m_clientPoolNameList) {
                return m_clientPoolNameList.remove(clientPoolName);
            }
        }

        /**
         * Removes the specified client pools from the pool list.
         * @param clientPoolNames Names of the SAP client pools.
         * @return The result of removing the names from the pool list.
         * @see #setClientPool
         * @see #setClientPools
         * @see #removeClientPool
         * @see #removeAllClientPools
         */
        public boolean removeClientPools(String [] clientPoolNames)
        {
            synchronized (m_clientPoolNameList) {
                return m_clientPoolNameList.removeAll(clientPoolNames);
            }
        }

        /**
         * Removes the specified ROOT segment meta data from the segment meta
         * data cache, together with the second root entry stored under the
         * IDoc compound type.
         * @param iDocType IDoc type, for example DEBMAS01.
         * @param iDocTypeExtension IDoc type extension.
         * @param systemRelease Target SAP system release.
         * @param applicationRelease Target application release.
         * @return The removed segment meta data; otherwise <code>null</code>.
         */
        public SegmentMetaData removeRootSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            // The base class removes the entry first. Its result decides whether and which second
            // root key is removed next.
            SegmentMetaData rootSegmentMetaData =  super.removeRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
            removeSecondRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease, rootSegmentMetaData);
            return rootSegmentMetaData;
        }

        /**
         * Removes the specified ROOT segment meta data and all its child
         * segment meta data from the segment meta data cache, together with
         * the second root entry stored under the IDoc compound type.
         * @param iDocType IDoc type, for example DEBMAS01.
         * @param iDocTypeExtension IDoc type extension.
         * @param systemRelease Target SAP system release.
         * @param applicationRelease Target application release.
         * @return The removed segment meta data; otherwise <code>null</code>.
         */
        public SegmentMetaData removeRootSegmentMetaDataTreeFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            SegmentMetaData rootSegmentMetaData = super.removeRootSegmentMetaDataTreeFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
            removeSecondRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease, rootSegmentMetaData);
            return rootSegmentMetaData;
        }

        /**
         * Private support method.
         * Removes the ROOT segment meta data cached under the IDoc compound type
         * of the removed root segment meta data.
         */
        private void removeSecondRootSegmentMetaDataFromCache(SegmentMetaData rootSegmentMetaDataToBeRemoved)
        {
            // The counter check skips all cache work when no compound-type root entries were ever
            // stored. The counter is decremented only when a remove actually found an entry, so it
            // stays equal to the number of such entries.
            if (m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0 && rootSegmentMetaDataToBeRemoved != null ) {
                String iDocCompoundType = getCachedIDocCompoundType(rootSegmentMetaDataToBeRemoved.getIDocType(), rootSegmentMetaDataToBeRemoved.getIDocTypeExtension());
                if (iDocCompoundType != null) {
                    // The second root entry is keyed by the compound type with no extension and
                    // the definition "ROOT". The releases are taken from the removed entry.
                    String key = SegmentMetaData.createKey(iDocCompoundType,
                                                            null,
                                                            rootSegmentMetaDataToBeRemoved.getSystemRelease(),
                                                            rootSegmentMetaDataToBeRemoved.getApplicationRelease(),
                                                            "ROOT");
                    if (super.m_segmentMetaDataCache.remove(key) != null) {
                        m_iDocCompoundTypeKeysInSegmentMetaDataCache--;
                    }
                } // if second root segment meta data may exist
            } // if second keys are cached
        }

        /**
         * Private support method.
         * Removes the second ROOT segment meta data entry belonging to the
         * specified IDoc type, extension and releases.
         */
        private void removeSecondRootSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, SegmentMetaData rootSegmentMetaDataToBeRemoved)
        {
            if (m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0 && rootSegmentMetaDataToBeRemoved != null) {
                String key = SegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT");
                // If the removed entry was the one stored under the IDoc type key, the remaining
                // copy is the one under the compound type.
                if (key.equals(rootSegmentMetaDataToBeRemoved.getKey())) { // removed entry was stored under the IDoc type key
                    String iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
                    if (iDocCompoundType != null) {
                        key = SegmentMetaData.createKey(iDocCompoundType,
                                                            null,
                                                            systemRelease,
                                                            applicationRelease,
                                                            "ROOT");
                        if (super.m_segmentMetaDataCache.remove(key) != null) {
                            m_iDocCompoundTypeKeysInSegmentMetaDataCache--;
                        }
                    }
                }
                else if (super.m_segmentMetaDataCache.remove(key) != null) { // removed entry was the second root, remove the IDoc type entry
                    m_iDocCompoundTypeKeysInSegmentMetaDataCache--;
                }
            }
        }

        /**
         * Removes a segment meta data from the segment meta data cache.
         * For a ROOT segment meta data the entry cached under the IDoc
         * compound type is removed too.
         * @param  segmentMetaData The segment meta data which should be removed.
         * @return <code>true</code> if the segment meta data was
         * found in the cache and was removed.
         */
        public boolean removeSegmentMetaDataFromCache(SegmentMetaData segmentMetaData)
        {
            boolean removed = super.removeSegmentMetaDataFromCache(segmentMetaData);
            // Only entries whose definition is "ROOT" can have a second cache entry. The helper
            // runs only after the base class reports a removal, so nothing is removed for an entry
            // that was not cached.
            if (removed && "ROOT".equals(segmentMetaData.getDefinition())) {
                removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
            }
            return removed;
        }

        /**
         * Removes a segment meta data with all children from the segment meta
         * data cache. For a ROOT segment meta data the entry cached under the
         * IDoc compound type is removed too.
         * @param  segmentMetaData The segment meta data which should be removed
         * from the cache with its child segment meta data.
         * @return <code>true</code> if <code>segmentMetaData</code> was found
         * and is removed from the segment meta data cache.
         * @see #removeSegmentMetaDataFromCache
         */
        public boolean removeSegmentMetaDataTreeFromCache(SegmentMetaData segmentMetaData)
        {
            boolean removed = super.removeSegmentMetaDataTreeFromCache(segmentMetaData);
            if (removed && "ROOT".equals(segmentMetaData.getDefinition())) {
                removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
            }
            return removed;
        }

        /**
         * Sets or resets the shared JCo client, which is used when none of
         * the client pools delivered the requested metadata.
         * Calls on the shared client are synchronized on the client.
         * @param client An SAP JCo.Client connection
         * or <code>null</code> for clearing the shared repository client.
         * @see #setClientPool
         * @see #setClientPools
         */
        public void setClient(JCO.Client client)
        {
            // The field is not locked here. A query that already read the old client keeps using
            // it, and the new value applies from the next fallback onward.
            m_client = client;
        }

        /**
         * Convenience method. Sets the only JCo.Client pool name in the pool list.
         * @param clientPoolName one client pool name.
         * @see #getClientPoolNames
         * @see #setClientPools
         * @see #removeClientPool
         * @see #removeClientPools
         * @see #removeAllClientPools
         */
        public void setClientPool(String clientPoolName)
        {
            synchronized (m_clientPoolNameList) {
                // This replaces the whole list rather than appending, so afterwards exactly this
                // one pool is searched.
                m_clientPoolNameList.clear();
                m_clientPoolNameList.add(clientPoolName);
            }
        }

        /**
         * Removes all JCo.Client pools from the internal pool list and adds all
         * pool names in <code>clientPoolNames</code>.
         * @param clientPoolNames client pool names.
         * @see #setClientPool
         * @see #getClientPoolNames
         * @see #removeClientPool
         * @see #removeClientPools
         * @see #removeAllClientPools
         */
        public void setClientPools(String [] clientPoolNames)
        {
            synchronized (m_clientPoolNameList) {
                // Clearing and adding happen under one lock, so no reader sees the list half
                // replaced.
                m_clientPoolNameList.clear();
                m_clientPoolNameList.addAll(clientPoolNames);
            }
        }

        /**
         * Sets the client pool manager.
         * @param clientPoolManager The new client pool manager; if this value
         * is <code>null</code> the default JCo manager instance is restored.
         * @see com.sap.mw.jco.JCO#getClientPoolManager
         */
        public void setClientPoolManager(JCO.PoolManager clientPoolManager)
        {
            // A null argument restores the default manager instead of being stored. As a result,
            // this method never leaves the field null.
            if (clientPoolManager != null) {
                m_clientPoolManager = clientPoolManager;
            }
            else {
                m_clientPoolManager = JCO.getClientPoolManager();
            }
        }
    } // class SAPRepository
	public static class JCoFieldMetaData extends FieldMetaData implements IExtendedFieldMetaData
	{
		private static final long serialVersionUID = 1000L;

		public JCoFieldMetaData(String fieldName, int internalLength, int outputLength,	String dataTypeName, String dataElementName, String domainName, String description, String checkTableName, boolean isISOCode)
		{
			super(fieldName,internalLength,outputLength,dataTypeName,dataElementName,domainName,description,checkTableName,isISOCode);
		}
	}

    /**
     * JCO.Table with access to the raw data buffer, which allows appending
     * a row from a char array.
     */
    private static class JCoTable extends JCO.Table
    {
        /**
         * Creates a Table with the specified metaData.
         */
        private JCoTable(IMetaData metaData)
        {
            super(metaData);
        }

        /**
         * Creates a Table from a structure.
         */
        private JCoTable(JCO.Structure structure)
        {
            super(structure);
        }

        /**
         * Appends a row and copies <code>rowData</code> into its buffer.
         * At most the row length is copied.
         * @param rowData A char[] array containing the row data.
         */
        private final void appendRow(char [] rowData)
        {
            super.appendRow();
            // The copy is limited to the row length. Longer input is truncated, and with shorter
            // input the rest of the row keeps the contents appendRow left there.
            System.arraycopy(rowData, 0, this.getDataBuffer(), this.getDataBufferOffset(0), Math.min(rowData.length, this.getDataBufferRowLength()));
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected final char[] getDataBuffer()
        {
            return super.getDataBuffer();
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected final int getDataBufferRowLength()
        {
            return super.getDataBufferRowLength();
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected final int getDataBufferLength(int index)
        {
            return super.getDataBufferLength(index);
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected final int getDataBufferOffset(int index)
        {
            return super.getDataBufferOffset(index);
        }
    } // JCoTable


    /**
     * Segment meta data whose record meta data is a {@link JCoRecordMetaData}.
     */
    public static class JCoSegmentMetaData extends SegmentMetaData
    {
        /**
         * Creates a segment meta data whose definition equals its type,
         * with an empty record meta data named like the type.
         */
        protected JCoSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type, int hierarchyLevel, String description)
        {
            // Here the definition equals the type, and the new empty record metadata carries the
            // type as its name.
            super(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, type, hierarchyLevel, description, new JCoRecordMetaData(type));
        }

        /**
         * Creates a segment meta data; the record meta data, if any,
         * is named after the segment definition.
         */
        protected JCoSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type, String definition, int hierarchyLevel, String description, boolean mandatoryFlag, long minOccurrence, long maxOccurrence, boolean qualifiedFlag, JCoRecordMetaData recordMetaData)
        {
            super(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, definition, hierarchyLevel, description, mandatoryFlag, minOccurrence, maxOccurrence, qualifiedFlag, recordMetaData);
            // The record metadata is renamed to the segment definition, overwriting whatever name
            // it had. The same object is therefore not meant to be shared by segments with
            // different definitions.
            if (recordMetaData != null) {
                recordMetaData.setName(definition);
            }
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected void addChild(SegmentMetaData child)
        {
            super.addChild(child);
        }

        /**
         * Prints the attributes of <code>segmentMetaData</code> as an HTML table,
         * using the JCo HTML properties for colors, border and font.
         */
        protected static void printHTML(SegmentMetaData segmentMetaData, PrintWriter os)
        {
            String th    = JCO.getProperty("jco.html.table_header_background2");
            String hc    = JCO.getProperty("jco.html.table_header_background3");
            String rc    = JCO.getProperty("jco.html.table_row_background1");
            String bdr   = JCO.getProperty("jco.html.table_border");
            String fface = JCO.getProperty("jco.html.font_face");
            String fsize = JCO.getProperty("jco.html.font_size");
            int    numFields = 10;

            os.println("<font face='" + fface + "' size='" + fsize + "'>");
            os.println("<table border='" + bdr + "' bgcolor='" + th + "'>");
            os.println("<tr align='LEFT'>");
            os.print("<th colspan='" + numFields + "'>Segment Meta Data: " + segmentMetaData.getName() + "</th>");
            os.println("</tr>");

            os.println("<tr align='CENTER' bgcolor='" + hc + "'><th align='left'>Index:</th>");
            for (int i=0; i<numFields; i++) {
                os.print("<th>" + (i+1) + "</th>");
            }
            os.println("</tr>");

            os.println("<tr align='CENTER' bgcolor='" + hc + "'><th align='left'>Attribute:</th>");
            os.print("<th>SEGMENTTYP</th>");
            os.print("<th>HLEVEL</th>");
            os.print("<th>QUALIFIER</th>");
            os.print("<th>PARFLG</th>");
            os.print("<th>MUSTFL</th>");
            os.print("<th>OCCMIN</th>");
            os.print("<th>OCCMAX</th>");
            os.println("</tr>");

            os.println("<tr bgcolor='" + rc + "' align='CENTER'><th align='left'>Value:</th>");
            os.print("<td align='center'>" + segmentMetaData.getType());
            os.print("<td align='center'>" + segmentMetaData.getHierarchyLevel());
            os.print("<td align='center'>" + segmentMetaData.isQualified());
            os.print("<td align='center'>" + segmentMetaData.isParent());
            os.print("<td align='center'>" + segmentMetaData.isMandatory());
            os.print("<td align='center'>" + segmentMetaData.getMinOccurrence());
            os.print("<td align='center'>" + segmentMetaData.getMaxOccurrence());
            os.println("</table></font>");
        }
    } // JCoSegmentMetaData


    /**
     * Segment class used to enhance the IDoc.Segment feature set.
     */
    public static class JCoSegment extends JCoRecord implements Segment, Cloneable {

        /**
         * The fixed value keeps serialized segments readable as long as it stays unchanged.
         */
        private final static long serialVersionUID = 1000L;

        /**
         * The document this segment is related to.
         */
        protected Document m_document                     = null;

        /**
         * The parent segment.
         */
        protected JCoSegment m_parent                     = null;

        /**
         * The segment meta data that the segment is based on.
         */
        protected SegmentMetaData m_segmentMetaData       = null;

        /**
         * Child segments.
         */
        protected SegmentList m_childs                 = new SegmentList(5);

        /**
         * Counters of the child segments per segment type.
         */
        protected Hashtable m_childSegmentTypeCounters = new Hashtable(5);

        /**
         * Creates a new segment based on <code>segmentMetaData</code>.
         * The data buffer is initialized with blanks.
         */
        protected JCoSegment(Document document, SegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet)
        {
            super(8, segmentMetaData.getRecordMetaData());
            m_document = document;
            m_segmentMetaData = segmentMetaData;
            super.m_checkFieldValuesOnSet = checkFieldValuesOnSet;
            // The whole buffer is filled with blanks so that fields never set read as spaces
            // rather than '\0' characters.
            char[] dataBuffer = getDataBuffer();
            for (int i=0; i<dataBuffer.length; i++) {
                dataBuffer[i] = ' ';
            }
        }

      /**
       * Each field is decoded from its own byte range, given by getOffset and getInternalLength.
       * p_sData must cover the last field's range.
       */
      protected JCoSegment(IDoc.Document p_document, IDoc.SegmentMetaData p_segmentMetaData, boolean p_checkFieldValuesOnSet, byte[] p_sData, String p_sDataCharset) {
        super(8, p_segmentMetaData.getRecordMetaData());
        this.m_document = p_document;
        this.m_segmentMetaData = p_segmentMetaData;
        super.m_checkFieldValuesOnSet = p_checkFieldValuesOnSet;
        String value = null;
        int numFields = this.getNumFields();
        // A charset equal to getDefaultCharset() skips straight to the plain String decoding at
        // the end.
        if(p_sDataCharset != null && !p_sDataCharset.equals(getDefaultCharset())) {
          SAPByteToCharConverter converter = SAPConverters.getSAPByteToCharConverter(p_sDataCharset);
          if(converter != null) {
            char[] buffer = null;
            for(int index = 0;index < numFields;++index) {
              // The converter takes an inclusive end index, hence the - 1. A field at offset 10
              // with length 4 reads bytes 10 to 13.
              buffer = converter.convert(p_sData, this.getOffset(index), (this.getOffset(index) + this.getInternalLength(index)) - 1);
              super.setValue(new String(buffer), index);
            }
            return;
          } else {
            try {
              for(int index = 0;index < numFields;++index) {
                // An unsupported charset fails on the first field, before any value is set. The
                // decoding below then fills every field.
                value = new String(p_sData, this.getOffset(index), this.getInternalLength(index), p_sDataCharset);
                super.setValue(value, index);
              }
              return;
            } catch(UnsupportedEncodingException uee) {
              //use default charset
            }
          }
        }
        // This decodes with the platform default charset. It is also reached for a null or
        // unsupported p_sDataCharset.
        for(int index = 0;index < numFields;++index) {
          value = new String(p_sData, this.getOffset(index), this.getInternalLength(index));
          super.setValue(value, index);
        }
      }

      protected JCoSegment(IDoc.Document p_document, IDoc.SegmentMetaData p_segmentMetaData, boolean p_checkFieldValuesOnSet, String p_sData) {
        super(8, p_segmentMetaData.getRecordMetaData());
        this.m_document = p_document;
        this.m_segmentMetaData = p_segmentMetaData;
        super.m_checkFieldValuesOnSet = p_checkFieldValuesOnSet;
        char[] dataBuffer = this.getDataBuffer();
        // The string is copied as-is into the record buffer. A longer one is cut at the buffer
        // length, and a shorter one is padded with spaces: 5 chars into a 10-char buffer leave 5
        // trailing spaces.
        int len = Math.min(p_sData.length(), dataBuffer.length);
        p_sData.getChars(0, len, dataBuffer, 0);
        for(int index = len;index < dataBuffer.length;++index) {
          dataBuffer[index] = ' ';
        }
      }

      public IDoc.Segment addChild(String p_segmentType) {
        return this.addChild(p_segmentType, true);
      }

      /**
       * Same-type children are kept together. p_addLast puts the new child after the last segment
       * of that type, or before the first one.
       */
      public IDoc.Segment addChild(String p_segmentType, boolean p_addLast) {
        if(p_segmentType == null) {
          throw new NullPointerException("segmentType == null");
        } else if(p_segmentType.length() == 0) {
          throw new IDoc.Exception(3, "Segment type \"\" is not a valid child segment type.");
        } else {
          JCoSegment child = null;
          IDoc.SegmentMetaData childMetaData = null;
          IDoc.Segment sibling = null;
          if(p_addLast) {
            sibling = this.getLastChild(p_segmentType);
          } else {
            sibling = this.getFirstChild(p_segmentType);
          }
          if(sibling != null) {
            childMetaData = sibling.getSegmentMetaData();
            if(childMetaData == null) {
              throw new IDoc.Exception(2, "The meta data of the adjectant sibling segment is unavailable.");
            }
          } else {
            IDoc.SegmentMetaData myMetaData = this.getSegmentMetaData();
            if(myMetaData == null) {
              throw new IDoc.Exception(2, "The meta data of this segment is unavailable.");
            }
            // With no same-type child, the new child goes after the last child of the nearest
            // preceding type in the metadata child list, so children stay in metadata order. If no
            // such child exists, the new child becomes the first child.
            childMetaData = myMetaData.getChildByType(p_segmentType);
            // look for the last existing child of a preceding segment type
            for(int index = myMetaData.indexOfChild(childMetaData);sibling == null && index > 0;) {
              --index;
              sibling = this.getLastChild(myMetaData.getChild(index).getType());
            }
            if(sibling != null) {
              p_addLast = true;
            } else {
              p_addLast = false;
            }
          }
          if(childMetaData != null) {
            child = new JCoSegment(this.m_document, childMetaData, super.m_checkFieldValuesOnSet);
            if(sibling != null) {
              if(p_addLast) {
                this.m_childs.addAfter(sibling, child);
              } else {
                this.m_childs.addBefore(sibling, child);
              }
            } else if(p_addLast) {
              this.m_childs.add(child);
            } else {
              this.m_childs.add(0, child);
            }
            child.m_parent = this;
            // The per-type count starts at 1 on the first child of a type. Every insert path
            // updates it the same way.
            Int counter = (Int)this.m_childSegmentTypeCounters.get(p_segmentType);
            if(counter != null) {
              counter.increment();
            } else {
              this.m_childSegmentTypeCounters.put(p_segmentType, new Int(1));
            }
            return child;
          } else {
            throw new IDoc.Exception(3, "Segment type \"" + p_segmentType + "\" is not a valid child segment type.");
          }
        }
      }

      /**
       * This appends at the end with no metadata ordering or type check, and sets the child's
       * document to this segment's document.
       */
      protected void addChild(JCoSegment p_child) {
        this.m_childs.add(p_child);
        p_child.m_parent = this;
        p_child.m_document = this.m_document;
        String childSegmentType = p_child.getType();
        Int counter = (Int)this.m_childSegmentTypeCounters.get(childSegmentType);
        if(counter != null) {
          counter.increment();
        } else {
          this.m_childSegmentTypeCounters.put(childSegmentType, new Int(1));
        }
      }

      public IDoc.Segment addSibling() {
        return this.addSibling(true);
      }

      /**
       * The sibling is placed after the last, or before the first, segment of this type under the
       * parent, not directly next to this segment.
       */
      public IDoc.Segment addSibling(boolean p_addAfter) {
        if(this.m_parent == null) {
          throw new IDoc.Exception(4, "A root segment is not allowed to have sibling segments.");
        } else {
          IDoc.SegmentMetaData myMetaData = this.getSegmentMetaData();
          if(myMetaData == null) {
            throw new IDoc.Exception(2, "The meta data of this segment is unavailable.");
          } else {
            String mySegmentType = myMetaData.getType();
            JCoSegment sibling = new JCoSegment(this.m_document, myMetaData, super.m_checkFieldValuesOnSet);
            if(p_addAfter) {
              IDoc.Segment predecessor = this.m_parent.getLastChild(mySegmentType);
              this.m_parent.m_childs.addAfter(predecessor, sibling);
            } else {
              IDoc.Segment successor = this.m_parent.getFirstChild(mySegmentType);
              this.m_parent.m_childs.addBefore(successor, sibling);
            }
            sibling.m_parent = this.m_parent;
            Int counter = (Int)this.m_parent.m_childSegmentTypeCounters.get(mySegmentType);
            if(counter != null) {
              counter.increment();
            } else {
              this.m_parent.m_childSegmentTypeCounters.put(mySegmentType, new Int(1));
            }
            return sibling;
          }
        }
      }

      public IDoc.Segment addSibling(String p_segmentType) {
        if(this.m_parent == null) {
          throw new IDoc.Exception(4, "A root segment is not allowed to have sibling segments.");
        } else if(p_segmentType == null) {
          throw new NullPointerException("segmentType == null");
        } else if(p_segmentType.length() == 0) {
          throw new IDoc.Exception(3, "Segment type \"\" is not a valid sibling segment type.");
        } else {
          if(p_segmentType.equals(this.getType())) {
            return this.addSibling(true);
          } else {
            // A different type is placed by the parent's addChild after that type's last segment,
            // or by metadata order, not relative to this segment.
            return this.m_parent.addChild(p_segmentType, true);
          }
        }
      }

      public IDoc.Segment addSibling(String p_segmentType, boolean p_addAfter) {
        if(this.m_parent == null) {
          throw new IDoc.Exception(4, "A root segment is not allowed to have sibling segments.");
        } else if(p_segmentType == null) {
          throw new NullPointerException("segmentType == null");
        } else if(p_segmentType.length() == 0) {
          throw new IDoc.Exception(3, "Segment type \"\" is not a valid sibling segment type.");
        } else {
          if(p_segmentType.equals(this.getType())) {
            return this.addSibling(p_addAfter);
          } else {
            return this.m_parent.addChild(p_segmentType, p_addAfter);
          }
        }
      }

      /**
       * Each run of children sharing one metadata object is checked once, comparing metadata by
       * identity. A type with no child at all is not seen here; checkMandatoryChildSegments covers
       * that case.
       */
      public void checkChildSegmentsOccurrenceLimits() {
        if(this.m_childs.size() == 0) {
          return;
        }
        IDoc.SegmentMetaData segmentMetaData = null;
        IDoc.SegmentMetaData lastSegmentMetaData = null;
        String segmentType = null;
        int numSegments = 0;
        IDoc.Segment[] childs = m_childs.toArray();
        for(int i = 0;i < childs.length;++i) {
          segmentMetaData = childs[i].getSegmentMetaData();
          if(segmentMetaData != lastSegmentMetaData) {
            segmentType = segmentMetaData.getType();
            numSegments = this.getNumChildren(segmentType);
            if(numSegments < segmentMetaData.getMinOccurrence()) {
              throw new IDoc.SyntaxException(childs[i], "Minimum number of segments not reached: " + segmentType);
            } else if(numSegments > segmentMetaData.getMaxOccurrence()) {
              throw new IDoc.SyntaxException(childs[i], "Maximum number of segments exceeded: " + segmentType);
            } else {
              lastSegmentMetaData = segmentMetaData;
            }
          }
        }
      }

      public void checkMandatoryChildSegments() {
        IDoc.SegmentMetaData mySegmentMetaData = this.getSegmentMetaData();
        if(mySegmentMetaData == null) {
          throw new IDoc.Exception(2, "Meta data for this segment is unavailable.");
        }
        if(mySegmentMetaData.getNumChildren() == 0) {
          return;
        } else {
          String segmentType = null;
          IDoc.SegmentMetaData[] childs = mySegmentMetaData.getChildren();
          for(int i = 0;i < childs.length;++i) {
            if(childs[i].isMandatory()) {
              segmentType = childs[i].getType();
              if(this.getNumChildren(segmentType) == 0) {
                throw new IDoc.SyntaxException(this, "Missing mandatory segment: " + segmentType);
              }
            }
          }
        }
      }

      public void checkSyntax() {
        // 524 is 0x200 | 8 | 4: field values, mandatory children and occurrence limits, applied to
        // the whole subtree.
        this.checkSyntax(524);
      }

      public void checkSyntax(int p_checkSyntaxOptions) {
        if((p_checkSyntaxOptions & 0x200) != 0) {
          this.checkFieldValues();
        }
        if((p_checkSyntaxOptions & 4) != 0) {
          this.checkMandatoryChildSegments();
        }
        if((p_checkSyntaxOptions & 8) != 0) {
          this.checkChildSegmentsOccurrenceLimits();
        }
        // unless bit 0x10000 is set, the child segments are checked as well
        if(((p_checkSyntaxOptions & 0x10000) == 0)) {
          for(int i = 0, numChilds = m_childs.size();i < numChilds;++i) {
            m_childs.get(i).checkSyntax(p_checkSyntaxOptions);
          }
        }
      }

      /**
       * This copies the record buffer to p_offset, clipped to the array end and padded with spaces
       * up to p_remainingLen. For example, a 6-char buffer with p_remainingLen 10 writes 6 chars
       * and then 4 spaces. Arguments outside the checked range write nothing.
       */
      protected void copyDataToCharArray(char[] p_destinationArray, int p_offset, int p_remainingLen) {
        if(p_destinationArray != null && p_offset >= 0
           && p_offset <= p_destinationArray.length
           && p_remainingLen > 0)
        {
          if(p_offset + p_remainingLen > p_destinationArray.length)
          {
            p_remainingLen = p_destinationArray.length - p_offset;
          }
          int destEndIndex = p_offset + p_remainingLen;
          char[] dataBuffer = this.getDataBuffer();
          int numChars = dataBuffer.length;
          if(numChars > p_remainingLen)
          {
            numChars = p_remainingLen;
          }
          System.arraycopy(dataBuffer, 0, p_destinationArray, p_offset, numChars);
          p_offset += numChars;
          while(p_offset < destEndIndex)
          {
            p_destinationArray[p_offset++] = ' ';
          }
        }
      }

      // Each char of the destination array holds two encoded bytes, the first one in its high half.
      protected void copyDataToByteArray(char[] p_destinationArray, int p_offset, int p_remainingLen, String p_charset)
      {
        if(p_destinationArray != null && p_offset >= 0 && p_offset <= p_destinationArray.length && p_remainingLen > 0)
        {
          // destEndIndex acts as the last char index written, inclusive. It is clamped to the
          // final char of the destination.
          int destEndIndex = p_offset + p_remainingLen;
          if(destEndIndex >= p_destinationArray.length)
          {
            destEndIndex = p_destinationArray.length - 1;
          }
          SAPCharToByteConverter converter = null;
          String field = null;
          byte[] spaces = null;
          byte[] value = null;
          int metaLength = 0;
          int metaOffset = 0;
          int offset = 0;
          int destBytes = 0;
          int numBytes = 0;
          int b = 0;
          int v = 0;
          int s = 0;
          if(p_charset != null)
          {
            converter = SAPConverters.getSAPCharToByteConverter(p_charset);
            if(converter != null)
            {
              // The padding is encoded once in the target charset, so every charset pads with its
              // own encoding of a space.
              spaces = converter.convert(SPACE_CHARARRAY);
            }
            else if(p_charset.equals(getNoConversionCharset()))
            {
              // The no-conversion charset falls through to the platform default encoding.
              p_charset = null;
            }
            else
            {
              try
              {
                // Encoding the padding also probes the charset. An unsupported name drops to the
                // platform default, so any later getBytes(p_charset) uses a charset that has
                // already encoded once.
                spaces = "                                ".getBytes(p_charset);
              }
              catch(UnsupportedEncodingException uee)
              {
                p_charset = null;
              }
            }
          }
          if(spaces == null)
            spaces = "                                ".getBytes();
          try
          {
            int numFields = this.getNumFields();
            for(int i = 0; i < numFields; ++i)
            {
              field = this.getString(i);
              metaLength = this.getInternalLength(i);
              metaOffset = this.getOffset(i);
              // b is the parity of the field's byte offset. For a metaOffset of 7, the field
              // starts in the low half of char p_offset + 3.
              offset = p_offset + (metaOffset >> 1);
              b = metaOffset & 1;
              if((i + 1) < numFields)
              {
                // A field may fill the gap up to the next field's offset. When that gap reaches
                // past destEndIndex, it is cut to the bytes left, and i = numFields ends the loop
                // after this field.
                destBytes = this.getOffset(i + 1) - metaOffset;
                if(destBytes >= ((((destEndIndex - offset) + 1) << 1) - b))
                {
                  // Example: offset 10, destEndIndex 19 and b 1 leave (19 - 10 + 1) * 2 - 1 = 19
                  // bytes.
                  destBytes = (((destEndIndex - offset) + 1) << 1) - b;
                  i = numFields;
                }
              }
              else
              {
                // The last field runs up to destEndIndex, so its padding fills the rest of the
                // destination range.
                destBytes = (((destEndIndex - offset) + 1) << 1) - b;
              }
              if(field != null)
              {
                if(converter != null)
                {
                  value = converter.convert(field.toCharArray());
                }
                else if(p_charset != null)
                {
                  value = field.getBytes(p_charset);
                }
                else
                {
                  value = field.getBytes();
                }
                numBytes = value.length;
                // The encoded value is cut to both the field length and the room left. A character
                // encoded in several bytes may be split at the cut.
                if(metaLength > destBytes)
                {
                  metaLength = destBytes;
                }
                if(numBytes > metaLength)
                {
                  numBytes = metaLength;
                }
                for(v = 0; v < numBytes; ++v)
                {
                  // Bytes are ORed into the chars, so each char half written here must be zero
                  // beforehand. The shift (~b & 1) << 3 is 8 for even b, which fills the high
                  // half, and 0 for odd b, which fills the low half.
                  p_destinationArray[offset + (b >> 1)] |= (char)((value[v] & 0xFF) << ((~b & 1) << 3));
                  ++b;
                }
              }
              else
              {
                v = 0;
              }
              // v continues from the value bytes, so padding covers the rest of destBytes,
              // including any gap before the next field. The space block is repeated as often as
              // needed.
              while(v < destBytes)
              {
                for(s = 0; v < destBytes && s < spaces.length; ++s, ++v)
                {
                  p_destinationArray[offset + (b >> 1)] |= (char)((spaces[s] & 0xFF) << ((~b & 1) << 3));
                  ++b;
                }
              }
            }
          }
          catch(UnsupportedEncodingException uee)
          {
            // This is reached only if a charset that already encoded the padding fails on a field
            // value. It is reported as InternalError.
            uee.printStackTrace();
            throw new InternalError();
          }
        }
      }

      public void disableFieldValueChecking() {
        this.disableFieldValueChecking(true);
      }

      /**
       * With p_applyToChildren, the flag is set on the whole subtree.
       */
      public void disableFieldValueChecking(boolean p_applyToChildren) {
        super.m_checkFieldValuesOnSet = false;
        if(!p_applyToChildren) {
          return;
        }
        int numChildren = this.m_childs.size();
        for(int i = 0;i < numChildren;++i) {
          this.m_childs.get(i).disableFieldValueChecking(true);
        }
      }

      public void enableFieldValueChecking() {
        this.enableFieldValueChecking(true);
      }

      public void enableFieldValueChecking(boolean p_applyToChildren) {
        super.m_checkFieldValuesOnSet = true;
        if(!p_applyToChildren) {
          return;
        }
        int numChildren = this.m_childs.size();
        for(int i = 0;i < numChildren;++i) {
          this.m_childs.get(i).enableFieldValueChecking(true);
        }
      }

      /**
       * Equality comes from the record comparison in super.equals plus the type check. Parent,
       * children and document are not compared.
       */
      @Override
      public boolean equals(Object p_object) {
        if(p_object == this) {
          return true;
        } else if(p_object == null) {
          return false;
        } else if(!super.equals(p_object)) {
          return false;
        } else if(!(p_object instanceof JCoSegment)) {
          return false;
        } else {
          return true;
        }
      }

      public IDoc.Segment getChild(int p_index) {
        return this.m_childs.get(p_index);
      }

      public IDoc.Segment[] getChildren() {
        return this.m_childs.toArray();
      }

      /**
       * This collects same-type children by walking getNextSibling(type) from the first one. It
       * returns an empty array for a null type or when there are no children.
       */
      public IDoc.Segment[] getChildren(String p_segmentType) {
        if(p_segmentType != null && !this.m_childs.isEmpty()) {
          IDoc.SegmentList childs = new IDoc.SegmentList(this.m_childs.size());
          IDoc.Segment segment = this.getFirstChild(p_segmentType);
          if(segment != null) {
            do {
              childs.add(segment);
              segment = segment.getNextSibling(p_segmentType);
            } while(segment != null);
          }
          return childs.toArray();
        }
        return new IDoc.Segment[0];
      }

      public IDoc.SegmentIterator getChildrenIterator() {
        return new IDoc.SegmentIterator(this, 5);
      }

      public IDoc.SegmentIterator getChildrenIterator(String p_segmentType) {
        return new IDoc.SegmentIterator(this, 5, p_segmentType);
      }

      public String getDefinition() {
        if(this.m_segmentMetaData == null) {
          return null;
        }
        return this.m_segmentMetaData.getDefinition();
      }

      public IDoc.SegmentIterator getDescendantsIterator() {
        return new IDoc.SegmentIterator(this, 6);
      }

      public String getDescription() {
        if(this.m_segmentMetaData == null) {
          return null;
        }
        return this.m_segmentMetaData.getDescription();
      }

      public IDoc.Document getDocument() {
        return this.m_document;
      }

      public IDoc.Segment getFirstChild() {
        return this.m_childs.first();
      }

      public IDoc.Segment getFirstChild(String p_segmentType) {
        if(p_segmentType == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.first();
          while(segment != null && !p_segmentType.equals(segment.getType())) {
            segment = this.m_childs.getNext(segment);
          }
          return segment;
        }
      }

      /**
       * A child matches only when its field at p_index equals p_value, so a null p_value never
       * matches.
       */
      public IDoc.Segment getFirstChild(String p_segmentType, int p_index, String p_value) {
        if(p_segmentType == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.first();
          while(segment != null && (!p_segmentType.equals(segment.getType()) || !((IDoc.Record)segment).getString(p_index).equals(p_value))) {
            segment = this.m_childs.getNext(segment);
          }
          return segment;
        }
      }

      public IDoc.Segment getFirstChild(String p_segmentType, String p_field, String p_value) {
        if(p_segmentType == null || p_field == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.first();
          while(segment != null && (!p_segmentType.equals(segment.getType()) || !((IDoc.Record)segment).getString(p_field).equals(p_value))) {
            segment = this.m_childs.getNext(segment);
          }
          return segment;
        }
      }

      /**
       * Direct children are searched first. Otherwise each child's subtree is searched, and the
       * shallowest hit wins, with the earlier child keeping ties.
       */
      public IDoc.Segment getFirstDescendant(String p_segmentType) {
        if(this.m_childs.isEmpty() || p_segmentType == null) {
          return null;
        } else {
          IDoc.Segment segment = this.getFirstChild(p_segmentType);
          if(segment == null) {
            IDoc.Segment descendant = null;
            IDoc.Segment child = this.m_childs.first();
            int childLevel = child.getHierarchyLevel();
            int segmentLevel = Integer.MAX_VALUE;
            while(child != null) {
              descendant = child.getFirstDescendant(p_segmentType);
              if(descendant != null && descendant.getHierarchyLevel() < segmentLevel) {
                segment = descendant;
                segmentLevel = segment.getHierarchyLevel();
                // A hit one level below the children cannot be beaten, so the search stops there.
                if((segmentLevel - 1) <= childLevel) {
                  return segment;
                }
              }
              child = this.m_childs.getNext(child);
            }
            return segment;
          } else {
            return segment;
          }
        }
      }

      public IDoc.Segment getFirstDescendant(String p_segmentType, int p_index, String p_value) {
        if(this.m_childs.isEmpty() || p_segmentType == null) {
          return null;
        } else {
          IDoc.Segment segment = this.getFirstChild(p_segmentType, p_index, p_value);
          if(segment == null) {
            IDoc.Segment descendant = null;
            IDoc.Segment child = this.m_childs.first();
            int childLevel = child.getHierarchyLevel();
            int segmentLevel = Integer.MAX_VALUE;
            while(child != null) {
              descendant = child.getFirstDescendant(p_segmentType, p_index, p_value);
              if(descendant != null && descendant.getHierarchyLevel() < segmentLevel) {
                segment = descendant;
                segmentLevel = segment.getHierarchyLevel();
                if((segmentLevel - 1) <= childLevel) {
                  return segment;
                }
              }
              child = this.m_childs.getNext(child);
            }
            return segment;
          } else {
            return segment;
          }
        }
      }

      public IDoc.Segment getFirstDescendant(String p_segmentType, String p_field, String p_value) {
        if(this.m_childs.isEmpty() || p_segmentType == null || p_field == null) {
          return null;
        } else {
          IDoc.Segment segment = this.getFirstChild(p_segmentType, p_field, p_value);
          if(segment == null) {
            IDoc.Segment descendant = null;
            IDoc.Segment child = this.m_childs.first();
            int childLevel = child.getHierarchyLevel();
            int segmentLevel = Integer.MAX_VALUE;
            while(child != null) {
              descendant = child.getFirstDescendant(p_segmentType, p_field, p_value);
              if(descendant != null && descendant.getHierarchyLevel() < segmentLevel) {
                segment = descendant;
                segmentLevel = segment.getHierarchyLevel();
                if((segmentLevel - 1) <= childLevel) {
                  return segment;
                }
              }
              child = this.m_childs.getNext(child);
            }
            return segment;
          } else {
            return segment;
          }
        }
      }

      /**
       * -1 marks a segment without metadata.
       */
      public int getHierarchyLevel() {
        if(this.m_segmentMetaData == null) {
          return -1;
        }
        return this.m_segmentMetaData.getHierarchyLevel();
      }

      public IDoc.Segment getLastChild() {
        return this.m_childs.last();
      }

      public IDoc.Segment getLastChild(String p_segmentType) {
        if(p_segmentType == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.last();
          while(segment != null && !p_segmentType.equals(segment.getType())) {
            segment = this.m_childs.getPrevious(segment);
          }
          return segment;
        }
      }

      public IDoc.Segment getLastChild(String p_segmentType, int p_index, String p_value) {
        if(p_segmentType == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.last();
          while(segment != null && (!p_segmentType.equals(segment.getType()) || !((IDoc.Record)segment).getString(p_index).equals(p_value))) {
            segment = this.m_childs.getPrevious(segment);
          }
          return segment;
        }
      }

      public IDoc.Segment getLastChild(String p_segmentType, String p_field, String p_value) {
        if(p_segmentType == null || p_field == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.last();
          while(segment != null && (!p_segmentType.equals(segment.getType()) || !((IDoc.Record)segment).getString(p_field).equals(p_value))) {
            segment = this.m_childs.getPrevious(segment);
          }
          return segment;
        }
      }

      /**
       * This is a depth-first pre-order step. It returns the first child, otherwise the next
       * sibling of this segment or of the nearest ancestor that has one, and null after the last
       * segment.
       */
      public IDoc.Segment getNext() {
        IDoc.Segment segment = null;
        if(this.m_childs.isEmpty()) {
          JCoSegment parent = this;
          do {
            segment = parent.getNextSibling();
            parent = parent.m_parent;
          } while(segment == null && parent != null);
        } else {
          segment = this.m_childs.first();
        }
        return segment;
      }

  public Segment getNext(String segmentType)
  {
   if(segmentType == null) return null;
   Segment segment = getNext();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getNext();
   }
   return segment;
  }

  /**
   * The type test comes first, so the field is read and compared only on segments of the requested
   * type before the cast to Record.
   */
  public Segment getNext(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null) return null;
   Segment segment = getNext();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getNext();
   }
   return segment;
  }

  public Segment getNext(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null) return null;
   Segment segment = getNext();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getNext();
   }
   return segment;
  }

  /**
   * Walks document order from the first child and stops with null as soon as a segment at this
   * segment's hierarchy level or higher appears, because that segment is past this subtree.
   * Without children, null is returned at once.
   */
  public Segment getNextDescendant(String segmentType)
  {
   if(segmentType == null || m_childs.isEmpty()) return null;
   Segment segment = m_childs.first();
   int myLevel = getHierarchyLevel();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getNext();
    if(segment != null && segment.getHierarchyLevel() <= myLevel) return null;
   }
   return segment;
  }

  public Segment getNextDescendant(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null || m_childs.isEmpty()) return null;
   Segment segment = m_childs.first();
   int myLevel = getHierarchyLevel();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getNext();
    if(segment != null && segment.getHierarchyLevel() <= myLevel) return null;
   }
   return segment;
  }

  public Segment getNextDescendant(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null || m_childs.isEmpty()) return null;
   Segment segment = m_childs.first();
   int myLevel = getHierarchyLevel();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getNext();
    if(segment != null && segment.getHierarchyLevel() <= myLevel) return null;
   }
   return segment;
  }

  /**
   * Siblings come from the parent's child list, so a root segment has none and gets null.
   */
  public Segment getNextSibling()
  {
   return (m_parent != null) ? m_parent.m_childs.getNext(this) : null;
  }

  public Segment getNextSibling(String segmentType)
  {
   if(segmentType == null) return null;
   Segment segment = getNextSibling();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getNextSibling();
   }
   return segment;
  }

  public Segment getNextSibling(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null) return null;
   Segment segment = getNextSibling();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getNextSibling();
   }
   return segment;
  }

  public Segment getNextSibling(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null) return null;
   Segment segment = getNextSibling();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getNextSibling();
   }
   return segment;
  }

  public int getNumChildren()
  {
   return m_childs.size();
  }

  /**
   * Answered from the per-type counters rather than by scanning children. A type never added, or a
   * null type, yields 0.
   */
  public int getNumChildren(String segmentType)
  {
   if(segmentType == null) return 0;
   Int counter = (Int)m_childSegmentTypeCounters.get(segmentType);
   if(counter != null) return counter.value();
   return 0;
  }

  /**
   * Counts children recursively, so the cost grows with the size of the whole subtree. For
   * example, 2 children with 3 children each gives 2 + 3 + 3 = 8.
   */
  public int getNumDescendants()
  {
   int numDescendants = m_childs.size();
   if(numDescendants > 0)
   {
    Segment[] childs = m_childs.toArray();
    for(int i = 0; i < childs.length; i++) numDescendants += childs[i].getNumDescendants();
   }
   return numDescendants;
  }

  /**
   * Sums this segment's per-type child count with each child's own count. A leaf returns 0 without
   * consulting the counters.
   */
  public int getNumDescendants(String segmentType)
  {
   int numDescendants = 0;
   if(m_childs.size() > 0)
   {
    numDescendants = getNumChildren(segmentType);
    Segment[] childs = m_childs.toArray();
    for(int i = 0; i < childs.length; i++) numDescendants += childs[i].getNumDescendants(segmentType);
   }
   return numDescendants;
  }

  public Segment getParent() {  return m_parent; }

  /**
   * Reverse document order: the step back from a segment is into its previous sibling's subtree,
   * ending at that subtree's last, deepest node. A first child steps back to its parent, and a
   * root returns null.
   */
  public Segment getPrevious()
  {
   Segment segment = getPreviousSibling();
   if(segment != null)
   {
    // the previous segment is the deepest last descendant of the previous sibling
    while(segment.getNumChildren() > 0) segment = segment.getLastChild();
   }
   else
   {
    segment = m_parent;
   }
   return segment;
  }

  public Segment getPrevious(String segmentType)
  {
   if(segmentType == null) return null;
   Segment segment = getPrevious();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getPrevious();
   }
   return segment;
  }

  public Segment getPrevious(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null) return null;
   Segment segment = getPrevious();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getPrevious();
   }
   return segment;
  }

  public Segment getPrevious(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null) return null;
   Segment segment = getPrevious();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getPrevious();
   }
   return segment;
  }

  public Segment getPreviousSibling()
  {
   return (m_parent != null) ? m_parent.m_childs.getPrevious(this) : null;
  }

  public Segment getPreviousSibling(String segmentType)
  {
   if(segmentType == null) return null;
   Segment segment = getPreviousSibling();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getPreviousSibling();
   }
   return segment;
  }

  public Segment getPreviousSibling(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null) return null;
   Segment segment = getPreviousSibling();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getPreviousSibling();
   }
   return segment;
  }

  public Segment getPreviousSibling(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null) return null;
   Segment segment = getPreviousSibling();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getPreviousSibling();
   }
   return segment;
  }

  /**
   * The result is cached only once it is found. A segment with no parent and no document, or the
   * document's own root, keeps null, and the lookup runs again on every call.
   */
  public SegmentMetaData getSegmentMetaData()
  {
   // resolved lazily through the parent's (or the root segment's) metadata
   if(m_segmentMetaData == null)
   {
    SegmentMetaData parentSegmentMetaData = null;
    if(m_parent != null)
    {
     parentSegmentMetaData = m_parent.getSegmentMetaData();
    }
    else if(m_document != null)
    {
     Segment rootSegment = m_document.getRootSegment();
     if(rootSegment != this) parentSegmentMetaData = rootSegment.getSegmentMetaData();
    }
    if(parentSegmentMetaData != null)
    {
     m_segmentMetaData = parentSegmentMetaData.getChildByDefinition(getName());
    }
   }
   return m_segmentMetaData;
  }

  /**
   * Reads the cached metadata directly rather than calling getSegmentMetaData(), so this returns
   * null until that lookup has succeeded once.
   */
  public String getType()
  {
   if(m_segmentMetaData == null) return null;
   return m_segmentMetaData.getType();
  }

  /**
   * Hashes by segment name only, so segments with equal names share a hash. An unnamed segment
   * hashes to 0.
   */
  public int hashCode()
  {
   String recName = getName();
   if(recName == null) return 0;
   return recName.hashCode();
  }

  public boolean isLeaf()
  {
   return m_childs.isEmpty();
  }

  public boolean isParent()
  {
   return !m_childs.isEmpty();
  }

  public boolean isRoot()
  {
   return (m_parent == null);
  }

  /**
   * Segment metadata, when resolved, is printed ahead of the record's own fields.
   */
  protected void printHTML(PrintWriter os)
  {
   if(m_segmentMetaData != null) JCoSegmentMetaData.printHTML(m_segmentMetaData, os);
   printHTML(os, (String)null, 0, JCO.MetaData.PRINT_HEADER_NAME | JCO.MetaData.PRINT_HEADER_TYPE | JCO.MetaData.PRINT_HEADER_LENGTH);
  }

  /**
   * A root cannot detach itself and returns false.
   */
  public boolean remove()
  {
   return (m_parent != null) ? m_parent.removeChild(this) : false;
  }

  /**
   * On removal, the child's type counter is decremented, and a JCoSegment child loses its parent
   * and, recursively, its document. Children of other Segment types are only dropped from the
   * list.
   */
  public boolean removeChild(Segment child)
  {
   if(child == null || m_childs == null) return false;
   boolean removed = m_childs.remove(child);
   if(removed)
   {
    Int counter = (Int)m_childSegmentTypeCounters.get(child.getType());
    if(counter != null) counter.decrement();
    if(child instanceof JCoSegment)
    {
     ((JCoSegment)child).m_parent = null;
     ((JCoSegment)child).removeFromDocument();
    }
   }
   return removed;
  }

  /**
   * Clears the document link through the whole subtree, so detached segments no longer resolve
   * metadata via the old document's root.
   */
  protected void removeFromDocument()
  {
   m_document = null;
   Segment[] childs = m_childs.toArray();
   for(int i = 0; i < childs.length; i++)
   {
    if(childs[i] instanceof JCoSegment) ((JCoSegment)childs[i]).removeFromDocument();
   }
  }

  public String toString()
  {
   StringBuffer strBuf = new StringBuffer(1000);
   strBuf.append("Name = "); strBuf.append(getName());
   strBuf.append("\nType = "); strBuf.append(getType());
   strBuf.append("\nHierarchy Level = "); strBuf.append(getHierarchyLevel());
   strBuf.append("\nDefinition = "); strBuf.append(getDefinition());
   strBuf.append("\nDescription = "); strBuf.append(getDescription());
   strBuf.append('\n');
   strBuf.append(super.toString());
   return strBuf.toString();
  }
 } // class JCoSegment
// ********************************************************************************
// *** N E S T E D   C L A S S E S ************************************************
// *******************************************************************************

 public static class JCoRecordMetaData extends JCO.MetaData implements RecordMetaData, Serializable
 {
  private static final long serialVersionUID = 1000L;
  protected JCoRecordMetaData(String segmentName) { super(segmentName); }
  
  public void addInfo(String name, int type, int length, int offset, int decimals, String sdefault, String description, int flags, Object tab_meta, IExtendedFieldMetaData extended)
  {
   super.addInfo(name, type, length, offset, decimals, sdefault, description, flags, tab_meta, extended);
   // the data buffer offset of the newly added field equals its field offset
   setDataBufferOffset(getNumFields() - 1, getOffset(getNumFields() - 1));
  }
  
  public FieldMetaData getFieldMetaData(int index) { return (FieldMetaData)getExtendedFieldMetaData(index); }
  
  public FieldMetaData getFieldMetaData(String name)
  {
   return (FieldMetaData)getExtendedFieldMetaData(name);
  }
  
  /**
   * A record's length is the table length of its metadata.
   */
  public int getLength() { return getTabLength(); }
  
  protected void setName(String segmentName) { super.setName(segmentName);  }
 } // class JCoRecordMetaData
    
    public static class JCoRecord extends JCO.Structure implements IDoc.Record, IDoc.RecordMetaData, Serializable {
        /**
         * Off by default, so setField and setValue store any value until enableFieldValueChecking
         * is called.
         */
        protected boolean m_checkFieldValuesOnSet = false;
                  
        protected static class XMLWriter extends JCO.Record.XMLWriter {
            
            public XMLWriter() {
                super();
                // Same mode as setEscapeMode(String) picks for a null, empty or "5"-and-later
                // release string.
                setEscapeMode((byte) 3);
            }
            
            public XMLWriter(Writer out) {
                super(out);
                setEscapeMode((byte) 3);
            }
            
            /**
             * Builds a complete XML string in a new writer for each call, so no state is shared
             * between calls.
             */
            public static String createXMLDocument(JCoDocument doc, String releaseString) {
                XMLWriter xmlWriter = new XMLWriter();
                // A null release string keeps the mode 3 set by the constructor.
                if (releaseString != null)
                    xmlWriter.setEscapeMode(releaseString);
                try {
                    xmlWriter.encode(doc);
                } catch (IOException ex) {
                    // Callers see an unchecked JCO.ConversionException carrying only the message
                    // of the IOException.
                    throw new JCO.ConversionException(ex.getMessage());
                }
                return xmlWriter.toString();
            }            
            
            public static String createXMLDocument(DocumentList docList, String releaseString) {
                XMLWriter xmlWriter = new XMLWriter();
                if (releaseString != null)
                    xmlWriter.setEscapeMode(releaseString);
                try {
                    xmlWriter.encode(docList);
                } catch (IOException ex) {
                    throw new JCO.ConversionException(ex.getMessage());
                }
                return xmlWriter.toString();
            }            
            
            public static String createXMLDocument(JCoSegment segm, String releaseString) {
                XMLWriter xmlWriter = new XMLWriter();
                if (releaseString != null)
                    xmlWriter.setEscapeMode(releaseString);
                try {
                    xmlWriter.encode(segm);
                } catch (IOException ex) {
                    throw new JCO.ConversionException(ex.getMessage());
                }
                return xmlWriter.toString();
            }            
            
            public XMLWriter encode(JCoDocument doc) throws IOException 
            {
                String iDocType = doc.getIDocTypeExtension();
                // A non-empty extension type names the outer element in place of the basic IDoc
                // type. A null or empty extension falls back to the basic type.
                iDocType = escape(iDocType != null && iDocType.length() > 0 ? iDocType : doc.getIDocType());
                stag(iDocType);      
                encodeDocument(doc);
                etag(iDocType);
                return this;
            }
            
            
            /**
             * All documents in the list share one outer element, named after the first document.
             * An empty list writes nothing, not even that element.
             */
            public XMLWriter encode(DocumentList docList) throws IOException 
            {
                int numDocs = docList.getNumDocuments();
                if (numDocs > 0) {
                    JCoDocument doc = (JCoDocument)docList.get(0);
                    String iDocType = doc.getIDocTypeExtension();
                    iDocType = escape(iDocType != null && iDocType.length() > 0 ? iDocType : doc.getIDocType());
                    String lastIDocType = iDocType;
                    stag(iDocType);
                    encodeDocument(doc);
                    for (int i = 1; i < numDocs; i++) {
                        doc = (JCoDocument) docList.get(i);
                        iDocType = doc.getIDocTypeExtension();
                        iDocType = escape(iDocType != null && iDocType.length() > 0 ? iDocType : doc.getIDocType());
                        // Types are compared after escaping, and extension before basic type, as
                        // for the first document. On a mismatch the exception is thrown after the
                        // earlier documents have already been written to the writer, so the output
                        // is left unclosed.
                        if (!iDocType.equals(lastIDocType))
                            throw new IDoc.Exception(4, "The document list is incompatible to the IDoc XML format: it may not contain different IDoc types.");                        
                        encodeDocument(doc);
                    }
                    etag(lastIDocType);
                }
                return this;
            }
            
            /**
             * Depth-first: the segment's own fields come first, then each child, nested inside the
             * parent's element.
             */
            public XMLWriter encode(JCoSegment segm) throws IOException 
            {
                String segmentType = escape(segm.getType());
                stag(segmentType, SEGMENT_ATTRIBS);      
                encode(segm, null);
                int numChildren = segm.getNumChildren();
                for (int i = 0; i < numChildren; i++)
                    encode((JCoSegment)segm.getChild(i));
                etag(segmentType);
                return this;
            }  
                 
            /**
             * Writes one IDOC element holding the control record and then every child of the root
             * segment. The root segment itself gets no element of its own. A null root gives an
             * IDOC with only the control record.
             */
            private XMLWriter encodeDocument(JCoDocument doc) throws IOException 
            {
                stag(IDOC_TAG, IDOC_ATTRIBS);
                
                String controlStructName = escape(doc.getName());
                // The control record element takes its name from doc.getName(), escaped.
                stag(controlStructName, CONTROL_ATTRIBS);   
                encode(doc, null);
                etag(controlStructName);                
            
                IDoc.Segment rootSegment = doc.getRootSegment();
                if (rootSegment != null) {
                    int numChildren = rootSegment.getNumChildren();
                    for (int i = 0; i < numChildren; i++)
                        encode((JCoSegment)rootSegment.getChild(i));
                }
                
                etag(IDOC_TAG);                
                                        
                return this;
            }                    
            
            public void setEscapeMode(String releaseString) {
                // The release string is compared to "5" as text, not as a number, so "46C" gives
                // mode 2 and "610" gives mode 3. Null or empty gives mode 3, the same mode the
                // constructors set.
                if (releaseString == null || releaseString.length() == 0 || releaseString.compareTo("5") >= 0)
                    super.setEscapeMode((byte) 3);
                else    
                    super.setEscapeMode((byte) 2);
            }
            
            private static final String IDOC_TAG = "IDOC";
            /**
             * Written on each IDOC element. The control record and every segment element get
             * SEGMENT="1".
             */
            private static final String[] IDOC_ATTRIBS = {"BEGIN=\"1\""};
            private static final String[] CONTROL_ATTRIBS = {"SEGMENT=\"1\""};
            private static final String[] SEGMENT_ATTRIBS = {"SEGMENT=\"1\""};
        }        
        
        
        public JCoRecord(IMetaData meta) {
            super(meta);
        }
        
        protected JCoRecord(int capacity, IMetaData meta) {
            super(capacity, meta);
        }
        
        public JCoRecord(RecordMetaData meta) {
            super((IMetaData)meta);
        }
        
        protected JCoRecord(int capacity, RecordMetaData meta) {
            super(capacity, (IMetaData)meta);
        }
        
        protected JCoRecord(JCO.Table table) {
            super(table);
        }
        
        protected JCoRecord(JCO.Table table, int index) {
            super(table, index);
        }
        
        /**
         * Only initialized fields are checked, and a field without extended metadata always
         * passes. An index outside 0..getNumFields()-1 throws before any check.
         */
        public void checkFieldValue(int index)
        {
            if (index < 0) 
                throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
            
            if (index >= getNumFields())            
                throw new IndexOutOfBoundsException("index >= getNumFields() [" + index + ">=" + getNumFields() + "]");
            
            
            if (isInitialized(index)) {
                FieldMetaData fieldMeta = (FieldMetaData)getExtendedFieldMetaData(index);
                if (fieldMeta != null && !fieldMeta.isValidValue(getString(index), true))
                    throw new IDoc.SyntaxException(this, getName(index), "Invalid value for segment field: " + getName(index));
            }
        }
        
        
        /**
         * Stops at the first invalid field, so a later bad field is reported only once the earlier
         * one is fixed.
         */
        public void checkFieldValues()
        {
            FieldMetaData fieldMeta = null;
            int numFields = getNumFields();
            for (int i = 0; i < numFields; i++) {
                if (isInitialized(i)) {
                    fieldMeta = (FieldMetaData)getExtendedFieldMetaData(i);
                    if (fieldMeta != null && !fieldMeta.isValidValue(getString(i), true))
                        throw new IDoc.SyntaxException(this, getName(i), "Invalid value for segment field: " + getName(i));
                }    
            }    
        }
        
        
        public void disableFieldValueChecking() {
            m_checkFieldValuesOnSet = false;
        }
        
        public void enableFieldValueChecking() {
            m_checkFieldValuesOnSet = true;
        }
        
        
        public FieldMetaData getFieldMetaData(int index) {
            return (FieldMetaData)getExtendedFieldMetaData(index);
        }
        
        public FieldMetaData getFieldMetaData(String name) {
            return (FieldMetaData)getExtendedFieldMetaData(name);
        }
        
        /**
         * Reports the table length set on the metadata, e.g. 108 for EDK13 and 544 for EDD13.
         */
        public int getLength() {
            return getTabLength();
        }
        
        /**
         * The index is checked here so a bad index fails with the same message as getValue and
         * checkFieldValue.
         */
        public String getName(int index) {
            if (index < 0) 
                throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
            
            if (index >= getNumFields())            
                throw new IndexOutOfBoundsException("index >= getNumFields() [" + index + ">=" + getNumFields() + "]");
            
            return super.getName(index);
        }
        
        /**
         * STRING and NUMERIC fields both come back as String. A field with no metadata, no
         * datatype or any other datatype also comes back as String.
         */
        public Object getValue(int index) 
        {
            if (index < 0) 
                throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
            
            if (index >= getNumFields())            
                throw new IndexOutOfBoundsException("index >= getNumFields() [" + index + ">=" + getNumFields() + "]");
            
            FieldMetaData fieldMeta = getFieldMetaData(index);
            if (fieldMeta != null) {
                IDoc.FieldMetaData.Datatype dataType = fieldMeta.getDatatype();
                if (dataType != null) {
                    if (dataType ==  IDoc.FieldMetaData.Datatype.STRING) {
                        return getString(index);
                    }
                    if (dataType ==  IDoc.FieldMetaData.Datatype.NUMERIC) {
                        return getString(index);
                    }
                    if (dataType ==  IDoc.FieldMetaData.Datatype.INTEGER) {
                        return getBigInteger(index);
                    }
                    if (dataType ==  IDoc.FieldMetaData.Datatype.DECIMAL) {
                        return getBigDecimal(index);
                    }
                    if (dataType ==  IDoc.FieldMetaData.Datatype.DATE) {
                        return getDate(index);
                    }
                    if (dataType ==  IDoc.FieldMetaData.Datatype.TIME) {
                        return getTime(index);
                    }
                    if (dataType ==  IDoc.FieldMetaData.Datatype.BINARY) {
                        return getByteArray(index);
                    }
                }
            }
            return getString(index);
        }    
        
        /**
         * A record is its own metadata, so field metadata is read through this same object.
         */
        public RecordMetaData getRecordMetaData() { 
            return this; 
        }
        
        public boolean isFieldValueCheckingEnabled() { 
            return m_checkFieldValuesOnSet; 
        }
        
        
        public void setField(int index, byte[] val) {
            // The value is stored before it is checked. If the check throws, the invalid value
            // stays in the record.
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setField(int index, char val) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setField(int index, double val) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setField(int index, int val) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setField(int index, long val) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setField(int index, Object val) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setField(int index, short val) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setField(int index, String val) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setField(String fieldname, byte[] val) {
            // Resolves the name once and then takes the index path, so the same value check
            // applies.
            setField(indexOf(fieldname), val);
        }
        
        public void setField(String fieldname, char val) {
            setField(indexOf(fieldname), val);
        }
        
        public void setField(String fieldname, double val) {
            setField(indexOf(fieldname), val);
        }
        
        public void setField(String fieldname, int val) {
            setField(indexOf(fieldname), val);
        }
        
        public void setField(String fieldname, long val) {
            setField(indexOf(fieldname), val);
        }
        
        public void setField(String fieldname, Object val) {
            setField(indexOf(fieldname), val);
        }
        
        public void setField(String fieldname, short val) {
            setField(indexOf(fieldname), val);
        }
        
        public void setField(String fieldname, String val) {
            setField(indexOf(fieldname), val);
        }
        
        public void setValue(byte[] val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setValue(char val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setValue(double val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setValue(int val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setValue(long val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setValue(Object val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setValue(short val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setValue(String val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        /**
         * The check after storing runs exactly as for scalar values.
         */
        public void setValue(JCO.Structure val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        public void setValue(JCO.Table val, int index) {
            super.setValue(val, index);
            if (m_checkFieldValuesOnSet)
                checkFieldValue(index);
        }
        
        /**
         * @see IDoc.Record#toXML
         */
        public String toXML() {
            // Records cannot be written to XML or HTML on their own. Every toXML, writeXML and
            // writeHTML variant here throws.
            throw new UnsupportedOperationException("IDoc.Record.toXML()");
        }
        
        /**
         * @see IDoc.Record#toXML(int)
         */
        public String toXML(int decodeOrEncode) {
            throw new UnsupportedOperationException("IDoc.Record.toXML(int)");
        }
        
        /**
         * @see IDoc.Record#toXML(String)
         */
        public String toXML(String releaseString) {
            throw new UnsupportedOperationException("IDoc.Record.toXML(String)");
        }
        
        /**
         * @see IDoc.Record#writeHTML(String)
         */
        public void writeHTML(String fileName) {
            throw new UnsupportedOperationException("IDoc.Record.writeHTML(String)");
        }
        
        /**
         * @see IDoc.Record#writeHTML(Writer)
         */
        public void writeHTML(Writer writer) {
            throw new UnsupportedOperationException("IDoc.Record.writeHTML(Writer)");
        }
        
        /**
         * @see IDoc.Record#writeXML(String)
         */
        public void writeXML(String fileName) {
            throw new UnsupportedOperationException("IDoc.Record.writeXML(String)");
        }
        
        /**
         * @see IDoc.Record#writeXML(Writer)
         */
        public void writeXML(Writer writer) {
            throw new UnsupportedOperationException("IDoc.Record.writeXML(Writer)");
        }
        
        /**
         * @see IDoc.Record#writeXML(Writer, boolean)
         */
        public void writeXML(Writer writer, boolean withXMLHeader) {
            throw new UnsupportedOperationException("IDoc.Record.writeXML(Writer, boolean)");
        }
        
        /**
         * @see IDoc.Record#writeXML(Writer, String, boolean)
         */
        public void writeXML(Writer writer, String namespaceURN, boolean withHeader) {
            throw new UnsupportedOperationException("IDoc.Record.writeXML(Writer, String, boolean)");
        }
    }    
    
    
    /* 
     * Static repository holding the metadata for SAP Release 6.10 Unicode.
     */
    private static class JCoStaticRepository610UC extends JCO.BasicRepository implements IRepository
    {
        protected JCoStaticRepository610UC()
        {
            this("JCoIDoc.JCoStaticRepository for SAP Release 6.10 Unicode");
        }
        
        /**
         * All metadata is registered while the repository is constructed, before any lookup can
         * reach it.
         */
        protected JCoStaticRepository610UC(String name)
        {
            super(name);
            add_EDI_AGREE_OUT_MESSTYPE_READ();
            add_IDOC_INBOUND_ASYNCHRONOUS();
            add_IDOCTYPE_READ_COMPLETE();
            add_INBOUND_IDOC_PROCESS();
            add_RFC_READ_TABLE();
        }
        
        
        /**
         * Adds the function and structure metadata of EDI_AGREE_OUT_MESSTYPE_READ.
         */
        protected void add_EDI_AGREE_OUT_MESSTYPE_READ() {
            JCO.MetaData meta = new JCO.MetaData("EDI_AGREE_OUT_MESSTYPE_READ");
            // In these field entries the fourth argument is always twice the third, and the fifth
            // is the running sum of the fourth. For example, MANDT takes 6 at 0, so RCVPRN starts
            // at 6, and TEST at 106 plus 2 ends at 108, the table length.
            meta.addInfo("REC_EDK13", 17, 9, 9, 0, 0, null, "Key fields for reading from EDP13", 1, "EDK13", null);
            meta.addInfo("REC_EDD13", 17, 9, 9, 0, 0, null, "Data section from entry in EDP13", 2, "EDD13", null);
            meta.addInfo("DB_ERROR", 98, 0, 0, -1, 0, null, "Database Error While Reading", 0, null, null);
            meta.addInfo("ENTRY_NOT_EXIST", 98, 0, 0, -1, 0, null, "Entry Does not Exist in Table", 0, null, null);
            // The function entries name EDK13 and EDD13, and both structures are then cached under
            // those same names.
            addFunctionInterfaceToCache(meta);
            meta = new JCO.MetaData("EDK13");
            
            meta.addInfo("MANDT", 0, 3, 6, 0, 0, null, "Client", 0, null, null);
            meta.addInfo("RCVPRN", 0, 10, 20, 6, 0, null, "Partner number of receiver", 0, null, null);
            meta.addInfo("RCVPRT", 0, 2, 4, 26, 0, null, "Partner Type of receiver", 0, null, null);
            meta.addInfo("RCVPFC", 0, 2, 4, 30, 0, null, "Partner function of recipient", 0, null, null);
            meta.addInfo("MESTYP", 0, 30, 60, 34, 0, null, "Message type", 0, null, null);
            meta.addInfo("MESCOD", 0, 3, 6, 94, 0, null, "Message code", 0, null, null);
            meta.addInfo("MESFCT", 0, 3, 6, 100, 0, null, "Message function", 0, null, null);
            meta.addInfo("TEST", 0, 1, 2, 106, 0, null, "Flag for test mode", 0, null, null);
            meta.setTabLength(108);
            addStructureDefinitionToCache(meta);
            meta = new JCO.MetaData("EDD13");
            
            meta.addInfo("METHOD", 0, 1, 2, 0, 0, null, "Choice: EDI or ALE (no longer used)", 0, null, null);
            meta.addInfo("DOCTYP", 0, 8, 16, 2, 0, null, "IDoc type", 0, null, null);
            meta.addInfo("SYNCHK", 0, 1, 2, 18, 0, null, "Flag: Syntax check", 0, null, null);
            meta.addInfo("USRTYP", 0, 10, 20, 20, 0, null, "Agent type", 0, null, null);
            meta.addInfo("USRKEY", 0, 70, 140, 40, 0, null, "Permitted users: ID", 0, null, null);
            meta.addInfo("USRLNG", 0, 1, 2, 180, 0, null, "Language of notification", 0, null, null);
            meta.addInfo("ALEADR", 0, 10, 20, 182, 0, null, "Address for ALE", 0, null, null);
            meta.addInfo("ALESCA", 0, 3, 6, 202, 0, null, "Communication type of recipient for ALE", 0, null, null);
            meta.addInfo("OUTMOD", 0, 1, 2, 208, 0, null, "Output Mode", 0, null, null);
            meta.addInfo("RCVPOR", 0, 10, 20, 210, 0, null, "Receiver port", 0, null, null);
            meta.addInfo("IDOCTYP", 0, 30, 60, 230, 0, null, "Basic type", 0, null, null);
            meta.addInfo("CIMTYP", 0, 30, 60, 290, 0, null, "Extension (customer extension of basic IDoc type)", 0, null, null);
            meta.addInfo("STD", 0, 1, 2, 350, 0, null, "EDI Standard", 0, null, null);
            meta.addInfo("STDVRS", 0, 6, 12, 352, 0, null, "Version of EDI standard", 0, null, null);
            meta.addInfo("STDMES", 0, 6, 12, 364, 0, null, "EDI message type", 0, null, null);
            meta.addInfo("PCKSIZ", 6, 4, 8, 376, 0, null, "Size of IDoc packets to be sent (unit: IDoc)", 0, null, null);
            meta.addInfo("IDOCVRS", 6, 6, 12, 384, 0, null, "Version of segment definition (not used)", 0, null, null);
            meta.addInfo("SEGREL", 0, 4, 8, 396, 0, null, "Release of IDoc segment", 0, null, null);
            meta.addInfo("EDIVIEW", 0, 30, 60, 404, 0, null, "View of IDoc type", 0, null, null);
            meta.addInfo("SEGAPPLREL", 0, 10, 20, 464, 0, null, "Application release in which IDoc segment released", 0, null, null);
            meta.addInfo("QURULE", 0, 30, 60, 484, 0, null, "Rule Name", 0, null, null);
            // QURULE starts at 484 and takes 60, which ends at 544. This must match the table
            // length, or the layout no longer adds up.
            meta.setTabLength(544);
            addStructureDefinitionToCache(meta);
        }    
		
		/**
		 * Registers the function interface and both table-line structures it names. Every offset
		 * below is the running sum of the preceding byte lengths, so inserting, removing or
		 * resizing a field shifts every later offset and the tab length.
		 */
		protected void add_IDOC_INBOUND_ASYNCHRONOUS()
		{
			JCO.MetaData datamd = new JCO.MetaData("IDOC_INBOUND_ASYNCHRONOUS");
			// The last-but-one argument names the line structure and must match a structure name
			// registered later in this method.
			datamd.addInfo("IDOC_CONTROL_REC_40", 99, 19, 19, 0, 0, null, null, 0, "EDI_DC40", null);
			datamd.addInfo("IDOC_DATA_REC_40"   , 99, 16, 16, 19, 0, null, null, 0, "EDI_DD40", null);
			this.addFunctionInterfaceToCache(datamd);

			//--- Structure (Table line) of IDoc_Control_record: EDI_DC40 ---
			datamd = new JCO.MetaData("EDI_DC40");
			
			// Reused for each field; each addInfo call receives the object built on the line just
			// before it.
			JCoFieldMetaData fi;
			
			fi = new JCoFieldMetaData("TABNAM", 10, 10 , "CHAR", "EDI4TABNAM", "EDI_TABNAM", "Name of table structure", null, false);
			// Third argument is the length in characters, fourth is the byte length (always twice
			// the characters here), fifth is the byte offset. For example, TABNAM takes 10 chars =
			// 20 bytes at 0, so MANDT starts at 20.
			datamd.addInfo("TABNAM", 0, 10,  20, 0, 0, null, "Name of table structure", 0, null, fi);
			fi = new JCoFieldMetaData("MANDT", 3, 3 , "CLNT", "EDI4MANDT", "MANDT"    , "Client", "T000", false);
			datamd.addInfo("MANDT", 0,  3,   6, 20, 0, null, "Client", 0, null, fi);
			fi = new JCoFieldMetaData("DOCNUM", 16, 16 , "CHAR", "EDI4DOCNUC", "EDI_CHAR16", "IDoc number", null, false);
			datamd.addInfo("DOCNUM", 0, 16,  32, 26, 0, null, "IDoc number", 0, null, fi);
			fi = new JCoFieldMetaData("DOCREL", 4, 4 , "CHAR", "EDI4DOCREL", "SAPRL"   , "SAP Release for IDoc", null, false);
			datamd.addInfo("DOCREL", 0,  4,   8, 58, 0, null, "SAP Release for IDoc", 0, null, fi);
			fi = new JCoFieldMetaData("STATUS", 2, 2 , "CHAR", "EDI4STATUS", "EDI_STATUS", "Status of IDoc", "TEDS1", false);
			datamd.addInfo("STATUS", 0,   2,   4, 66, 0, null, "Status of IDoc", 0, null, fi);
			fi = new JCoFieldMetaData("DIRECT", 1, 1 , "CHAR", "EDI4DIRECT", "EDI_DIRECT", "Direction", null, false);
			datamd.addInfo("DIRECT", 0,   1,   2, 70, 0, null, "Direction", 0, null, fi);
			fi = new JCoFieldMetaData("OUTMOD", 1, 1 , "CHAR", "EDI4OUTMOD", "EDI_OUTMOD", "Output mode", null, false);
			datamd.addInfo("OUTMOD", 0,   1,   2, 72, 0, null, "Output mode", 0, null, fi);
			fi = new JCoFieldMetaData("EXPRSS", 1, 1 , "CHAR", "EDI4EXPRSS", "EDI_EXPRSS", "Overriding in inbound processing", null, false);
			datamd.addInfo("EXPRSS", 0,   1,   2, 74, 0, null, "Overriding in inbound processing", 0, null, fi);
			fi = new JCoFieldMetaData("TEST", 1, 1 , "CHAR", "EDI4TEST", "EDI_TEST", "Test flag", null, false);
			datamd.addInfo("TEST", 0,   1,   2, 76, 0, null, "Test flag", 0, null, fi);
			fi = new JCoFieldMetaData("IDOCTYP", 30, 30 , "CHAR", "EDI4IDOCTP", "EDI_IDOCTP", "Name of basic type", "EDBAS", false);
			datamd.addInfo("IDOCTYP", 0,  30,  60, 78, 0, null, "Name of basic type", 0, null, fi);
			fi = new JCoFieldMetaData("CIMTYP", 30, 30 , "CHAR", "EDI4CIMTYP", "EDI_CIMTYP", "Extension (defined by customer)", "EDCIM", false);
			datamd.addInfo("CIMTYP", 0,  30,  60, 138, 0, null, "Extension (defined by customer)", 0, null, fi);
			fi = new JCoFieldMetaData("MESTYP", 30, 30 , "CHAR", "EDI4MESTYP", "EDI_MESTYP", "Message type", "EDMSG", false);
			datamd.addInfo("MESTYP", 0,  30,  60, 198, 0, null, "Message type", 0, null, fi);
			fi = new JCoFieldMetaData("MESCOD", 3, 3 , "CHAR", "EDI4MESCOD", "EDI_MESCOD", "Message code", null, false);
			datamd.addInfo("MESCOD", 0,  3,  6,  258, 0, null, "Message code", 0, null, fi);
			fi = new JCoFieldMetaData("MESFCT", 3, 3 , "CHAR", "EDI4MESFCT", "EDI_MESFCT", "Message function", null, false);
			datamd.addInfo("MESFCT", 0,  3,  6,  264, 0, null, "Message function", 0, null, fi);
			fi = new JCoFieldMetaData("STD", 1, 1 , "CHAR", "EDI4STD", "EDI_STD", "EDI standard, flag", null, false);
			datamd.addInfo("STD", 0,  1,  2,  270, 0, null, "EDI standard, flag", 0, null, fi);
			fi = new JCoFieldMetaData("STDVRS", 6, 6 , "CHAR", "EDI4STDVRS", "EDI_STDVRS", "EDI standard, version and release", null, false);
			datamd.addInfo("STDVRS", 0,  6,  12,  272, 0, null, "EDI standard, version and release", 0, null, fi);
			fi = new JCoFieldMetaData("STDMES", 6, 6 , "CHAR", "EDI4STDMES", "EDI_STDMES", "EDI message type", null, false);
			datamd.addInfo("STDMES", 0,  6,  12,  284, 0, null, "EDI message type", 0, null, fi);
			fi = new JCoFieldMetaData("SNDPOR", 10, 10 , "CHAR", "EDI4SNDPOR", "EDI_PORT", "Sender port (SAP System, external subsystem)", null, false);
			datamd.addInfo("SNDPOR", 0,  10,  20,  296, 0, null, "Sender port (SAP System, external subsystem)", 0, null, fi);
			fi = new JCoFieldMetaData("SNDPRT", 2, 2 , "CHAR", "EDI4SNDPRT", "EDI_PARTYP", "Partner type of sender", null, false);
			datamd.addInfo("SNDPRT", 0,  2,  4,  316, 0, null, "Partner type of sender", 0, null, fi);
			fi = new JCoFieldMetaData("SNDPFC", 2, 2 , "CHAR", "EDI4SNDPFC", "EDI_PARVW", "Partner Function of Sender", null, false);
			datamd.addInfo("SNDPFC", 0,  2,  4,  320, 0, null, "Partner Function of Sender", 0, null, fi);
			fi = new JCoFieldMetaData("SNDPRN", 10, 10 , "CHAR", "EDI4SNDPRN", "EDI_PARNUM", "Partner number of sender", null, false);
			datamd.addInfo("SNDPRN", 0,  10,  20,  324, 0, null, "Partner number of sender", 0, null, fi);
			fi = new JCoFieldMetaData("SNDSAD", 21, 21 , "CHAR", "EDI4SNDSAD", "CHAR21", "Sender address (SADR)", null, false);
			datamd.addInfo("SNDSAD", 0,  21,  42,  344, 0, null, "Sender address (SADR)", 0, null, fi);
			fi = new JCoFieldMetaData("SNDLAD", 70, 70 , "CHAR", "EDI4SNDLAD", "EDI_LOGADR", "Logical address of sender", null, false);
			datamd.addInfo("SNDLAD", 0,  70,  140,  386, 0, null, "Logical address of sender", 0, null, fi);
			fi = new JCoFieldMetaData("RCVPOR", 10, 10 , "CHAR", "EDI4RCVPOR", "EDI_PORT", "Receiver port", null, false);
			datamd.addInfo("RCVPOR", 0,  10,  20,  526, 0, null, "Receiver port", 0, null, fi);
			fi = new JCoFieldMetaData("RCVPRT", 2, 2 , "CHAR", "EDI4RCVPRT", "EDI_PARTYP", "Partner type of recipient", null, false);
			datamd.addInfo("RCVPRT", 0,  2,  4,  546, 0, null, "Partner type of recipient", 0, null, fi);
			fi = new JCoFieldMetaData("RCVPFC", 2, 2 , "CHAR", "EDI4RCVPFC", "EDI_PARVW", "Partner function of recipient", null, false);
			datamd.addInfo("RCVPFC", 0,  2,  4,  550, 0, null, "Partner function of recipient", 0, null, fi);
			fi = new JCoFieldMetaData("RCVPRN", 10, 10 , "CHAR", "EDI4RCVPRN", "EDI_PARNUM", "Partner number of recipient", null, false);
			datamd.addInfo("RCVPRN", 0,  10,  20,  554, 0, null, "Partner number of recipient", 0, null, fi);
			fi = new JCoFieldMetaData("RCVSAD", 21, 21 , "CHAR", "EDI4RCVSAD", "CHAR21", "Recipient address (SADR)", null, false);
			datamd.addInfo("RCVSAD", 0,  21,  42,  574, 0, null, "Recipient address (SADR)", 0, null, fi);
			fi = new JCoFieldMetaData("RCVLAD", 70, 70 , "CHAR", "EDI4RCVLAD", "EDI_LOGADR", "Logical address of recipient", null, false);
			datamd.addInfo("RCVLAD", 0,  70,  140,  616, 0, null, "Logical address of recipient", 0, null, fi);
			fi = new JCoFieldMetaData("CREDAT", 8, 8 , "DATS", "EDI4CREDAT", "DATUM", "Created on", null, false);
			// The type code here is 1 and CRETIM's is 3, pairing with the DATS and TIMS data type
			// names in their field metadata; all other fields here use 0 with CHAR.
			datamd.addInfo("CREDAT", 1,  8,  16,  756, 0, null, "Created on", 0, null, fi);
			fi = new JCoFieldMetaData("CRETIM", 6, 6 , "TIMS", "EDI4CRETIM", "UZEIT", "Time created", null, false);
			datamd.addInfo("CRETIM", 3,  6,  12,  772, 0, null, "Time created", 0, null, fi);
			fi = new JCoFieldMetaData("REFINT", 14, 14 , "CHAR", "EDI4REFINT", "EDI_REFNUM", "Transmission file (EDI Interchange)", null, false);
			datamd.addInfo("REFINT", 0,  14,  28,  784, 0, null, "Transmission file (EDI Interchange)", 0, null, fi);
			fi = new JCoFieldMetaData("REFGRP", 14, 14 , "CHAR", "EDI4REFGRP", "EDI_REFNUM", "Message group (EDI Message Group)", null, false);
			datamd.addInfo("REFGRP", 0,  14,  28,  812, 0, null, "Message group (EDI Message Group)", 0, null, fi);
			fi = new JCoFieldMetaData("REFMES", 14, 14 , "CHAR", "EDI4REFMES", "EDI_REFNUM", "Message (EDI Message)", null, false);
			datamd.addInfo("REFMES", 0,  14,  28,  840, 0, null, "Message (EDI Message)", 0, null, fi);
			fi = new JCoFieldMetaData("ARCKEY", 70, 70 , "CHAR", "EDI4ARCKEY", "EDI_ARCKEY", "Key for external message archive", null, false);
			datamd.addInfo("ARCKEY", 0,  70,  140,  868, 0, null, "Key for external message archive", 0, null, fi);
			fi = new JCoFieldMetaData("SERIAL", 20, 20 , "CHAR", "EDI4SERIAL", "CHAR20", "Serialization", null, false);
			datamd.addInfo("SERIAL", 0,  20,  40, 1008, 0, null, "Serialization", 0, null, fi);
			// Must equal the end of the last field: SERIAL at 1008 plus 40 bytes gives 1048.
			datamd.setTabLength(1048);
			this.addStructureDefinitionToCache(datamd);

			//--- Structure (Table line) of IDoc_Data_record: EDI_DD40 ---
			datamd = new JCO.MetaData("EDI_DD40");
			// Fields of this structure carry no extended metadata, unlike the control record.
			datamd.addInfo("SEGNAM", 0, 30, 60, 0, 0, null, "Segment (external name)", 0, null, null);
			datamd.addInfo("MANDT", 0,  3,  6, 60, 0, null, "Client", 0, null, null);
			datamd.addInfo("DOCNUM", 0, 16, 32, 66, 0, null, "IDoc number", 0, null, null);
			datamd.addInfo("SEGNUM", 0,  6, 12, 98, 0, null, "Segment number", 0, null, null);
			// Only field of this structure whose type code is not 0.
			datamd.addInfo("PSGNUM", 6,  6, 12, 110, 0, null, "Number of superior parent segment", 0, null, null);
			datamd.addInfo("HLEVEL", 0,  2,  4, 122, 0, null, "Hierarchy level of SAP segment", 0, null, null);
			// Takes 1000 chars = 2000 bytes starting at 126, after HLEVEL at 122 plus 4.
			datamd.addInfo("SDATA", 0, 1000, 2000, 126, 0, null, "Application data", 0, null, null);
			// 126 + 2000 = 2126, the end of SDATA.
			datamd.setTabLength(2126);
			this.addStructureDefinitionToCache(datamd);
		}

    // addInfo arguments: name, type, length, unicode length, offset, decimals, default, description, flags, tab name, extended
    protected void add_IDOCTYPE_READ_COMPLETE()
    {

      // Each offset here is the previous offset plus that entry's unicode length, which is twice
      // its length. For example, PI_RELEASE at 120 plus 8 puts PI_APPLREL at 128, and adding its
      // 20 gives 148. Resizing one entry shifts every later offset.
      JCO.MetaData meta = new JCO.MetaData("IDOCTYPE_READ_COMPLETE"); //  FunctionInterface
      meta.addInfo("PI_CIMTYP", 0, 30, 60, 0, 0, null, "Extension", 5, null, null);
      meta.addInfo("PI_IDOCTYP", 0, 30, 60, 60, 0, null, "Basic type", 1, null, null);
      meta.addInfo("PI_RELEASE", 0, 4, 8, 120, 0, "SY-SAPRL", "Release", 5, null, null);
      meta.addInfo("PI_APPLREL", 0, 10, 20, 128, 0, null, "IDoc Development: Application Release of Segment Definition", 5, null, null);
      meta.addInfo("PI_VERSION", 0, 1, 2, 148, 0, "'3'", "Version of IDoc record types", 5, null, null);
      // The entries that name a structure keep their own count. PE_HEADER starts at 0, and the PT_
      // entries run 0, 9, 19, 30, each starting where the previous one's length ends.
      meta.addInfo("PE_HEADER", 17, 9, 9, 0, 0, null, "Header data for IDoc type", 2, "EDI_IAPI10", null);
      meta.addInfo("PT_FIELDS", 99, 9, 9, 0, 0, null, "Structure of segments for IDoc type (fields)", 0, "EDI_IAPI12", null);
      meta.addInfo("PT_FVALUES", 99, 10, 10, 9, 0, null, "Permitted values for segment fields", 0, "EDI_IAPI14", null);
      meta.addInfo("PT_MESSAGES", 99, 11, 11, 19, 0, null, "Linked logical messages", 0, "EDI_IAPI17", null);
      meta.addInfo("PT_SEGMENTS", 99, 11, 11, 30, 0, null, "Structure of IDoc type (segments)", 0, "EDI_IAPI11", null);
      // These three entries have zero length and offset -1, so they take no place in either offset
      // count.
      meta.addInfo("OBJECT_UNKNOWN", 98, 0, 0, -1, 0, null, "Basic type or extension does not exist", 0, null, null);
      meta.addInfo("RELATION_NOT_FOUND", 98, 0, 0, -1, 0, null, "Extension and basic type not assigned", 0, null, null);
      meta.addInfo("SEGMENT_UNKNOWN", 98, 0, 0, -1, 0, null, "Segment could not be read", 0, null, null);
      this.addFunctionInterfaceToCache(meta);


      // Each structure below is cached under a name that an entry above gives as its tab name.
      // Renaming one on either side breaks that link.
      meta = new JCO.MetaData("EDI_IAPI10"); //  Structure
      meta.addInfo("IDOCTYP", 0, 30, 60, 0, 0, null, "Basic type", 0, null, null);
      meta.addInfo("CIMTYP", 0, 30, 60, 60, 0, null, "Extension", 0, null, null);
      meta.addInfo("STRUCTTYPE", 0, 1, 2, 120, 0, null, "Development object type", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 122, 0, null, "Short description of object", 0, null, null);
      meta.addInfo("PRETYP", 0, 30, 60, 242, 0, null, "Predecessor of basic type or extension", 0, null, null);
      meta.addInfo("RELEASED", 0, 4, 8, 302, 0, null, "Released in", 0, null, null);
      meta.addInfo("PRESP", 0, 12, 24, 310, 0, null, "Responsible person", 0, null, null);
      meta.addInfo("PWORK", 0, 12, 24, 334, 0, null, "Processing person", 0, null, null);
      meta.addInfo("PLAST", 0, 12, 24, 358, 0, null, "Last change: Person", 0, null, null);
      meta.addInfo("APPLREL", 0, 10, 20, 382, 0, null, "Application Release in which Basic Type Was Released", 0, null, null);
      // The tab length is the last offset plus its unicode length: 382 + 20 = 402. It must grow
      // with any added or widened field.
      meta.setTabLength(402);
      this.addStructureDefinitionToCache(meta);


      meta = new JCO.MetaData("EDI_IAPI12"); //  Structure
      meta.addInfo("SEGMENTTYP", 0, 30, 60, 0, 0, null, "Segment type in 30-character format", 0, null, null);
      meta.addInfo("FIELDNAME", 0, 30, 60, 60, 0, null, "Field name", 0, null, null);
      // Type-6 fields double too, so length 6 takes 12 places and the offsets step 120, 132, 144,
      // 156, 168.
      meta.addInfo("INTLEN", 6, 6, 12, 120, 0, null, "Internal length in bytes", 0, null, null);
      meta.addInfo("EXTLEN", 6, 6, 12, 132, 0, null, "Output length", 0, null, null);
      meta.addInfo("FIELD_POS", 6, 6, 12, 144, 0, null, "Position number of field", 0, null, null);
      meta.addInfo("BYTE_FIRST", 6, 6, 12, 156, 0, null, "Position of first byte", 0, null, null);
      meta.addInfo("BYTE_LAST", 6, 6, 12, 168, 0, null, "Position of last byte", 0, null, null);
      meta.addInfo("ROLLNAME", 0, 30, 60, 180, 0, null, "Data element (semantic domain)", 0, null, null);
      meta.addInfo("DOMNAME", 0, 30, 60, 240, 0, null, "Domain name", 0, null, null);
      meta.addInfo("DATATYPE", 0, 4, 8, 300, 0, null, "ABAP/4 Dictionary: Screen data type for Screen Painter", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 308, 0, null, "Short description of object", 0, null, null);
      meta.addInfo("ISOCODE", 0, 1, 2, 428, 0, null, "IDOC development: ISO code ID in field", 0, null, null);
      meta.addInfo("VALUETAB", 0, 30, 60, 430, 0, null, "Value table for IDoc segm. field", 0, null, null);
      // 430 + 60 = 490, the end of VALUETAB.
      meta.setTabLength(490);
      this.addStructureDefinitionToCache(meta);


      meta = new JCO.MetaData("EDI_IAPI14"); //  Structure
      meta.addInfo("STRNAME", 0, 30, 60, 0, 0, null, "Name of internal structure", 0, null, null);
      meta.addInfo("FIELDNAME", 0, 30, 60, 60, 0, null, "Field name", 0, null, null);
      meta.addInfo("FLDVALUE_L", 0, 10, 20, 120, 0, null, "Lower value/single value", 0, null, null);
      meta.addInfo("FLDVALUE_H", 0, 10, 20, 140, 0, null, "Upper value", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 160, 0, null, "Explanatory short text", 0, null, null);
      // 160 + 120 = 280, the end of DESCRP.
      meta.setTabLength(280);
      this.addStructureDefinitionToCache(meta);


      meta = new JCO.MetaData("EDI_IAPI17"); //  Structure
      meta.addInfo("MESTYP", 0, 30, 60, 0, 0, null, "Message type", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 60, 0, null, "Short description of object", 0, null, null);
      meta.addInfo("IDOCTYP", 0, 30, 60, 180, 0, null, "Basic type", 0, null, null);
      meta.addInfo("CIMTYP", 0, 30, 60, 240, 0, null, "Extension", 0, null, null);
      meta.addInfo("RELEASED", 0, 4, 8, 300, 0, null, "Release for which message type assignment is valid", 0, null, null);
      // 300 + 8 = 308, the end of RELEASED.
      meta.setTabLength(308);
      this.addStructureDefinitionToCache(meta);

      meta = new JCO.MetaData("EDI_IAPI11"); //  Structure
      // NR takes the first 8 places, so SEGMENTTYP starts at 8 and every later offset in this
      // structure is shifted by that amount.
      meta.addInfo("NR", 6, 4, 8, 0, 0, null, "Sequential Number of SegmentImpl in IDoc Type", 0, null, null);
      meta.addInfo("SEGMENTTYP", 0, 30, 60, 8, 0, null, "Segment type in 30-character format", 0, null, null);
      meta.addInfo("SEGMENTDEF", 0, 30, 60, 68, 0, null, "IDoc Development : SegmentImpl definition", 0, null, null);
      meta.addInfo("QUALIFIER", 0, 1, 2, 128, 0, null, "Flag: Qualified segment in IDoc", 0, null, null);
      meta.addInfo("SEGLEN", 6, 4, 8, 130, 0, null, "Length of a field (number of positions)", 0, null, null);
      meta.addInfo("PARSEG", 0, 30, 60, 138, 0, null, "Segment type in 30-character format", 0, null, null);
      meta.addInfo("PARPNO", 6, 4, 8, 198, 0, null, "Sequential number of parent segment", 0, null, null);
      meta.addInfo("PARFLG", 0, 1, 2, 206, 0, null, "Flag for parent segment: SegmentImpl is start of segment group", 0, null, null);
      meta.addInfo("MUSTFL", 0, 1, 2, 208, 0, null, "Flag: Mandatory entry", 0, null, null);
      meta.addInfo("OCCMIN", 6, 10, 20, 210, 0, null, "Minimum number of segments in sequence", 0, null, null);
      meta.addInfo("OCCMAX", 6, 10, 20, 230, 0, null, "Maximum number of segments in sequence", 0, null, null);
      meta.addInfo("HLEVEL", 6, 2, 4, 250, 0, null, "Hierarchy level of IDoc type segment", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 254, 0, null, "Short description of object", 0, null, null);
      meta.addInfo("GRP_MUSTFL", 0, 1, 2, 374, 0, null, "Flag for groups: Mandatory", 0, null, null);
      meta.addInfo("GRP_OCCMIN", 6, 10, 20, 376, 0, null, "Minimum number of groups in sequence", 0, null, null);
      meta.addInfo("GRP_OCCMAX", 6, 10, 20, 396, 0, null, "Maximum number of groups in sequence", 0, null, null);
      meta.addInfo("REFSEGTYP", 0, 30, 60, 416, 0, null, "Segment type in 30-character format", 0, null, null);
      // 416 + 60 = 476, the end of REFSEGTYP.
      meta.setTabLength(476);
      this.addStructureDefinitionToCache(meta);


    }

    // INBOUND_IDOC_PROCESS
    protected void add_INBOUND_IDOC_PROCESS() {
      JCO.MetaData meta = new JCO.MetaData( "INBOUND_IDOC_PROCESS" );
      // For table parameters both length values equal the length of the parameter name, and the
      // positions run on from there. IDOC_CONTROL has 12 characters, so IDOC_DATA starts at 12.
      // The last argument names the row structure that is defined below.
      meta.addInfo( "IDOC_CONTROL",99,12,12,0,0,null,"Control records for IDocs passed",0,"EDI_DC",null);
      meta.addInfo( "IDOC_DATA",99,9,9,12,0,null,"Data records for IDocs passed",0,"EDI_DD",null);
      addFunctionInterfaceToCache(meta);
      meta = new JCO.MetaData( "EDI_DC" );
      JCoFieldMetaData fmeta;
      fmeta = new JCoFieldMetaData("TABNAM",10,10,"CHAR","EDI_TABNA3","CHAR10","Name of external structure",null,false);
      // Each offset is the previous offset plus the previous byte length, and each byte length is
      // twice the character length. TABNAM takes 20 bytes at 0, so MANDT starts at 20 and DOCNUM
      // at 26 (20 + 6). Changing one length shifts every later offset and the row length.
      meta.addInfo( "TABNAM",0,10,20,0,0,null,"Name of external structure",0,null,fmeta);
      fmeta = new JCoFieldMetaData("MANDT",3,3,"CHAR","EDI_MANDT3","CHAR3","Client",null,false);
      meta.addInfo( "MANDT",0,3,6,20,0,null,"Client",0,null,fmeta);
      fmeta = new JCoFieldMetaData("DOCNUM",16,16,"CHAR","EDI_DOCNC3","CHAR16","IDoc number",null,false);
      meta.addInfo( "DOCNUM",0,16,32,26,0,null,"IDoc number",0,null,fmeta);
      fmeta = new JCoFieldMetaData("DOCREL",4,4,"CHAR","EDI_DOCRL3","CHAR4","SAP Release for IDoc",null,false);
      meta.addInfo( "DOCREL",0,4,8,58,0,null,"SAP Release for IDoc",0,null,fmeta);
      fmeta = new JCoFieldMetaData("STATUS",2,2,"CHAR","EDI_STATU3","CHAR2","Status of IDoc",null,false);
      meta.addInfo( "STATUS",0,2,4,66,0,null,"Status of IDoc",0,null,fmeta);
      fmeta = new JCoFieldMetaData("DOCTYP",8,8,"CHAR","EDI_DOCTP3","CHAR8","IDoc type",null,false);
      meta.addInfo( "DOCTYP",0,8,16,70,0,null,"IDoc type",0,null,fmeta);
      fmeta = new JCoFieldMetaData("DIRECT",1,1,"CHAR","EDI_DIREC3","CHAR1","Direction for IDoc transmission",null,false);
      meta.addInfo( "DIRECT",0,1,2,86,0,null,"Direction for IDoc transmission",0,null,fmeta);
      fmeta = new JCoFieldMetaData("RCVPOR",10,10,"CHAR","EDI_RCVPO3","CHAR10","Receiver port (SAP System, EDI subsystem)",null,false);
      meta.addInfo( "RCVPOR",0,10,20,88,0,null,"Receiver port (SAP System, EDI subsystem)",0,null,fmeta);
      fmeta = new JCoFieldMetaData("RCVPRT",2,2,"CHAR","EDI_RCVPT3","CHAR2","Partner type of recipient",null,false);
      meta.addInfo( "RCVPRT",0,2,4,108,0,null,"Partner type of recipient",0,null,fmeta);
      fmeta = new JCoFieldMetaData("RCVPRN",10,10,"CHAR","EDI_RCVPN3","CHAR10","Partner number of recipient",null,false);
      meta.addInfo( "RCVPRN",0,10,20,112,0,null,"Partner number of recipient",0,null,fmeta);
      fmeta = new JCoFieldMetaData("RCVSAD",21,21,"CHAR","EDI_SADR3","CHAR21","IDoc: SADR fields in total",null,false);
      meta.addInfo( "RCVSAD",0,21,42,132,0,null,"IDoc: SADR fields in total",0,null,fmeta);
      fmeta = new JCoFieldMetaData("RCVLAD",70,70,"CHAR","EDI_RCVLA3","CHAR70","Logical address of recipient",null,false);
      meta.addInfo( "RCVLAD",0,70,140,174,0,null,"Logical address of recipient",0,null,fmeta);
      fmeta = new JCoFieldMetaData("STD",1,1,"CHAR","EDI_STAND3","CHAR1","EDI standard",null,false);
      meta.addInfo( "STD",0,1,2,314,0,null,"EDI standard",0,null,fmeta);
      fmeta = new JCoFieldMetaData("STDVRS",6,6,"CHAR","EDI_STDVR3","CHAR6","Version of EDI standard",null,false);
      meta.addInfo( "STDVRS",0,6,12,316,0,null,"Version of EDI standard",0,null,fmeta);
      fmeta = new JCoFieldMetaData("STDMES",6,6,"CHAR","EDI_STDME3","CHAR6","EDI message type",null,false);
      meta.addInfo( "STDMES",0,6,12,328,0,null,"EDI message type",0,null,fmeta);
      fmeta = new JCoFieldMetaData("MESCOD",3,3,"CHAR","EDI_MESCO3","CHAR3","Logical message code",null,false);
      meta.addInfo( "MESCOD",0,3,6,340,0,null,"Logical message code",0,null,fmeta);
      fmeta = new JCoFieldMetaData("MESFCT",3,3,"CHAR","EDI_MESFC3","CHAR3","Logical message function",null,false);
      meta.addInfo( "MESFCT",0,3,6,346,0,null,"Logical message function",0,null,fmeta);
      fmeta = new JCoFieldMetaData("OUTMOD",1,1,"CHAR","EDI_OUTMO3","CHAR1","Output mode",null,false);
      meta.addInfo( "OUTMOD",0,1,2,352,0,null,"Output mode",0,null,fmeta);
      fmeta = new JCoFieldMetaData("TEST",1,1,"CHAR","EDI_TEST3","CHAR1","Test flag",null,false);
      meta.addInfo( "TEST",0,1,2,354,0,null,"Test flag",0,null,fmeta);
      fmeta = new JCoFieldMetaData("SNDPOR",10,10,"CHAR","EDI_SNDPO3","CHAR10","Sender port (SAP System, EDI subsystem)",null,false);
      meta.addInfo( "SNDPOR",0,10,20,356,0,null,"Sender port (SAP System, EDI subsystem)",0,null,fmeta);
      fmeta = new JCoFieldMetaData("SNDPRT",2,2,"CHAR","EDI_SNDPT3","CHAR2","Partner type of sender",null,false);
      meta.addInfo( "SNDPRT",0,2,4,376,0,null,"Partner type of sender",0,null,fmeta);
      fmeta = new JCoFieldMetaData("SNDPRN",10,10,"CHAR","EDI_SNDPN3","CHAR10","Partner number of sender",null,false);
      meta.addInfo( "SNDPRN",0,10,20,380,0,null,"Partner number of sender",0,null,fmeta);
      fmeta = new JCoFieldMetaData("SNDSAD",21,21,"CHAR","EDI_SADR3","CHAR21","IDoc: SADR fields in total",null,false);
      meta.addInfo( "SNDSAD",0,21,42,400,0,null,"IDoc: SADR fields in total",0,null,fmeta);
      fmeta = new JCoFieldMetaData("SNDLAD",70,70,"CHAR","EDI_SNDLA3","CHAR70","Logical address of sender",null,false);
      meta.addInfo( "SNDLAD",0,70,140,442,0,null,"Logical address of sender",0,null,fmeta);
      fmeta = new JCoFieldMetaData("REFINT",14,14,"CHAR","IDOCCRFIN3","CHAR14","Reference to interchange file",null,false);
      meta.addInfo( "REFINT",0,14,28,582,0,null,"Reference to interchange file",0,null,fmeta);
      fmeta = new JCoFieldMetaData("REFGRP",14,14,"CHAR","IDOCCRFGR3","CHAR14","Reference to message group",null,false);
      meta.addInfo( "REFGRP",0,14,28,610,0,null,"Reference to message group",0,null,fmeta);
      fmeta = new JCoFieldMetaData("REFMES",14,14,"CHAR","IDOCCRFME3","CHAR14","Reference to message",null,false);
      meta.addInfo( "REFMES",0,14,28,638,0,null,"Reference to message",0,null,fmeta);
      fmeta = new JCoFieldMetaData("ARCKEY",70,70,"CHAR","IDOCCARKY3","CHAR70","EDI archive key",null,false);
      meta.addInfo( "ARCKEY",0,70,140,666,0,null,"EDI archive key",0,null,fmeta);
      fmeta = new JCoFieldMetaData("CREDAT",8,8,"DATS","EDI_CCRDT3","DATS","IDoc creation date",null,false);
      // Type code 1 appears only with the DATS field and 3 only with the TIMS field below. Every
      // CHAR field uses 0.
      meta.addInfo( "CREDAT",1,8,16,806,0,null,"IDoc creation date",0,null,fmeta);
      fmeta = new JCoFieldMetaData("CRETIM",6,6,"TIMS","EDI_CCRTI3","UZEIT","IDoc creation time",null,false);
      meta.addInfo( "CRETIM",3,6,12,822,0,null,"IDoc creation time",0,null,fmeta);
      fmeta = new JCoFieldMetaData("MESTYP",6,6,"CHAR","EDI_MESTP3","CHAR6","Logical message type",null,false);
      meta.addInfo( "MESTYP",0,6,12,834,0,null,"Logical message type",0,null,fmeta);
      fmeta = new JCoFieldMetaData("IDOCTYP",8,8,"CHAR","EDI_IDCTP3","CHAR8","Name of basic type",null,false);
      meta.addInfo( "IDOCTYP",0,8,16,846,0,null,"Name of basic type",0,null,fmeta);
      fmeta = new JCoFieldMetaData("CIMTYP",8,8,"CHAR","EDI_CIMTP3","CHAR8","Extension",null,false);
      meta.addInfo( "CIMTYP",0,8,16,862,0,null,"Extension",0,null,fmeta);
      fmeta = new JCoFieldMetaData("RCVPFC",2,2,"CHAR","EDI_RCVPF3","CHAR2","Partner function of recipient",null,false);
      meta.addInfo( "RCVPFC",0,2,4,878,0,null,"Partner function of recipient",0,null,fmeta);
      fmeta = new JCoFieldMetaData("SNDPFC",2,2,"CHAR","EDI_SNDPF3","CHAR2","Partner function of sender",null,false);
      meta.addInfo( "SNDPFC",0,2,4,882,0,null,"Partner function of sender",0,null,fmeta);
      fmeta = new JCoFieldMetaData("SERIAL",20,20,"CHAR","EDI_SERIA3","CHAR20","EDI/ALE: Serialization field",null,false);
      meta.addInfo( "SERIAL",0,20,40,886,0,null,"EDI/ALE: Serialization field",0,null,fmeta);
      fmeta = new JCoFieldMetaData("EXPRSS",1,1,"CHAR","EDI_EXPRS3","CHAR1","Overriding in inbound processing",null,false);
      meta.addInfo( "EXPRSS",0,1,2,926,0,null,"Overriding in inbound processing",0,null,fmeta);
      // The row length is the last field's offset plus its byte length: EXPRSS at 926 plus 2 gives
      // 928.
      meta.setTabLength(928);
      addStructureDefinitionToCache( meta );
      meta = new JCO.MetaData( "EDI_DD" );
      // EDI_DD fields pass null for the extended metadata, so only EDI_DC fields carry a
      // JCoFieldMetaData.
      meta.addInfo( "TABNAM",0,10,20,0,0,null,"Name of external structure",0,null,null);
      meta.addInfo( "MANDT",0,3,6,20,0,null,"Client",0,null,null);
      meta.addInfo( "DOCNUM",0,16,32,26,0,null,"IDoc number",0,null,null);
      meta.addInfo( "SEGNUM",0,6,12,58,0,null,"Number of SAP segment",0,null,null);
      meta.addInfo( "SEGNAM",0,10,20,70,0,null,"Name of SAP segment",0,null,null);
      meta.addInfo( "PSGNUM",0,6,12,90,0,null,"Number of the higher-level SAP segment",0,null,null);
      meta.addInfo( "HLEVEL",0,2,4,102,0,null,"Hierarchy level of SAP segment",0,null,null);
      meta.addInfo( "DTINT2",0,2,4,106,0,null,"Blank field for EDI_DD",0,null,null);
      meta.addInfo( "SDATA",0,1000,2000,110,0,null,"Application data",0,null,null);
      // SDATA holds 1000 characters in 2000 bytes at offset 110, so the row ends at 2110.
      meta.setTabLength(2110);
      addStructureDefinitionToCache( meta );
    }

    // RFC_READ_TABLE
    protected void add_RFC_READ_TABLE() {
      JCO.MetaData meta = new JCO.MetaData( "RFC_READ_TABLE" );
      meta.addInfo( "DELIMITER",0,1,2,0,0,"SPACE","Sign for indicating field limits in DATA",5,null,null);
      meta.addInfo( "NO_DATA",0,1,2,2,0,"SPACE","If <> SPACE, only FIELDS is filled",5,null,null);
      meta.addInfo( "QUERY_TABLE",0,30,60,4,0,null,"Table read",1,null,null);
      // ROWCOUNT and ROWSKIPS keep 4 bytes for a length of 4 rather than doubling like the
      // character fields. ROWCOUNT therefore starts at 64, right after QUERY_TABLE (4 + 60), and
      // ROWSKIPS starts at 68.
      meta.addInfo( "ROWCOUNT",8,4,4,64,0,"0",null,5,null,null);
      meta.addInfo( "ROWSKIPS",8,4,4,68,0,"0",null,5,null,null);
      meta.addInfo( "DATA",99,4,4,0,0,null,"Data read (out)",0,"TAB512",null);
      meta.addInfo( "FIELDS",99,6,6,4,0,null,"Names (in) and structure (out) of fields read",0,"RFC_DB_FLD",null);
      meta.addInfo( "OPTIONS",99,7,7,10,0,null,"Selection entries, \"WHERE clauses\" (in)",0,"RFC_DB_OPT",null);
      // Exception entries (type 98) have zero length and offset -1, so they take no space in the
      // parameter layout.
      meta.addInfo( "DATA_BUFFER_EXCEEDED",98,0,0,-1,0,null,"Selected fields do not fit into structure DATA",0,null,null);
      meta.addInfo( "FIELD_NOT_VALID",98,0,0,-1,0,null,"Field to be read not in table",0,null,null);
      meta.addInfo( "NOT_AUTHORIZED",98,0,0,-1,0,null,"User not authorized to access QUERY_TABLE",0,null,null);
      meta.addInfo( "OPTION_NOT_VALID",98,0,0,-1,0,null,"Selection entries (e.g. syntax) incorrect",0,null,null);
      meta.addInfo( "TABLE_NOT_AVAILABLE",98,0,0,-1,0,null,"QUERY_TABLE not active in Dictionary",0,null,null);
      meta.addInfo( "TABLE_WITHOUT_DATA",98,0,0,-1,0,null,"QUERY_TABLE is name of structure",0,null,null);
      addFunctionInterfaceToCache(meta);
      // meta is reused for each definition. Each definition is added to the cache before the
      // variable is replaced, otherwise it would be dropped.
      meta = new JCO.MetaData( "TAB512" );
      meta.addInfo( "WA",0,512,1024,0,0,null,"Character field length 512",0,null,null);
      meta.setTabLength(1024);
      addStructureDefinitionToCache( meta );
      meta = new JCO.MetaData( "RFC_DB_FLD" );
      meta.addInfo( "FIELDNAME",0,30,60,0,0,null,"Field name",0,null,null);
      // OFFSET and LENGTH are six-character numeric fields, and like the character fields each
      // takes 12 bytes.
      meta.addInfo( "OFFSET",6,6,12,60,0,null,"Offset of a field in work area",0,null,null);
      meta.addInfo( "LENGTH",6,6,12,72,0,null,"Length (no. of characters)",0,null,null);
      meta.addInfo( "TYPE",0,1,2,84,0,null,"ABAP data type (C,D,N,...)",0,null,null);
      meta.addInfo( "FIELDTEXT",0,60,120,86,0,null,"Short text describing R/3 Repository objects",0,null,null);
      // FIELDTEXT at 86 plus 120 bytes gives 206.
      meta.setTabLength(206);
      addStructureDefinitionToCache( meta );
      meta = new JCO.MetaData( "RFC_DB_OPT" );
      meta.addInfo( "TEXT",0,72,144,0,0,null,"Text line of a message",0,null,null);
      meta.setTabLength(144);
      addStructureDefinitionToCache( meta );
    }
    }

  /**
   * Layout in which addInfo takes no separate byte length. Offsets advance by the character
   * length, one byte per character.
   */
  private static class JCoStaticRepository610NUC extends JCoStaticRepository40 {

    protected JCoStaticRepository610NUC() {
      // Without an argument, the repository takes this fixed name.
      this("JCoIDoc.JCoStaticRepository for SAP Release 6.10 Non-Unicode");
    }

    protected JCoStaticRepository610NUC(String name) {
      super(name);
    }

    protected void add_EDI_AGREE_OUT_MESSTYPE_READ() {
      JCO.MetaData meta = new JCO.MetaData( "EDI_AGREE_OUT_MESSTYPE_READ" );
      // REC_EDK13 and REC_EDD13 use type 17 and take their layouts from EDK13 and EDD13, which are
      // defined below.
      meta.addInfo( "REC_EDK13",17,9,0,0,null,"Key fields for reading from EDP13",1,"EDK13",null);
      meta.addInfo( "REC_EDD13",17,9,0,0,null,"Data section from entry in EDP13",2,"EDD13",null);
      meta.addInfo( "DB_ERROR",98,0,-1,0,null,"Database Error While Reading",0,null,null);
      meta.addInfo( "ENTRY_NOT_EXIST",98,0,-1,0,null,"Entry Does not Exist in Table",0,null,null);
      addFunctionInterfaceToCache(meta);
      meta = new JCO.MetaData( "EDK13" );
      // MANDT takes 3 bytes at 0, so RCVPRN starts at 3 and RCVPRT at 13 (3 + 10).
      meta.addInfo( "MANDT",0,3,0,0,null,"Client",0,null,null);
      meta.addInfo( "RCVPRN",0,10,3,0,null,"Partner number of recipient",0,null,null);
      meta.addInfo( "RCVPRT",0,2,13,0,null,"Partner type of recipient",0,null,null);
      meta.addInfo( "RCVPFC",0,2,15,0,null,"Partner function of recipient",0,null,null);
      meta.addInfo( "MESTYP",0,30,17,0,null,"Logical message type",0,null,null);
      meta.addInfo( "MESCOD",0,3,47,0,null,"Logical message code",0,null,null);
      meta.addInfo( "MESFCT",0,3,50,0,null,"Logical message function",0,null,null);
      meta.addInfo( "TEST",0,1,53,0,null,"Flag for test mode",0,null,null);
      // TEST is 1 byte at 53, giving 54.
      meta.setTabLength(54);
      addStructureDefinitionToCache( meta );
      meta = new JCO.MetaData( "EDD13" );
      meta.addInfo( "METHOD",0,1,0,0,null,"Choice: EDI or ALE (no longer used)",0,null,null);
      meta.addInfo( "DOCTYP",0,8,1,0,null,"IDoc type (enhanced basic type)",0,null,null);
      meta.addInfo( "SYNCHK",0,1,9,0,null,"Flag: Syntax check",0,null,null);
      meta.addInfo( "USRTYP",0,10,10,0,null,"Agent type",0,null,null);
      meta.addInfo( "USRKEY",0,70,20,0,null,"Permitted users: ID",0,null,null);
      meta.addInfo( "USRLNG",0,1,90,0,null,"Language of notification",0,null,null);
      meta.addInfo( "ALEADR",0,10,91,0,null,"Address for ALE",0,null,null);
      meta.addInfo( "ALESCA",0,3,101,0,null,"Communication type of recipient for ALE",0,null,null);
      meta.addInfo( "OUTMOD",0,1,104,0,null,"Output mode",0,null,null);
      meta.addInfo( "RCVPOR",0,10,105,0,null,"Receiver port",0,null,null);
      meta.addInfo( "IDOCTYP",0,30,115,0,null,"Basic type",0,null,null);
      meta.addInfo( "CIMTYP",0,30,145,0,null,"Extension (customer extension of basic IDoc type)",0,null,null);
      meta.addInfo( "STD",0,1,175,0,null,"EDI standard",0,null,null);
      meta.addInfo( "STDVRS",0,6,176,0,null,"Version of EDI standard",0,null,null);
      meta.addInfo( "STDMES",0,6,182,0,null,"EDI message type",0,null,null);
      // PCKSIZ and IDOCVRS also advance by their character lengths: PCKSIZ at 188 plus 4 puts
      // IDOCVRS at 192.
      meta.addInfo( "PCKSIZ",6,4,188,0,null,"Size of IDoc packets to be sent (unit: IDoc)",0,null,null);
      meta.addInfo( "IDOCVRS",6,6,192,0,null,"Version of segment definition (not used)",0,null,null);
      meta.addInfo( "SEGREL",0,4,198,0,null,"Release of IDoc segment",0,null,null);
      meta.addInfo( "EDIVIEW",0,30,202,0,null,"View of IDoc type",0,null,null);
      meta.addInfo( "SEGAPPLREL",0,10,232,0,null,"Application release in which IDoc segment released",0,null,null);
      meta.addInfo( "QURULE",0,30,242,0,null,"Rule Name",0,null,null);
      // QURULE at 242 plus 30 gives 272.
      meta.setTabLength(272);
      addStructureDefinitionToCache( meta );
    }
  }


  /**
   * Static repository holding the function and structure definitions for SAP release 4.0.
   */
  private static class JCoStaticRepository40 extends JCO.BasicRepository implements IRepository
  {

    /**
     * This constructor uses a fixed descriptive name; the one-argument constructor lets a subclass
     * choose its own.
     */
    protected JCoStaticRepository40()
    {
        this("JCoIDoc.JCoStaticRepository for SAP Release 4.0");
    }

    /**
     * All definitions are registered during construction, so they are in place once the
     * constructor returns.
     */
    protected JCoStaticRepository40(String name)
    {
      super(name);


            add_EDI_AGREE_OUT_MESSTYPE_READ();
            add_IDOC_INBOUND_ASYNCHRONOUS();
            add_IDOCTYPE_READ_COMPLETE();
            add_INBOUND_IDOC_PROCESS();
            add_RFC_READ_TABLE();

    }


protected void add_EDI_AGREE_OUT_MESSTYPE_READ()
{
    JCO.MetaData   metaData;

    metaData = new JCO.MetaData("EDI_AGREE_OUT_MESSTYPE_READ");
    // REC_EDK13 and REC_EDD13 refer to the structures EDK13 and EDD13 by name, and those are
    // registered further down in this method. A rename must be made in both places.
    metaData.addInfo( "REC_EDK13" , 17, 9, 0, 0, null, "Key fields for reading from EDP13", 1, "EDK13", null);
    metaData.addInfo( "REC_EDD13" , 17, 9, 0, 0, null, "Data section from entry in EDP13", 2, "EDD13", null);
    //Exceptions
    metaData.addInfo( "DB_ERROR" , 98, 0, -1, 0, null, "Database Error While Reading", 0,null, null);
    // Like DB_ERROR, this exception is given length 0 and offset -1, so it takes no space in the
    // parameter layout.
    metaData.addInfo( "ENTRY_NOT_EXIST" , 98, 0, -1, 0, null, "Entry Does not Exist in Table", 0,null, null);
    addFunctionInterfaceToCache(metaData);

    //EDK13
    metaData = new JCO.MetaData("EDK13");

    // Fields are packed back to back: each offset is the previous offset plus that field's length.
    // For example, RCVPRN at 3 follows MANDT's 3 characters at 0.
    metaData.addInfo( "MANDT" , 0, 3, 0, 0, null, "Client", 0, null, null);
    metaData.addInfo( "RCVPRN" , 0, 10, 3, 0, null, "Partner number of recipient", 0, null, null);
    metaData.addInfo( "RCVPRT" , 0, 2, 13, 0, null, "Partner type of recipient", 0, null, null);
    metaData.addInfo( "RCVPFC" , 0, 2, 15, 0, null, "Partner function of recipient", 0, null, null);
    metaData.addInfo( "MESTYP" , 0, 30, 17, 0, null, "Logical message type", 0, null, null);
    metaData.addInfo( "MESCOD" , 0, 3, 47, 0, null, "Logical message code", 0, null, null);
    metaData.addInfo( "MESFCT" , 0, 3, 50, 0, null, "Logical message function", 0, null, null);
    metaData.addInfo( "TEST" , 0, 1, 53, 0, null, "Flag for test mode", 0, null, null);

    // The total length is the last field's offset plus its length, so TEST at 53 plus 1 gives 54.
    // Changing any field length means shifting every later offset and this value.
    metaData.setTabLength(54);
    addStructureDefinitionToCache(metaData);

    //EDD13
    metaData = new JCO.MetaData("EDD13");

    metaData.addInfo( "METHOD" , 0, 1, 0, 0, null, "Choice: EDI or ALE (no longer used)", 0, null, null);
    metaData.addInfo( "DOCTYP" , 0, 8, 1, 0, null, "IDoc type (enhanced basic type)", 0, null, null);
    metaData.addInfo( "SYNCHK" , 0, 1, 9, 0, null, "Flag: Syntax check", 0, null, null);
    metaData.addInfo( "USRTYP" , 0, 10, 10, 0, null, "Recipient type", 0, null, null);
    metaData.addInfo( "USRKEY" , 0, 70, 20, 0, null, "Party to be notified", 0, null, null);
    metaData.addInfo( "USRLNG" , 0, 1, 90, 0, null, "Language of notification", 0, null, null);
    metaData.addInfo( "ALEADR" , 0, 10, 91, 0, null, "Address for ALE", 0, null, null);
    metaData.addInfo( "ALESCA" , 0, 3, 101, 0, null, "Communication type of recipient for ALE", 0, null, null);
    metaData.addInfo( "OUTMOD" , 0, 1, 104, 0, null, "Output mode", 0, null, null);
    metaData.addInfo( "RCVPOR" , 0, 10, 105, 0, null, "Receiver port", 0, null, null);
    metaData.addInfo( "IDOCTYP" , 0, 30, 115, 0, null, "Basic type", 0, null, null);
    metaData.addInfo( "CIMTYP" , 0, 30, 145, 0, null, "Extension (customer extension of basic IDoc type)", 0, null, null);
    metaData.addInfo( "STD" , 0, 1, 175, 0, null, "EDI standard", 0, null, null);
    metaData.addInfo( "STDVRS" , 0, 6, 176, 0, null, "Version of EDI standard", 0, null, null);
    metaData.addInfo( "STDMES" , 0, 6, 182, 0, null, "EDI message type", 0, null, null);
    // PCKSIZ and IDOCVRS are the only EDD13 fields with a nonzero type code; all the others use 0.
    metaData.addInfo( "PCKSIZ" , 6, 4, 188, 0, null, "Size of IDoc packets to be sent (unit: IDoc)", 0, null, null);
    metaData.addInfo( "IDOCVRS" , 6, 6, 192, 0, null, "Version of segment definition (not used)", 0, null, null);
    metaData.addInfo( "SEGREL" , 0, 4, 198, 0, null, "Release of IDoc segment", 0, null, null);

    // SEGREL at 198 plus 4 gives 202.
    metaData.setTabLength(202);
    addStructureDefinitionToCache(metaData);
}


protected void add_IDOC_INBOUND_ASYNCHRONOUS()
{

    JCO.MetaData   metaData;

    metaData = new JCO.MetaData("IDOC_INBOUND_ASYNCHRONOUS");

    // Both parameters use type 99 and name their row structure in the ninth argument.
    // IDOC_DATA_REC_40 starts at offset 19, right after the 19 given to the control record.
    metaData.addInfo( "IDOC_CONTROL_REC_40" , 99, 19, 0, 0, null, null, 0, "EDI_DC40", null); //reference to the control record
    metaData.addInfo( "IDOC_DATA_REC_40" , 99, 16, 19, 0, null, null, 0, "EDI_DD40", null); //reference to the data record

    addFunctionInterfaceToCache(metaData);

    // This interface matches IDOC_INBOUND_ASYNCHRONOUS except that its data record parameter names
    // EDI_DD40_WITH_BINARY_DATA as its row structure.
    metaData = new JCO.MetaData("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");

    metaData.addInfo( "IDOC_CONTROL_REC_40" , 99, 19, 0, 0, null, null, 0, "EDI_DC40", null); //reference to the control record
    metaData.addInfo( "IDOC_DATA_REC_40" , 99, 16, 19, 0, null, null, 0, "EDI_DD40_WITH_BINARY_DATA", null); //reference to the data record

    addFunctionInterfaceToCache(metaData);

//EDI_DC40
    metaData = new JCO.MetaData("EDI_DC40");

    //fields
    JCoFieldMetaData fieldMeta =
        new JCoFieldMetaData("TABNAM", 10, 10, "CHAR", "EDI4TABNAM", "EDI_TABNAM", "Name of table structure", null, false);
    // fieldMeta is reassigned before every field. Each instance repeats the name, description and
    // length passed to addInfo, so an edit to one call must be made to the other as well.
    metaData.addInfo( "TABNAM" , 0, 10, 0, 0, null, "Name of table structure", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("MANDT", 3, 3, "CLNT", "EDI4MANDT", "MANDT", "Client", "T000", false);
    metaData.addInfo( "MANDT" , 0, 3, 10, 0, null, "Client", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("DOCNUM", 16, 16, "CHAR", "EDI4DOCNUC", "EDI_CHAR16", "IDoc number", null, false);
    metaData.addInfo( "DOCNUM" , 0, 16, 13, 0, null, "IDoc number", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("DOCREL", 4, 4, "CHAR", "EDI4DOCREL", "SAPRL", "SAP Release for IDoc", null, false);
    metaData.addInfo( "DOCREL" , 0, 4, 29, 0, null, "SAP Release for IDoc", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("STATUS", 2, 2, "CHAR", "EDI4STATUS", "EDI_STATUS", "Status of IDoc", "TEDS1", false);
    metaData.addInfo( "STATUS" , 0, 2, 33, 0, null, "Status of IDoc", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("DIRECT", 1, 1, "CHAR", "EDI4DIRECT", "EDI_DIRECT", "Direction", null, false);
    metaData.addInfo( "DIRECT" , 0, 1, 35, 0, null, "Direction", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("OUTMOD", 1, 1, "CHAR", "EDI4OUTMOD", "EDI_OUTMOD", "Output mode", null, false);
    metaData.addInfo( "OUTMOD" , 0, 1, 36, 0, null, "Output mode", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("EXPRSS", 1, 1, "CHAR", "EDI4EXPRSS", "EDI_EXPRSS", "Overriding in inbound processing", null, false);
    metaData.addInfo( "EXPRSS" , 0, 1, 37, 0, null, "Overriding in inbound processing", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("TEST", 1, 1, "CHAR", "EDI4TEST", "EDI_TEST", "Test flag", null, false);
    metaData.addInfo( "TEST" , 0, 1, 38, 0, null, "Test flag", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("IDOCTYP", 30, 30, "CHAR", "EDI4IDOCTP", "EDI_IDOCTP", "Name of basic type", "EDBAS", false);
    metaData.addInfo( "IDOCTYP" , 0, 30, 39, 0, null, "Name of basic type", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("CIMTYP", 30, 30, "CHAR", "EDI4CIMTYP", "EDI_CIMTYP", "Extension (defined by customer)", "EDCIM", false);
    metaData.addInfo( "CIMTYP" , 0, 30, 69, 0, null, "Extension (defined by customer)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("MESTYP", 30, 30, "CHAR", "EDI4MESTYP", "EDI_MESTYP", "Message type", "EDMSG", false);
    metaData.addInfo( "MESTYP" , 0, 30, 99, 0, null, "Message type", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("MESCOD", 3, 3, "CHAR", "EDI4MESCOD", "EDI_MESCOD", "Message code", null, false);
    metaData.addInfo( "MESCOD" , 0, 3, 129, 0, null, "Message code", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("MESFCT", 3, 3, "CHAR", "EDI4MESFCT", "EDI_MESFCT", "Message function", null, false);
    metaData.addInfo( "MESFCT" , 0, 3, 132, 0, null, "Message function", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("STD", 1, 1, "CHAR", "EDI4STD", "EDI_STD", "EDI standard, flag", null, false);
    metaData.addInfo( "STD" , 0, 1, 135, 0, null, "EDI standard, flag", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("STDVRS", 6, 6, "CHAR", "EDI4STDVRS", "EDI_STDVRS", "EDI standard, version and release", null, false);
    metaData.addInfo( "STDVRS" , 0, 6, 136, 0, null, "EDI standard, version and release", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("STDMES", 6, 6, "CHAR", "EDI4STDMES", "EDI_STDMES", "EDI message type", null, false);
    metaData.addInfo( "STDMES" , 0, 6, 142, 0, null, "EDI message type", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDPOR", 10, 10, "CHAR", "EDI4SNDPOR", "EDI_PORT", "Sender port (SAP System, external subsystem)", null, false);
    metaData.addInfo( "SNDPOR" , 0, 10, 148, 0, null, "Sender port (SAP System, external subsystem)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDPRT", 2, 2, "CHAR", "EDI4SNDPRT", "EDI_PARTYP", "Partner type of sender", null, false);
    metaData.addInfo( "SNDPRT" , 0, 2, 158, 0, null, "Partner type of sender", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDPFC", 2, 2, "CHAR", "EDI4SNDPFC", "EDI_PARVW", "Partner Function of Sender", null, false);
    metaData.addInfo( "SNDPFC" , 0, 2, 160, 0, null, "Partner Function of Sender", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDPRN", 10, 10, "CHAR", "EDI4SNDPRN", "EDI_PARNUM", "Partner number of sender", null, false);
    metaData.addInfo( "SNDPRN" , 0, 10, 162, 0, null, "Partner number of sender", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDSAD", 21, 21, "CHAR", "EDI4SNDSAD", "CHAR21", "Sender address (SADR)", null, false);
    metaData.addInfo( "SNDSAD" , 0, 21, 172, 0, null, "Sender address (SADR)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDLAD", 70, 70, "CHAR", "EDI4SNDLAD", "EDI_LOGADR", "Logical address of sender", null, false);
    metaData.addInfo( "SNDLAD" , 0, 70, 193, 0, null, "Logical address of sender", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVPOR", 10, 10, "CHAR", "EDI4RCVPOR", "EDI_PORT", "Receiver port", null, false);
    metaData.addInfo( "RCVPOR" , 0, 10, 263, 0, null, "Receiver port", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVPRT", 2, 2, "CHAR", "EDI4RCVPRT", "EDI_PARTYP", "Partner type of recipient", null, false);
    metaData.addInfo( "RCVPRT" , 0, 2, 273, 0, null, "Partner type of recipient", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVPFC", 2, 2, "CHAR", "EDI4RCVPFC", "EDI_PARVW", "Partner function of recipient", null, false);
    metaData.addInfo( "RCVPFC" , 0, 2, 275, 0, null, "Partner function of recipient", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVPRN", 10, 10, "CHAR", "EDI4RCVPRN", "EDI_PARNUM", "Partner number of recipient", null, false);
    metaData.addInfo( "RCVPRN" , 0, 10, 277, 0, null, "Partner number of recipient", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVSAD", 21, 21, "CHAR", "EDI4RCVSAD", "CHAR21", "Recipient address (SADR)", null, false);
    metaData.addInfo( "RCVSAD" , 0, 21, 287, 0, null, "Recipient address (SADR)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVLAD", 70, 70, "CHAR", "EDI4RCVLAD", "EDI_LOGADR", "Logical address of recipient", null, false);
    metaData.addInfo( "RCVLAD" , 0, 70, 308, 0, null, "Logical address of recipient", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("CREDAT", 8, 8, "DATS", "EDI4CREDAT", "DATUM", "Created on", null, false);
    // CREDAT and CRETIM are the only fields in this structure with a nonzero type code. This
    // matches the DATS and TIMS data types in their field metadata, so keep the two in step.
    metaData.addInfo( "CREDAT" , 1, 8, 378, 0, null, "Created on", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("CRETIM", 6, 6, "TIMS", "EDI4CRETIM", "UZEIT", "Time created", null, false);
    metaData.addInfo( "CRETIM" , 3, 6, 386, 0, null, "Time created", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("REFINT", 14, 14, "CHAR", "EDI4REFINT", "EDI_REFNUM", "Transmission file (EDI Interchange)", null, false);
    metaData.addInfo( "REFINT" , 0, 14, 392, 0, null, "Transmission file (EDI Interchange)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("REFGRP", 14, 14, "CHAR", "EDI4REFGRP", "EDI_REFNUM", "Message group (EDI Message Group)", null, false);
    metaData.addInfo( "REFGRP" , 0, 14, 406, 0, null, "Message group (EDI Message Group)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("REFMES", 14, 14, "CHAR", "EDI4REFMES", "EDI_REFNUM", "Message (EDI Message)", null, false);
    metaData.addInfo( "REFMES" , 0, 14, 420, 0, null, "Message (EDI Message)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("ARCKEY", 70, 70, "CHAR", "EDI4ARCKEY", "EDI_ARCKEY", "Key for external message archive", null, false);
    metaData.addInfo( "ARCKEY" , 0, 70, 434, 0, null, "Key for external message archive", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SERIAL", 20, 20, "CHAR", "EDI4SERIAL", "CHAR20", "Serialization", null, false);
    metaData.addInfo( "SERIAL" , 0, 20, 504, 0, null, "Serialization", 0, null, fieldMeta);

    // SERIAL at 504 plus 20 gives 524. The offsets from TABNAM at 0 onward must stay contiguous
    // for this total to hold.
    metaData.setTabLength(524);
    addStructureDefinitionToCache(metaData);

//EDI_DD40
    metaData = new JCO.MetaData("EDI_DD40");//the name of the structure

    //The format of the structure
    metaData.addInfo( "SEGNAM" , 0, 30, 0, 0, null, "Segment (external name)", 0, null, null);
    // The same packing rule applies here: MANDT at 30 follows SEGNAM's 30 characters at 0.
    metaData.addInfo( "MANDT" , 0, 3, 30, 0, null, "Client", 0, null, null);
    metaData.addInfo( "DOCNUM" , 0, 16, 33, 0, null, "IDoc number", 0, null, null);
    metaData.addInfo( "SEGNUM" , 0, 6, 49, 0, null, "Segment number", 0, null, null);
    metaData.addInfo( "PSGNUM" , 6, 6, 55, 0, null, "Number of superior parent segment", 0, null, null);
    metaData.addInfo( "HLEVEL" , 0, 2, 61, 0, null, "Hierarchy level of SAP segment", 0, null, null);
    // SDATA is the last field, and 63 plus its 1000 characters gives the tab length of 1063.
    metaData.addInfo( "SDATA" , 0, 1000, 63, 0, null, "Application data", 0, null, null);

    metaData.setTabLength(1063);
    addStructureDefinitionToCache(metaData);

//EDI_DD40_WITH_BINARY_DATA
    metaData = new JCO.MetaData("EDI_DD40_WITH_BINARY_DATA");//the name of the structure

    //The format of the structure
    metaData.addInfo( "SEGNAM" , 0, 30, 0, 0, null, "Segment (external name)", 0, null, null);
    metaData.addInfo( "MANDT" , 0, 3, 30, 0, null, "Client", 0, null, null);
    metaData.addInfo( "DOCNUM" , 0, 16, 33, 0, null, "IDoc number", 0, null, null);
    metaData.addInfo( "SEGNUM" , 0, 6, 49, 0, null, "Segment number", 0, null, null);
    metaData.addInfo( "PSGNUM" , 6, 6, 55, 0, null, "Number of superior parent segment", 0, null, null);
    metaData.addInfo( "HLEVEL" , 0, 2, 61, 0, null, "Hierarchy level of SAP segment", 0, null, null);
    // The only difference from EDI_DD40 is type code 4 on SDATA instead of 0; every offset and the
    // total of 1063 stay the same, so both data record structures share one layout.
    metaData.addInfo( "SDATA" , 4, 1000, 63, 0, null, "Application data", 0, null, null);

    metaData.setTabLength(1063);
    addStructureDefinitionToCache(metaData);
}

		// registers the IDOCTYPE_READ_COMPLETE function interface and the structures it uses
		protected void add_IDOCTYPE_READ_COMPLETE() {
			JCO.MetaData meta = new JCO.MetaData("IDOCTYPE_READ_COMPLETE");
			// Import fields are packed back to back, each offset being the previous offset plus
			// its length (0, 30, 60, 64, 74), so resizing one field shifts every field after it.
			meta.addInfo("PI_CIMTYP",JCO.TYPE_CHAR,30,0,0,null,"Extension",5,null,null);
			meta.addInfo("PI_IDOCTYP",JCO.TYPE_CHAR,30,30,0,null,"Basic type",1,null,null);
			meta.addInfo("PI_RELEASE",JCO.TYPE_CHAR,4,60,0,"SY-SAPRL","Release",5,null,null);
			meta.addInfo("PI_APPLREL",JCO.TYPE_CHAR,10,64,0,null,"IDoc Development: Application Release of Segment Definition",5,null,null);
			meta.addInfo("PI_VERSION",JCO.TYPE_CHAR,1,74,0,"'3'","Version of IDoc record types",5,null,null);
			// Table parameters do not follow the byte layout of the import fields: their lengths
			// 9, 10, 11, 11 sit at offsets 0, 9, 19, 30, so each offset is the running sum of the
			// lengths before it. The structure name passed here must match a definition registered
			// below letter for letter.
			meta.addInfo("PE_HEADER",JCO.TYPE_STRUCTURE,9,0,0,null,"Header data for IDoc type",2,"EDI_IAPI10",null);
			meta.addInfo("PT_FIELDS",JCO.TYPE_TABLE,9,0,0,null,"Structure of segments for IDoc type (fields)",0,"EDI_IAPI12",null);
			meta.addInfo("PT_FVALUES",JCO.TYPE_TABLE,10,9,0,null,"Permitted values for segment fields",0,"EDI_IAPI14",null);
			meta.addInfo("PT_MESSAGES",JCO.TYPE_TABLE,11,19,0,null,"Linked logical messages",0,"EDI_IAPI17",null);
			meta.addInfo("PT_SEGMENTS",JCO.TYPE_TABLE,11,30,0,null,"Structure of IDoc type (segments)",0,"EDI_IAPI11",null);
			// Exceptions carry no data, so they use length 0 and offset -1.
			meta.addInfo("OBJECT_UNKNOWN",JCO.TYPE_EXCEPTION,0,-1,0,null,"Basic type or extension does not exist",0,null,null);
			meta.addInfo("RELATION_NOT_FOUND",JCO.TYPE_EXCEPTION,0,-1,0,null,"Extension and basic type not assigned",0,null,null);
			meta.addInfo("SEGMENT_UNKNOWN",JCO.TYPE_EXCEPTION,0,-1,0,null,"Segment could not be read",0,null,null);
			addFunctionInterfaceToCache(meta);
			// Each structure below is looked up by the name given in the PE_HEADER and PT_ entries
			// above.
			meta = new JCO.MetaData("EDI_IAPI10");
			meta.addInfo("IDOCTYP",JCO.TYPE_CHAR,30,0,0,null,"Basic type",0,null,null);
			meta.addInfo("CIMTYP",JCO.TYPE_CHAR,30,30,0,null,"Extension",0,null,null);
			meta.addInfo("STRUCTTYPE",JCO.TYPE_CHAR,1,60,0,null,"Development object type",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,61,0,null,"Short description of object",0,null,null);
			meta.addInfo("PRETYP",JCO.TYPE_CHAR,30,121,0,null,"Predecessor of basic type or extension",0,null,null);
			meta.addInfo("RELEASED",JCO.TYPE_CHAR,4,151,0,null,"Released in",0,null,null);
			meta.addInfo("PRESP",JCO.TYPE_CHAR,12,155,0,null,"Responsible person",0,null,null);
			meta.addInfo("PWORK",JCO.TYPE_CHAR,12,167,0,null,"Processing person",0,null,null);
			meta.addInfo("PLAST",JCO.TYPE_CHAR,12,179,0,null,"Last change: Person",0,null,null);
			meta.addInfo("APPLREL",JCO.TYPE_CHAR,10,191,0,null,"Application Release in which Basic Type Was Released",0,null,null);
			// The record length must equal the end of the last field, 191 + 10 = 201; change it
			// whenever a field is added or resized.
			meta.setTabLength(201);
			addStructureDefinitionToCache(meta);
			meta = new JCO.MetaData("EDI_IAPI12");
			meta.addInfo("SEGMENTTYP",JCO.TYPE_CHAR,30,0,0,null,"Segment type in 30-character format",0,null,null);
			meta.addInfo("FIELDNAME",JCO.TYPE_CHAR,30,30,0,null,"Field name",0,null,null);
			meta.addInfo("INTLEN",JCO.TYPE_NUM,6,60,0,null,"Internal length in bytes",0,null,null);
			meta.addInfo("EXTLEN",JCO.TYPE_NUM,6,66,0,null,"Output length",0,null,null);
			meta.addInfo("FIELD_POS",JCO.TYPE_NUM,6,72,0,null,"Position number of field",0,null,null);
			meta.addInfo("BYTE_FIRST",JCO.TYPE_NUM,6,78,0,null,"Position of first byte",0,null,null);
			meta.addInfo("BYTE_LAST",JCO.TYPE_NUM,6,84,0,null,"Position of last byte",0,null,null);
			meta.addInfo("ROLLNAME",JCO.TYPE_CHAR,30,90,0,null,"Data element (semantic domain)",0,null,null);
			meta.addInfo("DOMNAME",JCO.TYPE_CHAR,30,120,0,null,"Domain name",0,null,null);
			meta.addInfo("DATATYPE",JCO.TYPE_CHAR,4,150,0,null,"ABAP/4 Dictionary: Screen data type for Screen Painter",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,154,0,null,"Short description of object",0,null,null);
			meta.addInfo("ISOCODE",JCO.TYPE_CHAR,1,214,0,null,"IDOC development: ISO code ID in field",0,null,null);
			meta.addInfo("VALUETAB",JCO.TYPE_CHAR,30,215,0,null,"Value table for IDoc segm. field",0,null,null);
			// Record length is the end of VALUETAB, 215 + 30 = 245.
			meta.setTabLength(245);
			addStructureDefinitionToCache(meta);
			meta = new JCO.MetaData("EDI_IAPI14");
			meta.addInfo("STRNAME",JCO.TYPE_CHAR,30,0,0,null,"Name of internal structure",0,null,null);
			meta.addInfo("FIELDNAME",JCO.TYPE_CHAR,30,30,0,null,"Field name",0,null,null);
			meta.addInfo("FLDVALUE_L",JCO.TYPE_CHAR,10,60,0,null,"Lower value/single value",0,null,null);
			meta.addInfo("FLDVALUE_H",JCO.TYPE_CHAR,10,70,0,null,"Upper value",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,80,0,null,"Explanatory short text",0,null,null);
			// Record length is the end of DESCRP, 80 + 60 = 140.
			meta.setTabLength(140);
			addStructureDefinitionToCache(meta);
			meta = new JCO.MetaData("EDI_IAPI17");
			meta.addInfo("MESTYP",JCO.TYPE_CHAR,30,0,0,null,"Message type",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,30,0,null,"Short description of object",0,null,null);
			meta.addInfo("IDOCTYP",JCO.TYPE_CHAR,30,90,0,null,"Basic type",0,null,null);
			meta.addInfo("CIMTYP",JCO.TYPE_CHAR,30,120,0,null,"Extension",0,null,null);
			meta.addInfo("RELEASED",JCO.TYPE_CHAR,4,150,0,null,"Release for which message type assignment is valid",0,null,null);
			// Record length is the end of RELEASED, 150 + 4 = 154.
			meta.setTabLength(154);
			addStructureDefinitionToCache(meta);
			meta = new JCO.MetaData("EDI_IAPI11");
			// NUM fields count digit positions, so NR takes 4 characters and SEGMENTTYP starts
			// right after it at offset 4.
			meta.addInfo("NR",JCO.TYPE_NUM,4,0,0,null,"Sequential Number of SegmentImpl in IDoc Type",0,null,null);
			meta.addInfo("SEGMENTTYP",JCO.TYPE_CHAR,30,4,0,null,"Segment type in 30-character format",0,null,null);
			meta.addInfo("SEGMENTDEF",JCO.TYPE_CHAR,30,34,0,null,"IDoc Development : SegmentImpl definition",0,null,null);
			meta.addInfo("QUALIFIER",JCO.TYPE_CHAR,1,64,0,null,"Flag: Qualified segment in IDoc",0,null,null);
			meta.addInfo("SEGLEN",JCO.TYPE_NUM,4,65,0,null,"Length of a field (number of positions)",0,null,null);
			meta.addInfo("PARSEG",JCO.TYPE_CHAR,30,69,0,null,"Segment type in 30-character format",0,null,null);
			meta.addInfo("PARPNO",JCO.TYPE_NUM,4,99,0,null,"Sequential number of parent segment",0,null,null);
			meta.addInfo("PARFLG",JCO.TYPE_CHAR,1,103,0,null,"Flag for parent segment: SegmentImpl is start of segment group",0,null,null);
			meta.addInfo("MUSTFL",JCO.TYPE_CHAR,1,104,0,null,"Flag: Mandatory entry",0,null,null);
			meta.addInfo("OCCMIN",JCO.TYPE_NUM,10,105,0,null,"Minimum number of segments in sequence",0,null,null);
			meta.addInfo("OCCMAX",JCO.TYPE_NUM,10,115,0,null,"Maximum number of segments in sequence",0,null,null);
			meta.addInfo("HLEVEL",JCO.TYPE_NUM,2,125,0,null,"Hierarchy level of IDoc type segment",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,127,0,null,"Short description of object",0,null,null);
			meta.addInfo("GRP_MUSTFL",JCO.TYPE_CHAR,1,187,0,null,"Flag for groups: Mandatory",0,null,null);
			meta.addInfo("GRP_OCCMIN",JCO.TYPE_NUM,10,188,0,null,"Minimum number of groups in sequence",0,null,null);
			meta.addInfo("GRP_OCCMAX",JCO.TYPE_NUM,10,198,0,null,"Maximum number of groups in sequence",0,null,null);
			meta.addInfo("REFSEGTYP",JCO.TYPE_CHAR,30,208,0,null,"Segment type in 30-character format",0,null,null);
			// Record length is the end of REFSEGTYP, 208 + 30 = 238.
			meta.setTabLength(238);
			addStructureDefinitionToCache(meta);
		}
    /**
     * Registers the two inbound IDoc function interfaces together with the three structures their
     * tables reference.
     */
    protected void add_INBOUND_IDOC_PROCESS() {

      JCO.MetaData meta = new JCO.MetaData("INBOUND_IDOC_PROCESS");
      // For table parameters the ninth argument names a structure that is registered further down
      // in this method, so a rename must change both sides. The length equals the parameter name's
      // character count (IDOC_CONTROL is 12), and offsets run on from it, which puts IDOC_DATA at
      // 12.
      meta.addInfo("IDOC_CONTROL", 99, 12, 0, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
      meta.addInfo("IDOC_DATA", 99, 9, 12, 0, null, "Data records for IDocs passed", 0, "EDI_DD", null);
      addFunctionInterfaceToCache(meta);

      // The parameters match INBOUND_IDOC_PROCESS. Only IDOC_DATA points at the binary-data
      // structure, while IDOC_CONTROL still uses EDI_DC.
      meta = new JCO.MetaData("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
      meta.addInfo("IDOC_CONTROL", 99, 12, 0, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
      meta.addInfo("IDOC_DATA", 99, 9, 12, 0, null, "Data records for IDocs passed", 0, "EDI_DD_WITH_BINARY_DATA", null);
      addFunctionInterfaceToCache(meta);

      meta = new JCO.MetaData("EDI_DC");
      // Each EDI_DC field gets extended metadata built just before its addInfo call. fieldMeta is
      // reassigned every time, so the object passed must be the one built for that same field. Its
      // internal and output lengths repeat the addInfo length.
      JCoFieldMetaData fieldMeta = new JCoFieldMetaData("TABNAM", 10, 10, "CHAR", "EDI_TABNA3", "CHAR10", "Name of external structure", null, false);
      meta.addInfo("TABNAM", 0, 10, 0, 0, null, "Name of external structure", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("MANDT", 3, 3, "CHAR", "EDI_MANDT3", "CHAR3", "Client", null, false);
      meta.addInfo("MANDT", 0, 3, 10, 0, null, "Client", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("DOCNUM", 16, 16, "CHAR", "EDI_DOCNC3", "CHAR16", "IDoc number", null, false);
      meta.addInfo("DOCNUM", 0, 16, 13, 0, null, "IDoc number", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("DOCREL", 4, 4, "CHAR", "EDI_DOCRL3", "CHAR4", "SAP Release for IDoc", null, false);
      meta.addInfo("DOCREL", 0, 4, 29, 0, null, "SAP Release for IDoc", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("STATUS", 2, 2, "CHAR", "EDI_STATU3", "CHAR2", "Status of IDoc", null, false);
      meta.addInfo("STATUS", 0, 2, 33, 0, null, "Status of IDoc", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("DOCTYP", 8, 8, "CHAR", "EDI_DOCTP3", "CHAR8", "IDoc type", null, false);
      meta.addInfo("DOCTYP", 0, 8, 35, 0, null, "IDoc type", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("DIRECT", 1, 1, "CHAR", "EDI_DIREC3", "CHAR1", "Direction for IDoc transmission", null, false);
      meta.addInfo("DIRECT", 0, 1, 43, 0, null, "Direction for IDoc transmission", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("RCVPOR", 10, 10, "CHAR", "EDI_RCVPO3", "CHAR10", "Receiver port (SAP System, EDI subsystem)", null, false);
      meta.addInfo("RCVPOR", 0, 10, 44, 0, null, "Receiver port (SAP System, EDI subsystem)", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("RCVPRT", 2, 2, "CHAR", "EDI_RCVPT3", "CHAR2", "Partner type of recipient", null, false);
      meta.addInfo("RCVPRT", 0, 2, 54, 0, null, "Partner type of recipient", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("RCVPRN", 10, 10, "CHAR", "EDI_RCVPN3", "CHAR10", "Partner number of recipient", null, false);
      meta.addInfo("RCVPRN", 0, 10, 56, 0, null, "Partner number of recipient", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("RCVSAD", 21, 21, "CHAR", "EDI_SADR3", "CHAR21", "IDoc: SADR fields in total", null, false);
      meta.addInfo("RCVSAD", 0, 21, 66, 0, null, "IDoc: SADR fields in total", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("RCVLAD", 70, 70, "CHAR", "EDI_RCVLA3", "CHAR70", "Logical address of recipient", null, false);
      meta.addInfo("RCVLAD", 0, 70, 87, 0, null, "Logical address of recipient", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("STD", 1, 1, "CHAR", "EDI_STAND3", "CHAR1", "EDI standard", null, false);
      meta.addInfo("STD", 0, 1, 157, 0, null, "EDI standard", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("STDVRS", 6, 6, "CHAR", "EDI_STDVR3", "CHAR6", "Version of EDI standard", null, false);
      meta.addInfo("STDVRS", 0, 6, 158, 0, null, "Version of EDI standard", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("STDMES", 6, 6, "CHAR", "EDI_STDME3", "CHAR6", "EDI message type", null, false);
      meta.addInfo("STDMES", 0, 6, 164, 0, null, "EDI message type", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("MESCOD", 3, 3, "CHAR", "EDI_MESCO3", "CHAR3", "Logical message code", null, false);
      meta.addInfo("MESCOD", 0, 3, 170, 0, null, "Logical message code", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("MESFCT", 3, 3, "CHAR", "EDI_MESFC3", "CHAR3", "Logical message function", null, false);
      meta.addInfo("MESFCT", 0, 3, 173, 0, null, "Logical message function", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("OUTMOD", 1, 1, "CHAR", "EDI_OUTMO3", "CHAR1", "Output mode", null, false);
      meta.addInfo("OUTMOD", 0, 1, 176, 0, null, "Output mode", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("TEST", 1, 1, "CHAR", "EDI_TEST3", "CHAR1", "Test flag", null, false);
      meta.addInfo("TEST", 0, 1, 177, 0, null, "Test flag", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("SNDPOR", 10, 10, "CHAR", "EDI_SNDPO3", "CHAR10", "Sender port (SAP System, EDI subsystem)", null, false);
      meta.addInfo("SNDPOR", 0, 10, 178, 0, null, "Sender port (SAP System, EDI subsystem)", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("SNDPRT", 2, 2, "CHAR", "EDI_SNDPT3", "CHAR2", "Partner type of sender", null, false);
      meta.addInfo("SNDPRT", 0, 2, 188, 0, null, "Partner type of sender", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("SNDPRN", 10, 10, "CHAR", "EDI_SNDPN3", "CHAR10", "Partner number of sender", null, false);
      meta.addInfo("SNDPRN", 0, 10, 190, 0, null, "Partner number of sender", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("SNDSAD", 21, 21, "CHAR", "EDI_SADR3", "CHAR21", "IDoc: SADR fields in total", null, false);
      meta.addInfo("SNDSAD", 0, 21, 200, 0, null, "IDoc: SADR fields in total", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("SNDLAD", 70, 70, "CHAR", "EDI_SNDLA3", "CHAR70", "Logical address of sender", null, false);
      meta.addInfo("SNDLAD", 0, 70, 221, 0, null, "Logical address of sender", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("REFINT", 14, 14, "CHAR", "IDOCCRFIN3", "CHAR14", "Reference to interchange file", null, false);
      meta.addInfo("REFINT", 0, 14, 291, 0, null, "Reference to interchange file", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("REFGRP", 14, 14, "CHAR", "IDOCCRFGR3", "CHAR14", "Reference to message group", null, false);
      meta.addInfo("REFGRP", 0, 14, 305, 0, null, "Reference to message group", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("REFMES", 14, 14, "CHAR", "IDOCCRFME3", "CHAR14", "Reference to message", null, false);
      meta.addInfo("REFMES", 0, 14, 319, 0, null, "Reference to message", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("ARCKEY", 70, 70, "CHAR", "IDOCCARKY3", "CHAR70", "EDI archive key", null, false);
      meta.addInfo("ARCKEY", 0, 70, 333, 0, null, "EDI archive key", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("CREDAT", 8, 8, "DATS", "EDI_CCRDT3", "DATS", "IDoc creation date", null, false);
      // Type 1 pairs with the DATS data type, type 3 below pairs with TIMS, and every CHAR field
      // uses type 0. Keep the addInfo type and the data type name consistent when changing a
      // field.
      meta.addInfo("CREDAT", 1, 8, 403, 0, null, "IDoc creation date", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("CRETIM", 6, 6, "TIMS", "EDI_CCRTI3", "UZEIT", "IDoc creation time", null, false);
      meta.addInfo("CRETIM", 3, 6, 411, 0, null, "IDoc creation time", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("MESTYP", 6, 6, "CHAR", "EDI_MESTP3", "CHAR6", "Logical message type", null, false);
      meta.addInfo("MESTYP", 0, 6, 417, 0, null, "Logical message type", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("IDOCTYP", 8, 8, "CHAR", "EDI_IDCTP3", "CHAR8", "Name of basic type", null, false);
      meta.addInfo("IDOCTYP", 0, 8, 423, 0, null, "Name of basic type", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("CIMTYP", 8, 8, "CHAR", "EDI_CIMTP3", "CHAR8", "Extension", null, false);
      meta.addInfo("CIMTYP", 0, 8, 431, 0, null, "Extension", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("RCVPFC", 2, 2, "CHAR", "EDI_RCVPF3", "CHAR2", "Partner function of recipient", null, false);
      meta.addInfo("RCVPFC", 0, 2, 439, 0, null, "Partner function of recipient", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("SNDPFC", 2, 2, "CHAR", "EDI_SNDPF3", "CHAR2", "Partner function of sender", null, false);
      meta.addInfo("SNDPFC", 0, 2, 441, 0, null, "Partner function of sender", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("SERIAL", 20, 20, "CHAR", "EDI_SERIA3", "CHAR20", "EDI/ALE: Serialization field", null, false);
      meta.addInfo("SERIAL", 0, 20, 443, 0, null, "EDI/ALE: Serialization field", 0, null, fieldMeta);
      fieldMeta = new JCoFieldMetaData("EXPRSS", 1, 1, "CHAR", "EDI_EXPRS3", "CHAR1", "Overriding in inbound processing", null, false);
      meta.addInfo("EXPRSS", 0, 1, 463, 0, null, "Overriding in inbound processing", 0, null, fieldMeta);
      // Record width: EXPRSS starts at 463 with length 1, so 463 + 1 = 464. Every offset above is
      // the previous offset plus its length (TABNAM 0 + 10 puts MANDT at 10, MANDT 10 + 3 puts
      // DOCNUM at 13), so inserting or resizing a field shifts every later offset and this total.
      meta.setTabLength(464);
      addStructureDefinitionToCache(meta);

      meta = new JCO.MetaData("EDI_DD");
      meta.addInfo("TABNAM", 0, 10, 0, 0, null, "Name of external structure", 0, null, null);
      meta.addInfo("MANDT", 0, 3, 10, 0, null, "Client", 0, null, null);
      meta.addInfo("DOCNUM", 0, 16, 13, 0, null, "IDoc number", 0, null, null);
      meta.addInfo("SEGNUM", 0, 6, 29, 0, null, "Number of SAP segment", 0, null, null);
      meta.addInfo("SEGNAM", 0, 10, 35, 0, null, "Name of SAP segment", 0, null, null);
      meta.addInfo("PSGNUM", 0, 6, 45, 0, null, "Number of the higher-level SAP segment", 0, null, null);
      meta.addInfo("HLEVEL", 0, 2, 51, 0, null, "Hierarchy level of SAP segment", 0, null, null);
      meta.addInfo("DTINT2", 0, 2, 53, 0, null, "Blank field for EDI_DD", 0, null, null);
      meta.addInfo("SDATA", 0, 1000, 55, 0, null, "Application data", 0, null, null);
      // SDATA starts at 55 and is 1000 long, so 55 + 1000 = 1055. The fields before it fill 0 to
      // 54 without gaps.
      meta.setTabLength(1055);
      addStructureDefinitionToCache(meta);

      // Same layout as EDI_DD, but the segment data is held as raw bytes
      meta = new JCO.MetaData("EDI_DD_WITH_BINARY_DATA");
      meta.addInfo("TABNAM", 0, 10, 0, 0, null, "Name of external structure", 0, null, null);
      meta.addInfo("MANDT", 0, 3, 10, 0, null, "Client", 0, null, null);
      meta.addInfo("DOCNUM", 0, 16, 13, 0, null, "IDoc number", 0, null, null);
      meta.addInfo("SEGNUM", 0, 6, 29, 0, null, "Number of SAP segment", 0, null, null);
      meta.addInfo("SEGNAM", 0, 10, 35, 0, null, "Name of SAP segment", 0, null, null);
      meta.addInfo("PSGNUM", 0, 6, 45, 0, null, "Number of the higher-level SAP segment", 0, null, null);
      meta.addInfo("HLEVEL", 0, 2, 51, 0, null, "Hierarchy level of SAP segment", 0, null, null);
      meta.addInfo("DTINT2", 0, 2, 53, 0, null, "Blank field for EDI_DD", 0, null, null);
      // Any change to EDI_DD must be mirrored here. Offsets and the 1055 width stay identical, and
      // only the SDATA type differs (4 instead of 0).
      meta.addInfo("SDATA", 4, 1000, 55, 0, null, "Application data", 0, null, null);
      meta.setTabLength(1055);
      addStructureDefinitionToCache(meta);
    }

    /**
     * Registers RFC_READ_TABLE with its imports, tables and error entries, plus the row structures
     * of its three tables.
     */
    protected void add_RFC_READ_TABLE() {

      JCO.MetaData meta = new JCO.MetaData("RFC_READ_TABLE");
      // Scalar imports are packed back to back: 1 at 0, 1 at 1, 30 at 2, then the two length-4
      // counts at 32 and 36. Entries with a default ("SPACE" or "0") carry flag 5, while
      // QUERY_TABLE has no default and carries 1.
      meta.addInfo("DELIMITER", 0, 1, 0, 0, "SPACE", "Sign for indicating field limits in DATA", 5, null, null);
      meta.addInfo("NO_DATA", 0, 1, 1, 0, "SPACE", "If <> SPACE, only FIELDS is filled", 5, null, null);
      meta.addInfo("QUERY_TABLE", 0, 30, 2, 0, null, "Table read", 1, null, null);
      meta.addInfo("ROWCOUNT", 8, 4, 32, 0, "0", null, 5, null, null);
      meta.addInfo("ROWSKIPS", 8, 4, 36, 0, "0", null, 5, null, null);
      // This follows the same table pattern as the IDoc functions: lengths 4, 6 and 7 match the
      // names DATA, FIELDS and OPTIONS, and offsets accumulate 0, 4, 10. TAB512, RFC_DB_FLD and
      // RFC_DB_OPT are defined below under exactly these names.
      meta.addInfo("DATA", 99, 4, 0, 0, null, "Data read (out)", 0, "TAB512", null);
      meta.addInfo("FIELDS", 99, 6, 4, 0, null, "Names (in) and structure (out) of fields read", 0, "RFC_DB_FLD", null);
      meta.addInfo("OPTIONS", 99, 7, 10, 0, null, "Selection entries, \"WHERE clauses\" (in)", 0, "RFC_DB_OPT", null);
      // These entries take no room in the layout. Unlike every other entry here, they have length
      // 0 and offset -1, and their texts describe error conditions.
      meta.addInfo("DATA_BUFFER_EXCEEDED", 98, 0, -1, 0, null, "Selected fields do not fit into structure DATA", 0, null, null);
      meta.addInfo("FIELD_NOT_VALID", 98, 0, -1, 0, null, "Field to be read not in table", 0, null, null);
      meta.addInfo("NOT_AUTHORIZED", 98, 0, -1, 0, null, "User not authorized to access QUERY_TABLE", 0, null, null);
      meta.addInfo("OPTION_NOT_VALID", 98, 0, -1, 0, null, "Selection entries (e.g. syntax) incorrect", 0, null, null);
      meta.addInfo("TABLE_NOT_AVAILABLE", 98, 0, -1, 0, null, "QUERY_TABLE not active in Dictionary", 0, null, null);
      meta.addInfo("TABLE_WITHOUT_DATA", 98, 0, -1, 0, null, "QUERY_TABLE is name of structure", 0, null, null);
      addFunctionInterfaceToCache(meta);

      meta = new JCO.MetaData("TAB512");
      meta.addInfo("WA", 0, 512, 0, 0, null, "Character field length 512", 0, null, null);
      meta.setTabLength(512);
      addStructureDefinitionToCache(meta);

      meta = new JCO.MetaData("RFC_DB_FLD");
      meta.addInfo("FIELDNAME", 0, 30, 0, 0, null, "Field name", 0, null, null);
      meta.addInfo("OFFSET", 6, 6, 30, 0, null, "Offset of a field in work area", 0, null, null);
      meta.addInfo("LENGTH", 6, 6, 36, 0, null, "Length (no. of characters)", 0, null, null);
      meta.addInfo("TYPE", 0, 1, 42, 0, null, "ABAP data type (C,D,N,...)", 0, null, null);
      meta.addInfo("FIELDTEXT", 0, 60, 43, 0, null, "Short text describing R/3 Repository objects", 0, null, null);
      // FIELDTEXT ends the row: 43 + 60 = 103. OFFSET and LENGTH each use type 6 with length 6 and
      // follow the 30-character FIELDNAME.
      meta.setTabLength(103);
      addStructureDefinitionToCache(meta);

      meta = new JCO.MetaData("RFC_DB_OPT");
      meta.addInfo("TEXT", 0, 72, 0, 0, null, "Text line of a message", 0, null, null);
      meta.setTabLength(72);
      addStructureDefinitionToCache(meta);
    }
} //JCoStaticRepository40

  private static class JCoStaticRepository31 extends JCO.BasicRepository implements IRepository {
    /**
     * Supplies the default repository name; the other constructor does the registration.
     */
    protected JCoStaticRepository31() {
      this("JCoIDoc.JCoStaticRepository for SAP Release 3.1");
    }

    /**
     * All metadata is registered during construction, so an instance is fully populated before it
     * is returned. Java requires super(name) to come first.
     */
    protected JCoStaticRepository31(String name) {
      super(name);
      add_DDIF_FIELDINFO_GET();
      add_EDI_AGREE_OUT_MESSTYPE_READ();
      add_EDI_IDOC_MERGE_WITH_EXTENSION();
      add_EDI_IDOC_SYNTAX_GET();
      add_EDI_SEGMENT_DESCRIPTION_GET();
      add_EDI_SEGTYP_GET();
      add_INBOUND_IDOC_PROCESS();
      add_RFC_READ_TABLE();
    }

        /**
         * Registers DDIF_FIELDINFO_GET together with the two structures it refers to, X030L and
         * DFIES.
         */
        protected void add_DDIF_FIELDINFO_GET()
        {
            JCO.MetaData metadata = new JCO.MetaData("DDIF_FIELDINFO_GET");
            // Parameter offsets count up within each parameter list and restart at 0 for the next
            // list. Here the imports run FIELDNAME 0, LANGU 10 (0+10), TABNAME 11 (10+1), while
            // the export and table entries below each start at 0 again.
            metadata.addInfo("FIELDNAME", 0, 10, 0, 0, "' '", "Name of field if info only from one field", 5, null, null);
            // The two entries that carry a default, the quoted blank above and SY-LANGU here, use
            // flag 5; the entry without one uses 1.
            metadata.addInfo("LANGU", 0, 1, 10, 0, "SY-LANGU", "Language of the texts", 5, null, null);
            metadata.addInfo("TABNAME", 0, 10, 11, 0, null, "Name of the table for which information is requi", 1, null, null);
            // The last argument names the structure registered further down. A rename here has to
            // be repeated in the MetaData name used below, or the reference no longer matches.
            metadata.addInfo("X030L_WA", 17, 8, 0, 0, null, "Nametab header of the table", 2, "X030L", null);
            metadata.addInfo("DFIES_TAB", 99, 9, 0, 0, null, "Required field information", 0, "DFIES", null);
            // Exception entries take no space: length 0 and offset -1. They still have to be added
            // to the function's list so the exception name is known.
            metadata.addInfo("INTERNAL_ERROR", 98, 0, -1, 0, null, "Internal error occurred", 0, null, null);
            metadata.addInfo("NOT_FOUND", 98, 0, -1, 0, null, "Table is not active", 0, null, null);
            addFunctionInterfaceToCache(metadata);
            // The fields of X030L are packed with no gaps; each offset is the previous offset plus
            // the previous length, e.g. FLDCNT 52 = DYSTAMP 38 + 14.
            metadata = new JCO.MetaData("X030L");
            metadata.addInfo("TABNAME", 0, 10, 0, 0, null, "Table name", 0, null, null);
            metadata.addInfo("CRSTAMP", 0, 14, 10, 0, null, "Time of nametab generation", 0, null, null);
            metadata.addInfo("ABSTAMP", 0, 14, 24, 0, null, "ABAP time stamp", 0, null, null);
            metadata.addInfo("DYSTAMP", 0, 14, 38, 0, null, "Screen time stamp", 0, null, null);
            metadata.addInfo("FLDCNT", 4, 2, 52, 0, null, "Number of table fields", 0, null, null);
            metadata.addInfo("TABLEN", 4, 2, 54, 0, null, "Table length in bytes", 0, null, null);
            metadata.addInfo("KEYCNT", 4, 1, 56, 0, null, "Number of key fields in table", 0, null, null);
            metadata.addInfo("KEYLEN", 4, 1, 57, 0, null, "Length of table key in bytes", 0, null, null);
            metadata.addInfo("CLPOS", 4, 1, 58, 0, null, "Position number of the client field in the table", 0, null, null);
            metadata.addInfo("TABTYPE", 0, 1, 59, 0, null, "Table type", 0, null, null);
            metadata.addInfo("TABFORM", 0, 1, 60, 0, null, "Form in which the table is implemented in the database", 0, null, null);
            metadata.addInfo("FLAGBYTE", 4, 1, 61, 0, null, "Flag of length 1 byte for table attributes", 0, null, null);
            metadata.addInfo("REFNAME", 0, 10, 62, 0, null, "Name of physical table (for pool/cluster/view)", 0, null, null);
            metadata.addInfo("EXROUT", 4, 1, 72, 0, null, "Flag if a table to be compressed", 0, null, null);
            metadata.addInfo("BUFSTATE", 0, 1, 73, 0, null, "Buffering type of table", 0, null, null);
            metadata.addInfo("BUFPARM", 4, 2, 74, 0, null, "Supplementary information in generic buffering", 0, null, null);
            metadata.addInfo("ALIGN", 4, 1, 76, 0, null, "Table alignment", 0, null, null);
            metadata.addInfo("DBASE", 0, 1, 77, 0, null, "Internal name for database", 0, null, null);
            // Has to equal the end of the last field: DBASE at 77 with length 1 gives 78. Moving
            // any field without updating this leaves the row length out of step with the layout.
            metadata.setTabLength(78);
            addStructureDefinitionToCache(metadata);
            // DFIES is laid out the same way, gap-free, from TABNAME at 0 up to DYNPFLD at 357.
            metadata = new JCO.MetaData("DFIES");
            metadata.addInfo("TABNAME", 0, 10, 0, 0, null, "Table name", 0, null, null);
            metadata.addInfo("FIELDNAME", 0, 10, 10, 0, null, "Local field name", 0, null, null);
            metadata.addInfo("LANGU", 0, 1, 20, 0, null, "Language key", 0, null, null);
            metadata.addInfo("POSITION", 6, 4, 21, 0, null, "Position of the field in the table", 0, null, null);
            metadata.addInfo("OFFSET", 6, 6, 25, 0, null, "Offset of a field in work area", 0, null, null);
            metadata.addInfo("DOMNAME", 0, 10, 31, 0, null, "Domain name", 0, null, null);
            metadata.addInfo("ROLLNAME", 0, 10, 41, 0, null, "Data element (semantic domain)", 0, null, null);
            metadata.addInfo("CHECKTABLE", 0, 10, 51, 0, null, "Table name", 0, null, null);
            metadata.addInfo("LENG", 6, 6, 61, 0, null, "Field length (no. of characters)", 0, null, null);
            metadata.addInfo("INTLEN", 6, 6, 67, 0, null, "Internal length in bytes", 0, null, null);
            metadata.addInfo("OUTPUTLEN", 6, 6, 73, 0, null, "Output length if no template exists", 0, null, null);
            metadata.addInfo("DECIMALS", 6, 6, 79, 0, null, "No. of decimal places", 0, null, null);
            metadata.addInfo("DATATYPE", 0, 4, 85, 0, null, "ABAP/4 Dictionary: Screen data type for Screen Painter", 0, null, null);
            metadata.addInfo("INTTYPE", 0, 1, 89, 0, null, "ABAP data type (C,D,N,...)", 0, null, null);
            metadata.addInfo("REFTABLE", 0, 10, 90, 0, null, "Table for reference field", 0, null, null);
            metadata.addInfo("REFFIELD", 0, 10, 100, 0, null, "Reference field for currency and qty fields", 0, null, null);
            metadata.addInfo("PRECFIELD", 0, 10, 110, 0, null, "Accuracy field for UNIT fields", 0, null, null);
            metadata.addInfo("AUTHORID", 0, 3, 120, 0, null, "Authorization class", 0, null, null);
            metadata.addInfo("MEMORYID", 0, 3, 123, 0, null, "SET/GET parameter ID", 0, null, null);
            metadata.addInfo("LOGFLAG", 0, 1, 126, 0, null, "Indicator for writing change documents", 0, null, null);
            metadata.addInfo("MASK", 0, 20, 127, 0, null, "Template", 0, null, null);
            metadata.addInfo("MASKLEN", 6, 4, 147, 0, null, "Template length", 0, null, null);
            metadata.addInfo("CONVEXIT", 0, 5, 151, 0, null, "Conversion routine", 0, null, null);
            metadata.addInfo("HEADLEN", 6, 2, 156, 0, null, "Maximum length of header", 0, null, null);
            metadata.addInfo("SCRLEN1", 6, 2, 158, 0, null, "Max. length for short key word", 0, null, null);
            metadata.addInfo("SCRLEN2", 6, 2, 160, 0, null, "Max. length for medium key word", 0, null, null);
            metadata.addInfo("SCRLEN3", 6, 2, 162, 0, null, "Max. length for long key word", 0, null, null);
            metadata.addInfo("FIELDTEXT", 0, 60, 164, 0, null, "Short text describing ABAP/4 Dictionary objects", 0, null, null);
            metadata.addInfo("REPTEXT", 0, 55, 224, 0, null, "Report header", 0, null, null);
            metadata.addInfo("SCRTEXT_S", 0, 10, 279, 0, null, "Short key word", 0, null, null);
            metadata.addInfo("SCRTEXT_M", 0, 20, 289, 0, null, "Medium key word", 0, null, null);
            metadata.addInfo("SCRTEXT_L", 0, 40, 309, 0, null, "Long key word", 0, null, null);
            metadata.addInfo("KEYFLAG", 0, 1, 349, 0, null, "ID for a field belonging to the primary key", 0, null, null);
            metadata.addInfo("LOWERCASE", 0, 1, 350, 0, null, "Lower case letters allowed/not allowed", 0, null, null);
            metadata.addInfo("MAC", 0, 1, 351, 0, null, "Flag (X or blank)", 0, null, null);
            metadata.addInfo("GENKEY", 0, 1, 352, 0, null, "Flag (X or blank)", 0, null, null);
            metadata.addInfo("NOFORKEY", 0, 1, 353, 0, null, "Flag (X or blank)", 0, null, null);
            metadata.addInfo("VALEXI", 0, 1, 354, 0, null, "Existence of fixed values", 0, null, null);
            metadata.addInfo("NOAUTHCH", 0, 1, 355, 0, null, "Flag (X or blank)", 0, null, null);
            metadata.addInfo("SIGN", 0, 1, 356, 0, null, "Flag for sign in numerical fields", 0, null, null);
            metadata.addInfo("DYNPFLD", 0, 1, 357, 0, null, "Flag for screen field", 0, null, null);
            // DYNPFLD at 357 plus length 1 gives 358.
            metadata.setTabLength(358);
            addStructureDefinitionToCache(metadata);
        }

        /**
         * Registers EDI_AGREE_OUT_MESSTYPE_READ with its structures EDK13 and EDD13.
         */
        protected void add_EDI_AGREE_OUT_MESSTYPE_READ()
        {
            JCO.MetaData metadata = new JCO.MetaData("EDI_AGREE_OUT_MESSTYPE_READ");
            // Both structure parameters sit at offset 0, because they are in different lists (flag
            // 1 and flag 2).
            metadata.addInfo("REC_EDK13", 17, 9, 0, 0, null, "Key fields for reading from EDP13", 1, "EDK13", null);
            metadata.addInfo("REC_EDD13", 17, 9, 0, 0, null, "Data section from entry in EDP13", 2, "EDD13", null);
            metadata.addInfo("DB_ERROR", 98, 0, -1, 0, null, "Database Error While Reading", 0, null, null);
            metadata.addInfo("ENTRY_NOT_EXIST", 98, 0, -1, 0, null, "Entry Does not Exist in Table", 0, null, null);
            addFunctionInterfaceToCache(metadata);
            metadata = new JCO.MetaData("EDK13");
            metadata.addInfo("MANDT", 0, 3, 0, 0, null, "Client", 0, null, null);
            metadata.addInfo("RCVPRN", 0, 10, 3, 0, null, "Partner number of receiver", 0, null, null);
            metadata.addInfo("RCVPRT", 0, 2, 13, 0, null, "Partner type of receiver", 0, null, null);
            metadata.addInfo("RCVPFC", 0, 2, 15, 0, null, "Partner function of recipient", 0, null, null);
            metadata.addInfo("MESTYP", 0, 6, 17, 0, null, "Logical message type", 0, null, null);
            metadata.addInfo("MESCOD", 0, 3, 23, 0, null, "Logical message code", 0, null, null);
            metadata.addInfo("MESFCT", 0, 3, 26, 0, null, "Logical message function", 0, null, null);
            metadata.addInfo("TEST", 0, 1, 29, 0, null, "Flag for test mode", 0, null, null);
            // MANDT through TEST fill 0 to 29, so the row is 30 long.
            metadata.setTabLength(30);
            addStructureDefinitionToCache(metadata);
            // The fields run gap-free from METHOD at 0 up to SEGREL, e.g. USRLNG 90 = USRKEY 20 +
            // 70.
            metadata = new JCO.MetaData("EDD13");
            metadata.addInfo("METHOD", 0, 1, 0, 0, null, "EDI PP: Choice: EDI or ALE", 0, null, null);
            metadata.addInfo("DOCTYP", 0, 8, 1, 0, null, "IDoc type", 0, null, null);
            metadata.addInfo("SYNCHK", 0, 1, 9, 0, null, "Flag: Syntax check", 0, null, null);
            metadata.addInfo("USRTYP", 0, 10, 10, 0, null, "Notification type", 0, null, null);
            metadata.addInfo("USRKEY", 0, 70, 20, 0, null, "Party to be notified", 0, null, null);
            metadata.addInfo("USRLNG", 0, 1, 90, 0, null, "Language of notification", 0, null, null);
            metadata.addInfo("ALEADR", 0, 10, 91, 0, null, "EDI PP: Address for ALE", 0, null, null);
            metadata.addInfo("ALESCA", 0, 3, 101, 0, null, "EDI PP: Communication method of receiver for ALE", 0, null, null);
            metadata.addInfo("OUTMOD", 0, 1, 104, 0, null, "Output mode", 0, null, null);
            metadata.addInfo("RCVPOR", 0, 10, 105, 0, null, "Receiver port", 0, null, null);
            metadata.addInfo("IDOCTYP", 0, 8, 115, 0, null, "Basic IDoc type", 0, null, null);
            metadata.addInfo("CIMTYP", 0, 8, 123, 0, null, "Extension type (customer extension of a basic IDoc type)", 0, null, null);
            metadata.addInfo("STD", 0, 1, 131, 0, null, "EDI standard", 0, null, null);
            metadata.addInfo("STDVRS", 0, 6, 132, 0, null, "Version of EDI standard", 0, null, null);
            metadata.addInfo("STDMES", 0, 6, 138, 0, null, "EDI message type", 0, null, null);
            metadata.addInfo("PCKSIZ", 6, 4, 144, 0, null, "Size of IDoc packets to be sent (unit: IDoc)", 0, null, null);
            metadata.addInfo("IDOCVRS", 6, 6, 148, 0, null, "Version of segment definition of segment type", 0, null, null);
            metadata.addInfo("SEGREL", 0, 4, 154, 0, null, "CA-EDI: Release of segment definitions in IDoc type", 0, null, null);
            // SEGREL at 154 plus length 4 gives 158.
            metadata.setTabLength(158);
            addStructureDefinitionToCache(metadata);
        }

        /**
         * Registers EDI_IDOC_SYNTAX_GET and its EDISYN structure.
         */
        protected void add_EDI_IDOC_SYNTAX_GET()
        {
            JCO.MetaData metadata = new JCO.MetaData("EDI_IDOC_SYNTAX_GET");
            metadata.addInfo("DOCTYP", 0, 8, 0, 0, null, "(Basic) IDoc type", 1, null, null);
            metadata.addInfo("SYNTAX_TABLE", 99, 12, 0, 0, null, "All entries from EDISYN for this IDoc type", 0, "EDISYN", null);
            metadata.addInfo("SYNTAX_NOT_FOUND", 98, 0, -1, 0, null, "No entry in EDISYN found", 0, null, null);
            addFunctionInterfaceToCache(metadata);
            // The same EDISYN layout is registered again in add_EDI_IDOC_MERGE_WITH_EXTENSION.
            // Both register under one name, so the two copies must be kept field for field
            // identical; each method can then run alone.
            metadata = new JCO.MetaData("EDISYN");
            metadata.addInfo("IDOCTYP", 0, 8, 0, 0, null, "Name of basic IDoc type", 0, null, null);
            metadata.addInfo("CIMTYP", 0, 8, 8, 0, null, "Name of extension type", 0, null, null);
            metadata.addInfo("POSNO", 6, 4, 16, 0, null, "Sequential number of segment in IDoc type", 0, null, null);
            metadata.addInfo("SEGTYP", 0, 10, 20, 0, null, "Segment name in IDoc types", 0, null, null);
            metadata.addInfo("PARSEG", 0, 10, 30, 0, null, "Name of parent segment", 0, null, null);
            metadata.addInfo("PARPNO", 6, 4, 40, 0, null, "Sequential number of parent segment", 0, null, null);
            metadata.addInfo("PARFLG", 0, 1, 44, 0, null, "Flag for parent segment: SegmentImpl is parent of a seg. group", 0, null, null);
            metadata.addInfo("MUSTFL", 0, 1, 45, 0, null, "Flag: Mandatory", 0, null, null);
            // OCCMIN and OCCMAX are 10 wide each, so HLEVEL starts at 46 + 10 + 10 = 66.
            metadata.addInfo("OCCMIN", 6, 10, 46, 0, null, "Minimum number of segments in sequence", 0, null, null);
            metadata.addInfo("OCCMAX", 6, 10, 56, 0, null, "Maximum number of segments in sequence", 0, null, null);
            metadata.addInfo("HLEVEL", 6, 2, 66, 0, null, "Hierarchy level of IDoc type segment", 0, null, null);
            metadata.addInfo("DOCTYP", 0, 8, 68, 0, null, "IDoc type", 0, null, null);
            // DOCTYP at 68 plus length 8 gives 76.
            metadata.setTabLength(76);
            addStructureDefinitionToCache(metadata);
        }

        /**
         * Registers EDI_IDOC_MERGE_WITH_EXTENSION with CIMSYN, EDISYN and IDOCSYN.
         */
        protected void add_EDI_IDOC_MERGE_WITH_EXTENSION()
        {
            JCO.MetaData metadata = new JCO.MetaData("EDI_IDOC_MERGE_WITH_EXTENSION");
            // The imports run CIMTYP 0, DOCTYP 8, IDOCTYP 16, each 8 wide.
            metadata.addInfo("CIMTYP", 0, 8, 0, 0, null, "Name of extension type", 1, null, null);
            metadata.addInfo("DOCTYP", 0, 8, 8, 0, null, "Name of new IDoc type (combination)", 1, null, null);
            metadata.addInfo("IDOCTYP", 0, 8, 16, 0, null, "Basic IDoc type name", 1, null, null);
            // The three table parameters continue their own list: 0, then 10, then 20 (10 + 10).
            metadata.addInfo("INT_CIMSYN", 99, 10, 0, 0, null, "Int. table with extension type", 0, "CIMSYN", null);
            metadata.addInfo("INT_EDISYN", 99, 10, 10, 0, null, "Combined form (basic IDoc + extension type)", 0, "EDISYN", null);
            metadata.addInfo("INT_IDOCSYN", 99, 11, 20, 0, null, "Int. table with basic IDoc type", 0, "IDOCSYN", null);
            addFunctionInterfaceToCache(metadata);
            metadata = new JCO.MetaData("CIMSYN");
            metadata.addInfo("CIMTYP", 0, 8, 0, 0, null, "Extension type (customer extension of a basic IDoc type)", 0, null, null);
            metadata.addInfo("SEGTYP", 0, 10, 8, 0, null, "Release-independent name of segment in EDI IDoc type", 0, null, null);
            metadata.addInfo("NR", 6, 4, 18, 0, null, "Sequential number of segment in IDoc type", 0, null, null);
            metadata.addInfo("CIMSTP", 0, 10, 22, 0, null, "Name of segment in extension type", 0, null, null);
            metadata.addInfo("PARSEG", 0, 10, 32, 0, null, "Name of parent segment", 0, null, null);
            metadata.addInfo("PARPNO", 6, 4, 42, 0, null, "Sequential number of parent segment", 0, null, null);
            metadata.addInfo("PARFLG", 0, 1, 46, 0, null, "Flag for parent segment: Segment is parent of a seg. group", 0, null, null);
            metadata.addInfo("MUSTFL", 0, 1, 47, 0, null, "Flag: Mandatory", 0, null, null);
            metadata.addInfo("OCCMIN", 6, 10, 48, 0, null, "Minimum number of segments in sequence", 0, null, null);
            metadata.addInfo("OCCMAX", 6, 10, 58, 0, null, "Maximum number of segments in sequence", 0, null, null);
            metadata.addInfo("HLEVEL", 6, 2, 68, 0, null, "Hierarchy level of IDoc type segment", 0, null, null);
            metadata.addInfo("IN_SEQ", 0, 1, 70, 0, null, "EDI: Extension at same level or as child", 0, null, null);
            // IN_SEQ at 70 plus length 1 gives 71.
            metadata.setTabLength(71);
            addStructureDefinitionToCache(metadata);
            // Must stay identical to the EDISYN registered in add_EDI_IDOC_SYNTAX_GET.
            metadata = new JCO.MetaData("EDISYN");
            metadata.addInfo("IDOCTYP", 0, 8, 0, 0, null, "Name of basic IDoc type", 0, null, null);
            metadata.addInfo("CIMTYP", 0, 8, 8, 0, null, "Name of extension type", 0, null, null);
            metadata.addInfo("POSNO", 6, 4, 16, 0, null, "Sequential number of segment in IDoc type", 0, null, null);
            metadata.addInfo("SEGTYP", 0, 10, 20, 0, null, "Segment name in IDoc types", 0, null, null);
            metadata.addInfo("PARSEG", 0, 10, 30, 0, null, "Name of parent segment", 0, null, null);
            metadata.addInfo("PARPNO", 6, 4, 40, 0, null, "Sequential number of parent segment", 0, null, null);
            metadata.addInfo("PARFLG", 0, 1, 44, 0, null, "Flag for parent segment: SegmentImpl is parent of a seg. group", 0, null, null);
            metadata.addInfo("MUSTFL", 0, 1, 45, 0, null, "Flag: Mandatory", 0, null, null);
            metadata.addInfo("OCCMIN", 6, 10, 46, 0, null, "Minimum number of segments in sequence", 0, null, null);
            metadata.addInfo("OCCMAX", 6, 10, 56, 0, null, "Maximum number of segments in sequence", 0, null, null);
            metadata.addInfo("HLEVEL", 6, 2, 66, 0, null, "Hierarchy level of IDoc type segment", 0, null, null);
            metadata.addInfo("DOCTYP", 0, 8, 68, 0, null, "IDoc type", 0, null, null);
            // DOCTYP at 68 plus length 8 gives 76, matching the other EDISYN copy.
            metadata.setTabLength(76);
            addStructureDefinitionToCache(metadata);
            // IDOCSYN has no CIMTYP column, so NR starts at 8 instead of 16 as in EDISYN.
            metadata = new JCO.MetaData("IDOCSYN");
            metadata.addInfo("IDOCTYP", 0, 8, 0, 0, null, "Basic IDoc type", 0, null, null);
            metadata.addInfo("NR", 6, 4, 8, 0, null, "Sequential number of segment in IDoc type", 0, null, null);
            metadata.addInfo("SEGTYP", 0, 10, 12, 0, null, "Release-independent name of segment in EDI IDoc type", 0, null, null);
            metadata.addInfo("PARSEG", 0, 10, 22, 0, null, "Name of parent segment", 0, null, null);
            metadata.addInfo("PARPNO", 6, 4, 32, 0, null, "Sequential number of parent segment", 0, null, null);
            metadata.addInfo("PARFLG", 0, 1, 36, 0, null, "Flag for parent segment: Segment is parent of a seg. group", 0, null, null);
            metadata.addInfo("MUSTFL", 0, 1, 37, 0, null, "Flag: Mandatory", 0, null, null);
            metadata.addInfo("OCCMIN", 6, 10, 38, 0, null, "Minimum number of segments in sequence", 0, null, null);
            metadata.addInfo("OCCMAX", 6, 10, 48, 0, null, "Maximum number of segments in sequence", 0, null, null);
            metadata.addInfo("HLEVEL", 6, 2, 58, 0, null, "Hierarchy level of IDoc type segment", 0, null, null);
            // HLEVEL at 58 plus length 2 gives 60.
            metadata.setTabLength(60);
            addStructureDefinitionToCache(metadata);
        }

        /**
         * Registers EDI_SEGMENT_DESCRIPTION_GET. It uses only flat character parameters, so no
         * structure is registered with it.
         */
        protected void add_EDI_SEGMENT_DESCRIPTION_GET()
        {
            JCO.MetaData metadata = new JCO.MetaData("EDI_SEGMENT_DESCRIPTION_GET");
            metadata.addInfo("SEGTYP", 0, 10, 0, 0, null, "Name of segment type", 1, null, null);
            // The default is a quoted blank and the entry is flagged 5; SEGTYP, which has no
            // default, is flagged 1.
            metadata.addInfo("LANGUA", 0, 1, 10, 0, "' '", "Description language, default: Logon language", 5, null, null);
            // Export offsets restart at 0 even though the import list ends at 11.
            metadata.addInfo("DESCRP", 0, 60, 0, 0, null, "Description of segment type", 2, null, null);
            // This exception is registered with a null description.
            metadata.addInfo("NO_DESCRP_FOUND", 98, 0, -1, 0, null, null, 0, null, null);
            addFunctionInterfaceToCache(metadata);
        }

		protected void add_EDI_SEGTYP_GET() {
			JCO.MetaData md = null;

			// Segment type defs
			md = new JCO.MetaData("EDI_SEGTYP_GET");
			// The default is ABAP source text, not a Java value: here a quoted blank, and SY-SAPRL
			// for RELEASED.
			md.addInfo("REFRESH_BUFFER", 0, 1, 0, 0, "' '", "Refresh internal buffer", 5, null, null);
			// Imports count offsets from 0 on their own: REFRESH_BUFFER at 0 (1 byte), RELEASED at
			// 1 (4), SEGTYP at 5. The exports below restart at 0.
			md.addInfo("RELEASED", 0, 4, 1, 0, "SY-SAPRL", "SAP Release of segment definition to be read", 5, null, null);
			md.addInfo("SEGTYP", 0, 10, 5, 0, null, "Segment type to be read", 1, null, null);
			md.addInfo("SEGLEN", 6, 4, 0, 0, null, "Length of segment definition for given version", 2, null, null);
			md.addInfo("SEGNAM", 0, 10, 4, 0, null, "Name of segm.definition for specified version", 2, null, null);
			// Exception entries carry no data, so they use type 98 with length 0 and offset -1.
			// Only their name and text matter.
			md.addInfo("RELEASE_NOT_FOUND", 98, 0, -1, 0, null, "No segment definition for this SAP Release", 0, null, null);
			md.addInfo("SEGNAM_EMPTY", 98, 0, -1, 0, null, "Segment name for this segment type is empty", 0, null, null);
			md.addInfo("SEGTYP_NOT_FOUND", 98, 0, -1, 0, null, "Segment type does not exist", 0, null, null);
			this.addFunctionInterfaceToCache(md);
		}


		/**
		 * Registers both inbound IDoc functions and the three structures their tables name.
		 * Renaming a structure means renaming both the definition and the table reference.
		 */
		protected void add_INBOUND_IDOC_PROCESS() {

			JCO.MetaData md = null;

			// INBOUND_IDOC_PROCESS
			md = new JCO.MetaData("INBOUND_IDOC_PROCESS");
			// Table parameters count their own offsets from 0: IDOC_CONTROL at 0 with length 12,
			// IDOC_DATA at 12. The structure is named only by string, so EDI_DC must be registered
			// under exactly that name.
			md.addInfo("IDOC_CONTROL", 99, 12, 0, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
			md.addInfo("IDOC_DATA", 99, 9, 12, 0, null, "Data records of the IDoc passed", 0, "EDI_DD", null);
			this.addFunctionInterfaceToCache(md);

			// INBOUND_IDOC_PROCESS_WITH_BINARY_DATA
			md = new JCO.MetaData("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
			md.addInfo("IDOC_CONTROL", 99, 12, 0, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
			// Same shape as INBOUND_IDOC_PROCESS, except that the data rows use
			// EDI_DD_WITH_BINARY_DATA.
			md.addInfo("IDOC_DATA", 99, 9, 12, 0, null, "Data records of the IDoc passed", 0, "EDI_DD_WITH_BINARY_DATA", null);
			this.addFunctionInterfaceToCache(md);

			// EDI_DC
			md = new JCO.MetaData("EDI_DC");
			// The extended metadata repeats the length given to addInfo, here 10, as both byte and
			// NLS length. Keep both in step when resizing a field.
			JCoFieldMetaData fld = new JCoFieldMetaData("TABNAM", 10, 10, "CHAR", "EDI_TABNAM", "EDI_DICOBJ", "Name of table structure", null, false);
			// The last argument attaches the extended metadata. fld is rebound for each field, so
			// every addInfo gets its own instance.
			md.addInfo("TABNAM", 0, 10, 0, 0, null, "Name of table structure", 0, null, fld);
			fld = new JCoFieldMetaData("MANDT", 3, 3, "CLNT", "MANDT", "MANDT", "Client", null, false);
			md.addInfo("MANDT", 0, 3, 10, 0, null, "Client", 0, null, fld);
			fld = new JCoFieldMetaData("DOCNUM", 16, 16, "CHAR", "EDI_DOCNUC", "EDI_CHAR16", "IDoc number", null, false);
			md.addInfo("DOCNUM", 0, 16, 13, 0, null, "IDoc number", 0, null, fld);
			fld = new JCoFieldMetaData("DOCREL", 4, 4, "CHAR", "EDI_DOCREL", "SAPRL", "SAP Release of IDoc", null, false);
			md.addInfo("DOCREL", 0, 4, 29, 0, null, "SAP Release of IDoc", 0, null, fld);
			fld = new JCoFieldMetaData("STATUS", 2, 2, "CHAR", "EDI_STATUS", "EDI_STATUS", "Status of IDoc", null, false);
			md.addInfo("STATUS", 0, 2, 33, 0, null, "Status of IDoc", 0, null, fld);
			fld = new JCoFieldMetaData("DOCTYP", 8, 8, "CHAR", "EDI_DOCTYP", "EDI_DOCTYP", "IDoc type", null, false);
			md.addInfo("DOCTYP", 0, 8, 35, 0, null, "IDoc type", 0, null, fld);
			fld = new JCoFieldMetaData("DIRECT", 1, 1, "CHAR", "EDI_DIRECT", "EDI_DIRECT", "Direction", null, false);
			md.addInfo("DIRECT", 0, 1, 43, 0, null, "Direction", 0, null, fld);
			fld = new JCoFieldMetaData("RCVPOR", 10, 10, "CHAR", "EDI_RCVPOR", "EDI_PORT", "Receiver port (SAP System, EDI subsystem)", null, false);
			md.addInfo("RCVPOR", 0, 10, 44, 0, null, "Receiver port (SAP System, EDI subsystem)", 0, null, fld);
			fld = new JCoFieldMetaData("RCVPRT", 2, 2, "CHAR", "EDI_RCVPRT", "EDI_PARTYP", "Partner type of receiver", null, false);
			md.addInfo("RCVPRT", 0, 2, 54, 0, null, "Partner type of receiver", 0, null, fld);
			fld = new JCoFieldMetaData("RCVPRN", 10, 10, "CHAR", "EDI_RCVPRN", "EDI_PARNUM", "Partner number of receiver", null, false);
			md.addInfo("RCVPRN", 0, 10, 56, 0, null, "Partner number of receiver", 0, null, fld);
			fld = new JCoFieldMetaData("RCVSAD", 21, 21, "CHAR", "EDI_SADR", "CHAR21", "EDI: SADR fields in total", null, false);
			md.addInfo("RCVSAD", 0, 21, 66, 0, null, "EDI: SADR fields in total", 0, null, fld);
			fld = new JCoFieldMetaData("RCVLAD", 70, 70, "CHAR", "EDI_RCVLAD", "EDI_LOGADR", "Logical address of receiver", null, false);
			md.addInfo("RCVLAD", 0, 70, 87, 0, null, "Logical address of receiver", 0, null, fld);
			fld = new JCoFieldMetaData("STD", 1, 1, "CHAR", "EDI_STD", "EDI_STD", "EDI standard", null, false);
			md.addInfo("STD", 0, 1, 157, 0, null, "EDI standard", 0, null, fld);
			fld = new JCoFieldMetaData("STDVRS", 6, 6, "CHAR", "EDI_STDVRS", "EDI_STDVRS", "Version of EDI standard", null, false);
			md.addInfo("STDVRS", 0, 6, 158, 0, null, "Version of EDI standard", 0, null, fld);
			fld = new JCoFieldMetaData("STDMES", 6, 6, "CHAR", "EDI_STDMES", "EDI_STDMES", "EDI message type", null, false);
			md.addInfo("STDMES", 0, 6, 164, 0, null, "EDI message type", 0, null, fld);
			fld = new JCoFieldMetaData("MESCOD", 3, 3, "CHAR", "EDI_MESCOD", "EDI_MESCOD", "Logical message code", null, false);
			md.addInfo("MESCOD", 0, 3, 170, 0, null, "Logical message code", 0, null, fld);
			fld = new JCoFieldMetaData("MESFCT", 3, 3, "CHAR", "EDI_MESFCT", "EDI_MESFCT", "Logical message function", null, false);
			md.addInfo("MESFCT", 0, 3, 173, 0, null, "Logical message function", 0, null, fld);
			fld = new JCoFieldMetaData("OUTMOD", 1, 1, "CHAR", "EDI_OUTMOD", "EDI_OUTMOD", "Output mode", null, false);
			md.addInfo("OUTMOD", 0, 1, 176, 0, null, "Output mode", 0, null, fld);
			fld = new JCoFieldMetaData("TEST", 1, 1, "CHAR", "EDI_TEST", "EDI_TEST", "Test flag", null, false);
			md.addInfo("TEST", 0, 1, 177, 0, null, "Test flag", 0, null, fld);
			fld = new JCoFieldMetaData("SNDPOR", 10, 10, "CHAR", "EDI_SNDPOR", "EDI_PORT", "Sender port (SAP System, EDI subsystem)", null, false);
			md.addInfo("SNDPOR", 0, 10, 178, 0, null, "Sender port (SAP System, EDI subsystem)", 0, null, fld);
			fld = new JCoFieldMetaData("SNDPRT", 2, 2, "CHAR", "EDI_SNDPRT", "EDI_PARTYP", "Partner type of sender", null, false);
			md.addInfo("SNDPRT", 0, 2, 188, 0, null, "Partner type of sender", 0, null, fld);
			fld = new JCoFieldMetaData("SNDPRN", 10, 10, "CHAR", "EDI_SNDPRN", "EDI_PARNUM", "Partner number of sender", null, false);
			md.addInfo("SNDPRN", 0, 10, 190, 0, null, "Partner number of sender", 0, null, fld);
			fld = new JCoFieldMetaData("SNDSAD", 21, 21, "CHAR", "EDI_SADR", "CHAR21", "EDI: SADR fields in total", null, false);
			md.addInfo("SNDSAD", 0, 21, 200, 0, null, "EDI: SADR fields in total", 0, null, fld);
			fld = new JCoFieldMetaData("SNDLAD", 70, 70, "CHAR", "EDI_SNDLAD", "EDI_LOGADR", "Logical address of sender", null, false);
			md.addInfo("SNDLAD", 0, 70, 221, 0, null, "Logical address of sender", 0, null, fld);
			fld = new JCoFieldMetaData("REFINT", 14, 14, "CHAR", "IDOCCRFINT", "EDI_REFNUM", "Reference to interchange file", null, false);
			md.addInfo("REFINT", 0, 14, 291, 0, null, "Reference to interchange file", 0, null, fld);
			fld = new JCoFieldMetaData("REFGRP", 14, 14, "CHAR", "IDOCCRFGRP", "EDI_REFNUM", "Reference to message group", null, false);
			md.addInfo("REFGRP", 0, 14, 305, 0, null, "Reference to message group", 0, null, fld);
			fld = new JCoFieldMetaData("REFMES", 14, 14, "CHAR", "IDOCCRFMES", "EDI_REFNUM", "Reference to message", null, false);
			md.addInfo("REFMES", 0, 14, 319, 0, null, "Reference to message", 0, null, fld);
			fld = new JCoFieldMetaData("ARCKEY", 70, 70, "CHAR", "IDOCCARKEY", "EDI_ARCKEY", "EDI archive key", null, false);
			md.addInfo("ARCKEY", 0, 70, 333, 0, null, "EDI archive key", 0, null, fld);
			fld = new JCoFieldMetaData("CREDAT", 8, 8, "DATS", "EDI_CCRDAT", "DATUM", "Date IDoc was created", null, false);
			// Type code 1 here pairs with DATS in the extended metadata, and 3 for CRETIM pairs
			// with TIMS. The addInfo code and the dictionary type must agree.
			md.addInfo("CREDAT", 1, 8, 403, 0, null, "Date IDoc was created", 0, null, fld);
			fld = new JCoFieldMetaData("CRETIM", 6, 6, "TIMS", "EDI_CCRTIM", "UZEIT", "Time IDoc was created", null, false);
			md.addInfo("CRETIM", 3, 6, 411, 0, null, "Time IDoc was created", 0, null, fld);
			fld = new JCoFieldMetaData("MESTYP", 6, 6, "CHAR", "EDI_MESTYP", "EDI_MESTYP", "Logical message type", null, false);
			md.addInfo("MESTYP", 0, 6, 417, 0, null, "Logical message type", 0, null, fld);
			fld = new JCoFieldMetaData("IDOCTYP", 8, 8, "CHAR", "EDI_IDOCTP", "EDI_DOCTYP", "Name of basic IDoc type", null, false);
			md.addInfo("IDOCTYP", 0, 8, 423, 0, null, "Name of basic IDoc type", 0, null, fld);
			fld = new JCoFieldMetaData("CIMTYP", 8, 8, "CHAR", "EDI_CIMTYP", "EDI_CIMTYP", "Name of extension type", null, false);
			md.addInfo("CIMTYP", 0, 8, 431, 0, null, "Name of extension type", 0, null, fld);
			fld = new JCoFieldMetaData("RCVPFC", 2, 2, "CHAR", "EDI_RCVPFC", "EDI_PARVW", "Partner function of receiver", null, false);
			md.addInfo("RCVPFC", 0, 2, 439, 0, null, "Partner function of receiver", 0, null, fld);
			fld = new JCoFieldMetaData("SNDPFC", 2, 2, "CHAR", "EDI_SNDPFC", "EDI_PARVW", "Partner function of sender", null, false);
			md.addInfo("SNDPFC", 0, 2, 441, 0, null, "Partner function of sender", 0, null, fld);
			fld = new JCoFieldMetaData("SERIAL", 20, 20, "CHAR", "EDI_SERIAL", "CHAR20", "EDI/ALE: Serialization field", null, false);
			md.addInfo("SERIAL", 0, 20, 443, 0, null, "EDI/ALE: Serialization field", 0, null, fld);
			fld = new JCoFieldMetaData("EXPRSS", 1, 1, "CHAR", "EDI_EXPRSS", "EDI_EXPRSS", "Overriding in inbound processing", null, false);
			md.addInfo("EXPRSS", 0, 1, 463, 0, null, "Overriding in inbound processing", 0, null, fld);
			// Record length is where the last field ends: EXPRSS at 463 plus length 1 gives 464.
			// Each offset above is the previous offset plus its length (TABNAM 0+10, MANDT 10+3,
			// DOCNUM 13+16=29). Inserting or resizing a field means shifting every later offset
			// and this total.
			md.setTabLength(464);

			this.addStructureDefinitionToCache(md);

			// EDI_DD
			md = new JCO.MetaData("EDI_DD");
			md.addInfo("TABNAM", 0, 10, 0, 0, null, "Name of table structure", 0, null, null);
			md.addInfo("MANDT", 0, 3, 10, 0, null, "Client", 0, null, null);
			md.addInfo("DOCNUM", 0, 16, 13, 0, null, "IDoc number", 0, null, null);
			md.addInfo("SEGNUM", 0, 6, 29, 0, null, "Number of SAP segment", 0, null, null);
			md.addInfo("SEGNAM", 0, 10, 35, 0, null, "Name of SAP segment", 0, null, null);
			md.addInfo("PSGNUM", 0, 6, 45, 0, null, "Number of the higher-level SAP segment", 0, null, null);
			md.addInfo("HLEVEL", 0, 2, 51, 0, null, "Hierarchy level of SAP segment", 0, null, null);
			md.addInfo("DTINT2", 0, 2, 53, 0, null, "Blank field for EDI_DD", 0, null, null);
			md.addInfo("SDATA", 0, 1000, 55, 0, null, "Application data", 0, null, null);
			// SDATA ends at 55 + 1000 = 1055. The binary variant below repeats this layout and
			// length.
			md.setTabLength(1055);
			this.addStructureDefinitionToCache(md);

			// EDI_DD_WITH_BINARY_DATA
			md = new JCO.MetaData("EDI_DD_WITH_BINARY_DATA");
			md.addInfo("TABNAM", 0, 10, 0, 0, null, "Name of table structure", 0, null, null);
			md.addInfo("MANDT", 0, 3, 10, 0, null, "Client", 0, null, null);
			md.addInfo("DOCNUM", 0, 16, 13, 0, null, "IDoc number", 0, null, null);
			md.addInfo("SEGNUM", 0, 6, 29, 0, null, "Number of SAP segment", 0, null, null);
			md.addInfo("SEGNAM", 0, 10, 35, 0, null, "Name of SAP segment", 0, null, null);
			md.addInfo("PSGNUM", 0, 6, 45, 0, null, "Number of the higher-level SAP segment", 0, null, null);
			md.addInfo("HLEVEL", 0, 2, 51, 0, null, "Hierarchy level of SAP segment", 0, null, null);
			md.addInfo("DTINT2", 0, 2, 53, 0, null, "Blank field for EDI_DD", 0, null, null);
			// Only SDATA differs from EDI_DD: type 4 instead of 0, at the same offset and length,
			// so the record length stays 1055.
			md.addInfo("SDATA", 4, 1000, 55, 0, null, "Application data", 0, null, null);
			md.setTabLength(1055);
			this.addStructureDefinitionToCache(md);

		}


		/**
		 *	Static repository for RFC_READ_TABLE
		 */
		protected void add_RFC_READ_TABLE() {

			JCO.MetaData md = null;

			md = new JCO.MetaData("RFC_READ_TABLE");
			md.addInfo("DELIMITER", 0, 1, 0, 0, "SPACE", "Sign for indicating field limits in DATA", 5, null, null);
			md.addInfo("NO_DATA", 0, 1, 1, 0, "SPACE", "If <> SPACE, only FIELDS is filled", 5, null, null);
			md.addInfo("QUERY_TABLE", 0, 10, 2, 0, null, "Table read", 1, null, null);
			// ROWCOUNT and ROWSKIPS are 4-byte integers (type 8), defaulting to "0". They follow
			// QUERY_TABLE, which ends at 2 + 10 = 12.
			md.addInfo("ROWCOUNT", 8, 4, 12, 0, "0", null, 5, null, null);
			md.addInfo("ROWSKIPS", 8, 4, 16, 0, "0", null, 5, null, null);
			// Tables restart at 0: DATA at 0 with length 4, FIELDS at 4 with length 6, OPTIONS at
			// 10. DATA rows are TAB512.
			md.addInfo("DATA", 99, 4, 0, 0, null, "Data read (out)", 0, "TAB512", null);
			md.addInfo("FIELDS", 99, 6, 4, 0, null, "Names (in) and structure (out) of fields read", 0, "RFC_DB_FLD", null);
			md.addInfo("OPTIONS", 99, 7, 10, 0, null, "Selection entries, \"WHERE clauses\" (in)", 0, "RFC_DB_OPT", null);
			md.addInfo("DATA_BUFFER_EXCEEDED", 98, 0, -1, 0, null, "Selected fields do not fit into structure DATA", 0, null, null);
			md.addInfo("FIELD_NOT_VALID", 98, 0, -1, 0, null, "Field to be read not in table", 0, null, null);
			md.addInfo("NOT_AUTHORIZED", 98, 0, -1, 0, null, "User not authorized to access QUERY_TABLE", 0, null, null);
			md.addInfo("OPTION_NOT_VALID", 98, 0, -1, 0, null, "Selection entries (e.g. syntax) incorrect", 0, null, null);
			md.addInfo("TABLE_NOT_AVAILABLE", 98, 0, -1, 0, null, "QUERY_TABLE not active in Dictionary", 0, null, null);
			md.addInfo("TABLE_WITHOUT_DATA", 98, 0, -1, 0, null, "QUERY_TABLE is name of structure", 0, null, null);
			this.addFunctionInterfaceToCache(md);

			// TAB512
			md = new JCO.MetaData("TAB512");
			md.addInfo("WA", 0, 512, 0, 0, null, "Character field length 512", 0, null, null);
			// The single WA field fills the whole 512-character row.
			md.setTabLength(512);
			this.addStructureDefinitionToCache(md);

			// RFC_DB_FLD
			md = new JCO.MetaData("RFC_DB_FLD");
			md.addInfo("FIELDNAME", 0, 10, 0, 0, null, "Field name", 0, null, null);
			// OFFSET and LENGTH are 6-character numeric text (type 6), not integers. FIELDTEXT at
			// 23 + 60 gives the row length 83.
			md.addInfo("OFFSET", 6, 6, 10, 0, null, "Offset of a field in work area", 0, null, null);
			md.addInfo("LENGTH", 6, 6, 16, 0, null, "Length (no. of characters)", 0, null, null);
			md.addInfo("TYPE", 0, 1, 22, 0, null, "ABAP data type (C,D,N,...)", 0, null, null);
			md.addInfo("FIELDTEXT", 0, 60, 23, 0, null, "Short text describing R/3 Repository objects", 0, null, null);
			md.setTabLength(83);
			this.addStructureDefinitionToCache(md);

			// RFC_DB_OPT
			md = new JCO.MetaData("RFC_DB_OPT");
			// TEXT is the only field and spans all 72 characters of the row.
			md.addInfo("TEXT", 0, 72, 0, 0, null, "Text line of a message", 0, null, null);
			md.setTabLength(72);
			this.addStructureDefinitionToCache(md);
		}
  }


/**
 * <b>JCoIDoc</b> document list class.
 *
 * @see IDoc.DocumentList
 *
*/
public static class JCoDocumentList
                    extends IDoc.BasicDocumentList 
                 implements JCO.IDocument    {

  private static final long serialVersionUID = 1000L;
  protected IDoc.Repository m_repository = null;

  /**
   * Creates an <b>empty JCoIDoc document list</b> for later use.
   * The document list could be filled with <b>JCoIDoc documents</b> using one of the factory 
   * methods addDocument() or by inserting already existing JCoIDoc documents using the method add().
   *
   * @param repository An appropriate repository which will be used 
   *        while creating documents
   */
  protected JCoDocumentList(IDoc.Repository repository) { 
    if (repository == null)
      throw new NullPointerException("repository == null");

    m_repository = repository;
  }


  protected JCoDocumentList(
    IDoc.Repository repository, 
    JCO.Table tabControl, 
    JCO.Table tabData, 
    String binaryDataCharset) {
    
    this(repository, tabControl, tabData, binaryDataCharset, false);
  }


  protected JCoDocumentList(
    IDoc.Repository repository, 
    JCO.Table tabControl, 
    JCO.Table tabData, 
    String binaryDataCharset,
    boolean usePartnerProfileRelease) {
    
    int numOfDocs;
    IDoc.Document document;
    int itabDataRow;

    if (repository == null)
      throw new NullPointerException("repository == null");

    m_repository = repository;

    // If either table is null, the list is left without any documents read.
    if (tabControl == null || tabData == null)
      return;

    numOfDocs = tabControl.getNumRows();
    m_list = new ObjectList(numOfDocs, 20);

    document = null;
    itabDataRow = 0;
    for (int i = 0; i < numOfDocs; i++) {
      document = new JCoDocument(
        m_repository, 
        tabControl, 
        i, 
        tabData, 
        itabDataRow, 
        binaryDataCharset,
        usePartnerProfileRelease);
      m_list.add(document);

      // The root segment has no row in the data table, so each document uses getNumSegments() - 1
      // data rows. For example, a root with five descendants gives 6 segments, and the next
      // document starts 5 rows further on. Documents must follow each other in the data table in
      // control-table order.
      itabDataRow += document.getNumSegments() - 1;
    }
  }


  /**
   * Adds a JCoIDoc document to the document list.
   *
   * @return The method returns <b>true</b> after successfully inserting a document into the document list,
   *         otherwise <b>false</b>.
   */
  public boolean add(IDoc.Document document) { 
    IDoc.SegmentMetaData segmentMetaDataRoot;
    IDoc.SegmentMetaData segmentMetaDataRepositoryRoot;
    
    if (document == null)
      throw new NullPointerException("document == null");

    // A document is accepted only if its root metadata equals the repository's root metadata for
    // the same type, extension and releases. Otherwise IDoc.Exception code 3 is thrown and the
    // list is not changed.
    if (m_repository != null) {
      segmentMetaDataRoot = document.getRootSegment().getSegmentMetaData();

      if (segmentMetaDataRoot == null)
        throw new IDoc.Exception(3, "The document does not correspond to the associated repository.");

      segmentMetaDataRepositoryRoot = m_repository.getRootSegmentMetaData(
        segmentMetaDataRoot.getIDocType(),
        segmentMetaDataRoot.getIDocTypeExtension(),
        segmentMetaDataRoot.getSystemRelease(),
        segmentMetaDataRoot.getApplicationRelease());

      if (!segmentMetaDataRoot.equals(segmentMetaDataRepositoryRoot))
        throw new IDoc.Exception(3, "The document does not correspond to the associated repository.");
    }

    return(super.m_list.add(document)); 
  }


  /**
   * Creates a JCoIDoc document. A new document is appended to the document list.
   * The document's IDoc type must be available in the repository.
   *
   * @return The method returns the new JCoIDoc document
   */
  public IDoc.Document addDocument(String iDocType) { 
    IDoc.Document document;

    // If the type is unknown to the repository, the constructor throws, and nothing is appended.
    document = new JCoDocument(
      m_repository,
      iDocType,
      null,
      null,
      null);
    m_list.add(document);

    return(document);
  }


  /**
   * Creates a JCoIDoc document. A new document is appended to the document list.
   * The document's IDoc type must be available in the repository.
   *
   * @return The method returns the new JCoIDoc document
   */
  public IDoc.Document addDocument(String iDocType, String iDocTypeExtension) { 
    IDoc.Document document;

    document = new JCoDocument(
      m_repository,
      iDocType,
      iDocTypeExtension,
      null,
      null);
    m_list.add(document);

    return(document);
  }


  /**
   * Creates a JCoIDoc document. A new document is appended to the document list.
   * The document's IDoc type must be available in the repository.
   *
   * @return The method returns the new JCoIDoc document
   */
  public IDoc.Document addDocument(String iDocType, String iDocTypeExtension, String systemRelease) { 
    IDoc.Document document;

    document = new JCoDocument(
      m_repository,
      iDocType,
      iDocTypeExtension,
      systemRelease,
      null);
    m_list.add(document);

    return(document);
  }


  /**
   * Creates a JCoIDoc document. A new document is appended to the document list.
   * The document's IDoc type must be available in the repository.
   *
   * @return The method returns the new JCoIDoc document
   */
  public IDoc.Document addDocument(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) { 
    IDoc.Document document;

    document = new JCoDocument(
      m_repository,
      iDocType,
      iDocTypeExtension,
      systemRelease,
      applicationRelease);
    m_list.add(document);

    return(document);
  }
  

  /**
   * Creates a JCoIDoc document. A new document is appended to the document list.
   * The document's IDoc type must be available in the repository.
   * The given control structure name determines which control structure for the created IDoc document
   * is created.
   *
   * @return The method returns the new JCoIDoc document
   */
  protected IDoc.Document addDocument(
    String controlStructName, 
    String iDocType, 
    String iDocTypeExtension, 
    String systemRelease, 
    String applicationRelease) {

    IDoc.Document document;

    document = new JCoDocument(
      controlStructName,
      m_repository,
      iDocType,
      iDocTypeExtension,
      systemRelease,
      applicationRelease);
    m_list.add(document);

    return(document);
  }


  protected JCO.Function createJCoFunction(
    JCO.Client client, 
    char iDocVersion,
    int options) {
      
    JCO.Function function;
    JCoTable tabControl;
    JCoTable tabData;
    JCO.ParameterList tables;
    JCO.Attributes attributes;
    String partnerRelease;
    boolean partnerUnicode;
    IRepository repository;
    String binaryDataCharset;
    int numOfSegments;
    IDoc.Document[] docs;
    String iDocNumber;

    function = null;
    tabControl = null;
    tabData = null;
    attributes = null;
    partnerRelease = null;
    partnerUnicode = false;
    // Without a client there are no attributes and no partner release. The 4.0 structures and the
    // plain data table are then used, unless version '2' is requested.
    if (client != null) {
      attributes = client.getAttributes();
      partnerRelease = attributes.getPartnerRelease();
      partnerUnicode = isPartnerSystemUnicode(attributes);
    }

    // Any version other than '0', '2' or '3' is sent as '0'.
    switch (iDocVersion) {
      case '0' :
      case '2' :
      case '3' :
        break;

      default :
        iDocVersion = '0';
        break;
    }

    repository = getJCoStaticRepository(partnerRelease, partnerUnicode);
    binaryDataCharset = null;
    numOfSegments = 0;
    docs = toArray();
    // This total is only a capacity hint for the data table. For example, two documents with 4 and
    // 3 segments reserve 3 + 2 = 5 rows.
    for (int i = 0; i < docs.length; i++)
      numOfSegments += (docs[i]).getNumSegments() - 1; // root segment has no data in data table

    // This is a string comparison: "46C" selects the 4.0 tables and "31I" does not. A missing or
    // empty release counts as 4.0 or later. Version '2' always selects the old tables.
    if ((partnerRelease == null || partnerRelease.length() == 0 || partnerRelease.compareTo("4") >= 0) && (iDocVersion == '0' || iDocVersion == '3')) {
      tabControl = new JCoTable(repository.getStructureDefinition("EDI_DC40"));
      tabControl.ensureBufferCapacity(docs.length);

      // The binary data structure is used only when the partner is not Unicode and this side uses
      // more than one byte per character. In that case segment data is converted with the partner
      // code page.
      if (partnerUnicode || attributes == null || attributes.getOwnBytesPerChar() <= 1) {
        tabData = new JCoTable(repository.getStructureDefinition("EDI_DD40"));
      }

      else {
        binaryDataCharset = attributes.getPartnerCodepage();
        tabData = new JCoTable(repository.getStructureDefinition("EDI_DD40_WITH_BINARY_DATA"));
      }
      tabData.ensureBufferCapacity(numOfSegments);

      for (int i = 0; i < docs.length; i++) {
        // A document whose root has no children gets no control row and no data rows. Its control
        // capacity is still reserved.
        if (docs[i].getRootSegment().isParent()) {
          // The same number goes into the control row and all data rows of this document. The
          // receiver matches them by this number.
          iDocNumber = JCoDocument.createJCoIDocNumber((docs[i]));
          // A JCoDocument appends its own control record, and other Document implementations go
          // through the static variant.
          if (docs[i] instanceof JCoDocument)
            ((JCoDocument)docs[i]).appendRowToJCoControlTable(tabControl, iDocNumber);

          else
            JCoDocument.appendRowToJCoControlTable(tabControl, docs[i], iDocNumber);

          JCoDocument.appendRowsToJCoDataTable(tabData, docs[i], iDocNumber, binaryDataCharset);
        }
      }

      tables = new JCO.ParameterList();
      tables.appendValue("IDOC_CONTROL_REC_40", tabControl);
      tables.appendValue("IDOC_DATA_REC_40", tabData);
      // The function carries only table parameters, with no import or export parameters.
      function = new JCO.Function("IDOC_INBOUND_ASYNCHRONOUS", null, null, tables);
    }

    else { // use old table structures
      // The table and function names here must match the old structure layout.
      tabControl = new JCoTable(repository.getStructureDefinition("EDI_DC"));
      tabControl.ensureBufferCapacity(docs.length);

      if (partnerUnicode || attributes == null || attributes.getOwnBytesPerChar() <= 1) {
        tabData = new JCoTable(repository.getStructureDefinition("EDI_DD"));
      }

      else {
        binaryDataCharset = attributes.getPartnerCodepage();
        tabData = new JCoTable(repository.getStructureDefinition("EDI_DD_WITH_BINARY_DATA"));
      }
      tabData.ensureBufferCapacity(numOfSegments);

      for (int i = 0; i < docs.length; i++) {
        if (docs[i].getRootSegment().isParent()) {
          iDocNumber = JCoDocument.createJCoIDocNumber((docs[i]));
          if (docs[i] instanceof JCoDocument)
            ((JCoDocument)docs[i]).appendRowToJCoControlTable(tabControl, iDocNumber);

          else
            JCoDocument.appendRowToJCoControlTable(tabControl, docs[i], iDocNumber);

          JCoDocument.appendRowsToJCoDataTable(tabData, docs[i], iDocNumber, binaryDataCharset);
        }
      }
      
      tables = new JCO.ParameterList();
      tables.appendValue("IDOC_CONTROL", tabControl);
      tables.appendValue("IDOC_DATA", tabData);
      function = new JCO.Function("INBOUND_IDOC_PROCESS", null, null, tables);
    }

    return(function);
  }


  /**
   * Returns the repository for creating JCoIDoc documents and segments.
   *
   * @return Repository which allows special document processing.
   */
  public IDoc.Repository getRepository() { 
  
    return(m_repository); 
  }


  /**
   * Sends the document list to the SAP system.
   *
   * @param client The JCO.Client object representing the connection to an SAP system
   * @param tid The Transaction ID
   * @param queueName The name of the queue.
   * @param queuePos The position of the JCO.Function in the queue.
   * @param iDocVersion The IDoc version describing the IDoc structure; values other than
   *        '0', '2' and '3' are treated as '0'
   * @param options Options passed on when creating the function
   * @see com.sap.mw.jco.JCO.Client#execute(com.sap.mw.jco.JCO.Function, String, String, int)
   */
  public void send(JCO.Client client, String tid, String queueName, int queuePos, char iDocVersion, int options) {

    // client must not be null here, because execute is called on it.
    client.execute(createJCoFunction(client, iDocVersion, options), tid, queueName, queuePos);
  }


  /**
   * Returns a string containing an XML representation of this document list.
   */
  public String toXML() { 

    return(JCoRecord.XMLWriter.createXMLDocument(this, null)); 
  }


  /**
   * Returns a string containing an XML representation of this document list. The version information
   * can be <b>null</b>.
   */
  public String toXML(String version) { 

    return(JCoRecord.XMLWriter.createXMLDocument(this, version)); 
  }


  /**
   * Write the XML representation of this document list
   */
  public void writeXML(OutputStreamWriter out) { 
    PrintWriter writer;
    String xmlEncodingLabel;

    writer = null;
    writer = new PrintWriter(out);
    writer.print("<?xml version=\"1.0\" ");

    // No encoding is declared for UTF-8, UTF-16 or US-ASCII, since an XML parser detects UTF-8 and
    // UTF-16 by default and ASCII is a subset of UTF-8.
    xmlEncodingLabel = CharacterEncoding.mapJavaToXMLEncoding(out.getEncoding());
    if (xmlEncodingLabel != null) {
      if (!xmlEncodingLabel.equals("UTF-8") && !xmlEncodingLabel.equals("UTF-16") && !xmlEncodingLabel.equals("US-ASCII"))
        writer.print("encoding=\"" + xmlEncodingLabel + "\" ");
    }

    else {
      // Locale.ENGLISH keeps lowercasing independent of the default locale. Names like "UTF8" or
      // "utf-16" are left undeclared, while a name like "Cp1252" is declared exactly as Java
      // reports it.
      xmlEncodingLabel = out.getEncoding().toLowerCase(Locale.ENGLISH);
      if (!xmlEncodingLabel.startsWith("utf") || (!xmlEncodingLabel.endsWith("8") && !xmlEncodingLabel.endsWith("16")))
        if (xmlEncodingLabel.indexOf("ascii") < 0)
          writer.print("encoding=\"" + out.getEncoding() + "\" ");
    }

    writer.println("?>");
    writer.println(toXML());
    writer.flush();
    // Closing the PrintWriter also closes the caller's stream.
    writer.close();
  }
};


/**
 * <b>JCoIDoc</b> document class.
 *
 * @see JCO.IDocument
 * @see JCoRecord
 *
 *
*/
public static class JCoDocument extends JCoRecord
                             implements IDoc.Document, JCO.IDocument    {
  private static final long serialVersionUID = 1000L;

  private int m_controlStructVersion = 0;
  protected JCoSegment             m_rootSegment = null;
  protected String m_iDocCompoundType = null;
  protected static transient Int m_greatestJCoIDocNumber = new Int(0);




  // class constructors
  protected JCoDocument(IDoc.Repository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) {

    // A null or empty release selects EDI_DC40. Otherwise the release without its dots is
    // compared as a string with "4": at least "4" gives EDI_DC40, and anything lower gives EDI_DC.
    this((systemRelease == null || systemRelease.length() <= 0 ? "EDI_DC40" : ((removeAllDotsFromString(systemRelease)).compareTo("4") >= 0 ? "EDI_DC40" : "EDI_DC")), repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
  }


  protected JCoDocument(
    String controlStructName, 
    IDoc.Repository repository, 
    String iDocType, 
    String iDocTypeExtension, 
    String systemRelease, 
    String applicationRelease) {
      
    // The control record layout comes from the static repository for the system release, always in
    // its non-Unicode form.
    super(getJCoStaticRepository(systemRelease, false).getStructureDefinition(controlStructName));

    IDoc.SegmentMetaData segmentMetaData;
    Date timestamp;

    // Any other structure name leaves m_controlStructVersion at 0 and sets no table structure
    // name.
    if ("EDI_DC40".equals(controlStructName)) {
      m_controlStructVersion = 40;
      setTableStructureName("EDI_DC40");
    }

    else if ("EDI_DC".equals(controlStructName)) {
      m_controlStructVersion = 31;
      setTableStructureName("EDI_DC");
    }
    
    segmentMetaData = repository.getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
    if (segmentMetaData == null)
      throw new IDoc.Exception(2, "The meta data for the IDoc type \"" + iDocType + "\" " + (iDocTypeExtension != null && iDocTypeExtension.length() > 0 ? "with extension \"" + iDocTypeExtension + "\" " : "") + (systemRelease != null && systemRelease.length() > 0 ? "for system release \"" + systemRelease + "\" " : "") + (applicationRelease != null && applicationRelease.length() > 0 ? "and application release \"" + applicationRelease + "\" " : "" ) + "is unavailable.");

    // create instance of root segment
    m_rootSegment = new JCoSegment(this, segmentMetaData, false);

    // Type and extension are taken from the resolved metadata, not the arguments, so the control
    // record holds what the repository actually matched.
    iDocType = segmentMetaData.getIDocType();
    iDocTypeExtension = segmentMetaData.getIDocTypeExtension();
    setIDocType(iDocType);
    setIDocTypeExtension(iDocTypeExtension);

    // The compound type is set only for the old control layout or a release below "4", and only
    // with an SAPRepository.
    if ((m_controlStructVersion == 31 || (systemRelease != null && systemRelease.compareTo("4") < 0)) && repository instanceof SAPRepository)
      setIDocCompoundType(((SAPRepository)repository).getIDocCompoundType(iDocType, iDocTypeExtension, null));

    // One Date is used for both fields, so date and time come from the same instant.
    timestamp = new Date();
    setCreationDate(timestamp);
    setCreationTime(timestamp);
  }


  protected JCoDocument(
    IDoc.Repository repository, 
    JCO.Table tabControl, 
    int idxTabControl, 
    JCO.Table tabData, 
    int idxTabData, 
    String binaryDataCharset) {
      
    this(
      repository, 
      tabControl, 
      idxTabControl, 
      tabData, 
      idxTabData,  
      binaryDataCharset,
      false);
  }


  protected JCoDocument(
    IDoc.Repository repository, 
    JCO.Table tabControl, 
    int idxTabControl, 
    JCO.Table tabData, 
    int idxTabData, 
    String binaryDataCharset,
    boolean usePartnerProfileRelease) {

    // The control record is read from row idxTabControl of tabControl. Its structure name decides
    // the control version below.
    super(tabControl, idxTabControl);

    String dataStructName;
    int dataStructVersion;
    String iDocNumber;
    String segmentIDocNumber;
    String systemRelease;
    String applicationRelease;
    IDoc.SegmentMetaData segmentMetaData;
    JCoSegment segment, parentSegment;
    Hashtable segments;
    byte[] segmentDataByteArray;
    String segmentDataString;
    String segmentName;
    String segmentNumber;
    String parentSegmentNumber;

    if ("EDI_DC40".equals(getName()))
      m_controlStructVersion = 40;

    else if ("EDI_DC".equals(getName()))
      m_controlStructVersion = 31;

    dataStructVersion = 0;
    dataStructName = tabData.getName();
    if ("EDI_DD40".equals(dataStructName) || "EDI_DD40_WITH_BINARY_DATA".equals(dataStructName)) {
      dataStructVersion = 40;
    }

    else if ("EDI_DD".equals(dataStructName) || "EDI_DD_WITH_BINARY_DATA".equals(dataStructName)) {
      dataStructVersion = 31;
    }

    systemRelease = null;
    applicationRelease = null;
    // Partner profile releases are looked up only when asked for and only with an
    // EnhancedRepository. Index 0 is the system release and index 1 is the application release.
    // Otherwise both stay null.
    if (usePartnerProfileRelease && repository instanceof IDoc.EnhancedRepository) {
      String[] partnerProfileNews = (
        (IDoc.EnhancedRepository)repository).getIDocOutboundMessageRelease(
          getClient(), 
          getRecipientPartnerNumber(), 
          getRecipientPartnerType(), 
          getRecipientPartnerFunction(), 
          getMessageType(), 
          getMessageCode(), 
          getMessageFunction(), 
          getTestFlag()
      );
      if (partnerProfileNews != null) {
        systemRelease = partnerProfileNews[0];
        applicationRelease = partnerProfileNews[1];
      }
    }

    segmentMetaData = repository.getRootSegmentMetaData(getIDocType(), getIDocTypeExtension(), systemRelease, applicationRelease);
    if (segmentMetaData == null)
      throw new IDoc.Exception(2, "The meta data for the IDoc type \"" + getIDocType() + "\" " + (getIDocTypeExtension().length() > 0 ? "with extension \"" + getIDocTypeExtension() + "\" " : "") + (systemRelease != null && systemRelease.length() > 0 ? "for system release \"" + systemRelease + "\" " : "") + (applicationRelease != null && applicationRelease.length() > 0 ? "and application release \"" + applicationRelease + "\" " : "" ) + "is unavailable.");

    // create instance of root segment
    m_rootSegment = new JCoSegment(this, segmentMetaData, false);

    // The data table's row cursor is moved below. Locking it keeps other readers synchronized on
    // the same table from interleaving setRow and nextRow.
    synchronized (tabData) {
      // The first data row for this document must carry the control record's IDoc number, or
      // IDoc.Exception code 0 is thrown.
      tabData.setRow(idxTabData);
      iDocNumber = getIDocNumber();
      switch (dataStructVersion) {
        case 31 :
          // DOCNUM is column 2 in both known layouts. Unknown data structures are read by field
          // name.
          segmentIDocNumber = tabData.getString(2);
          break;
        case 40 :
          segmentIDocNumber = tabData.getString(2);
          break;
        default :
          segmentIDocNumber = tabData.getString("DOCNUM");
          break;
      }
      if (!iDocNumber.equals(segmentIDocNumber))
        throw new IDoc.Exception(0, "IDoc no. " + iDocNumber + " of control table row " + idxTabControl + " does not match IDoc no. " + segmentIDocNumber + " of data table row " + idxTabData + ".");

      segment = null;
      parentSegment = null;
      segmentMetaData = null;
      // collect definitions and content of children of the root segment
      segments = new Hashtable(101, (float)0.75);
      segments.put("000000", m_rootSegment);
      segmentName = null;
      segmentNumber = null;
      parentSegmentNumber = null;
      segmentDataString = null;
      segmentDataByteArray = null;
      // At least one data row is always consumed. The loop stops at the end of the table or at the
      // first row with a different IDoc number, so each document's rows must be contiguous.
      do {
        switch (dataStructVersion) {
          case 31 :
            segmentName = tabData.getString(4);
            segmentNumber = tabData.getString(3);
            parentSegmentNumber = tabData.getString(5);
            if (tabData.getType(8) == JCO.TYPE_BYTE) {
              segmentDataByteArray = tabData.getByteArray(8);
            }

            else {
              segmentDataString = tabData.getString(8);
            }
            break;

          case 40 :
            segmentName = tabData.getString(0);
            segmentNumber = tabData.getString(3);
            parentSegmentNumber = tabData.getString(4);
            if (tabData.getType(6) == JCO.TYPE_BYTE) {
              segmentDataByteArray = tabData.getByteArray(6);
            }

            else {
              segmentDataString = tabData.getString(6);
            }
            break;

          default :
            segmentName = tabData.getString("SEGNAM");
            segmentNumber = tabData.getString("SEGNUM");
            parentSegmentNumber = tabData.getString("PSGNUM");
            if (tabData.getType("SDATA") == JCO.TYPE_BYTE) {
              segmentDataByteArray = tabData.getByteArray("SDATA");
            }

            else {
              segmentDataString = tabData.getString("SDATA");
            }
            break;
        }

        // A parent must appear in an earlier row of the same document, otherwise the lookup finds
        // nothing.
        parentSegment = (JCoSegment)segments.get(parentSegmentNumber);

        segmentMetaData = parentSegment.getSegmentMetaData().getChildMatchingDefinition(segmentName);
          
        // A segment name that is not a valid child of its parent's definition gives IDoc.Exception
        // code 2.
        if (segmentMetaData == null)
          throw new IDoc.Exception(2, "Matching meta data for segment definition \"" + segmentName + "\" not found when processing IDoc no. " + iDocNumber + " of type \"" + getIDocType() + "\" " + (getIDocTypeExtension().length() > 0 ? "with extension \"" + getIDocTypeExtension() + "\"." : "."));

        if (segmentDataString != null) {
          segment = new JCoSegment(this, segmentMetaData, false, segmentDataString);
        }

        else {
          segment = new JCoSegment(this, segmentMetaData, false, segmentDataByteArray, binaryDataCharset);
        }
        // A repeated segment number replaces the earlier entry, so later children attach to the
        // newer segment.
        segments.put(segmentNumber, segment);
        parentSegment.addChild(segment);

        // The next row's IDoc number is only checked here. Reading it continues in the next pass,
        // and null ends the loop at the end of the table.
        if (tabData.nextRow()) {
          switch (dataStructVersion) {
            case 31 :
              segmentIDocNumber = tabData.getString(2);
              break;

            case 40 :
              segmentIDocNumber = tabData.getString(2);
              break;

            default :
              segmentIDocNumber = tabData.getString("DOCNUM");
              break;
          }
        }
        else {
          segmentIDocNumber = null;
        }
      }
      while (iDocNumber.equals(segmentIDocNumber));
    }
  }

 		//--------------------
	    private static int  appendChildRowsToJCoDataTable31(JCoTable   table,
	    													String     client,
	    													String     iDocNumber,
	    											        IDoc.Segment parent,
	    											        int 		 parentSegmentNumber,
	    											        String 	 binaryDataCharset)
	    {
	    	IDoc.Segment segment   	   	 = null;
	    	int			 segmentNumber   = parentSegmentNumber;
	    	int			 numChilds		 = parent.getNumChildren();
	    	String	 	 str			 = null;
	    	StringBuffer strBuf			 = new StringBuffer(6);
	    		    	
	    	for(int i=0; i<numChilds; i++) 
	    	{
	    		segment = parent.getChild(i);
				// Numbers are handed out in depth-first order across the whole tree, not per
				// level. Example: root children A (with child A1) and B give A=1, A1=2 (parent 1)
				// and B=3 (parent 0).
				segmentNumber++;

				table.appendRow();
  	    		table.setValue("EDI_DD", 0);				// index 0
  	    		table.setValue(client, 1);				// index 1 (client number)
  	    		table.setValue(iDocNumber, 2);			// index 2 (docnum)
  	    		str = Integer.toString(segmentNumber);	
  	    		// Segment numbers are six digits, so 42 becomes "000042". Numbers above 999999
  	    		// make the pad count negative.
  	    		strBuf.append(ZERO_CHARARRAY, 0, 6-str.length());
  	    		strBuf.append(str);
  	    		table.setValue(strBuf.toString(), 3); 	// index 3 (segnum)
  	    		// The buffer is reused for the next field, so it must be emptied after each use.
  	    		strBuf.setLength(0);
  	    		table.setValue(segment.getName(),4);	// index 4 (segnam)
  	    		str = Integer.toString(parentSegmentNumber);
  	    		strBuf.append(ZERO_CHARARRAY, 0, 6-str.length());
  	    		strBuf.append(str);
  	    		table.setValue(strBuf.toString(), 5); 	// index 5 (parseg)
  	    		strBuf.setLength(0);
  	    		str = Integer.toString(segment.getHierarchyLevel());
  	    		// The hierarchy level is two digits, so 3 becomes "03".
  	    		strBuf.append(ZERO_CHARARRAY, 0, 2-str.length());
  	    		strBuf.append(str);
  	    		table.setValue(strBuf.toString(),6); 	// index 6 (hlevel)
  	    		strBuf.setLength(0);
  	    		table.setValue("", 7); 	// index 7
  	    	
  	    		// field type 4 is a byte field which gets the segment data in binaryDataCharset
  	    		if(segment instanceof JCoIDoc.JCoSegment)
  	    		{
                   // The data field is typed per table. Type 4 takes bytes in binaryDataCharset,
                   // and any other type takes characters.
                   if(table.getType(8) == JCO.TYPE_BYTE)
                   {
                   	((JCoSegment)segment).  copyDataToByteArray(table.getDataBuffer(), 
                   							  					table.getDataBufferOffset(8), 
                   							  					table.getDataBufferLength(8),
                   							  					binaryDataCharset);
                   }
                   else	
                   {
                   	((JCoSegment)segment).  copyDataToCharArray(table.getDataBuffer(), 
														table.getDataBufferOffset(8), 
														table.getDataBufferLength(8));
                   }
  	    		}
                else if(table.getType(8) == JCO.TYPE_BYTE)
  	    		{
                	// Segments that are not JCoSegment are copied through the generic helpers
                	// instead of their own buffer.
                	copySegmentDataToByteArray(segment,
							table.getDataBuffer(), 
							table.getDataBufferOffset(8), 
							table.getDataBufferLength(8),
							binaryDataCharset);
  	    		}
                else
                {
                	copySegmentDataToCharArray(segment,
  							table.getDataBuffer(), 
  							table.getDataBufferOffset(8), 
  							table.getDataBufferLength(8));
                }

	    		// Children are written right after their parent and before the next sibling. The
	    		// returned number carries the count on so numbering stays unique.
	    		if(segment.getNumChildren() > 0)
	    			segmentNumber = appendChildRowsToJCoDataTable31(table, 
	    										   client,
	    			    					   		   iDocNumber, 
										   	       	   segment, 
										   	       	   segmentNumber,
										   	       	   binaryDataCharset);
			}
	    	
	    	// The last number used is returned so the caller's next sibling continues from it.
	    	return segmentNumber;
	    }
	    //--------------------
	    private static int  appendChildRowsToJCoDataTable40(JCoTable   table,
														String     client,
														String     iDocNumber,
														IDoc.Segment parent,
														int 		 parentSegmentNumber,
														String 	 binaryDataCharset)
	    {
	    	IDoc.Segment segment   	   	 = null;
	    	int			 segmentNumber   = parentSegmentNumber;
	    	int			 numChilds		 = parent.getNumChildren();
	    	String	 	 str			 = null;
	    	StringBuffer strBuf			 = new StringBuffer(6);
	    		    	
	    	for(int i=0; i<numChilds; i++) 
	    	{
	    		segment = parent.getChild(i);
				segmentNumber++;

				table.appendRow();
  	    		// In the 4.0 layout the segment name is field 0, and no "EDI_DD" literal is
  	    		// written.
  	    		table.setValue(segment.getName(),0);	// index 0 (segnam)
				table.setValue(client, 1);				// index 1 (client number)
				table.setValue(iDocNumber, 2);			// index 2 (docnum)
				str = Integer.toString(segmentNumber);	
				strBuf.append(ZERO_CHARARRAY, 0, 6-str.length());
				strBuf.append(str);
				table.setValue(strBuf.toString(), 3); 	// index 3 (segnum)
				strBuf.setLength(0);
				// In the 4.0 layout the parent number is passed as an int and not as a padded
				// string.
				table.setValue(parentSegmentNumber, 4); 	// index 4 (parseg)
  	    		str = Integer.toString(segment.getHierarchyLevel());
				strBuf.append(ZERO_CHARARRAY, 0, 2-str.length());
				strBuf.append(str);
				table.setValue(strBuf.toString(),5); 	// index 5 (hlevel)
				strBuf.setLength(0);

				// field type 4 is a byte field which gets the segment data in binaryDataCharset
				if(segment instanceof JCoIDoc.JCoSegment)
				{
				   // In the 4.0 layout the segment data sits in field 6 instead of field 8.
				   if(table.getType(6) == JCO.TYPE_BYTE)
				   {
					((JCoSegment)segment).  copyDataToByteArray(table.getDataBuffer(), 
															table.getDataBufferOffset(6), 
															table.getDataBufferLength(6),
															binaryDataCharset);
				   }
				   else	
				   {
					((JCoSegment)segment).  copyDataToCharArray(table.getDataBuffer(), 
													table.getDataBufferOffset(6), 
													table.getDataBufferLength(6));
				   }
				}
				else if(table.getType(6) == JCO.TYPE_BYTE)
				{
				copySegmentDataToByteArray(segment,
										table.getDataBuffer(), 
										table.getDataBufferOffset(6), 
										table.getDataBufferLength(6),
										binaryDataCharset);
				}
				else
				{
				copySegmentDataToCharArray(segment,
										table.getDataBuffer(), 
										table.getDataBufferOffset(6), 
										table.getDataBufferLength(6));
				}

			if(segment.getNumChildren() > 0)
				segmentNumber = appendChildRowsToJCoDataTable40(table, 
										 client,
									  iDocNumber, 
							  segment, 
							  segmentNumber,
							  binaryDataCharset);
			}
		
			return segmentNumber;
	    }
	   
		//--------------------
	    /**
	     * This is as method to add this <code>Document</code> to the data <code>Table</code>,
	     * of an RFC call parameter. If a compatible data <code>Table</code> is found
	     * (i.e. it has the proper name), all the segments and child segments
	     * are added to the table, one row per segment. The segments are added depth-first.
	     * 
	     * @param table		 the table to which this IDoc will be added
	     * @param document   the IDoc <code>Document</code> to be added to the table
	     * @param iDocNumber the IDoc number
	     * @return <code>true</code> if the table is a known data table
	     * @see JCO.Table
	     */
	    protected static boolean appendRowsToJCoDataTable(JCoTable	  table, 
	    												  IDoc.Document document,
	    												  String iDocNumber,
	    												  String binaryDataCharset)
	    {
	    	String 		       tableName	 = table.getName();
	    	IDoc.Segment rootSegment    = document.getRootSegment();
	    	boolean		 retSuccess	 = false;
	    	String			   client		 = null;
	    	StringBuffer strBuf		 = null;
			//----------------------------------
			if(!"EDI_DD40".equals(tableName) && !"EDI_DD40_WITH_BINARY_DATA".equals(tableName))
			{
				if("EDI_DD".equals(tableName) || "EDI_DD_WITH_BINARY_DATA".equals(tableName))
				{
					// the document may have a raw segment as root segment
					if(    rootSegment != null
						&& rootSegment.getNumChildren() > 0)
					{
						client = document.getClient();
						// An empty client is left empty, and three or more characters are left as
						// they are. "5" becomes "005".
						if (client.length() > 0 && client.length() < 3)	// fill with leading zeros
						{
							strBuf = new StringBuffer(3);
							strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
							strBuf.append(client);
							client=strBuf.toString();
						}
						// IDoc numbers are padded to 16 digits, so "123" becomes
						// "0000000000000123". Longer numbers pass unchanged.
						if (iDocNumber.length() < 16)					// fill with leading zeros
						{
							strBuf = new StringBuffer(16); 
							strBuf.append(ZERO_CHARARRAY,0,16-iDocNumber.length());
							strBuf.append(iDocNumber);
							iDocNumber=strBuf.toString(); 
						}
		    		
						// The return value is dropped because only the rows matter here.
						appendChildRowsToJCoDataTable31(table, 
													 client,
													 iDocNumber, 
										   rootSegment, 
										   0,		// no parent, so parentSegNumber==0
										   binaryDataCharset);
					}
					
					retSuccess = true;
				}
			}
			//----------------------------------
			else
			{
				if(rootSegment != null && rootSegment.getNumChildren() > 0)
				{
					client = document.getClient();
					if (client.length() > 0 && client.length() < 3)
					{
						strBuf = new StringBuffer(3);
						strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
						strBuf.append(client);
						client=strBuf.toString();
					}
					if (iDocNumber.length() < 16)
					{
						strBuf = new StringBuffer(16); 
						strBuf.append(ZERO_CHARARRAY,0,16-iDocNumber.length());
						strBuf.append(iDocNumber);
						iDocNumber=strBuf.toString(); 
					}
		    		
					appendChildRowsToJCoDataTable40(table, 
													 client,
												  iDocNumber, 
										 rootSegment, 
										 0,		// no parent, so parentSegNumber==0
										 binaryDataCharset);
				}
				
				retSuccess = true;
			}
			//----------------------------------
	    	
	    	return retSuccess;
	    }
	   
	    //--------------------
		/**
	     * This is as method to add this <code>Document</code>'s control record to the control 
	     * <code>Table</code>
	     * of an RFC call parameter. If a compatible <code>Table</code> is found
	     * (i.e. it is named EDI_DC or EDI_DC40), a row with the control record fields is 
	     * appended to the table.
	     * 
	     * @param table		 the table to which this IDoc control record will be added
	     * @param document   the IDoc <code>Document</code> containing the control fields
	     * @return <code>true</code> if document has been added to table successfully
	     * @see JCO.Table
	     */
	    protected static boolean	appendRowToJCoControlTable(JCO.Table   table,
	    													   IDoc.Document document,
	    											           String 	 iDocNumber){
	    											 
 		StringBuffer    strBuf		 = null;
	    String 		tableName	= ((JCO.MetaData) table).getName();
	    boolean		retSuccess	= false;
	    String			client		= null;
			//----------------------------------
		if (iDocNumber.length() < 16)					// fill with leading zeros
		{
			strBuf = new StringBuffer(16); 
			strBuf.append(ZERO_CHARARRAY,0,16-iDocNumber.length());
			strBuf.append(iDocNumber);
			iDocNumber=strBuf.toString(); 
		}

		//----------------------------------
	    	if ("EDI_DC".equals(tableName))
	    	{
	    		// A row is added only for the two known names. Any other table gets no row and the
	    		// call returns false.
	    		table.appendRow();
	    		client = document.getClient();
	    		if (client.length() > 0 && client.length() < 3)
				{
					strBuf = new StringBuffer(3);
					strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
					strBuf.append(client);
					client=strBuf.toString();
				}
	    		// Values are set by position, so each index must match the field order of the
	    		// EDI_DC structure.
	    		table.setValue("EDI_DC", 0);	// EDI: Control Record
	    		table.setValue(client, 1);	// MANDT (client)
	    		table.setValue(iDocNumber, 2);
	    		table.setValue(document.getIDocSAPRelease(), 3);
	    		table.setValue(document.getStatus(), 4);
	    		table.setValue(document.getIDocCompoundType(), 5);
	    		table.setValue(document.getDirection(), 6);
	    		table.setValue(document.getRecipientPort(), 7);
	    		table.setValue(document.getRecipientPartnerType(), 8);
	    		table.setValue(document.getRecipientPartnerNumber(), 9);
	    		table.setValue(document.getRecipientAddress(), 10);
	    		table.setValue(document.getRecipientLogicalAddress(), 11);
	    		table.setValue(document.getEDIStandardFlag(), 12);
	    		table.setValue(document.getEDIStandardVersion(), 13);
	    		table.setValue(document.getEDIMessageType(), 14);
	    		table.setValue(document.getMessageCode(), 15);
	    		table.setValue(document.getMessageFunction(), 16);
	    		table.setValue(document.getOutputMode(), 17);
	    		table.setValue(document.getTestFlag(), 18);
	    		table.setValue(document.getSenderPort(), 19);
	    		table.setValue(document.getSenderPartnerType(), 20);
	    		table.setValue(document.getSenderPartnerNumber(), 21);
	    		table.setValue(document.getSenderAddress(), 22);
	    		table.setValue(document.getSenderLogicalAddress(), 23);
	    		table.setValue(document.getEDITransmissionFile(), 24);
	    		table.setValue(document.getEDIMessageGroup(), 25);
	    		table.setValue(document.getEDIMessage(), 26);
	    		table.setValue(document.getArchiveKey(), 27);
	    		table.setValue(document.getCreationDateAsString(), 28);
	    		table.setValue(document.getCreationTimeAsString(), 29);
	    		table.setValue(document.getMessageType(), 30);
	    		table.setValue(document.getIDocType(), 31);
	    		table.setValue(document.getIDocTypeExtension(), 32); 
	    		table.setValue(document.getRecipientPartnerFunction(), 33); 	
	    		table.setValue(document.getSenderPartnerFunction(), 34); 	
	    		table.setValue(document.getSerialization(), 35); 	
	    		table.setValue(document.getExpressFlag(), 36); 	
	    		retSuccess = true;
	    	}
			//-----
			else if ("EDI_DC40".equals(tableName))
			{
				table.appendRow();
				client = document.getClient();
				if (client.length() > 0 && client.length() < 3)
				{
					strBuf = new StringBuffer(3);
					strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
					strBuf.append(client);
					client=strBuf.toString();
				}
				// EDI_DC40 orders its fields differently from EDI_DC. The indices here do not
				// carry over between the two layouts.
				table.setValue("EDI_DC40", 0);	
				table.setValue(client, 1);	
				table.setValue(iDocNumber, 2);
				table.setValue(document.getIDocSAPRelease(), 3);
				table.setValue(document.getStatus(), 4);
				table.setValue(document.getDirection(), 5);
				table.setValue(document.getOutputMode(), 6);
				table.setValue(document.getExpressFlag(), 7);
				table.setValue(document.getTestFlag(), 8);
				table.setValue(document.getIDocType(), 9);
				table.setValue(document.getIDocTypeExtension(), 10);
				table.setValue(document.getMessageType(), 11);
				table.setValue(document.getMessageCode(), 12);
				table.setValue(document.getMessageFunction(), 13);
				table.setValue(document.getEDIStandardFlag(), 14);
				table.setValue(document.getEDIStandardVersion(), 15);
				table.setValue(document.getEDIMessageType(), 16);
				table.setValue(document.getSenderPort(), 17);
				table.setValue(document.getSenderPartnerType(), 18);
				table.setValue(document.getSenderPartnerFunction(), 19);
				table.setValue(document.getSenderPartnerNumber(), 20);
				table.setValue(document.getSenderAddress(), 21);
				table.setValue(document.getSenderLogicalAddress(), 22);
				table.setValue(document.getRecipientPort(), 23);
				table.setValue(document.getRecipientPartnerType(), 24);
				table.setValue(document.getRecipientPartnerFunction(), 25);
				table.setValue(document.getRecipientPartnerNumber(), 26);
				table.setValue(document.getRecipientAddress(), 27);
				table.setValue(document.getRecipientLogicalAddress(), 28);
				table.setValue(document.getCreationDateAsString(), 29);
				table.setValue(document.getCreationTimeAsString(), 30);
				table.setValue(document.getEDITransmissionFile(), 31);
				table.setValue(document.getEDIMessageGroup(), 32);
				table.setValue(document.getEDIMessage(), 33);
				table.setValue(document.getArchiveKey(), 34);
				table.setValue(document.getSerialization(), 35);

				retSuccess = true;
			}
			//-----
			
	    	return retSuccess;
		}

	    //--------------------
		/**
		 * Appends this document's control record to the given control table.
		 * If the table has the same structure name as this record, the raw row
		 * data is copied and only the IDoc number (and a zero-padded client)
		 * are overwritten; otherwise the fields are set one by one.
		 *
		 * @param table		 the table to which the control record will be added
		 * @param iDocNumber the IDoc number
		 * @return <code>true</code> if the control record has been added
		 */
		protected boolean appendRowToJCoControlTable(JCoTable table, String iDocNumber)
		{
			boolean retSuccess = false;
			// A matching structure name is taken to mean an identical row layout, so the raw
			// buffer can be copied in one step.
			if(    getName() != null
				&& getName().equals(table.getName()))
			{
				// The copy already holds every control field. Only DOCNUM and, when needed, MANDT
				// are overwritten afterwards.
				table.appendRow(getDataBuffer());
				if (iDocNumber.length() < 16)					// fill with leading zeros
				{
					StringBuffer strBuf = new StringBuffer(16);
					strBuf.append(ZERO_CHARARRAY, 0, 16-iDocNumber.length());
					strBuf.append(iDocNumber);
					iDocNumber = strBuf.toString();
				}
				switch(m_controlStructVersion)
				{
					case 31:
						table.setValue(iDocNumber, 2);
						break;
					case 40:
						table.setValue(iDocNumber, 2);
						break;
					default:
						table.setValue(iDocNumber, "DOCNUM");
						break;
				}
				// When no padding is needed, the client copied with the raw row is kept.
				String client = getClient();
				// the client is only rewritten if it needs leading zeros
				if (client.length() > 0 && client.length() < 3)
				{
					StringBuffer strBuf = new StringBuffer(3);
					strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
					strBuf.append(client);
					client = strBuf.toString();
					switch(m_controlStructVersion)
					{
						case 31:
							table.setValue(client, 1);
							break;
						case 40:
							table.setValue(client, 1);
							break;
						default:
							table.setValue(client, "MANDT");
							break;
					}
				}
				retSuccess = true;
			}
			else
			{
				// With a different structure name, the fields are set one by one. This returns
				// false unless the table is EDI_DC or EDI_DC40.
				retSuccess = appendRowToJCoControlTable(table, this, iDocNumber);
			}
			return retSuccess;
		}

		//--------------------
		/**
	     * This is as method to check whether the mandatory control record 
		 * fields are set.
		 *
		 * @exception SyntaxException if a mandatory field is missing.
		 */
		public void checkMandatoryFields()
		{
			// Fields are checked in this order, and the first missing one throws. Null and empty
			// both count as missing.
			String value = getMessageType();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "MESTYP", 
											   "Missing mandatory field: MessageType (MESTYP)");
			value = getIDocType();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "IDOCTYP", 
											   "Missing mandatory field: IDocType (IDOCTYP)");
			value = getRecipientPartnerType();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "RCVPRT", 
											   "Missing mandatory field: RecipientPartnerType (RCVPRT)");
			value = getRecipientPartnerNumber();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "RCVPRN", 
											   "Missing mandatory field: RecipientPartnerNumber (RCVPRN)");
			value = getSenderPort();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "SNDPOR", 
											   "Missing mandatory field: SenderPort (SNDPOR)");
			value = getSenderPartnerType();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "SNDPRT", 
											   "Missing mandatory field: SenderPartnerType (SNDPRT)");
			value = getSenderPartnerNumber();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "SNDPRN", 
											   "Missing mandatory field: SenderPartnerNumber (SNDPRN)");
		}
	    //--------------------
	    /**
	     * This is as method to check whether the document's hierarchy of
	     * <code>IDoc.Segment</code>s complies with the segment rules,
	     * using the default check options (527).
	     *
	     * @exception SyntaxException if the document does not confirm with
	     * 			  the	 document type definition.
	     * @see   SyntaxException
	     */
	    public void checkSyntax()
	    {
	    	// 527 is 0x20F, which includes the 1 bit, so the mandatory control fields are checked
	    	// as well.
	    	checkSyntax(527);
	    }
	    //--------------------
	    /**
	     * This is as method to check whether the document's hierarchy of
	     * <code>IDoc.Segment</code>s complies with the segment rules.
	     * Bit 1 of the options enables the check of the mandatory control
	     * record fields; bit 0x10000 is cleared before the options are passed
	     * on to the root segment.
	     *
	     * @param options is a bit mask to control the exact behaviour of the
	     * 		  syntax check process.
	     * @exception SyntaxException if the document does not confirm with
	     * 			  the	 document type definition.
	     * @see   SyntaxException
	     */
	    public void checkSyntax(int options)
	    {
			if((options & 1) != 0)
				checkMandatoryFields();

			// The 0x10000 bit is never passed on to the segments. m_rootSegment must be set, or
			// this line throws NullPointerException.
			options &= ~0x10000;
			m_rootSegment.checkSyntax(options);
		}
	    
		/**
		 * Returns the document's IDoc number, or, if it has none, a new number
		 * taken from a counter shared by all instances in this VM. 
		 * @return This method returns the IDoc number  
		 */
		//-------------------------
		protected static String createJCoIDocNumber(IDoc.Document document)
		//-------------------------
		{
			// An existing number is returned as is. Only a null or empty number draws from the
			// shared counter.
			String iDocNumber = document.getIDocNumber();
			if(    iDocNumber == null
				|| iDocNumber.length() == 0)
			{
				// The lock keeps the increment and the read together, so concurrent callers don't
				// read the same counter value. The result is unpadded, and callers pad it to 16
				// digits.
				synchronized(m_greatestJCoIDocNumber)
				{
					m_greatestJCoIDocNumber.increment();
					iDocNumber = m_greatestJCoIDocNumber.toString();
				}
			}
			
			return iDocNumber;
		}

        //-----------------------------------------------------------------------
        /**
         *  <p>Constructs a JCO.Function for an IDoc document that matches the
         *  current state of the IDoc's segments, control and data records.</p>
         */
        protected JCO.Function createJCoFunction(JCO.Client iClient, char idocVersion, int flags)
        {
            JCO.Function function = null;

            JCO.Attributes attrs = null;
            String sapRelease = null;
            boolean unicodePartner = false;
            // Without a client, the release stays null, the partner counts as non-Unicode and
            // attrs stays null. The static repository is then picked from those defaults.
            if (iClient != null) {
                attrs = iClient.getAttributes();
                sapRelease = attrs.getPartnerRelease();
                unicodePartner = isPartnerSystemUnicode(attrs);
            }

            // unknown IDoc versions fall back to '0'
            if (idocVersion != '0'
                    && idocVersion != '2'
                    && idocVersion != '3')
            {
                // Only '0', '2' and '3' remain after this step. Any other version is treated as
                // '0', which never selects the pre-4.0 layout by itself.
                idocVersion = '0';
            }
            // The repository depends on the partner release and the Unicode flag, so it must be
            // fetched after both are known.
            IRepository staticRepository = getJCoStaticRepository(sapRelease, unicodePartner);
            JCoTable controlTable = null;
            JCoTable dataTable = null;

            // Stays null unless a binary-data table is chosen.
            String binaryDataCharset = null;
            String iDocNumber = null;

            // The root segment is not sent as a data row. getNumSegments() counts it, so one is
            // subtracted. A root with 4 descendants gives 5 segments and 4 data rows. A lone root
            // gives 0, and then no control row and no data rows are appended, so both tables are
            // passed empty.
            int numDataRows = getNumSegments() - 1;
            // Selects the pre-4.0 record layout (EDI_DC/EDI_DD, INBOUND_IDOC_PROCESS) when the
            // partner release is non-empty and sorts below "4" as a string, or when the normalized
            // version is '2'. Since && binds tighter than ||, the version test stands on its own.
            // For example, "31I" takes this branch and "46C" does not. A null or empty release
            // with version '0' or '3' takes the 4.0 branch.
            if(
              (sapRelease != null 
            	  && sapRelease.length() != 0 
            	  && sapRelease.compareTo("4") < 0)
              || idocVersion != '0' 
                 && idocVersion != '3')
            {
                controlTable = new JCoTable(
                        staticRepository.getStructureDefinition("EDI_DC"));

                // The binary-data layout is used only when the partner is not Unicode and this
                // side uses more than one byte per character. The partner codepage is then handed
                // on for converting the data rows. With no client, attrs is null, so this branch
                // is never taken.
                if(!unicodePartner && attrs != null && attrs.getOwnBytesPerChar() > 1)
                {
                    binaryDataCharset = attrs.getPartnerCodepage();
                    dataTable = new JCoTable(
                            staticRepository.getStructureDefinition("EDI_DD_WITH_BINARY_DATA"));
                }
                else
                {
                    dataTable = new JCoTable(
                            staticRepository.getStructureDefinition("EDI_DD"));
                }

                if(numDataRows > 0)
                {
                    // One IDoc number is created and written into both the control row and every
                    // data row, so all records of this call carry the same number. Keep it created
                    // before either append.
                    iDocNumber = createJCoIDocNumber(this);
                    appendRowToJCoControlTable(controlTable, iDocNumber);

                    // Reserves room for all data rows before appending them one by one.
                    dataTable.ensureBufferCapacity(numDataRows);
                    appendRowsToJCoDataTable(dataTable, this, iDocNumber, binaryDataCharset);
                }

                JCO.ParameterList tableParamList = new JCO.ParameterList();
                // These parameter names must match the table parameters of INBOUND_IDOC_PROCESS.
                // Only a table list is supplied; there are no import or export lists.
                tableParamList.appendValue("IDOC_CONTROL", controlTable);
                tableParamList.appendValue("IDOC_DATA", dataTable);

                function = new JCO.Function("INBOUND_IDOC_PROCESS",
                                            null, (JCO.ParameterList) null,
                                            tableParamList);
            }
            else
            {
                // The 4.0 layout follows the same steps as the branch above, using the EDI_DC40
                // and EDI_DD40 structures.
                controlTable = new JCoTable(
                        staticRepository.getStructureDefinition("EDI_DC40"));
                if(!unicodePartner && attrs != null && attrs.getOwnBytesPerChar() > 1)
                {
                    binaryDataCharset = attrs.getPartnerCodepage();
                    dataTable = new JCoTable(
                            staticRepository.getStructureDefinition("EDI_DD40_WITH_BINARY_DATA"));
                }
                else
                {
                    dataTable = new JCoTable(
                            staticRepository.getStructureDefinition("EDI_DD40"));
                }
                if(numDataRows > 0)
                {
                    iDocNumber = createJCoIDocNumber(this);
                    appendRowToJCoControlTable(controlTable, iDocNumber);

                    dataTable.ensureBufferCapacity(numDataRows);
                    appendRowsToJCoDataTable(dataTable, this, iDocNumber, binaryDataCharset);
                }

                JCO.ParameterList tableParamList = new JCO.ParameterList();
                // These parameter names must match the table parameters of
                // IDOC_INBOUND_ASYNCHRONOUS.
                tableParamList.appendValue("IDOC_CONTROL_REC_40", controlTable);
                tableParamList.appendValue("IDOC_DATA_REC_40", dataTable);

                function = new JCO.Function("IDOC_INBOUND_ASYNCHRONOUS",
                                            null, (JCO.ParameterList) null,
                                            tableParamList);
            }

            return(function);
        }

        //-----------------------------------------------------------------------
        /**
         *  <p>Disables checking of field values when values are set.
         *  Note that this method also affects the segments of the idoc.</p>
         */
        public void disableFieldValueChecking()
        {
            disableFieldValueChecking(true);
        }
        //-----------------------------------------------------------------------
        /**
         *  <p>Disables checking of field values when values are set,
         *  optionally also for the segments of the idoc.</p>
         */
        public void disableFieldValueChecking(boolean recursiveInvocation)
        {
            // With recursiveInvocation, m_rootSegment must not be null. The document's own flag is
            // cleared before the segments are reached.
            m_checkFieldValuesOnSet = false;
            if(recursiveInvocation)
                m_rootSegment.disableFieldValueChecking(true);
        }

        //-----------------------------------------------------------------------
        /**
         *  <p>(Re)Enables checking of field values when values are set.
         *  Note that this method also affects the segments of the idoc.</p>
         */
        public void enableFieldValueChecking()
        {
            enableFieldValueChecking(true);
        }
        //-----------------------------------------------------------------------
        /**
         *  <p>(Re)Enables checking of field values when values are set,
         *  optionally also for the segments of the idoc.</p>
         */
        public void enableFieldValueChecking(boolean recursiveInvocation)
        {
            // With recursiveInvocation, m_rootSegment must not be null. The document's own flag is
            // set before the segments are reached.
            m_checkFieldValuesOnSet = true;
            if(recursiveInvocation)
                m_rootSegment.enableFieldValueChecking(true);
        }

        //-----------------------------------------------------------------------
        /**
         *  <p>Returns the number of segments that this document currently stores.</p>
         */
        public int getNumSegments()
        {
            // Adds one for the root itself, which getNumDescendants() does not include.
            return(m_rootSegment.getNumDescendants() + 1);
        }

        //-----------------------------------------------------------------------
        /**
         *  <p>Returns the number of segments of the specified segment
         *  type that this document currently stores.</p>
         */
        public int getNumSegments(String segmentType)
        {
            // When the root has the requested type, 1 is returned and the descendants are not
            // searched.
            if(m_rootSegment.getType().equals(segmentType))
                return(1);
            return(m_rootSegment.getNumDescendants(segmentType));
        }

        //-----------------------------------------------------------------------
        /**
         *  <p>Returns the root segment of this document or null if the root segment
         *  has not yet been created.</p>
         */
        public Segment getRootSegment()
        {
            // Returns the field as it stands, so it is null until a root segment is assigned.
            return((Segment) m_rootSegment);
        }

        //-----------------------------------------------------------------------
        public String getArchiveKey()
        {
            // All control-record accessors follow this scheme. Version 31 addresses fields by
            // position in the 3.x layout, and version 40 by position in the 4.0 layout. Any other
            // value, including the initial 0, looks the field up by name. The same field sits at
            // different positions in the two layouts, for example the archive key at 27 and 34.
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(27));
            case 40:
                return(getString(34));
            default:
                return(getString("ARCKEY"));
            }
        }

        //-----------------------------------------------------------------------
        public String getClient()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(1));
            case 40:
                return(getString(1));
            default:
                return(getString("MANDT"));
            }
        }

        //-----------------------------------------------------------------------
        public java.util.Date getCreationDate()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getDate(28));
            case 40:
                return(getDate(29));
            default:
                return(getDate("CREDAT"));
            }
        }

        //-----------------------------------------------------------------------
        public String getCreationDateAsString()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(28));
            case 40:
                return(getString(29));
            default:
                return(getString("CREDAT"));
            }
        }

        //-----------------------------------------------------------------------
        public java.util.Date getCreationTime()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getTime(29));
            case 40:
                return(getTime(30));
            default:
                return(getTime("CRETIM"));
            }
        }

        //-----------------------------------------------------------------------
        public String getCreationTimeAsString()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(29));
            case 40:
                return(getString(30));
            default:
                return(getString("CRETIM"));
            }
        }

        //-----------------------------------------------------------------------
        public String getDirection()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(6));
            case 40:
                return(getString(5));
            default:
                return(getString("DIRECT"));
            }
        }

        //-----------------------------------------------------------------------
        public String getEDIMessage()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(26));
            case 40:
                return(getString(33));
            default:
                return(getString("REFMES"));
            }
        }

        //-----------------------------------------------------------------------
        public String getEDIMessageGroup()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(25));
            case 40:
                return(getString(32));
            default:
                return(getString("REFGRP"));
            }
        }

        //-----------------------------------------------------------------------
        public String getEDIMessageType()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(14));
            case 40:
                return(getString(16));
            default:
                return(getString("STDMES"));
            }
        }

        //-----------------------------------------------------------------------
        public String getEDIStandardFlag()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(12));
            case 40:
                return(getString(14));
            default:
                return(getString("STD"));
            }
        }

        //-----------------------------------------------------------------------
        public String getEDIStandardVersion()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(13));
            case 40:
                return(getString(15));
            default:
                return(getString("STDVRS"));
            }
        }

        //-----------------------------------------------------------------------
        public String getEDITransmissionFile()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(24));
            case 40:
                return(getString(31));
            default:
                return(getString("REFINT"));
            }
        }

        //-----------------------------------------------------------------------
        public String getExpressFlag()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(36));
            case 40:
                return(getString(7));
            default:
                return(getString("EXPRSS"));
            }
        }

        //-----------------------------------------------------------------------
        public String getIDocNumber()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(2));
            case 40:
                return(getString(2));
            default:
                return(getString("DOCNUM"));
            }
        }

        //-----------------------------------------------------------------------
        public String getIDocSAPRelease()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(3));
            case 40:
                return(getString(3));
            default:
                return(getString("DOCREL"));
            }
        }

        //-----------------------------------------------------------------------
        public String getIDocCompoundType()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(5));
            case 40:
            	// In the 4.0 layout the compound type is not read from a field. It comes only from
            	// m_iDocCompoundType and is null until that is set.
            	return(m_iDocCompoundType);
            default:
            	// A compound type that has been set takes precedence over the DOCTYP field.
            	if(m_iDocCompoundType != null)
            		return(m_iDocCompoundType);
                return(getString("DOCTYP"));
            }
        }

        //-----------------------------------------------------------------------
        public String getIDocType()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(31));
            case 40:
                return(getString(9));
            default:
                return(getString("IDOCTYP"));
            }
        }

        //-----------------------------------------------------------------------
        public String getIDocTypeExtension()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(32));
            case 40:
                return(getString(10));
            default:
                return(getString("CIMTYP"));
            }
        }

        //-----------------------------------------------------------------------
        public String getMessageCode()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(15));
            case 40:
                return(getString(12));
            default:
                return(getString("MESCOD"));
            }
        }

        //-----------------------------------------------------------------------
        public String getMessageFunction()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(16));
            case 40:
                return(getString(13));
            default:
                return(getString("MESFCT"));
            }
        }

        //-----------------------------------------------------------------------
        public String getMessageType()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(30));
            case 40:
                return(getString(11));
            default:
                return(getString("MESTYP"));
            }
        }

        //-----------------------------------------------------------------------
        public String getOutputMode()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(17));
            case 40:
                return(getString(6));
            default:
                return(getString("OUTMOD"));
            }
        }

        //-----------------------------------------------------------------------
        public String getRecipientAddress()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(10));
            case 40:
                return(getString(27));
            default:
                return(getString("RCVSAD"));
            }
        }

        //-----------------------------------------------------------------------
        public String getRecipientLogicalAddress()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(11));
            case 40:
                return(getString(28));
            default:
                return(getString("RCVLAD"));
            }
        }

        //-----------------------------------------------------------------------
        public String getRecipientPartnerFunction()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(33));
            case 40:
                return(getString(25));
            default:
                return(getString("RCVPFC"));
            }
        }

        //-----------------------------------------------------------------------
        public String getRecipientPartnerNumber()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(9));
            case 40:
                return(getString(26));
            default:
                return(getString("RCVPRN"));
            }
        }

        //-----------------------------------------------------------------------
        public String getRecipientPartnerType()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(8));
            case 40:
                return(getString(24));
            default:
                return(getString("RCVPRT"));
            }
        }

        //-----------------------------------------------------------------------
        public String getRecipientPort()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(7));
            case 40:
                return(getString(23));
            default:
                return(getString("RCVPOR"));
            }
        }

        //-----------------------------------------------------------------------
        public String getSenderAddress()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(22));
            case 40:
                return(getString(21));
            default:
                return(getString("SNDSAD"));
            }
        }

        //-----------------------------------------------------------------------
        public String getSenderLogicalAddress()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(23));
            case 40:
                return(getString(22));
            default:
                return(getString("SNDLAD"));
            }
        }

        //-----------------------------------------------------------------------
        public String getSenderPartnerFunction()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(34));
            case 40:
                return(getString(19));
            default:
                return(getString("SNDPFC"));
            }
        }

        //-----------------------------------------------------------------------
        public String getSenderPartnerNumber()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(21));
            case 40:
                return(getString(20));
            default:
                return(getString("SNDPRN"));
            }
        }

        //-----------------------------------------------------------------------
        public String getSenderPartnerType()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(20));
            case 40:
                return(getString(18));
            default:
                return(getString("SNDPRT"));
            }
        }

        //-----------------------------------------------------------------------
        public String getSenderPort()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(19));
            case 40:
                return(getString(17));
            default:
                return(getString("SNDPOR"));
            }
        }

        //-----------------------------------------------------------------------
        public String getSerialization()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(35));
            case 40:
                return(getString(35));
            default:
                return(getString("SERIAL"));
            }
        }

        //-----------------------------------------------------------------------
        public String getStatus()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(4));
            case 40:
                return(getString(4));
            default:
                return(getString("STATUS"));
            }
        }

        //-----------------------------------------------------------------------
        public String getTableStructureName()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(0));
            case 40:
                return(getString(0));
            default:
                return(getString("TABNAM"));
            }
        }

        //-----------------------------------------------------------------------
        public String getTestFlag()
        {
            switch(m_controlStructVersion)
            {
            case 31:
                return(getString(18));
            case 40:
                return(getString(8));
            default:
                return(getString("TEST"));
            }
        }

        //-----------------------------------------------------------------------
        public void setArchiveKey(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(27, value);
                break;
            case 40:
                setField(34, value);
                break;
            default:
                setField("ARCKEY", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setClient(String value)
        {
            // One- or two-character clients are left-padded with zeros to three characters, so "5"
            // becomes "005" and "12" becomes "012". Null, empty and values of three or more
            // characters pass through unchanged.
            if(   value != null
                  && value.length() > 0
                  && value.length() < 3)
            {
                StringBuffer strBuf = new StringBuffer(3);
                strBuf.append(ZERO_CHARARRAY, 0, 3 - value.length());
                strBuf.append(value);
                value = strBuf.toString();
            }
            switch(m_controlStructVersion)
            {
            case 31:
                setField(1, value);
                break;
            case 40:
                setField(1, value);
                break;
            default:
                setField("MANDT", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setCreationDate(java.util.Date value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(28, value);
                break;
            case 40:
                setField(29, value);
                break;
            default:
                setField("CREDAT", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setCreationDate(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(28, value);
                break;
            case 40:
                setField(29, value);
                break;
            default:
                setField("CREDAT", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setCreationTime(java.util.Date value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(29, value);
                break;
            case 40:
                setField(30, value);
                break;
            default:
                setField("CRETIM", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setCreationTime(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(29, value);
                break;
            case 40:
                setField(30, value);
                break;
            default:
                setField("CRETIM", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setDirection(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(6, value);
                break;
            case 40:
                setField(5, value);
                break;
            default:
                setField("DIRECT", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setEDIMessage(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(26, value);
                break;
            case 40:
                setField(33, value);
                break;
            default:
                setField("REFMES", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setEDIMessageGroup(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(25, value);
                break;
            case 40:
                setField(32, value);
                break;
            default:
                setField("REFGRP", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setEDIMessageType(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(14, value);
                break;
            case 40:
                setField(16, value);
                break;
            default:
                setField("STDMES", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setEDIStandardFlag(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(12, value);
                break;
            case 40:
                setField(14, value);
                break;
            default:
                setField("STD", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setEDIStandardVersion(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(13, value);
                break;
            case 40:
                setField(15, value);
                break;
            default:
                setField("STDVRS", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setEDITransmissionFile(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(24, value);
                break;
            case 40:
                setField(31, value);
                break;
            default:
                setField("REFINT", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setExpressFlag(String value)
        {
            switch(m_controlStructVersion)
            {
            case 31:
                setField(36, value);
                break;
            case 40:
                setField(7, value);
                break;
            default:
                setField("EXPRSS", value);
                break;
            }
        }

        //-----------------------------------------------------------------------
        public void setIDocNumber(String value)
        {
            // IDoc numbers shorter than 16 characters are left-padded with zeros to 16, so "4711"
            // becomes "0000000000004711". Null, empty and values of 16 or more characters pass
            // through unchanged.
            if(   value != null
                  && value.length() > 0
                  && value.length() < 16)
            {
                StringBuffer strBuf = new StringBuffer(16);
                strBuf.append(ZERO_CHARARRAY, 0, 16 - value.length());
                strBuf.append(value);
                value = strBuf.toString();
            }
            switch(m_controlStructVersion)
            {
            case 31:
                setField(2, value);
                break;
            case 40:
                setField(2, value);
                break;
            default:
                setField("DOCNUM", value);
                break;
            }
        }

        /**
         * Sets a DOCREL (SAP Release) field of this instance.
         */
        public void setIDocSAPRelease(String value) {
            // The release is at position 3 in both the 31 and 40 layouts, so those two cases
            // differ only in the label.
            switch(m_controlStructVersion)
            {
            case 31: setField(3, value); break;
            case 40: setField(3, value); break;
            default: setField("DOCREL", value); break;
            }
        }

        /**
         * Sets a DOCTYP (Compound Type) field of this instance. Where the control
         * structure has no such field, the value is kept locally, cut to 8 characters.
         */
        public void setIDocCompoundType(String value) {
            // A value longer than 8 characters is cut when stored locally. For example,
            // "ABCDEFGHIJ" is kept as "ABCDEFGH". Null is stored as null.
            switch(m_controlStructVersion)
            {
            case 31: setField(5, value); break;
            // The 40 layout has no compound-type position, so nothing is written to the record
            // here.
            case 40: if(value != null && value.length() > 8) m_iDocCompoundType = value.substring(0,8);
                     else m_iDocCompoundType = value;
                     break;
            // A name-addressed structure may lack DOCTYP. The JCO.Exception from that lookup is
            // caught and the value is kept locally instead, so a missing field never reaches the
            // caller.
            default: try {setField("DOCTYP", value);
                        } catch(JCO.Exception ex) {
                            if(value != null && value.length() > 8) m_iDocCompoundType = value.substring(0,8);
                            else m_iDocCompoundType = value;
                        }
                     break;
            }
        }
        
        /**
         * Sets a IDOCTYP (Basic Type) field of this instance.
         */
        public void setIDocType(String value) {
            // The same logical field sits at different positions in the 31 and 40 layouts (31 vs 9
            // here). When adding a setter, take each index from its own layout.
            switch(m_controlStructVersion)
            {
            case 31: setField(31, value); break;
            case 40: setField(9, value); break;
            default: setField("IDOCTYP", value); break;
            }
        }

        /**
         * Sets a CIMTYP (Extension) field of this instance.
         */
        public void setIDocTypeExtension(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(32, value); break;
            case 40: setField(10, value); break;
            default: setField("CIMTYP", value); break;
            }
        }

        /**
         * Sets a MESCOD (Logical Message Code) field of this instance.
         */
        public void setMessageCode(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(15, value); break;
            case 40: setField(12, value); break;
            default: setField("MESCOD", value); break;
            }
        }

        /**
         * Sets a MESFCT (Logical Message Function) field of this instance.
         */
        public void setMessageFunction(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(16, value); break;
            case 40: setField(13, value); break;
            default: setField("MESFCT", value); break;
            }
        }

        /**
         * Sets a MESTYP (Logical Message Type) field of this instance.
         */
        public void setMessageType(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(30, value); break;
            case 40: setField(11, value); break;
            default: setField("MESTYP", value); break;
            }
        }

        /**
         * Sets a OUTMOD (Output Mode) field of this instance.
         */
        public void setOutputMode(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(17, value); break;
            case 40: setField(6, value); break;
            default: setField("OUTMOD", value); break;
            }
        }

        /**
         * Sets a RCVSAD (Address of Recipient) field of this instance.
         */
        public void setRecipientAddress(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(10, value); break;
            case 40: setField(27, value); break;
            default: setField("RCVSAD", value); break;
            }
        }

        /**
         * Sets a RCVLAD (Logical Recipient Address) field of this instance.
         */
        public void setRecipientLogicalAddress(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(11, value); break;
            case 40: setField(28, value); break;
            default: setField("RCVLAD", value); break;
            }
        }

        /**
         * Sets a RCVPFC (Partner Function of Recipient) field of this instance.
         */
        public void setRecipientPartnerFunction(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(33, value); break;
            case 40: setField(25, value); break;
            default: setField("RCVPFC", value); break;
            }
        }

        /**
         * Sets a RCVPRN (Partner Number of Recipient) field of this instance.
         */
        public void setRecipientPartnerNumber(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(9, value); break;
            case 40: setField(26, value); break;
            default: setField("RCVPRN", value); break;
            }
        }

        /**
         * Sets a RCVPRT (Partner Type of Recipient) field of this instance.
         */
        public void setRecipientPartnerType(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(8, value); break;
            case 40: setField(24, value); break;
            default: setField("RCVPRT", value); break;
            }
        }

        /**
         * Sets a RCVPOR (Recipient Port) field of this instance.
         */
        public void setRecipientPort(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(7, value); break;
            case 40: setField(23, value); break;
            default: setField("RCVPOR", value); break;
            }
        }

        /**
         * Sets a SNDSAD (Address of Sender) field of this instance.
         */
        public void setSenderAddress(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(22, value); break;
            case 40: setField(21, value); break;
            default: setField("SNDSAD", value); break;
            }
        }

        /**
         * Sets a SNDLAD (Logical Sender Address) field of this instance.
         */
        public void setSenderLogicalAddress(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(23, value); break;
            case 40: setField(22, value); break;
            default: setField("SNDLAD", value); break;
            }
        }

        /**
         * Sets a SNDPFC (Partner Function of Sender) field of this instance.
         */
        public void setSenderPartnerFunction(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(34, value); break;
            case 40: setField(19, value); break;
            default: setField("SNDPFC", value); break;
            }
        }

        /**
         * Sets a SNDPRN (Partner Number of Sender) field of this instance.
         */
        public void setSenderPartnerNumber(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(21, value); break;
            case 40: setField(20, value); break;
            default: setField("SNDPRN", value); break;
            }
        }

        /**
         * Sets a SNDPRT (Partner Type of Sender) field of this instance.
         */
        public void setSenderPartnerType(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(20, value); break;
            case 40: setField(18, value); break;
            default: setField("SNDPRT", value); break;
            }
        }

        /**
         * Sets a SNDPOR (Sender Port) field of this instance.
         */
        public void setSenderPort(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(19, value); break;
            case 40: setField(17, value); break;
            default: setField("SNDPOR", value); break;
            }
        }

        /**
         * Sets a SERIAL (Serialization) field of this instance.
         */
        public void setSerialization(String value) {
            switch(m_controlStructVersion)
            {
            // Serialization, status and table name share a position in both layouts (35, 4 and 0),
            // while most other fields do not.
            case 31: setField(35, value); break;
            case 40: setField(35, value); break;
            default: setField("SERIAL", value); break;
            }
        }

        /**
         * Sets a STATUS (Status of IDoc) field of this instance.
         */
        public void setStatus(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(4, value); break;
            case 40: setField(4, value); break;
            default: setField("STATUS", value); break;
            }
        }

        /**
         * Sets a table name field (internal)
         */
        protected void setTableStructureName(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(0, value); break;
            case 40: setField(0, value); break;
            default: setField("TABNAM", value); break;
            }
        }

        /**
         * Sets a TEST (Test flag) field of this instance.
         */
        public void setTestFlag(String value) {
            switch(m_controlStructVersion)
            {
            case 31: setField(18, value); break;
            case 40: setField(8, value); break;
            default: setField("TEST", value); break;
            }
        }

        /**
         * Sends this IDoc to the given client under the given transaction ID
         * and queue.
         */
        public void send(JCO.Client client, String tid, String queueName, int queuePos, char iDocVersion, int options) {
            // The function is built from this document for the given IDoc version and options
            // before anything is sent. The tid, queue name and queue position are passed through
            // unchanged to the client.
            client.execute(createJCoFunction(client, iDocVersion, options),tid,queueName,queuePos);
        }

        /**
         * Returns a string representation of the document object including its
         * child segments.
         */
        public String toString() {
            // 1000 is only the initial capacity, and the buffer grows as needed.
            StringBuffer strBuf = new StringBuffer(1000);
            strBuf.append("ArchiveKey = ");
            strBuf.append(getArchiveKey());
            strBuf.append("  [ARCKEY = ");
            strBuf.append(getString("ARCKEY"));
            strBuf.append("]\n");
            strBuf.append("Client = ");
            strBuf.append(getClient());
            strBuf.append("  [MANDT = ");
            strBuf.append(getString("MANDT"));
            strBuf.append("]\n");
            strBuf.append("CreationDate = ");
            strBuf.append(getCreationDateAsString());
            strBuf.append("  [CREDAT = ");
            strBuf.append(getString("CREDAT"));
            strBuf.append("]\n");
            strBuf.append("CreationTime = ");
            strBuf.append(getCreationTimeAsString());
            strBuf.append("  [CRETIM = ");
            strBuf.append(getString("CRETIM"));
            strBuf.append("]\n");
            strBuf.append("Direction = ");
            strBuf.append(getDirection());
            strBuf.append("  [DIRECT = ");
            strBuf.append(getString("DIRECT"));
            strBuf.append("]\n");
            strBuf.append("EDIMessage = ");
            strBuf.append(getEDIMessage());
            strBuf.append("  [REFMES = ");
            strBuf.append(getString("REFMES"));
            strBuf.append("]\n");
            strBuf.append("EDIMessageGroup = ");
            strBuf.append(getEDIMessageGroup());
            strBuf.append("  [REFGRP = ");
            strBuf.append(getString("REFGRP"));
            strBuf.append("]\n");
            strBuf.append("EDIMessageType = ");
            strBuf.append(getEDIMessageType());
            strBuf.append("  [STDMES = ");
            strBuf.append(getString("STDMES"));
            strBuf.append("]\n");
            strBuf.append("EDIStandardFlag = ");
            strBuf.append(getEDIStandardFlag());
            strBuf.append("  [STD = ");
            strBuf.append(getString("STD"));
            strBuf.append("]\n");
            strBuf.append("EDIStandardVersion = ");
            strBuf.append(getEDIStandardVersion());
            strBuf.append("  [STDVRS = ");
            strBuf.append(getString("STDVRS"));
            strBuf.append("]\n");
            strBuf.append("EDITransmissionFile = ");
            strBuf.append(getEDITransmissionFile());
            strBuf.append("  [REFINT = ");
            strBuf.append(getString("REFINT"));
            strBuf.append("]\n");
            strBuf.append("ExpressFlag = ");
            strBuf.append(getExpressFlag());
            strBuf.append("  [EXPRSS = ");
            strBuf.append(getString("EXPRSS"));
            strBuf.append("]\n");
            strBuf.append("IDocNumber = ");
            strBuf.append(getIDocNumber());
            strBuf.append("  [DOCNUM = ");
            strBuf.append(getString("DOCNUM"));
            strBuf.append("]\n");
            strBuf.append("IDocSAPRelease = ");
            strBuf.append(getIDocSAPRelease());
            strBuf.append("  [DOCREL = ");
            strBuf.append(getString("DOCREL"));
            strBuf.append("]\n");
            strBuf.append("IDocCompoundType = ");
            strBuf.append(getIDocCompoundType());
            strBuf.append("  [DOCTYP = ");
            // DOCTYP is the one field read here whose absence is tolerated, matching
            // setIDocCompoundType. A missing field prints "NOT FOUND" instead of aborting the
            // whole dump.
            try {
                strBuf.append(getString("DOCTYP"));
            }
            catch(JCO.Exception exc) {
                strBuf.append("NOT FOUND");
            }
            strBuf.append("]\n");
            strBuf.append("IDocType = ");
            strBuf.append(getIDocType());
            strBuf.append("  [IDOCTYP = ");
            strBuf.append(getString("IDOCTYP"));
            strBuf.append("]\n");
            strBuf.append("IDocTypeExtension = ");
            strBuf.append(getIDocTypeExtension());
            strBuf.append("  [CIMTYP = ");
            strBuf.append(getString("CIMTYP"));
            strBuf.append("]\n");
            strBuf.append("MessageCode = ");
            strBuf.append(getMessageCode());
            strBuf.append("  [MESCOD = ");
            strBuf.append(getString("MESCOD"));
            strBuf.append("]\n");
            strBuf.append("MessageFunction = ");
            strBuf.append(getMessageFunction());
            strBuf.append("  [MESFCT = ");
            strBuf.append(getString("MESFCT"));
            strBuf.append("]\n");
            strBuf.append("MessageType = ");
            strBuf.append(getMessageType());
            strBuf.append("  [MESTYP = ");
            strBuf.append(getString("MESTYP"));
            strBuf.append("]\n");
            strBuf.append("OutputMode = ");
            strBuf.append(getOutputMode());
            strBuf.append("  [OUTMOD = ");
            strBuf.append(getString("OUTMOD"));
            strBuf.append("]\n");
            strBuf.append("SenderAddress = ");
            strBuf.append(getSenderAddress());
            strBuf.append("  [SNDSAD = ");
            strBuf.append(getString("SNDSAD"));
            strBuf.append("]\n");
            strBuf.append("SenderLogicalAddress = ");
            strBuf.append(getSenderLogicalAddress());
            strBuf.append("  [SNDLAD = ");
            strBuf.append(getString("SNDLAD"));
            strBuf.append("]\n");
            strBuf.append("SenderPartnerFunction = ");
            strBuf.append(getSenderPartnerFunction());
            strBuf.append("  [SNDPFC = ");
            strBuf.append(getString("SNDPFC"));
            strBuf.append("]\n");
            strBuf.append("SenderPartnerNumber = ");
            strBuf.append(getSenderPartnerNumber());
            strBuf.append("  [SNDPRN = ");
            strBuf.append(getString("SNDPRN"));
            strBuf.append("]\n");
            strBuf.append("SenderPartnerType = ");
            strBuf.append(getSenderPartnerType());
            strBuf.append("  [SNDPRT = ");
            strBuf.append(getString("SNDPRT"));
            strBuf.append("]\n");
            strBuf.append("SenderPort = ");
            strBuf.append(getSenderPort());
            strBuf.append("  [SNDPOR = ");
            strBuf.append(getString("SNDPOR"));
            strBuf.append("]\n");
            strBuf.append("Serialization = ");
            strBuf.append(getSerialization());
            strBuf.append("  [SERIAL = ");
            strBuf.append(getString("SERIAL"));
            strBuf.append("]\n");
            strBuf.append("RecipientAddress = ");
            strBuf.append(getRecipientAddress());
            strBuf.append("  [RCVSAD = ");
            strBuf.append(getString("RCVSAD"));
            strBuf.append("]\n");
            strBuf.append("RecipientLogicalAddress = ");
            strBuf.append(getRecipientLogicalAddress());
            strBuf.append("  [RCVLAD = ");
            strBuf.append(getString("RCVLAD"));
            strBuf.append("]\n");
            strBuf.append("RecipientPartnerFunction = ");
            strBuf.append(getRecipientPartnerFunction());
            strBuf.append("  [RCVPFC = ");
            strBuf.append(getString("RCVPFC"));
            strBuf.append("]\n");
            strBuf.append("RecipientPartnerNumber = ");
            strBuf.append(getRecipientPartnerNumber());
            strBuf.append("  [RCVPRN = ");
            strBuf.append(getString("RCVPRN"));
            strBuf.append("]\n");
            strBuf.append("RecipientPartnerType = ");
            strBuf.append(getRecipientPartnerType());
            strBuf.append("  [RCVPRT = ");
            strBuf.append(getString("RCVPRT"));
            strBuf.append("]\n");
            strBuf.append("RecipientPort = ");
            strBuf.append(getRecipientPort());
            strBuf.append("  [RCVPOR = ");
            strBuf.append(getString("RCVPOR"));
            strBuf.append("]\n");
            strBuf.append("Status = ");
            strBuf.append(getStatus());
            strBuf.append("  [STATUS = ");
            strBuf.append(getString("STATUS"));
            strBuf.append("]\n");
            strBuf.append("TestFlag = ");
            strBuf.append(getTestFlag());
            strBuf.append("  [TEST = ");
            strBuf.append(getString("TEST"));
            strBuf.append("]\n");
            // The document must have a root segment when this runs, or the first call on it below
            // fails with a NullPointerException.
            Segment segment = (Segment)m_rootSegment;
            // remaining child counts per relative hierarchy level, used to draw the tree lines
            int [] tree = new int[100];
            // Levels are drawn relative to the root, so a root at level 1 and a child at level 2
            // give relative depth 1. A segment reporting a level below the root's produces a
            // negative index and fails.
            int rootlevel = segment.getHierarchyLevel();
            int hlevel = 0;
            // Slot 1 counts the root's children still to be printed. Slot 0 is never read by the
            // drawing loops.
            tree[1] = segment.getNumChildren();
            strBuf.append("\n");
            strBuf.append(segment.getName());
            strBuf.append(" (Type: ");
            strBuf.append(segment.getType());
            strBuf.append(")\n");
            segment = segment.getNext();
            // The drawing relies on getNext returning segments parent-first, with each subtree
            // finished before the next sibling. Only then do the remaining-children counts match
            // what has been printed.
            while(segment != null)
            {
                hlevel = segment.getHierarchyLevel();
                // Relative depth plus one must stay below 100, the size of tree, or this write
                // throws ArrayIndexOutOfBoundsException.
                tree[hlevel-rootlevel+1] = segment.getNumChildren();
                // Each ancestor column gets "!" while that ancestor still has children to print,
                // and blanks otherwise. This keeps vertical lines running only down to a parent's
                // last child.
                for(int i = 1; i < (hlevel-rootlevel); i++)
                {
                    if(tree[i] > 0) strBuf.append("!   ");
                    else strBuf.append("    ");
                }
                // Each segment gets two lines, a connector line and then the "+-- " line, with the
                // same column prefix.
                strBuf.append("!\n");
                for(int i = 1; i < (hlevel-rootlevel); i++)
                {
                    if(tree[i] > 0) strBuf.append("!   ");
                    else strBuf.append("    ");
                }
                strBuf.append("+-- ");
                strBuf.append(segment.getName());
                strBuf.append(" (Type: ");
                strBuf.append(segment.getType());
                strBuf.append(")\n");
                // This counts the segment as printed under its parent. For example, a root with 2
                // children drops from 2 to 1 after the first child. A grandchild printed next
                // therefore still shows "!" in column 1, because the second child is yet to come.
                tree[hlevel-rootlevel]--;
                segment = segment.getNext();
            }
            return strBuf.toString();
        }

        /**
         * Returns an XML representation of this document.
         * It is equivalent to toXML(null).
         * @see #toXML(String)
         */
        public String toXML() {
            // A null release selects the same path as toXML(String) with null, so both overloads
            // produce identical output for that case.
            return XMLWriter.createXMLDocument(this, null);
        }

        /**
         * Returns an XML representation of this document for the release
         * level given as argument.
         * @param release A string format of the SAP release.
         */
        public String toXML(String release) {
        	return XMLWriter.createXMLDocument(this, release);
        }
        
        /**
         * This writes this document as HTML to the named file through a new FileWriter.
         */
        public void writeHTML(String filename) {
            try {
                writeHTML(new FileWriter(filename));
            }
            catch(IOException ex) {
                // Any IOException raised while writing is rethrown unchecked as NestedException
                // with code 5, carrying the document name and file name. Callers therefore need no
                // checked-exception handling.
                throw new NestedException(5,"java.lang.IOException occurred while writing IDoc.Document "+this.getName()+" to HTML file '"+filename+"'.", ex);
            }
        }

        /**
         * Print the IDoc.Document as an HTML string.
         * @param writer The java.io.Writer object to use for writing. It must not be null.
         */
        public void writeHTML(java.io.Writer writer)
        {
            PrintWriter os = null;

            String bg = JCO.getProperty("jco.html.table_header_background1");
            String th = JCO.getProperty("jco.html.table_header_background2");
            String hc = JCO.getProperty("jco.html.table_header_background3");
            String fg = JCO.getProperty("jco.html.table_header_foreground1");
            String rc = JCO.getProperty("jco.html.table_row_background1");
            String bdr = JCO.getProperty("jco.html.table_border");
            String fface = JCO.getProperty("jco.html.font_face");
            String fsize = JCO.getProperty("jco.html.font_size");

            os = new PrintWriter(writer);
            os.println("<html><head></head>");
            os.println("<body bgcolor='"+JCO.getProperty("jco.html.background")+"' link='#0063A4' alink='#0000FF' vlink='#000000'>");
            os.println("<font face='"+fface+"' size='"+fsize+"'>");
            os.println("<table width='100%' border='1' bgcolor='"+bg+"'>");
            os.println("<tr align='left'><td><b><font color='"+fg+"'>IDoc.Document&nbsp;No.&nbsp;"+getIDocNumber()+"&nbsp;&nbsp;&nbsp;Date: "+new Date()+"</font></b></td></tr>");
            os.println("<tr align='left'><td><b><font color='"+fg+"'>Control Record</font></b></td></td>");
            os.println("<tr align='left'><td>");
            printHTML(os,(String)null,0,
              JCO.MetaData.PRINT_HEADER_NAME|
              JCO.MetaData.PRINT_HEADER_TYPE|
              JCO.MetaData.PRINT_HEADER_LENGTH);
            os.println("</td></tr>");
            os.println("<tr align='left'><td>");
            os.println("<tr align='left'><td><b><font color='"+fg+"'>Segment Tree</font></b></td></td>");
            os.println("<tr bgcolor='"+bg+"' align='left'><td>");
            os.println("<table border='" + bdr + "' bgcolor='"+th+"'>");
            os.println("<tr align='left' bgcolor='"+hc+"'>");
            os.println("<th align='left'>Segment Name</th>");
            os.println("</tr>");
            os.println("<tr align='left' bgcolor='"+rc+"'>");
            os.println("<td align='left'>");
            JCoSegment seg = (JCoSegment) getRootSegment();
            int countSeg = 0;
            // tree[d] counts the children still to be drawn at depth d below the root, and the
            // root's count sits at index 1. With 100 slots, nesting can go at most 98 levels below
            // the root.
            int tree[] = new int [100];
            int rootlevel = seg.getHierarchyLevel();
            int hlevel = 0;
            tree[1] = seg.getNumChildren();
            os.println("<a href='#Segment_"+(++countSeg)+"'>"+seg.getName()+"</a><br>");
            seg = (JCoSegment) seg.getNext();

            while (seg != null) {
              hlevel = seg.getHierarchyLevel();
              // A segment's child count is stored one level below it, at the depth its children
              // will have. Any stale count left there by an earlier sibling is overwritten.
              tree[hlevel-rootlevel+1] = seg.getNumChildren();
              // For each ancestor depth, a bar continues while that ancestor still has children to
              // come; otherwise the column is padded with blanks.
              for (int i=1;i<hlevel-rootlevel;i++) {
                  if (tree[i] > 0) {
                     os.print ("&#x2503;");
                     os.print ("&nbsp;&nbsp;&nbsp;&nbsp;");
                  } else {
                     os.print ("&nbsp;&nbsp;&nbsp;&nbsp;");
                     os.print ("&nbsp;");
                  }
              }
              // A tee is drawn while more than one sibling is still pending at this depth. The
              // last sibling gets a corner, so the vertical line stops there.
              if (tree[hlevel-rootlevel] > 1) os.print ("&#x2523;");
              else os.print ("&#x2517;");
              os.print ("&#x2501;"+"&#x2501;"+"&nbsp;");
              os.println("<a href='#Segment_"+(++countSeg)+"'>"+seg.getName()+"</a><br>");
              // Each drawn segment uses up one of its parent's pending children. This count later
              // decides whether deeper rows draw a vertical bar under this level.
              tree[hlevel-rootlevel]--;
              seg = (JCoSegment) seg.getNext();
            }
            os.println("</td></tr></table>");
            os.println("<tr align='left'><td><b><font color='"+fg+"'>Segment Data</font></b></td></td>");
            os.println("<tr align='left'><td>");
            seg = (JCoSegment) getRootSegment();
            // Anchors are numbered in the same getNext order as the links in the tree above, so
            // link n jumps to segment n. The counter must restart here.
            countSeg = 0;
            while (seg != null) {
              os.println("<tr align='left'><td>");
              os.println("<a name='Segment_"+(++countSeg)+"'>");
              seg.printHTML(os);
              os.println("</td></tr>");
              seg = (JCoSegment) seg.getNext();
            }
            os.println("</table></font></body></html>");
            // Closing the PrintWriter also closes the writer passed in.
            os.flush();
            os.close();
        }

        /**
         * Print the IDoc.Document as an XML string. The IDoc in the XML file
         * is encoded in the given way.
         * @param writer The java.io.Writer object to use for writing. It must not be null.
         */
        public void writeXML(java.io.OutputStreamWriter writer)
        {
            PrintWriter os = null;
            os = new PrintWriter(writer);
	    os.print( "<?xml version=\"1.0\" ");
	    String encoding = com.sap.mw.jco.util.CharacterEncoding.mapJavaToXMLEncoding( writer.getEncoding() );
            if( encoding != null ) {
                // UTF-8, UTF-16 and US-ASCII are left undeclared because XML readers detect these
                // without an encoding attribute.
                if( !encoding.equals( "UTF-8" ) &&
                    !encoding.equals( "UTF-16" ) &&
                    !encoding.equals( "US-ASCII" ) )
                    os.print( "encoding=\"" + encoding + "\" " );
            }
            else {
                // The fallback is used when the Java charset name has no XML mapping. Lowercasing
                // with Locale.ENGLISH keeps the checks independent of the default locale. For
                // example, "UTF8" gets no declaration, while "Cp1252" does.
                encoding = writer.getEncoding().toLowerCase( Locale.ENGLISH );
                if( (!encoding.startsWith( "utf" ) || (!encoding.endsWith( "8" ) && !encoding.endsWith( "16" ))) &&
                            encoding.indexOf( "ascii" ) < 0 )
            	    os.print( "encoding=\"" + writer.getEncoding() + "\" ");
            }
            os.println ("?>");
            os.println(toXML());
            os.flush();
            os.close();
        }

        /**
         * Print the IDoc.Document as an XML string. The IDoc is written
         * in file "filename" which is UTF-8 encoded.
         * @param filename The name of the file where the IDoc should be written to.
         */
        public void writeXML(String filename)
        {
            writeXML(filename,"UTF-8");
        }

        /**
         * Print the IDoc.Document as an XML string. The IDoc in the XML file
         * is encoded with character encoding "charEncoding".
         * @param filename The name of the XML file where the IDoc should be written to.
         * @param charEncoding The character encoding to be used.
         */
        public void writeXML(String filename, String charEncoding)
        {
            java.io.FileOutputStream os = null;
            try {
                os = new java.io.FileOutputStream(filename);
                // The nested writeXML closes this stream too. An unsupported charEncoding raises
                // an IOException, which is rethrown as a NestedException with code 5.
                writeXML(new java.io.OutputStreamWriter(os,charEncoding));
                os.close();
            } catch (java.io.IOException ex) {
                throw new IDoc.NestedException(
                    5,
                    "java.lang.IOException occurred while writing IDoc.Document " + this.getName() + " to XML file '"+filename+"'.", ex);
            }
        }

        /**
         * Print the IDoc.Document as an XML string to the given writer.
         * @param writer The java.io.Writer object to use for writing. It must not be null.
         */
        public void writeXML(java.io.Writer writer)
        {
            PrintWriter os = null;
            os = new PrintWriter(writer);
            // No encoding attribute is written, because a plain Writer does not expose its
            // charset.
            os.println ("<?xml version=\"1.0\" ?>");
            os.println(toXML());
            os.flush();
            os.close();
        }
	}	// END OF class JCoDocument
    //-------------------------------------------------------------------------
} // JCoIDoc
