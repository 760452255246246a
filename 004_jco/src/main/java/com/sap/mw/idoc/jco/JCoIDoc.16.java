package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.util.Int;
import com.sap.mw.idoc.util.ObjectList;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.util.CharacterEncoding;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Java-API for document handling based on the <b>JCO-API</b>.
 *
 * @see IDoc
*/
public class JCoIDoc extends IDoc {


/**
 * Table that gives direct access to its row data buffer.
 */
private static class JCoTable extends JCO.Table {

  private JCoTable(IMetaData metaData) {
    super(metaData);
  }


  private JCoTable(JCO.Structure structure) {
    super(structure);
  }


  /**
   * Appends a row and copies the given characters into it, cut to the row length.
   */
  private final void appendRow(char[] rowData) {
    appendRow();
    // A shorter rowData leaves the rest of the new row as appendRow() set it up, and a longer one
    // is cut to the row length. Copying starts at the buffer offset reported for index 0 of the
    // new current row.
    System.arraycopy(rowData, 0, getDataBuffer(), getDataBufferOffset(0), Math.min(rowData.length, getDataBufferRowLength()));
  }


  /**
   * These overrides only re-expose the inherited buffer accessors as final, so that the enclosing
   * class can call them on a JCoTable.
   */
  protected final char[] getDataBuffer() {
    return(super.getDataBuffer());
  }


  protected final int getDataBufferRowLength() {
    return(super.getDataBufferRowLength());
  }


  protected final int getDataBufferLength(int index) {
    return(super.getDataBufferLength(index));
  }


  protected final int getDataBufferOffset(int index) {
    return(super.getDataBufferOffset(index));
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

    // A null or empty release selects EDI_DC40. Otherwise the value access$001 returns for the
    // release is compared as a string with "4": at least "4" gives EDI_DC40, and anything lower
    // gives EDI_DC.
    this((systemRelease == null || systemRelease.length() <= 0 ? "EDI_DC40" : ((JCoIDoc.access$001(systemRelease)).compareTo("4") >= 0 ? "EDI_DC40" : "EDI_DC")), repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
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
}




}
