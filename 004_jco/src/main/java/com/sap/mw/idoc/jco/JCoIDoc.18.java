package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

public class JCoIDoc extends IDoc
{
    /**
     * Source of leading zeros for setClient and setIDocNumber. Any padding taken from it must stay
     * within its 32 characters. Those methods need at most 2 and 15.
     */
    static private final char[] ZERO_CHARARRAY = { 
            '0', '0', '0', '0', '0', '0', '0', '0', 
            '0', '0', '0', '0', '0', '0', '0', '0', 
            '0', '0', '0', '0', '0', '0', '0', '0', 
            '0', '0', '0', '0', '0', '0', '0', '0'
        };


    /**
     * Table whose buffer accessors are redeclared final so that rows can be written straight into
     * the character buffer.
     */
    static private class JCoTable extends JCO.Table
    {
        private JCoTable(IMetaData metaData)
        {
            super(metaData);
        }
        private JCoTable(JCO.Structure structure)
        {
            super(structure);
        }
        /**
         * Appends a row and fills it from a raw character buffer. Input longer than a row is cut
         * at the row length. Shorter input leaves the rest of the row as appendRow() left it.
         */
        final private void appendRow(char[] rowData)
        {
            appendRow();
            // The copy length is capped by getDataBufferRowLength(), so the copy stays within one
            // row.
            System.arraycopy(rowData, 0, getDataBuffer(), getDataBufferOffset(0),
                             Math.min(rowData.length, getDataBufferRowLength()));
        }

		protected final char[] getDataBuffer() {
			return super.getDataBuffer();
		}

        protected final int getDataBufferRowLength()
        {
            return super.getDataBufferRowLength();
        }

        protected final int getDataBufferLength(int t)
        {
            return super.getDataBufferLength(t);
        }

        protected final int getDataBufferOffset(int t)
        {
            return super.getDataBufferOffset(t);
        }
    }

    /**
     * IDoc document whose control record is this record and whose segments hang below
     * m_rootSegment. It can build the inbound function call that carries the document.
     */
    public static class JCoDocument
        extends JCoRecord
        implements IDoc.Document, com.sap.mw.jco.JCO.IDocument
    {
        /**
         * Selects how control fields are addressed. 31 and 40 use fixed field positions, and every
         * other value uses field names.
         */
        private int m_controlStructVersion = 0;
        /**
         * Most segment methods dereference this without a null check, so they need the root
         * segment to exist.
         */
        protected JCoSegment m_rootSegment = null;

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
        
        /**
         * Read by getIDocCompoundType() for layout 40 and for name-based access.
         */
        protected String m_iDocCompoundType = null;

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
    }
    //-------------------------------------------------------------------------
}
