package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IExtendedFieldMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

public class JCoIDoc extends IDoc {

	public static class JCoFieldMetaData extends IDoc.FieldMetaData implements IExtendedFieldMetaData {
		/**
		 * Fixed so that serialized instances stay readable when this class changes. Changing it
		 * makes earlier serialized forms fail to deserialize.
		 */
		private final static long serialVersionUID = 1000L;
		public JCoFieldMetaData(String name, int byteLength, int nlsLength, String type, String ddicName, String domain, String description,
									String referenceTable, boolean isNlsType) {
			// Passes every value through unchanged. This subclass only adds the
			// IExtendedFieldMetaData type, which lets the object be attached to a JCo field
			// definition.
			super(name, byteLength, nlsLength, type, ddicName, domain, description, referenceTable, isNlsType);
		}
	}

	/**
	 * Builds function and structure metadata in code and puts it into the repository cache. Each
	 * method replaces md with a fresh MetaData for every definition it registers.
	 */
	private static class JCoStaticRepository31 extends JCO.BasicRepository implements IRepository {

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
}
