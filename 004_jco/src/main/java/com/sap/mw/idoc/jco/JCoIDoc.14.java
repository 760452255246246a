package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

public class JCoIDoc extends IDoc {

    /**
     * Holds fixed function and structure metadata, registered through the cache calls of
     * JCO.BasicRepository. Every structure a function names must also be registered here under the
     * same name.
     */
    private static class JCoStaticRepository31 extends JCO.BasicRepository
        implements IRepository
    {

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
    }
}
