package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.JCO;
import java.io.FileWriter;
import java.io.IOException;

public class JCoIDoc extends IDoc {

    /**
     * Standard implementation of <code>IDoc.Document</code> with JCo-specific
     * enhancements.
     */
    public static class JCoDocument extends JCoRecord implements IDoc.Document, JCO.IDocument {
        /**
         * Selects how the control-record setters address fields. 31 and 40 write by fixed
         * position, and any other value, including the initial 0, writes by field name.
         */
        private int m_controlStructVersion = 0;
        protected JCoSegment m_rootSegment = null;
        /**
         * Holds the compound type for control structures that have no DOCTYP field. It is only
         * written by setIDocCompoundType and is at most 8 characters unless null.
         */
        protected String m_iDocCompoundType = null;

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
    }
}
