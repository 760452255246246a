package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.util.ObjectList;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.IServerThread;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.util.SAPCharToByteConverter;
import com.sap.mw.jco.util.SAPConverters;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Implementation of the IDoc basic classes for the JCO (RFC) transport.
 */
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

	}
}
