package com.sap.mw.jco.jra;

import com.sap.mw.jco.JCO;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.resource.cci.MappedRecord;

/**
 * Internal class, not for public use.
 * <br>
 * A MappedRecord over a JCO record: the keys are the field names, a simple
 * field maps to its value, a structure to a MappedRecord and a table to a
 * ResultSet, both live on the JCO data.
 */
class MappedRecordImpl extends RecordImpl implements MappedRecord, ResultMap, XMLConverter
{
  MappedRecordImpl(JCO.Record record)
  {
    super(record);
  }

  /**
   * Returns the index of the field named key, or -1.
   */
  private int indexOf(Object key)
  {
    if (key instanceof String)
      for (int i = 0; i < ((JCO.MetaData)m_record).getFieldCount(); i++)
        if (((JCO.MetaData)m_record).getName(i).equals(key))
          return i;
    return -1;
  }

  // ************************************************************************
  // *                    java.util.Map
  // ************************************************************************

  public int size()
  {
    return ((JCO.MetaData)m_record).getFieldCount();
  }

  public boolean isEmpty()
  {
    return size() == 0;
  }

  public boolean containsKey(Object key)
  {
    return indexOf(key) >= 0;
  }

  public boolean containsValue(Object value)
  {
    return values().contains(value);
  }

  /**
   * Returns the value of the field named key, or null if there is none.
   */
  public Object get(Object key)
  {
    int i = indexOf(key);
    return (i < 0) ? null : wrap(m_record.getValue(i));
  }

  /**
   * Sets the field named key and returns its former value.
   * @exception IllegalArgumentException if the record has no such field
   */
  public Object put(Object key, Object value)
  {
    int i = indexOf(key);
    if (i < 0)
      throw new IllegalArgumentException("Field " + key + " not found in " + getRecordName());
    Object old = wrap(m_record.getValue(i));
    setField(i, value);
    return old;
  }

  public void putAll(Map map)
  {
    for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      put(entry.getKey(), entry.getValue());
    }
  }

  /**
   * The fields of a record are fixed.
   */
  public Object remove(Object key)
  {
    throw new UnsupportedOperationException("remove() is not supported");
  }

  public void clear()
  {
    throw new UnsupportedOperationException("clear() is not supported");
  }

  public Set keySet()
  {
    Set keys = new LinkedHashSet();
    for (int i = 0; i < size(); i++)
      keys.add(((JCO.MetaData)m_record).getName(i));
    return keys;
  }

  public Collection values()
  {
    Collection values = new ArrayList();
    for (int i = 0; i < size(); i++)
      values.add(wrap(m_record.getValue(i)));
    return values;
  }

  public Set entrySet()
  {
    Set entries = new LinkedHashSet();
    for (int i = 0; i < size(); i++)
      entries.add(new AbstractMap.SimpleEntry(((JCO.MetaData)m_record).getName(i), wrap(m_record.getValue(i))));
    return entries;
  }

  // ************************************************************************
  // *                    javax.resource.cci.Record
  // ************************************************************************

  /**
   * Creates a deep copy: the clone has its own JCO record.
   */
  public Object clone() throws CloneNotSupportedException
  {
    MappedRecordImpl mr = new MappedRecordImpl((JCO.Record)m_record.clone());
    mr.m_short_description = this.m_short_description;
    return mr;
  }

  public boolean equals(Object obj)
  {
    return (obj instanceof MappedRecordImpl) && m_record.equals(((MappedRecordImpl)obj).m_record);
  }

  public int hashCode()
  {
    return m_record.hashCode();
  }

  public String toString()
  {
    return m_record.toString();
  }

  // ************************************************************************
  // *                    XMLConverter
  // ************************************************************************

  public String toXML() throws SQLException
  {
    try {
      return m_record.toXML();
    } catch (JCO.Exception ex) {
      throw new SQLException(ex.getMessage());
    }
  }

  public void fromXML(String source) throws SQLException
  {
    try {
      m_record.fromXML(source);
    } catch (JCO.Exception ex) {
      throw new SQLException(ex.getMessage());
    }
  }

  /**
   * Writes the XML of the record; addSpace is not used, the XML has the layout of JCO.
   */
  public void writeXML(Writer writer, boolean addSpace) throws SQLException, IOException
  {
    writer.write(toXML());
    writer.flush();
  }

  public void readXML(Reader reader) throws SQLException, IOException
  {
    StringWriter sw = new StringWriter();
    reader.transferTo(sw);
    fromXML(sw.toString());
  }
}
