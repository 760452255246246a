package com.sap.mw.jco.jra;

import com.sap.mw.jco.JCO;

import javax.resource.cci.Record;

/**
 * Template base class for result sets built from a table field of a record.
 */
public abstract class ResultSetTemplate extends ResultSetImpl
{
   protected ResultSetTemplate(javax.resource.cci.Record record, int fieldNumber)
   {
     // record must be a RecordImpl whose field fieldNumber holds a JCO.Table; the result set wraps
     // that table.
     super((JCO.Table)((RecordImpl)record).m_record.getValue(fieldNumber));
   }
}
