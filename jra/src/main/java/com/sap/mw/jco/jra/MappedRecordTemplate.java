package com.sap.mw.jco.jra;

import com.sap.mw.jco.JCO;

import javax.resource.cci.Record;

/**
 * Template base class for the record classes RecordGenerator writes: a
 * function's request or a structure field of a record.
 */
public abstract class MappedRecordTemplate extends MappedRecordImpl
{
   protected MappedRecordTemplate(javax.resource.cci.Record record)
   {
     // record must be a RecordImpl; the template works on its JCO record.
     super(((RecordImpl)record).m_record);
   }

   protected MappedRecordTemplate(javax.resource.cci.Record record, int fieldNumber)
   {
     // record must be a RecordImpl whose field fieldNumber holds a JCO.Structure; the template
     // works on that structure.
     super(((RecordImpl)record).m_record.getStructure(fieldNumber));
   }
}
