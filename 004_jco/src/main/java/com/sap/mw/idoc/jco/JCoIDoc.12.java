package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

public class JCoIDoc extends IDoc {

	/****************************************************************************************
	 * 
	 * 	Inner Classes
	 * 
	 ****************************************************************************************/  
	private static class JCoStaticRepository40 extends JCO.BasicRepository
                                                  implements IRepository {

		// registers the IDOCTYPE_READ_COMPLETE function interface and the structures it uses
		protected void add_IDOCTYPE_READ_COMPLETE() {
			JCO.MetaData meta = new JCO.MetaData("IDOCTYPE_READ_COMPLETE");
			// Import fields are packed back to back, each offset being the previous offset plus
			// its length (0, 30, 60, 64, 74), so resizing one field shifts every field after it.
			meta.addInfo("PI_CIMTYP",JCO.TYPE_CHAR,30,0,0,null,"Extension",5,null,null);
			meta.addInfo("PI_IDOCTYP",JCO.TYPE_CHAR,30,30,0,null,"Basic type",1,null,null);
			meta.addInfo("PI_RELEASE",JCO.TYPE_CHAR,4,60,0,"SY-SAPRL","Release",5,null,null);
			meta.addInfo("PI_APPLREL",JCO.TYPE_CHAR,10,64,0,null,"IDoc Development: Application Release of Segment Definition",5,null,null);
			meta.addInfo("PI_VERSION",JCO.TYPE_CHAR,1,74,0,"'3'","Version of IDoc record types",5,null,null);
			// Table parameters do not follow the byte layout of the import fields: their lengths
			// 9, 10, 11, 11 sit at offsets 0, 9, 19, 30, so each offset is the running sum of the
			// lengths before it. The structure name passed here must match a definition registered
			// below letter for letter.
			meta.addInfo("PE_HEADER",JCO.TYPE_STRUCTURE,9,0,0,null,"Header data for IDoc type",2,"EDI_IAPI10",null);
			meta.addInfo("PT_FIELDS",JCO.TYPE_TABLE,9,0,0,null,"Structure of segments for IDoc type (fields)",0,"EDI_IAPI12",null);
			meta.addInfo("PT_FVALUES",JCO.TYPE_TABLE,10,9,0,null,"Permitted values for segment fields",0,"EDI_IAPI14",null);
			meta.addInfo("PT_MESSAGES",JCO.TYPE_TABLE,11,19,0,null,"Linked logical messages",0,"EDI_IAPI17",null);
			meta.addInfo("PT_SEGMENTS",JCO.TYPE_TABLE,11,30,0,null,"Structure of IDoc type (segments)",0,"EDI_IAPI11",null);
			// Exceptions carry no data, so they use length 0 and offset -1.
			meta.addInfo("OBJECT_UNKNOWN",JCO.TYPE_EXCEPTION,0,-1,0,null,"Basic type or extension does not exist",0,null,null);
			meta.addInfo("RELATION_NOT_FOUND",JCO.TYPE_EXCEPTION,0,-1,0,null,"Extension and basic type not assigned",0,null,null);
			meta.addInfo("SEGMENT_UNKNOWN",JCO.TYPE_EXCEPTION,0,-1,0,null,"Segment could not be read",0,null,null);
			addFunctionInterfaceToCache(meta);
			// Each structure below is looked up by the name given in the PE_HEADER and PT_ entries
			// above.
			meta = new JCO.MetaData("EDI_IAPI10");
			meta.addInfo("IDOCTYP",JCO.TYPE_CHAR,30,0,0,null,"Basic type",0,null,null);
			meta.addInfo("CIMTYP",JCO.TYPE_CHAR,30,30,0,null,"Extension",0,null,null);
			meta.addInfo("STRUCTTYPE",JCO.TYPE_CHAR,1,60,0,null,"Development object type",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,61,0,null,"Short description of object",0,null,null);
			meta.addInfo("PRETYP",JCO.TYPE_CHAR,30,121,0,null,"Predecessor of basic type or extension",0,null,null);
			meta.addInfo("RELEASED",JCO.TYPE_CHAR,4,151,0,null,"Released in",0,null,null);
			meta.addInfo("PRESP",JCO.TYPE_CHAR,12,155,0,null,"Responsible person",0,null,null);
			meta.addInfo("PWORK",JCO.TYPE_CHAR,12,167,0,null,"Processing person",0,null,null);
			meta.addInfo("PLAST",JCO.TYPE_CHAR,12,179,0,null,"Last change: Person",0,null,null);
			meta.addInfo("APPLREL",JCO.TYPE_CHAR,10,191,0,null,"Application Release in which Basic Type Was Released",0,null,null);
			// The record length must equal the end of the last field, 191 + 10 = 201; change it
			// whenever a field is added or resized.
			meta.setTabLength(201);
			addStructureDefinitionToCache(meta);
			meta = new JCO.MetaData("EDI_IAPI12");
			meta.addInfo("SEGMENTTYP",JCO.TYPE_CHAR,30,0,0,null,"Segment type in 30-character format",0,null,null);
			meta.addInfo("FIELDNAME",JCO.TYPE_CHAR,30,30,0,null,"Field name",0,null,null);
			meta.addInfo("INTLEN",JCO.TYPE_NUM,6,60,0,null,"Internal length in bytes",0,null,null);
			meta.addInfo("EXTLEN",JCO.TYPE_NUM,6,66,0,null,"Output length",0,null,null);
			meta.addInfo("FIELD_POS",JCO.TYPE_NUM,6,72,0,null,"Position number of field",0,null,null);
			meta.addInfo("BYTE_FIRST",JCO.TYPE_NUM,6,78,0,null,"Position of first byte",0,null,null);
			meta.addInfo("BYTE_LAST",JCO.TYPE_NUM,6,84,0,null,"Position of last byte",0,null,null);
			meta.addInfo("ROLLNAME",JCO.TYPE_CHAR,30,90,0,null,"Data element (semantic domain)",0,null,null);
			meta.addInfo("DOMNAME",JCO.TYPE_CHAR,30,120,0,null,"Domain name",0,null,null);
			meta.addInfo("DATATYPE",JCO.TYPE_CHAR,4,150,0,null,"ABAP/4 Dictionary: Screen data type for Screen Painter",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,154,0,null,"Short description of object",0,null,null);
			meta.addInfo("ISOCODE",JCO.TYPE_CHAR,1,214,0,null,"IDOC development: ISO code ID in field",0,null,null);
			meta.addInfo("VALUETAB",JCO.TYPE_CHAR,30,215,0,null,"Value table for IDoc segm. field",0,null,null);
			// Record length is the end of VALUETAB, 215 + 30 = 245.
			meta.setTabLength(245);
			addStructureDefinitionToCache(meta);
			meta = new JCO.MetaData("EDI_IAPI14");
			meta.addInfo("STRNAME",JCO.TYPE_CHAR,30,0,0,null,"Name of internal structure",0,null,null);
			meta.addInfo("FIELDNAME",JCO.TYPE_CHAR,30,30,0,null,"Field name",0,null,null);
			meta.addInfo("FLDVALUE_L",JCO.TYPE_CHAR,10,60,0,null,"Lower value/single value",0,null,null);
			meta.addInfo("FLDVALUE_H",JCO.TYPE_CHAR,10,70,0,null,"Upper value",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,80,0,null,"Explanatory short text",0,null,null);
			// Record length is the end of DESCRP, 80 + 60 = 140.
			meta.setTabLength(140);
			addStructureDefinitionToCache(meta);
			meta = new JCO.MetaData("EDI_IAPI17");
			meta.addInfo("MESTYP",JCO.TYPE_CHAR,30,0,0,null,"Message type",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,30,0,null,"Short description of object",0,null,null);
			meta.addInfo("IDOCTYP",JCO.TYPE_CHAR,30,90,0,null,"Basic type",0,null,null);
			meta.addInfo("CIMTYP",JCO.TYPE_CHAR,30,120,0,null,"Extension",0,null,null);
			meta.addInfo("RELEASED",JCO.TYPE_CHAR,4,150,0,null,"Release for which message type assignment is valid",0,null,null);
			// Record length is the end of RELEASED, 150 + 4 = 154.
			meta.setTabLength(154);
			addStructureDefinitionToCache(meta);
			meta = new JCO.MetaData("EDI_IAPI11");
			// NUM fields count digit positions, so NR takes 4 characters and SEGMENTTYP starts
			// right after it at offset 4.
			meta.addInfo("NR",JCO.TYPE_NUM,4,0,0,null,"Sequential Number of SegmentImpl in IDoc Type",0,null,null);
			meta.addInfo("SEGMENTTYP",JCO.TYPE_CHAR,30,4,0,null,"Segment type in 30-character format",0,null,null);
			meta.addInfo("SEGMENTDEF",JCO.TYPE_CHAR,30,34,0,null,"IDoc Development : SegmentImpl definition",0,null,null);
			meta.addInfo("QUALIFIER",JCO.TYPE_CHAR,1,64,0,null,"Flag: Qualified segment in IDoc",0,null,null);
			meta.addInfo("SEGLEN",JCO.TYPE_NUM,4,65,0,null,"Length of a field (number of positions)",0,null,null);
			meta.addInfo("PARSEG",JCO.TYPE_CHAR,30,69,0,null,"Segment type in 30-character format",0,null,null);
			meta.addInfo("PARPNO",JCO.TYPE_NUM,4,99,0,null,"Sequential number of parent segment",0,null,null);
			meta.addInfo("PARFLG",JCO.TYPE_CHAR,1,103,0,null,"Flag for parent segment: SegmentImpl is start of segment group",0,null,null);
			meta.addInfo("MUSTFL",JCO.TYPE_CHAR,1,104,0,null,"Flag: Mandatory entry",0,null,null);
			meta.addInfo("OCCMIN",JCO.TYPE_NUM,10,105,0,null,"Minimum number of segments in sequence",0,null,null);
			meta.addInfo("OCCMAX",JCO.TYPE_NUM,10,115,0,null,"Maximum number of segments in sequence",0,null,null);
			meta.addInfo("HLEVEL",JCO.TYPE_NUM,2,125,0,null,"Hierarchy level of IDoc type segment",0,null,null);
			meta.addInfo("DESCRP",JCO.TYPE_CHAR,60,127,0,null,"Short description of object",0,null,null);
			meta.addInfo("GRP_MUSTFL",JCO.TYPE_CHAR,1,187,0,null,"Flag for groups: Mandatory",0,null,null);
			meta.addInfo("GRP_OCCMIN",JCO.TYPE_NUM,10,188,0,null,"Minimum number of groups in sequence",0,null,null);
			meta.addInfo("GRP_OCCMAX",JCO.TYPE_NUM,10,198,0,null,"Maximum number of groups in sequence",0,null,null);
			meta.addInfo("REFSEGTYP",JCO.TYPE_CHAR,30,208,0,null,"Segment type in 30-character format",0,null,null);
			// Record length is the end of REFSEGTYP, 208 + 30 = 238.
			meta.setTabLength(238);
			addStructureDefinitionToCache(meta);
		}
	}
}
