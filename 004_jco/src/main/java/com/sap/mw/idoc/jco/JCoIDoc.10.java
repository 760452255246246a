package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IExtendedFieldMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

public class JCoIDoc extends IDoc {

  /**
   * Field metadata attached to each EDI_DC field. It passes every argument unchanged to
   * IDoc.FieldMetaData. The internal length is given in characters, for example 10 for TABNAM,
   * while the repository layout uses 20 bytes.
   */
  public static class JCoFieldMetaData extends IDoc.FieldMetaData implements IExtendedFieldMetaData {

    /**
     * A fixed serialVersionUID keeps serialized instances readable only while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 1000L;

    public JCoFieldMetaData(String fieldName, int internalLength, int outputLength,
        String dataTypeName, String dataElementName, String domainName, String description, String checktableName,
        boolean isISOCode) {

      super(fieldName, internalLength, outputLength, dataTypeName, dataElementName, domainName, description, checktableName, isISOCode);
    }
  }

  /**
   * Repository whose function interfaces and structures are built in code and added to the cache.
   * In these layouts a character field takes two bytes per character.
   */
  private static class JCoStaticRepository610UC extends JCO.BasicRepository implements IRepository {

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

}
