package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.util.XMLWriterBase;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

public class JCoIDoc extends IDoc {
    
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
    
    }

}
