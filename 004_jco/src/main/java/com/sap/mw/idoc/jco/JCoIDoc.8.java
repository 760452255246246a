package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IExtendedFieldMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

/**
 * IDoc specialisation that supplies JCo-side metadata for sending IDocs through the
 * IDOC_INBOUND_ASYNCHRONOUS function.
 */
public class JCoIDoc extends IDoc {

	
	/**
	 * Field metadata that can be passed to JCO.MetaData.addInfo as the extended-metadata argument,
	 * so one object serves both the IDoc and the JCo view of a field.
	 */
	public static class JCoFieldMetaData extends IDoc.FieldMetaData implements IExtendedFieldMetaData {

		/**
		 * Kept fixed so that previously serialized instances still deserialize; change it only
		 * when the serialized form really changes.
		 */
		private static final long serialVersionUID = 1000L;

		public JCoFieldMetaData(String         fieldName,
                                int            internalLength,
                                int            outputLength,
                                String         dataTypeName,
                                String         dataElementName,
                                String         domainName,
                                String         description,
                                String         checkTableName,
                                boolean        isISOCode)
		{
			// All values go to the superclass unchanged; this class adds no state of its own.
			super( fieldName, internalLength, outputLength, dataTypeName, dataElementName, domainName, description, checkTableName, isISOCode);
		}

	}
	
	/**
	 * Repository built from hard-coded metadata, so the function and its two structures can be
	 * used without looking them up remotely.
	 */
	private static class JCoStaticRepository610UC extends JCO.BasicRepository implements IRepository {
		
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
	}
}
