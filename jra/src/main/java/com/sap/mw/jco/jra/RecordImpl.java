/*
 * Adapts a JCO record to the CCI Record interface and adds column access with the signatures of
 * java.sql.ResultSet, where the first column is 1. Every name-based method resolves the name
 * through findColumn and passes the 1-based column to its index-based partner, which subtracts one
 * and calls the getter or setter of the shared m_record. Structure and table values leave through
 * wrap as MappedRecordImpl or ResultSetImpl views on the same JCO data, and record values come
 * back in through setField, which copies them into the field. Besides m_record, the only state is
 * the optional record name and short description. Many JDBC features are not supported: the older
 * ones throw UnsupportedOperationException, the newer ones throw SQLFeatureNotSupportedException.
 */
package com.sap.mw.jco.jra;

import com.sap.mw.jco.JCO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Internal class, not for public use.
 * <br>
 * A CCI record over a JCO record. Columns are the fields of the record, the
 * first column is 1; on a table they are the fields of the current row.
 */
abstract class RecordImpl implements javax.resource.cci.Record
{
  // the JCO record: a parameter list, a structure, a table or the insert row
  JCO.Record              m_record;
  // the short description of the record
  String                  m_short_description = null;
  // the record name given by setRecordName, else the JCO name is used
  private String          m_record_name = null;

  /**
   * The record is stored as given, not copied, so reads and writes through this object and through
   * any wrapper made by wrap all act on the caller's JCO data.
   */
  RecordImpl(JCO.Record record)
  {
    m_record = record;
  }

  /**
   * Returns the underlying JCO record.
   */
  JCO.Record getRecord()
  {
    // Hands out the live JCO record, so changes made through it show up at once in this record and
    // in its column getters.
    return m_record;
  }

  // ************************************************************************
  // *                    javax.resource.cci.Record
  // ************************************************************************

  /**
   * Returns the name of the record: the function name of a request or
   * response, the structure or table name otherwise.
   */
  public String getRecordName()
  {
    // A name given by setRecordName takes precedence; otherwise the name comes from the record's
    // metadata, and the cast throws ClassCastException if m_record does not implement
    // JCO.MetaData.
    return (m_record_name != null) ? m_record_name : ((JCO.MetaData)m_record).getName();
  }

  public void setRecordName(String recordName)
  {
    // Passing null clears the override, and getRecordName falls back to the JCO name again.
    m_record_name = recordName;
  }

  public String getRecordShortDescription()
  {
    // This is only a stored string with no link to the JCO metadata; MappedRecordImpl.clone
    // carries it over to the copy.
    return m_short_description;
  }

  public void setRecordShortDescription(String description)
  {
    m_short_description = description;
  }

  /**
   * Each subclass decides how deep the copy goes; MappedRecordImpl clones the JCO record, so its
   * copy does not share data with the original.
   */
  public abstract Object clone() throws CloneNotSupportedException;

  // ************************************************************************
  // *                    helpers
  // ************************************************************************

  /**
   * Wraps a table field as ResultSet and a structure field as MappedRecord,
   * both live on the JCO data; other values are returned as they are.
   */
  static Object wrap(Object value)
  {
    // Table is tested before Structure, so a value that is an instance of both would come back as
    // a ResultSet. A new wrapper is built on every call, so two reads of the same field give two
    // distinct objects over one set of JCO data.
    if (value instanceof JCO.Table)
      return new ResultSetImpl((JCO.Table)value);
    if (value instanceof JCO.Structure)
      return new MappedRecordImpl((JCO.Structure)value);
    return value;
  }

  /**
   * Sets field index (0-based). A record value (MappedRecord or ResultSet of
   * this adapter) is copied into the structure or table field unless it is
   * that field itself.
   */
  void setField(int index, Object value)
  {
    // Record values of this adapter are copied field by field; every other value, null included,
    // goes to the JCO setValue in the else branch.
    if (value instanceof RecordImpl) {
      // A ResultSetImpl supplies its m_table, the whole table, rather than its m_record, which the
      // field comment allows to be a single insert row.
      JCO.Record source = (value instanceof ResultSetImpl) ? ((ResultSetImpl)value).m_table : ((RecordImpl)value).m_record;
      JCO.Field field = m_record.getField(index);
      // The field's kind picks the target, so a ResultSet written to a structure field or a
      // MappedRecord written to a table field is copied into whatever kind the field has.
      JCO.Record target = field.isTable() ? (JCO.Record)field.getTable() : (JCO.Record)field.getStructure();
      // Writing back a field's own wrapper, as in put("T", get("T")), gives target == source;
      // without this check the table would be cleared first and then copied from itself, losing
      // all its rows.
      if (target != source) {
        // The table is cleared before copyFrom runs, so the rows it held before the call are
        // dropped and do not remain next to the copied data.
        if (target instanceof JCO.Table)
          ((JCO.Table)target).clear();
        target.copyFrom(source);
      }
    }
    else {
      // Plain values are handed to JCO with the 0-based index; how a value is converted to the
      // field's type, and which mismatches are rejected, is left to setValue.
      m_record.setValue(value, index);
    }
  }

  /**
   * Returns the class name of the objects getObject returns for the column.
   * @param column The first column is 1, the second is 2, ...
   */
  String getObjectClassName(int column)
  {
    // The JCO type of column-1 picks the name; for example column 1 over a first field of TYPE_BCD
    // gives "java.math.BigDecimal". INT1 and INT2 also map to Integer, BYTE and XSTRING to "[B",
    // the JVM name of byte[], and any unlisted type to Object.
    switch (((JCO.MetaData)m_record).getType(column-1)) {
      case JCO.TYPE_CHAR:
      case JCO.TYPE_NUM:
      case JCO.TYPE_STRING:
        return "java.lang.String";
      case JCO.TYPE_DATE:
      case JCO.TYPE_TIME:
        return "java.util.Date";
      case JCO.TYPE_BCD:
        return "java.math.BigDecimal";
      case JCO.TYPE_FLOAT:
        return "java.lang.Double";
      case JCO.TYPE_INT:
      case JCO.TYPE_INT2:
      case JCO.TYPE_INT1:
        return "java.lang.Integer";
      case JCO.TYPE_BYTE:
      case JCO.TYPE_XSTRING:
        return "[B";
      case JCO.TYPE_STRUCTURE:
        return "javax.resource.cci.MappedRecord";
      case JCO.TYPE_TABLE:
        return "javax.resource.cci.ResultSet";
      default:
        return "java.lang.Object";
    }
  }

  /**
   * readNBytes reads until length bytes are in or the stream ends, so a shorter stream gives a
   * shorter array; a negative length makes readNBytes throw IllegalArgumentException. An
   * IOException becomes an SQLException that keeps only its message.
   */
  private static byte[] readBytes(InputStream in, int length) throws SQLException
  {
    try {
      return in.readNBytes(length);
    } catch (IOException ex) {
      throw new SQLException("Couldn't read the stream: " + ex.getMessage());
    }
  }

  /**
   * A negative length fails when the buffer is allocated, with NegativeArraySizeException.
   */
  private static String readChars(Reader in, int length) throws SQLException
  {
    char[] buf = new char[length];
    int n = 0;
    try {
      // The loop keeps reading into the rest of the buffer until it is full or read returns -1 or
      // 0; for length 10 over a 4-char stream the first read gives 4, the second -1, and n ends at
      // 4.
      for (int r; n < length && (r = in.read(buf, n, length - n)) > 0; n += r);
    } catch (IOException ex) {
      throw new SQLException("Couldn't read the stream: " + ex.getMessage());
    }
    // Only the n chars actually read are used, so a short stream gives a short string instead of
    // one padded with NUL chars.
    return new String(buf, 0, n);
  }

  // ************************************************************************
  // *                    column access of JAVA.SQL.ResultSet
  // ************************************************************************

  /**
   * Returns the column (first is 1) of the field with the given name.
   * @throws SQLException if the record has no such field
   */
  public int findColumn(String columnName) throws SQLException
  {
    // The search is linear and case-sensitive and stops at the first match, so with duplicate
    // names the earliest field wins. A field at index 2 is column 3, and a null name matches
    // nothing and falls through to the exception.
    for (int i = 0; i < ((JCO.MetaData)m_record).getFieldCount(); i++)
      if (((JCO.MetaData)m_record).getName(i).equals(columnName))
        return i+1;
    throw new SQLException("Column " + columnName + " not found in " + ((JCO.MetaData)m_record).getName());
  }

  public String getString(int columnIndex) throws SQLException
  {
    // Every index-based getter subtracts one before calling JCO, so column 0 reaches the record as
    // index -1 and any error for it comes from JCO.
    return m_record.getString(columnIndex-1);
  }

  public boolean getBoolean(int columnIndex) throws SQLException
  {
    // This throws the unchecked UnsupportedOperationException, not an SQLException, so a caller
    // that only catches SQLException will not catch it.
    throw new UnsupportedOperationException("getBoolean() is not supported");
  }

  public byte getByte(int columnIndex) throws SQLException
  {
    // The int is narrowed by dropping the high bits, so a field value of 300 reads as 44 and 128
    // as -128.
    return (byte)m_record.getInt(columnIndex-1);
  }

  public short getShort(int columnIndex) throws SQLException
  {
    // The same narrowing applies here: a field value of 70000 reads as 4464, that is 70000 minus
    // 65536.
    return (short)m_record.getInt(columnIndex-1);
  }

  public int getInt(int columnIndex) throws SQLException
  {
    return m_record.getInt(columnIndex-1);
  }

  public long getLong(int columnIndex) throws SQLException
  {
    return m_record.getLong(columnIndex-1);
  }

  public float getFloat(int columnIndex) throws SQLException
  {
    // The value is read as a double and narrowed, so precision beyond float is lost and values
    // above Float.MAX_VALUE become infinity.
    return (float)m_record.getDouble(columnIndex-1);
  }

  public double getDouble(int columnIndex) throws SQLException
  {
    return m_record.getDouble(columnIndex-1);
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    return m_record.getBigDecimal(columnIndex-1);
  }

  public byte[] getBytes(int columnIndex) throws SQLException
  {
    return m_record.getByteArray(columnIndex-1);
  }

  public Date getDate(int columnIndex) throws SQLException
  {
    java.util.Date date = m_record.getDate(columnIndex-1);
    // A java.sql.Date is built from the milliseconds of the JCO date; a null field value stays
    // null instead of causing a NullPointerException.
    return (date == null) ? null : new Date(date.getTime());
  }

  public Time getTime(int columnIndex) throws SQLException
  {
    java.util.Date time = m_record.getTime(columnIndex-1);
    // The time is converted the same way, from its milliseconds, with null passed through.
    return (time == null) ? null : new Time(time.getTime());
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    // The Timestamp is built from the field's getDate value and not from getTime, with null passed
    // through.
    java.util.Date date = m_record.getDate(columnIndex-1);
    return (date == null) ? null : new Timestamp(date.getTime());
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException
  {
    // The name-based overload at 744 also ends here, but only after findColumn has run, so an
    // unknown name gives SQLException before this exception is reached.
    throw new UnsupportedOperationException("getDate(int columnIndex, Calendar cal) is not supported");
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException
  {
    throw new UnsupportedOperationException("getTime(int columnIndex, Calendar cal) is not supported");
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
  {
    throw new UnsupportedOperationException("getTimestamp(int columnIndex, Calendar cal) is not supported");
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    String s = getString(columnIndex);
    // US_ASCII encoding replaces any char it cannot represent with '?', so "é" comes out as a
    // single byte 63.
    return (s == null) ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    byte[] b = getBytes(columnIndex);
    // A null field value gives a null stream rather than an empty one; otherwise the stream reads
    // the array that getByteArray returned.
    return (b == null) ? null : new ByteArrayInputStream(b);
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    String s = getString(columnIndex);
    // The reader works on a snapshot of the string taken now, so later updates to the field do not
    // show up in it.
    return (s == null) ? null : new StringReader(s);
  }

  public Object getObject(int columnIndex) throws SQLException
  {
    // The value goes through wrap, so structure and table columns come back as MappedRecord and
    // ResultSet views, matching the class names from getObjectClassName.
    return wrap(m_record.getValue(columnIndex-1));
  }

  public Object getObject(int columnIndex, Map map) throws SQLException
  {
    throw new UnsupportedOperationException("getObject(int columnIndex, Map map) is not supported");
  }

  public Ref getRef(int columnIndex) throws SQLException
  {
    throw new UnsupportedOperationException("getRef() is not supported");
  }

  public Blob getBlob(int columnIndex) throws SQLException
  {
    throw new UnsupportedOperationException("getBlob() is not supported");
  }

  public Clob getClob(int columnIndex) throws SQLException
  {
    throw new UnsupportedOperationException("getClob() is not supported");
  }

  public Array getArray(int columnIndex) throws SQLException
  {
    throw new UnsupportedOperationException("getArray() is not supported");
  }

  public URL getURL(int columnIndex) throws SQLException
  {
    throw new UnsupportedOperationException("getURL() is not supported");
  }

  public void updateNull(int columnIndex) throws SQLException
  {
    // The cast to Object makes the compiler pick the Object overload of setValue for the null.
    m_record.setValue((Object)null, columnIndex-1);
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException
  {
    throw new UnsupportedOperationException("updateBoolean() is not supported");
  }

  public void updateByte(int columnIndex, byte x) throws SQLException
  {
    // The byte is widened to int with its sign, so updateByte(col, (byte)-1) stores the int -1.
    m_record.setValue((int)x, columnIndex-1);
  }

  public void updateShort(int columnIndex, short x) throws SQLException
  {
    m_record.setValue((int)x, columnIndex-1);
  }

  public void updateInt(int columnIndex, int x) throws SQLException
  {
    m_record.setValue(x, columnIndex-1);
  }

  public void updateLong(int columnIndex, long x) throws SQLException
  {
    // The long is boxed and passed as Object, so conversion to the field's type is left to JCO's
    // generic setValue.
    m_record.setValue((Object)Long.valueOf(x), columnIndex-1);
  }

  public void updateFloat(int columnIndex, float x) throws SQLException
  {
    // Widening keeps the float's binary value, so 0.1f is stored as 0.10000000149011612, not 0.1.
    m_record.setValue((double)x, columnIndex-1);
  }

  public void updateDouble(int columnIndex, double x) throws SQLException
  {
    m_record.setValue(x, columnIndex-1);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
  {
    // The cast to Object selects the generic overload, and a null BigDecimal clears the field as
    // updateNull does.
    m_record.setValue((Object)x, columnIndex-1);
  }

  public void updateString(int columnIndex, String x) throws SQLException
  {
    m_record.setValue(x, columnIndex-1);
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException
  {
    m_record.setValue(x, columnIndex-1);
  }

  public void updateDate(int columnIndex, Date x) throws SQLException
  {
    // The Date, Time and Timestamp updates all pass their value as Object and leave its conversion
    // to JCO.
    m_record.setValue((Object)x, columnIndex-1);
  }

  public void updateTime(int columnIndex, Time x) throws SQLException
  {
    m_record.setValue((Object)x, columnIndex-1);
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
  {
    m_record.setValue((Object)x, columnIndex-1);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    // At most length bytes are read and then decoded as ASCII, so any byte above 127 becomes
    // U+FFFD; the stream is not closed here.
    updateString(columnIndex, new String(readBytes(x, length), StandardCharsets.US_ASCII));
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    // If the stream ends early, the field gets the shorter array that readBytes returns.
    updateBytes(columnIndex, readBytes(x, length));
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
  {
    // readChars stops at the end of the reader, so the string can be shorter than length.
    updateString(columnIndex, readChars(x, length));
  }

  public void updateObject(int columnIndex, Object x, int scale) throws SQLException
  {
    // Only a BigDecimal is rescaled, rounding halves away from zero, so 2.345 at scale 2 becomes
    // 2.35; for any other type the scale is ignored.
    updateObject(columnIndex, (x instanceof BigDecimal) ? ((BigDecimal)x).setScale(scale, BigDecimal.ROUND_HALF_UP) : x);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    // Unlike the typed updates, this one goes through setField, so a MappedRecord or ResultSet
    // value is copied into the structure or table field.
    setField(columnIndex-1, x);
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException
  {
    throw new UnsupportedOperationException("updateRef() is not supported");
  }

  /**
   * The Blob, Clob, Array and Ref updates throw the unchecked UnsupportedOperationException, and
   * their name-based forms throw it only after findColumn has found the column.
   */
  public void updateBlob(int columnIndex, Blob x) throws SQLException
  {
    throw new UnsupportedOperationException("updateBlob() is not supported");
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException
  {
    throw new UnsupportedOperationException("updateClob() is not supported");
  }

  public void updateArray(int columnIndex, Array x) throws SQLException
  {
    throw new UnsupportedOperationException("updateArray() is not supported");
  }

  public String getString(String columnName) throws SQLException
  {
    // Every name-based getter and updater below resolves the name first, so an unknown name fails
    // with SQLException before the index-based method runs.
    return getString(findColumn(columnName));
  }

  public boolean getBoolean(String columnName) throws SQLException
  {
    return getBoolean(findColumn(columnName));
  }

  public byte getByte(String columnName) throws SQLException
  {
    return getByte(findColumn(columnName));
  }

  public short getShort(String columnName) throws SQLException
  {
    return getShort(findColumn(columnName));
  }

  public int getInt(String columnName) throws SQLException
  {
    return getInt(findColumn(columnName));
  }

  public long getLong(String columnName) throws SQLException
  {
    return getLong(findColumn(columnName));
  }

  public float getFloat(String columnName) throws SQLException
  {
    return getFloat(findColumn(columnName));
  }

  public double getDouble(String columnName) throws SQLException
  {
    return getDouble(findColumn(columnName));
  }

  public BigDecimal getBigDecimal(String columnName) throws SQLException
  {
    return getBigDecimal(findColumn(columnName));
  }

  public byte[] getBytes(String columnName) throws SQLException
  {
    return getBytes(findColumn(columnName));
  }

  public Date getDate(String columnName) throws SQLException
  {
    return getDate(findColumn(columnName));
  }

  public Time getTime(String columnName) throws SQLException
  {
    return getTime(findColumn(columnName));
  }

  public Timestamp getTimestamp(String columnName) throws SQLException
  {
    return getTimestamp(findColumn(columnName));
  }

  public Date getDate(String columnName, Calendar cal) throws SQLException
  {
    return getDate(findColumn(columnName), cal);
  }

  public Time getTime(String columnName, Calendar cal) throws SQLException
  {
    return getTime(findColumn(columnName), cal);
  }

  public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException
  {
    return getTimestamp(findColumn(columnName), cal);
  }

  public InputStream getAsciiStream(String columnName) throws SQLException
  {
    return getAsciiStream(findColumn(columnName));
  }

  public InputStream getBinaryStream(String columnName) throws SQLException
  {
    return getBinaryStream(findColumn(columnName));
  }

  public Reader getCharacterStream(String columnName) throws SQLException
  {
    return getCharacterStream(findColumn(columnName));
  }

  public Object getObject(String columnName) throws SQLException
  {
    return getObject(findColumn(columnName));
  }

  public Object getObject(String columnName, Map map) throws SQLException
  {
    return getObject(findColumn(columnName), map);
  }

  public Ref getRef(String columnName) throws SQLException
  {
    return getRef(findColumn(columnName));
  }

  public Blob getBlob(String columnName) throws SQLException
  {
    return getBlob(findColumn(columnName));
  }

  public Clob getClob(String columnName) throws SQLException
  {
    return getClob(findColumn(columnName));
  }

  public Array getArray(String columnName) throws SQLException
  {
    return getArray(findColumn(columnName));
  }

  public void updateNull(String columnName) throws SQLException
  {
    updateNull(findColumn(columnName));
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException
  {
    updateBoolean(findColumn(columnName), x);
  }

  public void updateByte(String columnName, byte x) throws SQLException
  {
    updateByte(findColumn(columnName), x);
  }

  public void updateShort(String columnName, short x) throws SQLException
  {
    updateShort(findColumn(columnName), x);
  }

  public void updateInt(String columnName, int x) throws SQLException
  {
    updateInt(findColumn(columnName), x);
  }

  public void updateLong(String columnName, long x) throws SQLException
  {
    updateLong(findColumn(columnName), x);
  }

  public void updateFloat(String columnName, float x) throws SQLException
  {
    updateFloat(findColumn(columnName), x);
  }

  public void updateDouble(String columnName, double x) throws SQLException
  {
    updateDouble(findColumn(columnName), x);
  }

  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException
  {
    updateBigDecimal(findColumn(columnName), x);
  }

  public void updateString(String columnName, String x) throws SQLException
  {
    updateString(findColumn(columnName), x);
  }

  public void updateBytes(String columnName, byte[] x) throws SQLException
  {
    updateBytes(findColumn(columnName), x);
  }

  public void updateDate(String columnName, Date x) throws SQLException
  {
    updateDate(findColumn(columnName), x);
  }

  public void updateTime(String columnName, Time x) throws SQLException
  {
    updateTime(findColumn(columnName), x);
  }

  public void updateTimestamp(String columnName, Timestamp x) throws SQLException
  {
    updateTimestamp(findColumn(columnName), x);
  }

  public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException
  {
    updateAsciiStream(findColumn(columnName), x, length);
  }

  public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException
  {
    updateBinaryStream(findColumn(columnName), x, length);
  }

  public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException
  {
    updateCharacterStream(findColumn(columnName), x, length);
  }

  public void updateObject(String columnName, Object x, int scale) throws SQLException
  {
    updateObject(findColumn(columnName), x, scale);
  }

  public void updateObject(String columnName, Object x) throws SQLException
  {
    updateObject(findColumn(columnName), x);
  }

  public void updateRef(String columnName, Ref x) throws SQLException
  {
    updateRef(findColumn(columnName), x);
  }

  public void updateBlob(String columnName, Blob x) throws SQLException
  {
    updateBlob(findColumn(columnName), x);
  }

  public void updateClob(String columnName, Clob x) throws SQLException
  {
    updateClob(findColumn(columnName), x);
  }

  public void updateArray(String columnName, Array x) throws SQLException
  {
    updateArray(findColumn(columnName), x);
  }

  public URL getURL(String columnName) throws SQLException
  {
    return getURL(findColumn(columnName));
  }

  /**
   * The JDBC 4 methods from here on throw SQLFeatureNotSupportedException, a checked SQLException,
   * and their name-based forms skip findColumn, so an unknown name yields this exception as well.
   */
  public RowId getRowId(int columnIndex) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  public RowId getRowId(String columnName) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }

  public void updateRowId(String columnName, RowId x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }

  public String getNString(int columnIndex) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getNString");
  }

  public String getNString(String columnName) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getNString");
  }

  public void updateNString(int columnIndex, String x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNString");
  }

  public void updateNString(String columnName, String x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNString");
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getNCharacterStream");
  }

  public Reader getNCharacterStream(String columnName) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getNCharacterStream");
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }

  public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }

  public void updateNCharacterStream(String columnName, Reader x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }

  public NClob getNClob(int columnIndex) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  public NClob getNClob(String columnName) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  public void updateNClob(int columnIndex, NClob x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(String columnName, NClob x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(int columnIndex, Reader x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(String columnName, Reader x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(int columnIndex, Reader x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(String columnName, Reader x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  public SQLXML getSQLXML(String columnName) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }

  public void updateSQLXML(String columnName, SQLXML x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }

  /**
   * Only the long-length and no-length stream forms are unsupported; the int-length forms above
   * read the stream and store it.
   */
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  public void updateAsciiStream(String columnName, InputStream x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  public void updateBinaryStream(String columnName, InputStream x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  public void updateCharacterStream(String columnName, Reader x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  public void updateBlob(String columnName, InputStream x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  public void updateBlob(int columnIndex, InputStream x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  public void updateBlob(String columnName, InputStream x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  public void updateClob(int columnIndex, Reader x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  public void updateClob(String columnName, Reader x, long length) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  public void updateClob(int columnIndex, Reader x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  public void updateClob(String columnName, Reader x) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  /**
   * Typed retrieval is not offered; the untyped getObject gives the JCO value or its wrapper
   * instead.
   */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  public <T> T getObject(String columnName, Class<T> type) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  /**
   * Even the state query throws, so a caller cannot use isClosed to test whether this record is
   * still usable.
   */
  public boolean isClosed() throws SQLException
  {
    throw new SQLFeatureNotSupportedException("isClosed");
  }

  public int getHoldability() throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getHoldability");
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // The cast succeeds whenever this object implements iface, so unwrap(MappedRecord.class) on a
    // MappedRecordImpl returns the object itself; a null iface makes isInstance throw
    // NullPointerException.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("Not a wrapper for " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    // This returns true exactly when unwrap with the same iface would succeed, since both test
    // with isInstance.
    return iface.isInstance(this);
  }
}
