package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IExtendedFieldMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

/**
 * Holds the JCo-specific metadata types used to describe IDoc structures. The repository below is
 * filled from fixed definitions built in code.
 */
public class JCoIDoc extends IDoc
{
  
	/**
	 * An {@link IExtendedFieldMetaData} implementation that is used to describe
	 * R/3 fields.
	 */
	static public class JCoFieldMetaData extends IDoc.FieldMetaData implements IExtendedFieldMetaData
	{
		/**
		 * Kept fixed so the serialized form stays compatible as long as the fields are unchanged.
		 */
		private static final long serialVersionUID = 1000L;
		/**
		 * Passes every argument to IDoc.FieldMetaData unchanged. In this file internalLength and
		 * outputLength are always equal to the length given to addInfo for the same field.
		 */
		public JCoFieldMetaData(String  fieldName,
		                         int     internalLength,
		                         int     outputLength,
	                             String  dataTypeName,
	                             String  dataElementName,
	                             String  domainName,
	                             String  description,
	                             String  checkTableName,
	                             boolean isISOCode)
		{
			super(fieldName, internalLength, outputLength, dataTypeName,
			      dataElementName, domainName, description,
			      checkTableName, isISOCode);

		}
	}


  /**
   * Static repository holding the function and structure definitions for SAP release 4.0.
   */
  private static class JCoStaticRepository40 extends JCO.BasicRepository implements IRepository
  {

    /**
     * This constructor uses a fixed descriptive name; the one-argument constructor lets a subclass
     * choose its own.
     */
    protected JCoStaticRepository40()
    {
        this("JCoIDoc.JCoStaticRepository for SAP Release 4.0");
    }

    /**
     * All definitions are registered during construction, so they are in place once the
     * constructor returns.
     */
    protected JCoStaticRepository40(String name)
    {
      super(name);


            add_EDI_AGREE_OUT_MESSTYPE_READ();
            add_IDOC_INBOUND_ASYNCHRONOUS();
            add_IDOCTYPE_READ_COMPLETE();
            add_INBOUND_IDOC_PROCESS();
            add_RFC_READ_TABLE();

    }


protected void add_EDI_AGREE_OUT_MESSTYPE_READ()
{
    JCO.MetaData   metaData;

    metaData = new JCO.MetaData("EDI_AGREE_OUT_MESSTYPE_READ");
    // REC_EDK13 and REC_EDD13 refer to the structures EDK13 and EDD13 by name, and those are
    // registered further down in this method. A rename must be made in both places.
    metaData.addInfo( "REC_EDK13" , 17, 9, 0, 0, null, "Key fields for reading from EDP13", 1, "EDK13", null);
    metaData.addInfo( "REC_EDD13" , 17, 9, 0, 0, null, "Data section from entry in EDP13", 2, "EDD13", null);
    //Exceptions
    metaData.addInfo( "DB_ERROR" , 98, 0, -1, 0, null, "Database Error While Reading", 0,null, null);
    // Like DB_ERROR, this exception is given length 0 and offset -1, so it takes no space in the
    // parameter layout.
    metaData.addInfo( "ENTRY_NOT_EXIST" , 98, 0, -1, 0, null, "Entry Does not Exist in Table", 0,null, null);
    addFunctionInterfaceToCache(metaData);

    //EDK13
    metaData = new JCO.MetaData("EDK13");

    // Fields are packed back to back: each offset is the previous offset plus that field's length.
    // For example, RCVPRN at 3 follows MANDT's 3 characters at 0.
    metaData.addInfo( "MANDT" , 0, 3, 0, 0, null, "Client", 0, null, null);
    metaData.addInfo( "RCVPRN" , 0, 10, 3, 0, null, "Partner number of recipient", 0, null, null);
    metaData.addInfo( "RCVPRT" , 0, 2, 13, 0, null, "Partner type of recipient", 0, null, null);
    metaData.addInfo( "RCVPFC" , 0, 2, 15, 0, null, "Partner function of recipient", 0, null, null);
    metaData.addInfo( "MESTYP" , 0, 30, 17, 0, null, "Logical message type", 0, null, null);
    metaData.addInfo( "MESCOD" , 0, 3, 47, 0, null, "Logical message code", 0, null, null);
    metaData.addInfo( "MESFCT" , 0, 3, 50, 0, null, "Logical message function", 0, null, null);
    metaData.addInfo( "TEST" , 0, 1, 53, 0, null, "Flag for test mode", 0, null, null);

    // The total length is the last field's offset plus its length, so TEST at 53 plus 1 gives 54.
    // Changing any field length means shifting every later offset and this value.
    metaData.setTabLength(54);
    addStructureDefinitionToCache(metaData);

    //EDD13
    metaData = new JCO.MetaData("EDD13");

    metaData.addInfo( "METHOD" , 0, 1, 0, 0, null, "Choice: EDI or ALE (no longer used)", 0, null, null);
    metaData.addInfo( "DOCTYP" , 0, 8, 1, 0, null, "IDoc type (enhanced basic type)", 0, null, null);
    metaData.addInfo( "SYNCHK" , 0, 1, 9, 0, null, "Flag: Syntax check", 0, null, null);
    metaData.addInfo( "USRTYP" , 0, 10, 10, 0, null, "Recipient type", 0, null, null);
    metaData.addInfo( "USRKEY" , 0, 70, 20, 0, null, "Party to be notified", 0, null, null);
    metaData.addInfo( "USRLNG" , 0, 1, 90, 0, null, "Language of notification", 0, null, null);
    metaData.addInfo( "ALEADR" , 0, 10, 91, 0, null, "Address for ALE", 0, null, null);
    metaData.addInfo( "ALESCA" , 0, 3, 101, 0, null, "Communication type of recipient for ALE", 0, null, null);
    metaData.addInfo( "OUTMOD" , 0, 1, 104, 0, null, "Output mode", 0, null, null);
    metaData.addInfo( "RCVPOR" , 0, 10, 105, 0, null, "Receiver port", 0, null, null);
    metaData.addInfo( "IDOCTYP" , 0, 30, 115, 0, null, "Basic type", 0, null, null);
    metaData.addInfo( "CIMTYP" , 0, 30, 145, 0, null, "Extension (customer extension of basic IDoc type)", 0, null, null);
    metaData.addInfo( "STD" , 0, 1, 175, 0, null, "EDI standard", 0, null, null);
    metaData.addInfo( "STDVRS" , 0, 6, 176, 0, null, "Version of EDI standard", 0, null, null);
    metaData.addInfo( "STDMES" , 0, 6, 182, 0, null, "EDI message type", 0, null, null);
    // PCKSIZ and IDOCVRS are the only EDD13 fields with a nonzero type code; all the others use 0.
    metaData.addInfo( "PCKSIZ" , 6, 4, 188, 0, null, "Size of IDoc packets to be sent (unit: IDoc)", 0, null, null);
    metaData.addInfo( "IDOCVRS" , 6, 6, 192, 0, null, "Version of segment definition (not used)", 0, null, null);
    metaData.addInfo( "SEGREL" , 0, 4, 198, 0, null, "Release of IDoc segment", 0, null, null);

    // SEGREL at 198 plus 4 gives 202.
    metaData.setTabLength(202);
    addStructureDefinitionToCache(metaData);
}


protected void add_IDOC_INBOUND_ASYNCHRONOUS()
{

    JCO.MetaData   metaData;

    metaData = new JCO.MetaData("IDOC_INBOUND_ASYNCHRONOUS");

    // Both parameters use type 99 and name their row structure in the ninth argument.
    // IDOC_DATA_REC_40 starts at offset 19, right after the 19 given to the control record.
    metaData.addInfo( "IDOC_CONTROL_REC_40" , 99, 19, 0, 0, null, null, 0, "EDI_DC40", null); //reference to the control record
    metaData.addInfo( "IDOC_DATA_REC_40" , 99, 16, 19, 0, null, null, 0, "EDI_DD40", null); //reference to the data record

    addFunctionInterfaceToCache(metaData);

    // This interface matches IDOC_INBOUND_ASYNCHRONOUS except that its data record parameter names
    // EDI_DD40_WITH_BINARY_DATA as its row structure.
    metaData = new JCO.MetaData("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");

    metaData.addInfo( "IDOC_CONTROL_REC_40" , 99, 19, 0, 0, null, null, 0, "EDI_DC40", null); //reference to the control record
    metaData.addInfo( "IDOC_DATA_REC_40" , 99, 16, 19, 0, null, null, 0, "EDI_DD40_WITH_BINARY_DATA", null); //reference to the data record

    addFunctionInterfaceToCache(metaData);

//EDI_DC40
    metaData = new JCO.MetaData("EDI_DC40");

    //fields
    JCoFieldMetaData fieldMeta =
        new JCoFieldMetaData("TABNAM", 10, 10, "CHAR", "EDI4TABNAM", "EDI_TABNAM", "Name of table structure", null, false);
    // fieldMeta is reassigned before every field. Each instance repeats the name, description and
    // length passed to addInfo, so an edit to one call must be made to the other as well.
    metaData.addInfo( "TABNAM" , 0, 10, 0, 0, null, "Name of table structure", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("MANDT", 3, 3, "CLNT", "EDI4MANDT", "MANDT", "Client", "T000", false);
    metaData.addInfo( "MANDT" , 0, 3, 10, 0, null, "Client", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("DOCNUM", 16, 16, "CHAR", "EDI4DOCNUC", "EDI_CHAR16", "IDoc number", null, false);
    metaData.addInfo( "DOCNUM" , 0, 16, 13, 0, null, "IDoc number", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("DOCREL", 4, 4, "CHAR", "EDI4DOCREL", "SAPRL", "SAP Release for IDoc", null, false);
    metaData.addInfo( "DOCREL" , 0, 4, 29, 0, null, "SAP Release for IDoc", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("STATUS", 2, 2, "CHAR", "EDI4STATUS", "EDI_STATUS", "Status of IDoc", "TEDS1", false);
    metaData.addInfo( "STATUS" , 0, 2, 33, 0, null, "Status of IDoc", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("DIRECT", 1, 1, "CHAR", "EDI4DIRECT", "EDI_DIRECT", "Direction", null, false);
    metaData.addInfo( "DIRECT" , 0, 1, 35, 0, null, "Direction", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("OUTMOD", 1, 1, "CHAR", "EDI4OUTMOD", "EDI_OUTMOD", "Output mode", null, false);
    metaData.addInfo( "OUTMOD" , 0, 1, 36, 0, null, "Output mode", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("EXPRSS", 1, 1, "CHAR", "EDI4EXPRSS", "EDI_EXPRSS", "Overriding in inbound processing", null, false);
    metaData.addInfo( "EXPRSS" , 0, 1, 37, 0, null, "Overriding in inbound processing", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("TEST", 1, 1, "CHAR", "EDI4TEST", "EDI_TEST", "Test flag", null, false);
    metaData.addInfo( "TEST" , 0, 1, 38, 0, null, "Test flag", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("IDOCTYP", 30, 30, "CHAR", "EDI4IDOCTP", "EDI_IDOCTP", "Name of basic type", "EDBAS", false);
    metaData.addInfo( "IDOCTYP" , 0, 30, 39, 0, null, "Name of basic type", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("CIMTYP", 30, 30, "CHAR", "EDI4CIMTYP", "EDI_CIMTYP", "Extension (defined by customer)", "EDCIM", false);
    metaData.addInfo( "CIMTYP" , 0, 30, 69, 0, null, "Extension (defined by customer)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("MESTYP", 30, 30, "CHAR", "EDI4MESTYP", "EDI_MESTYP", "Message type", "EDMSG", false);
    metaData.addInfo( "MESTYP" , 0, 30, 99, 0, null, "Message type", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("MESCOD", 3, 3, "CHAR", "EDI4MESCOD", "EDI_MESCOD", "Message code", null, false);
    metaData.addInfo( "MESCOD" , 0, 3, 129, 0, null, "Message code", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("MESFCT", 3, 3, "CHAR", "EDI4MESFCT", "EDI_MESFCT", "Message function", null, false);
    metaData.addInfo( "MESFCT" , 0, 3, 132, 0, null, "Message function", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("STD", 1, 1, "CHAR", "EDI4STD", "EDI_STD", "EDI standard, flag", null, false);
    metaData.addInfo( "STD" , 0, 1, 135, 0, null, "EDI standard, flag", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("STDVRS", 6, 6, "CHAR", "EDI4STDVRS", "EDI_STDVRS", "EDI standard, version and release", null, false);
    metaData.addInfo( "STDVRS" , 0, 6, 136, 0, null, "EDI standard, version and release", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("STDMES", 6, 6, "CHAR", "EDI4STDMES", "EDI_STDMES", "EDI message type", null, false);
    metaData.addInfo( "STDMES" , 0, 6, 142, 0, null, "EDI message type", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDPOR", 10, 10, "CHAR", "EDI4SNDPOR", "EDI_PORT", "Sender port (SAP System, external subsystem)", null, false);
    metaData.addInfo( "SNDPOR" , 0, 10, 148, 0, null, "Sender port (SAP System, external subsystem)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDPRT", 2, 2, "CHAR", "EDI4SNDPRT", "EDI_PARTYP", "Partner type of sender", null, false);
    metaData.addInfo( "SNDPRT" , 0, 2, 158, 0, null, "Partner type of sender", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDPFC", 2, 2, "CHAR", "EDI4SNDPFC", "EDI_PARVW", "Partner Function of Sender", null, false);
    metaData.addInfo( "SNDPFC" , 0, 2, 160, 0, null, "Partner Function of Sender", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDPRN", 10, 10, "CHAR", "EDI4SNDPRN", "EDI_PARNUM", "Partner number of sender", null, false);
    metaData.addInfo( "SNDPRN" , 0, 10, 162, 0, null, "Partner number of sender", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDSAD", 21, 21, "CHAR", "EDI4SNDSAD", "CHAR21", "Sender address (SADR)", null, false);
    metaData.addInfo( "SNDSAD" , 0, 21, 172, 0, null, "Sender address (SADR)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SNDLAD", 70, 70, "CHAR", "EDI4SNDLAD", "EDI_LOGADR", "Logical address of sender", null, false);
    metaData.addInfo( "SNDLAD" , 0, 70, 193, 0, null, "Logical address of sender", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVPOR", 10, 10, "CHAR", "EDI4RCVPOR", "EDI_PORT", "Receiver port", null, false);
    metaData.addInfo( "RCVPOR" , 0, 10, 263, 0, null, "Receiver port", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVPRT", 2, 2, "CHAR", "EDI4RCVPRT", "EDI_PARTYP", "Partner type of recipient", null, false);
    metaData.addInfo( "RCVPRT" , 0, 2, 273, 0, null, "Partner type of recipient", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVPFC", 2, 2, "CHAR", "EDI4RCVPFC", "EDI_PARVW", "Partner function of recipient", null, false);
    metaData.addInfo( "RCVPFC" , 0, 2, 275, 0, null, "Partner function of recipient", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVPRN", 10, 10, "CHAR", "EDI4RCVPRN", "EDI_PARNUM", "Partner number of recipient", null, false);
    metaData.addInfo( "RCVPRN" , 0, 10, 277, 0, null, "Partner number of recipient", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVSAD", 21, 21, "CHAR", "EDI4RCVSAD", "CHAR21", "Recipient address (SADR)", null, false);
    metaData.addInfo( "RCVSAD" , 0, 21, 287, 0, null, "Recipient address (SADR)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("RCVLAD", 70, 70, "CHAR", "EDI4RCVLAD", "EDI_LOGADR", "Logical address of recipient", null, false);
    metaData.addInfo( "RCVLAD" , 0, 70, 308, 0, null, "Logical address of recipient", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("CREDAT", 8, 8, "DATS", "EDI4CREDAT", "DATUM", "Created on", null, false);
    // CREDAT and CRETIM are the only fields in this structure with a nonzero type code. This
    // matches the DATS and TIMS data types in their field metadata, so keep the two in step.
    metaData.addInfo( "CREDAT" , 1, 8, 378, 0, null, "Created on", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("CRETIM", 6, 6, "TIMS", "EDI4CRETIM", "UZEIT", "Time created", null, false);
    metaData.addInfo( "CRETIM" , 3, 6, 386, 0, null, "Time created", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("REFINT", 14, 14, "CHAR", "EDI4REFINT", "EDI_REFNUM", "Transmission file (EDI Interchange)", null, false);
    metaData.addInfo( "REFINT" , 0, 14, 392, 0, null, "Transmission file (EDI Interchange)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("REFGRP", 14, 14, "CHAR", "EDI4REFGRP", "EDI_REFNUM", "Message group (EDI Message Group)", null, false);
    metaData.addInfo( "REFGRP" , 0, 14, 406, 0, null, "Message group (EDI Message Group)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("REFMES", 14, 14, "CHAR", "EDI4REFMES", "EDI_REFNUM", "Message (EDI Message)", null, false);
    metaData.addInfo( "REFMES" , 0, 14, 420, 0, null, "Message (EDI Message)", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("ARCKEY", 70, 70, "CHAR", "EDI4ARCKEY", "EDI_ARCKEY", "Key for external message archive", null, false);
    metaData.addInfo( "ARCKEY" , 0, 70, 434, 0, null, "Key for external message archive", 0, null, fieldMeta);
    fieldMeta =
        new JCoFieldMetaData("SERIAL", 20, 20, "CHAR", "EDI4SERIAL", "CHAR20", "Serialization", null, false);
    metaData.addInfo( "SERIAL" , 0, 20, 504, 0, null, "Serialization", 0, null, fieldMeta);

    // SERIAL at 504 plus 20 gives 524. The offsets from TABNAM at 0 onward must stay contiguous
    // for this total to hold.
    metaData.setTabLength(524);
    addStructureDefinitionToCache(metaData);

//EDI_DD40
    metaData = new JCO.MetaData("EDI_DD40");//the name of the structure

    //The format of the structure
    metaData.addInfo( "SEGNAM" , 0, 30, 0, 0, null, "Segment (external name)", 0, null, null);
    // The same packing rule applies here: MANDT at 30 follows SEGNAM's 30 characters at 0.
    metaData.addInfo( "MANDT" , 0, 3, 30, 0, null, "Client", 0, null, null);
    metaData.addInfo( "DOCNUM" , 0, 16, 33, 0, null, "IDoc number", 0, null, null);
    metaData.addInfo( "SEGNUM" , 0, 6, 49, 0, null, "Segment number", 0, null, null);
    metaData.addInfo( "PSGNUM" , 6, 6, 55, 0, null, "Number of superior parent segment", 0, null, null);
    metaData.addInfo( "HLEVEL" , 0, 2, 61, 0, null, "Hierarchy level of SAP segment", 0, null, null);
    // SDATA is the last field, and 63 plus its 1000 characters gives the tab length of 1063.
    metaData.addInfo( "SDATA" , 0, 1000, 63, 0, null, "Application data", 0, null, null);

    metaData.setTabLength(1063);
    addStructureDefinitionToCache(metaData);

//EDI_DD40_WITH_BINARY_DATA
    metaData = new JCO.MetaData("EDI_DD40_WITH_BINARY_DATA");//the name of the structure

    //The format of the structure
    metaData.addInfo( "SEGNAM" , 0, 30, 0, 0, null, "Segment (external name)", 0, null, null);
    metaData.addInfo( "MANDT" , 0, 3, 30, 0, null, "Client", 0, null, null);
    metaData.addInfo( "DOCNUM" , 0, 16, 33, 0, null, "IDoc number", 0, null, null);
    metaData.addInfo( "SEGNUM" , 0, 6, 49, 0, null, "Segment number", 0, null, null);
    metaData.addInfo( "PSGNUM" , 6, 6, 55, 0, null, "Number of superior parent segment", 0, null, null);
    metaData.addInfo( "HLEVEL" , 0, 2, 61, 0, null, "Hierarchy level of SAP segment", 0, null, null);
    // The only difference from EDI_DD40 is type code 4 on SDATA instead of 0; every offset and the
    // total of 1063 stay the same, so both data record structures share one layout.
    metaData.addInfo( "SDATA" , 4, 1000, 63, 0, null, "Application data", 0, null, null);

    metaData.setTabLength(1063);
    addStructureDefinitionToCache(metaData);
}
} //JCoStaticRepository40

}
