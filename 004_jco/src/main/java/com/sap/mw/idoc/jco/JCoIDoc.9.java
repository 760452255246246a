package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

public class JCoIDoc extends IDoc {

/* ---------------------- Add Statics for metadata caching of RFC's --------------------- */

  private static class JCoStaticRepository610UC extends JCO.BasicRepository implements IRepository
  {

    // addInfo arguments: name, type, length, unicode length, offset, decimals, default, description, flags, tab name, extended
    protected void add_IDOCTYPE_READ_COMPLETE()
    {

      // Each offset here is the previous offset plus that entry's unicode length, which is twice
      // its length. For example, PI_RELEASE at 120 plus 8 puts PI_APPLREL at 128, and adding its
      // 20 gives 148. Resizing one entry shifts every later offset.
      JCO.MetaData meta = new JCO.MetaData("IDOCTYPE_READ_COMPLETE"); //  FunctionInterface
      meta.addInfo("PI_CIMTYP", 0, 30, 60, 0, 0, null, "Extension", 5, null, null);
      meta.addInfo("PI_IDOCTYP", 0, 30, 60, 60, 0, null, "Basic type", 1, null, null);
      meta.addInfo("PI_RELEASE", 0, 4, 8, 120, 0, "SY-SAPRL", "Release", 5, null, null);
      meta.addInfo("PI_APPLREL", 0, 10, 20, 128, 0, null, "IDoc Development: Application Release of Segment Definition", 5, null, null);
      meta.addInfo("PI_VERSION", 0, 1, 2, 148, 0, "'3'", "Version of IDoc record types", 5, null, null);
      // The entries that name a structure keep their own count. PE_HEADER starts at 0, and the PT_
      // entries run 0, 9, 19, 30, each starting where the previous one's length ends.
      meta.addInfo("PE_HEADER", 17, 9, 9, 0, 0, null, "Header data for IDoc type", 2, "EDI_IAPI10", null);
      meta.addInfo("PT_FIELDS", 99, 9, 9, 0, 0, null, "Structure of segments for IDoc type (fields)", 0, "EDI_IAPI12", null);
      meta.addInfo("PT_FVALUES", 99, 10, 10, 9, 0, null, "Permitted values for segment fields", 0, "EDI_IAPI14", null);
      meta.addInfo("PT_MESSAGES", 99, 11, 11, 19, 0, null, "Linked logical messages", 0, "EDI_IAPI17", null);
      meta.addInfo("PT_SEGMENTS", 99, 11, 11, 30, 0, null, "Structure of IDoc type (segments)", 0, "EDI_IAPI11", null);
      // These three entries have zero length and offset -1, so they take no place in either offset
      // count.
      meta.addInfo("OBJECT_UNKNOWN", 98, 0, 0, -1, 0, null, "Basic type or extension does not exist", 0, null, null);
      meta.addInfo("RELATION_NOT_FOUND", 98, 0, 0, -1, 0, null, "Extension and basic type not assigned", 0, null, null);
      meta.addInfo("SEGMENT_UNKNOWN", 98, 0, 0, -1, 0, null, "Segment could not be read", 0, null, null);
      this.addFunctionInterfaceToCache(meta);


      // Each structure below is cached under a name that an entry above gives as its tab name.
      // Renaming one on either side breaks that link.
      meta = new JCO.MetaData("EDI_IAPI10"); //  Structure
      meta.addInfo("IDOCTYP", 0, 30, 60, 0, 0, null, "Basic type", 0, null, null);
      meta.addInfo("CIMTYP", 0, 30, 60, 60, 0, null, "Extension", 0, null, null);
      meta.addInfo("STRUCTTYPE", 0, 1, 2, 120, 0, null, "Development object type", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 122, 0, null, "Short description of object", 0, null, null);
      meta.addInfo("PRETYP", 0, 30, 60, 242, 0, null, "Predecessor of basic type or extension", 0, null, null);
      meta.addInfo("RELEASED", 0, 4, 8, 302, 0, null, "Released in", 0, null, null);
      meta.addInfo("PRESP", 0, 12, 24, 310, 0, null, "Responsible person", 0, null, null);
      meta.addInfo("PWORK", 0, 12, 24, 334, 0, null, "Processing person", 0, null, null);
      meta.addInfo("PLAST", 0, 12, 24, 358, 0, null, "Last change: Person", 0, null, null);
      meta.addInfo("APPLREL", 0, 10, 20, 382, 0, null, "Application Release in which Basic Type Was Released", 0, null, null);
      // The tab length is the last offset plus its unicode length: 382 + 20 = 402. It must grow
      // with any added or widened field.
      meta.setTabLength(402);
      this.addStructureDefinitionToCache(meta);


      meta = new JCO.MetaData("EDI_IAPI12"); //  Structure
      meta.addInfo("SEGMENTTYP", 0, 30, 60, 0, 0, null, "Segment type in 30-character format", 0, null, null);
      meta.addInfo("FIELDNAME", 0, 30, 60, 60, 0, null, "Field name", 0, null, null);
      // Type-6 fields double too, so length 6 takes 12 places and the offsets step 120, 132, 144,
      // 156, 168.
      meta.addInfo("INTLEN", 6, 6, 12, 120, 0, null, "Internal length in bytes", 0, null, null);
      meta.addInfo("EXTLEN", 6, 6, 12, 132, 0, null, "Output length", 0, null, null);
      meta.addInfo("FIELD_POS", 6, 6, 12, 144, 0, null, "Position number of field", 0, null, null);
      meta.addInfo("BYTE_FIRST", 6, 6, 12, 156, 0, null, "Position of first byte", 0, null, null);
      meta.addInfo("BYTE_LAST", 6, 6, 12, 168, 0, null, "Position of last byte", 0, null, null);
      meta.addInfo("ROLLNAME", 0, 30, 60, 180, 0, null, "Data element (semantic domain)", 0, null, null);
      meta.addInfo("DOMNAME", 0, 30, 60, 240, 0, null, "Domain name", 0, null, null);
      meta.addInfo("DATATYPE", 0, 4, 8, 300, 0, null, "ABAP/4 Dictionary: Screen data type for Screen Painter", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 308, 0, null, "Short description of object", 0, null, null);
      meta.addInfo("ISOCODE", 0, 1, 2, 428, 0, null, "IDOC development: ISO code ID in field", 0, null, null);
      meta.addInfo("VALUETAB", 0, 30, 60, 430, 0, null, "Value table for IDoc segm. field", 0, null, null);
      // 430 + 60 = 490, the end of VALUETAB.
      meta.setTabLength(490);
      this.addStructureDefinitionToCache(meta);


      meta = new JCO.MetaData("EDI_IAPI14"); //  Structure
      meta.addInfo("STRNAME", 0, 30, 60, 0, 0, null, "Name of internal structure", 0, null, null);
      meta.addInfo("FIELDNAME", 0, 30, 60, 60, 0, null, "Field name", 0, null, null);
      meta.addInfo("FLDVALUE_L", 0, 10, 20, 120, 0, null, "Lower value/single value", 0, null, null);
      meta.addInfo("FLDVALUE_H", 0, 10, 20, 140, 0, null, "Upper value", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 160, 0, null, "Explanatory short text", 0, null, null);
      // 160 + 120 = 280, the end of DESCRP.
      meta.setTabLength(280);
      this.addStructureDefinitionToCache(meta);


      meta = new JCO.MetaData("EDI_IAPI17"); //  Structure
      meta.addInfo("MESTYP", 0, 30, 60, 0, 0, null, "Message type", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 60, 0, null, "Short description of object", 0, null, null);
      meta.addInfo("IDOCTYP", 0, 30, 60, 180, 0, null, "Basic type", 0, null, null);
      meta.addInfo("CIMTYP", 0, 30, 60, 240, 0, null, "Extension", 0, null, null);
      meta.addInfo("RELEASED", 0, 4, 8, 300, 0, null, "Release for which message type assignment is valid", 0, null, null);
      // 300 + 8 = 308, the end of RELEASED.
      meta.setTabLength(308);
      this.addStructureDefinitionToCache(meta);

      meta = new JCO.MetaData("EDI_IAPI11"); //  Structure
      // NR takes the first 8 places, so SEGMENTTYP starts at 8 and every later offset in this
      // structure is shifted by that amount.
      meta.addInfo("NR", 6, 4, 8, 0, 0, null, "Sequential Number of SegmentImpl in IDoc Type", 0, null, null);
      meta.addInfo("SEGMENTTYP", 0, 30, 60, 8, 0, null, "Segment type in 30-character format", 0, null, null);
      meta.addInfo("SEGMENTDEF", 0, 30, 60, 68, 0, null, "IDoc Development : SegmentImpl definition", 0, null, null);
      meta.addInfo("QUALIFIER", 0, 1, 2, 128, 0, null, "Flag: Qualified segment in IDoc", 0, null, null);
      meta.addInfo("SEGLEN", 6, 4, 8, 130, 0, null, "Length of a field (number of positions)", 0, null, null);
      meta.addInfo("PARSEG", 0, 30, 60, 138, 0, null, "Segment type in 30-character format", 0, null, null);
      meta.addInfo("PARPNO", 6, 4, 8, 198, 0, null, "Sequential number of parent segment", 0, null, null);
      meta.addInfo("PARFLG", 0, 1, 2, 206, 0, null, "Flag for parent segment: SegmentImpl is start of segment group", 0, null, null);
      meta.addInfo("MUSTFL", 0, 1, 2, 208, 0, null, "Flag: Mandatory entry", 0, null, null);
      meta.addInfo("OCCMIN", 6, 10, 20, 210, 0, null, "Minimum number of segments in sequence", 0, null, null);
      meta.addInfo("OCCMAX", 6, 10, 20, 230, 0, null, "Maximum number of segments in sequence", 0, null, null);
      meta.addInfo("HLEVEL", 6, 2, 4, 250, 0, null, "Hierarchy level of IDoc type segment", 0, null, null);
      meta.addInfo("DESCRP", 0, 60, 120, 254, 0, null, "Short description of object", 0, null, null);
      meta.addInfo("GRP_MUSTFL", 0, 1, 2, 374, 0, null, "Flag for groups: Mandatory", 0, null, null);
      meta.addInfo("GRP_OCCMIN", 6, 10, 20, 376, 0, null, "Minimum number of groups in sequence", 0, null, null);
      meta.addInfo("GRP_OCCMAX", 6, 10, 20, 396, 0, null, "Maximum number of groups in sequence", 0, null, null);
      meta.addInfo("REFSEGTYP", 0, 30, 60, 416, 0, null, "Segment type in 30-character format", 0, null, null);
      // 416 + 60 = 476, the end of REFSEGTYP.
      meta.setTabLength(476);
      this.addStructureDefinitionToCache(meta);


    }

  }


}
