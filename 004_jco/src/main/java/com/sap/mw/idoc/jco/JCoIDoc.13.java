package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IExtendedFieldMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

public class JCoIDoc extends IDoc {

  /**
   * Field metadata that is also usable through IExtendedFieldMetaData. It adds no instance state
   * and passes every argument on to IDoc.FieldMetaData.
   */
  public static class JCoFieldMetaData extends IDoc.FieldMetaData implements IExtendedFieldMetaData {
    /**
     * This value is fixed so serialized instances stay readable across builds. Changing it makes
     * Java reject previously serialized objects with an InvalidClassException.
     */
    private static final long serialVersionUID = 1000L;

    public JCoFieldMetaData(String fieldName, int internalLength, int outputLength, 
                            String dataTypeName, String dataElementName, String domainName,
                            String description, String checkTableName, boolean isISOCode) {
      super(fieldName, internalLength, outputLength, dataTypeName, dataElementName, domainName,
            description, checkTableName, isISOCode);
    }
  }

  /**
   * Static repository that registers the function and structure metadata used for IDoc processing.
   */
  private static class JCoStaticRepository40 extends JCO.BasicRepository implements IRepository {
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
  }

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
  }

}
