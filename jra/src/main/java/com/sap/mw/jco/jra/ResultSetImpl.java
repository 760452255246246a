package com.sap.mw.jco.jra;

import com.sap.mw.jco.JCO;

import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;

import javax.resource.cci.ResultSet;

/**
 * Internal class, not for public use.
 */
class ResultSetImpl extends RecordImpl implements javax.resource.cci.ResultSet,
    ResultSetMetaData, Serializable
{
  /**
   * Fixed value; changing it makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 1029072004L;
  // I am on the insert row
  transient boolean       on_insert_row = false;
  // the JCO Table
  JCO.Table               m_table;
  // The insert row, this object is created by metadata
  JCO.Structure           m_insert_row;
  // the current position
  int                     m_current_row = 0;
  // the fetch size
  int                     m_fetch_size = -1;
  
  /**
   * Keeps a reference to table, so cursor moves, inserts and deletes act on the caller's table
   * object.
   */
  public ResultSetImpl(JCO.Table table)
  {
    super(table);
    m_table = table;
    // The insert row is built from the table's own metadata, so it has the same fields as a table
    // row and copyRaw can move it into the table.
    m_insert_row = new JCO.Structure(((JCO.MetaData)table).getMetaData());
  }
  
  // ************************************************************************
  // *                    JAVA.SQL.ResultSet
  // ************************************************************************
  
  public void setRecordName(String recordName)
  {
    // The name comes from the underlying table; renaming is rejected here.
    throw new UnsupportedOperationException("Record names are read-only");
  }
  
  /**
   * Creates an exact clone of this object.
   */
	public Object clone() throws CloneNotSupportedException
	{
		// Only the table and the short description are carried over. The clone starts before the
		// first row, off the insert row, with the fetch size unset.
		ResultSetImpl rs = new ResultSetImpl((JCO.Table)((JCO.Record)m_table).clone());
		rs.m_short_description = this.m_short_description;
		return rs;
	}

  /**
   * Checks two objects for equality. The method returns true if
   * both objects are ResultSets with equal underlying tables.
   * @param obj The source object for the comparison,
   * @return true if the underlying tables are equal, false otherwise
   */
  public boolean equals(Object obj) 
  {
	// Cursor position and insert-row state are ignored; only the tables are compared, which keeps
	// this consistent with hashCode.
	if (obj instanceof ResultSetImpl)
	{
		return (m_table.equals(((ResultSetImpl)obj).m_table));
	}
	else
	{
		return false;
	}
  }


  /**
   * Returns the string form of the underlying table.
   * @return  This object as String
   */
  public String toString() 
  {
    return ((JCO.Record)m_table).toString();
  }

  /**
   * Returns a hash code value for the object.
   */
  public int hashCode()
  {
	return ((JCO.Record)m_table).hashCode();
  }

  
  /**
   * Moves the cursor down one row from its current position. A ResultSet cursor
   * is initially positioned before the first row; the first call to the method
   * next makes the first row the current row; the second call makes the second
   * row the current row, and so on.
   * 
   * @return true if the new current row is valid; false if there are no more rows
   * @throws SQLException if a database access error occurs
   */
  public boolean next() throws SQLException
  {
     // Navigation is refused while on the insert row, because m_record then refers to the insert
     // buffer and not to the table.
     assertValidRow();
     // m_current_row is 1-based: 0 is before the first row, 1..getNumRows() is a row, and
     // getNumRows()+1 is after the last. Once the last row is current, further calls return false
     // and leave the counter there.
     if(m_current_row >= m_table.getNumRows())
        return false;
     m_current_row++;
     // The table index passed to setRow is the counter minus one; the first call moves the counter
     // from 0 to 1 and selects table row 0.
     m_table.setRow(m_current_row-1);
     return true;
  }
  
  /**
   * Does nothing; there are no resources to release.
   *  
   * @throws SQLException if a database access error occurs
   */
  public void close() throws SQLException
  {
    // we do not throw exception
    return;
  }
  
  /**
   * Indicates whether the last column read had a value of SQL NULL.
   * Note that you must first call one of the getter methods on a column to
   * try to read its value and then call the method wasNull to see if the value
   * read was SQL NULL.
   * @return true if the value was SQL null, otherwise false
   * @throws SQLException if a database access error occurs
   */
  public boolean wasNull() throws SQLException
  {
    //here the JCO do not support this
    throw new UnsupportedOperationException("wasNull() is not supported");
  }

  /**
   * Always returns null; no warnings are reported.
   * 
   * @return null
   * @exception SQLException
   */
  public SQLWarning getWarnings() throws SQLException
  {
    return null;  
  }

  /**
   * Clears all warnings reported on this ResultSet object. After this method
   * is called, the method getWarnings returns null until a new warning is
   * reported for this ResultSet object.
   * @throws SQLException if a database access error occurs
   * @exception UnsupportedOperationException if the Resource Adapter does not support clearWarnings
   */
  public void clearWarnings() throws SQLException
  {
    throw new UnsupportedOperationException("clearWarnings() is not supported by Resource Adapter.");
  }

  /**
   * This method always throws a UnsupportedOperationException, because
   * JCO does not support named cursors.
   * 
   * @return Nothing
   * @exception UnsupportedOperationException always
   */
  public String getCursorName() throws SQLException
  {
    throw new UnsupportedOperationException("getCursorName() is not supported");
  }  

  /**
   * Retrieves the number, types and properties of a ResultSet object's
   * columns.
   * 
   * @return this object, which also serves as the ResultSetMetaData
   * @throws SQLException if a database access error occurs
   */
  public ResultSetMetaData getMetaData() throws SQLException
  {
    // The same object serves as its metadata, so the metadata reflects the live table.
    return this;
  }
  
  /**
   * Indicates whether the cursor is before the first row in the result set.
   * @return true if the cursor is before the first row; false if the cursor
   *         is at any other position or the result set contains no rows
   * @throws SQLException if a database access error occurs
   */
  public boolean isBeforeFirst() throws SQLException
  {
    assertValidRow();  
    // An empty table reports false even though the counter is 0.
    return (m_table.getNumRows() > 0) && (m_current_row == 0);
  }
  
  /**
   * Indicates whether the cursor is after the last row in the result set.
   * @return true if the cursor is after the last row; false if the cursor
   *         is at any other position or the result set contains no rows
   * @throws SQLException if a database access error occurs
   */
  public boolean isAfterLast() throws SQLException
  {
    assertValidRow();  
    int num_rows = m_table.getNumRows();
    // Only afterLast sets the counter to getNumRows()+1; absolute and relative reach that state
    // through afterLast.
    return (num_rows > 0) && (m_current_row > num_rows);
  }

  /**
   * Indicates whether the cursor is on the first row of the result set.
   * @return true if the cursor is on the first row of the result set;
   *         false otherwise
   * @throws SQLException if a database access error occurs
   */
  public boolean isFirst() throws SQLException
  {
    assertValidRow();  
    return (m_current_row == 1);
  }

  /**
   * Indicates whether the cursor is on the last row of the result set.
   * @return true if the cursor is on the last row of the result set;
   *         false otherwise
   * @throws SQLException if a database access error occurs
   */
  public boolean isLast() throws SQLException
  {
    assertValidRow();  
    // The size check keeps an empty table, where the counter is 0, from counting as being on its
    // last row.
    return (m_current_row == m_table.getNumRows()) && (m_table.getNumRows() > 0);
  }

  /**
   * Moves the cursor to the front of the result set, just before the
   * first row. Has no effect if the result set contains no rows.
   * @throws SQLException if a database access error occurs
   */
  public void beforeFirst() throws SQLException
  {
    assertValidRow();
    if(m_table.getNumRows() == 0)
      return;  
    m_current_row = 0; 
    // The JCO table has no before-first position, so it is parked on row 0 while the counter alone
    // records before-first.
    m_table.firstRow();
  }
  
  /**
   * Moves the cursor to the end of the result set, just after the last row.
   * @throws SQLException if a database access error occurs
   */  
  public void afterLast() throws SQLException
  {
    assertValidRow();
    int num_rows = m_table.getNumRows();
    if(num_rows == 0)
      return;
    m_current_row = num_rows + 1;
    // The table likewise stays on its last row while the counter marks after-last; for 5 rows the
    // counter becomes 6.
    m_table.lastRow();
  }
  
  /**
   * Moves the cursor to the first row in the result set.
   * @return true if the cursor is on a valid row false if there are no rows in
   *         the result set.
   * @throws SQLException if a database access error occurs
   */
  public boolean first() throws SQLException
  {
    assertValidRow();
    if(m_table.getNumRows() == 0)
      return false;
    m_current_row = 1;
    m_table.setRow(m_current_row-1);
    return true;
  }
  
  /**
   * Moves the cursor to the last row in the result set.
   * @return true if the cursor is on a valid row false if there are no rows in
   *         the result set.
   * @throws SQLException if a database access error occurs
   */
  public boolean last() throws SQLException
  {
    assertValidRow();
    int num_rows = m_table.getNumRows();
    if(num_rows == 0)
      return false;
    m_current_row = num_rows;
    m_table.lastRow();
    return true;
  }

  /**
   * Retrieves the current row number. The first row is number 1,
   * the second number 2, and so on.
   * @return The current row position
   * @throws SQLException if a database access error occurs
   */  
  public int getRow() throws SQLException
  {
    return m_current_row;  
  }  

  /**
   * Moves the cursor to the given row number in the result set. If the row
   * number is positive, the cursor moves to the given row number with respect
   * to the beginning of the result set. The first row is row 1, the second is
   * row 2, and so on. If the given row number is negative, the cursor moves to
   * an absolute row position with respect to the end of the result set. For
   * example, calling the method absolute(-1) positions the cursor on the last
   * row; calling the method absolute(-2) moves the cursor to the next-to-last
   * row, and so on. An attempt to position the cursor beyond the first/last row
   * in the result set leaves the cursor before the first row or after the last
   * row.
   * 
   * <B>Note:</B> Calling absolute(1) is the same as calling first(). Calling
   * absolute(-1) is the same as calling last().
   * @param row A row number
   * @return true if the cursor is on the result set; false otherwise
   * @throws SQLException if a database access error occurs
   */  
  public boolean absolute(int row) throws SQLException
  {
    assertValidRow();
    int num_rows = m_table.getNumRows();
    if(num_rows == 0)
    	return false;  
    // A row of 0 matches neither branch and returns false without moving the cursor.
    if(row>0)
    {
      // Positions past the end leave the cursor after the last row and return false.
      if(row > num_rows) {
        afterLast();
        return false; 
      }  
      m_current_row = row;
      m_table.setRow(m_current_row-1);
    } else
      if(row<0)
      {
      	// With 3 rows, absolute(-1) gives counter 3 (table row 2) and absolute(-3) gives 1;
      	// absolute(-4) makes 3-4 <= 0, so the cursor goes before the first row.
      	if(num_rows + row <= 0)   
        {
          beforeFirst();
          return false;
        } else        
        {      	
          m_current_row = num_rows + row + 1;
          m_table.setRow(m_current_row-1);
        } 
       }
       else
       	return false;
    return true;
  }
  
  /**
   * Moves the cursor a relative number of rows, either positive or negative. 
   * Attempting to move beyond the first/last row in the result set positions
   * the cursor before/after the the first/last row. Calling relative(0) has no
   * effect.
   * 
   * @param rows - an integer specifying the number of rows to move from the 
   *             current row a positive number moves the cursor forward a negative
   *             number moves the cursor backward.
   * @return true if the cursor is on a row; false otherwise
   * @throws SQLException if a database access error occurs
   */  
  public boolean relative(int rows) throws SQLException
  {
    assertValidRow();  
    int num_rows = m_table.getNumRows();
    if(num_rows == 0)
    	return false;
    if(rows>0) 
    {
      // With 5 rows and the cursor on row 4, relative(1) reaches row 5, while relative(2) would
      // reach 6, so the cursor moves after the last row instead.
      if(m_current_row + rows > num_rows)
      {
         afterLast();
         return false;
      }
      m_current_row = m_current_row + rows;
      m_table.setRow(m_current_row-1);  
    } else  if(rows<0)
    {
      // Reaching 0 or below puts the cursor before the first row; from row 2, relative(-2) does
      // this.
      if(m_current_row + rows <= 0)
      { 
         beforeFirst();
         return false;
      }
      m_current_row = m_current_row + rows;
      m_table.setRow(m_current_row-1);
    } else return false;
    
    return true;  
  }
  
  /**
   * Moves the cursor to the previous row in the result set.
   * Note: previous() is not the same as relative(-1) because it makes
   * sense to call previous() when there is no current row.
   * 
   * @return true if the cursor is on a valid row false if it is off the result
   *         set.
   * @throws SQLException if a database access error occurs
   */
  public boolean previous() throws SQLException
  {
    assertValidRow();  
    // An empty table, or a cursor before the start, has nowhere to move.
    if(m_table.getNumRows() == 0 || m_current_row < 1)
       return false;
    if(m_current_row == 1)
    {
      beforeFirst();
      return false;
    }  
    // From after-last (counter getNumRows()+1) this steps back onto the last row, which is why
    // previous can be called without a current row.
    m_current_row--;
    m_table.setRow(m_current_row-1);  
    return true;
  }
  
  /**
   * Setting the fetch direction is not supported.
   * 
   * @exception UnsupportedOperationException always
   */  
  public void setFetchDirection(int direction) throws SQLException
  {
  	throw new UnsupportedOperationException("setFetchDirection() is not supported");
  } 

  /**
   * Retrieves the fetch direction for this ResultSet object.
   * 
   * @return always ResultSet.FETCH_UNKNOWN.
   * @exception SQLException If a database access occurs.
   */
  public int getFetchDirection() throws SQLException
  {
    return ResultSet.FETCH_UNKNOWN;   
  }
  
  /**
   * Ensures that the table buffer can hold the given number of rows.
   * 
   * @param rows - The number of rows to fetch
   * @exception IllegalStateException If rows is less than the number of rows
   *            already available.
  */
  public void setFetchSize(int rows) throws SQLException
  {
    // With 10 rows, setFetchSize(25) asks the table to reserve room for 15 more rows, and
    // setFetchSize(8) is rejected. ensureBufferCapacity receives the extra count, not the total.
    if (rows < m_table.getNumRows())
      throw new IllegalStateException("FetchSize cannot be less then already available row number");
    m_table.ensureBufferCapacity(rows-m_table.getNumRows());
  }
  
  /**
   * Retrieves the fetch size for this ResultSet object.
   * 
   * @return the current fetch size for this ResultSet object
   * @exception SQLException If a database access occurs
  */
  public int getFetchSize() throws SQLException
  {
    int real_row_number = m_table.getNumRows();
    // The reported size never falls below the current row count; the initial -1 is replaced by it
    // on the first call, e.g. 4 for a 4-row table.
    if (m_fetch_size < real_row_number)
      m_fetch_size = real_row_number;
    return m_fetch_size;
  }
 
  /**
   * Retrieves the type of this ResultSet object.
   * @return TYPE_SCROLL_SENSITIVE  
   *         The ResultSet is scrollable and sensitive to modifications
   * @exception SQLException if a database access error occurs
   */
  public int getType() throws SQLException
  {
    return ResultSet.TYPE_SCROLL_SENSITIVE;   
  }
  
  /**
   * Retrieves the concurrency of this ResultSet object.
   * @return CONCUR_UPDATABLE: the ResultSet can be updated
   * @exception SQLException if a database access error occurs
   */
  public int getConcurrency() throws SQLException
  {
    return ResultSet.CONCUR_UPDATABLE;
  }

  /**
   * Retrieves whether a row has been updated. A row has been updated if it was
   * changed since it was last read.
   *  
   * @return Always false
   * @throws SQLException if a database access error occurs
   */  
  public boolean rowUpdated() throws SQLException
  {
    return false;
  }

  /**
   * Retrieves whether the current row has had an insertion.
   * 
   * @return Always false
   * @throws SQLException if a database access error occurs
   */
  public boolean rowInserted() throws SQLException
  {
     return false;
  }
  
  /**
   * Retrieves whether a row has been deleted.
   * 
   * @return Always false
   * @throws SQLException if a database access error occurs
   */
  public boolean rowDeleted() throws SQLException
  {
     return false;     
  }
  
  /**
   * Appends the contents of the insert row to the underlying table.
   * The cursor must be on the insert row when this method is called.
   * @throws SQLException if the cursor is not on the insert row
   */
  public void insertRow() throws SQLException
  {
     // This check also guarantees the cast below: while on the insert row, m_record holds the
     // clone made by moveToInsertRow, which is a JCO.Structure.
     if(!on_insert_row)
        throw new SQLException("The method insertRow() cannot be called when the cursor is not on the insert row");
     // A row is appended first, so the table has a new row to receive the insert buffer's values.
     m_table.appendRows(1);
     JRATable.copyRaw((JCO.Structure)super.m_record, m_table);
     on_insert_row = false;
     moveToCurrentRow();
  }
  
  /**
   * Guard used by every cursor method; it throws IllegalStateException, not SQLException, while
   * the insert row is active.
   */
  private void assertValidRow()
  {
    if(on_insert_row)
      throw new IllegalStateException("This method cannot be called when the cursor not on the insert row");     
  }  
  
  /**
   * Updating rows is not supported.
   * @exception UnsupportedOperationException always
  */
  public void updateRow() throws SQLException
  {
  	throw new UnsupportedOperationException("updateRow() is not supported by Resource Adapter. Use transaction.commit() instead");
  }
  
  /**
   * Deletes the current row from the underlying table.
   * @exception SQLException if the cursor is on the insert row, before the
   *            first row or after the last row
  */
  public void deleteRow() throws SQLException
  {
    // Checked first because isAfterLast and isBeforeFirst would otherwise throw
    // IllegalStateException through assertValidRow instead of this SQLException.
    if(on_insert_row )
      throw new SQLException("The method deleteRow() cannot be called when the cursor is on the insert row");
    if(isAfterLast())
      throw new SQLException("The method deleteRow() cannot be called when the cursor is after the last row");
    if(isBeforeFirst())
      throw new SQLException("The method deleteRow() cannot be called when the cursor is before the first row");
    m_table.deleteRow();
  }
  
  /**
   * Refreshes the raw values in the result set to be the same as the database values.
   * This operation is not supported in JRA.
   * 
   * @exception UnsupportedOperationException always
  */
  public void refreshRow() throws SQLException
  {
  	throw new UnsupportedOperationException("refreshRow() is not supported by Resource Adapter. Use transaction.commit() instead");
  }
  
  /**
   * Rollback the updates to the ResultSet. JCO does not support it.
   * 
   * @exception UnsupportedOperationException, because the JCO does not support it.
  */
  public void cancelRowUpdates() throws SQLException
  {
  	throw new UnsupportedOperationException("cancelRowUpdates() is not supported by Resource Adapter.");
  }
  
  /**
   * Moves the cursor to the insert row.
   * 
   * @exception SQLException if a database access error occurs, or the
   *            result set is not updatable
  */
  public void moveToInsertRow() throws SQLException
  {
     // m_record now refers to a clone of the template built in the constructor instead of the
     // table; moveToCurrentRow restores the table.
     super.m_record = (JCO.Record)((JCO.Record)m_insert_row).clone();
     on_insert_row = true;
  }
  
  /**
   * Moves the cursor back to the current row.
   * 
   * @exception SQLException if a database access error occurs or the
   *            result set is not updatable
  */
  public void moveToCurrentRow() throws SQLException
  {
    super.m_record = m_table;  
    on_insert_row = false;
  }
  
  public Statement getStatement() throws SQLException
  {
     throw new UnsupportedOperationException("getStatement() is not supported");  
  }
  
  public BigDecimal getBigDecimal(int columnIndex, int scale)
    throws SQLException
  {
  	throw new UnsupportedOperationException("getBigDecimal(int columnIndex, int scale) is not supported");
  }
    
  public BigDecimal getBigDecimal(String columnName, int scale)
    throws SQLException
  {
  	throw new UnsupportedOperationException("getBigDecimal(String columnName, int scale) is not supported");
  }
 

  public InputStream getUnicodeStream(int columnIndex)
    throws SQLException
  {
    throw new UnsupportedOperationException("getUnicodeStream(int columnIndex) is not supported");
  }  

  public InputStream getUnicodeStream(String columnName)
    throws SQLException
  {
    throw new UnsupportedOperationException("getUnicodeStream(String columnName) is not supported");
  }

  /**
   * Returns the number of columns in the underlying table.
   * @return The number of columns in the RfcTable
   * @throws SQLException if a database access error occurs
   */
  public int getColumnCount() throws SQLException
  {
    return m_table.getNumColumns();
  }  
   
  
  /**
   * Indicates whether a column is automatically numbered, thus read-only.
   * @param column the first column is 1, the second is 2, ...
   * @return Always false
   * @throws SQLException if a database access error occurs
   */
  public boolean isAutoIncrement(int column) throws SQLException
  {
  	return false;
  }

  /**
   * Indicates whether a column's case matters.
   * @param column the first column is 1, the second is 2, ...
   * @return Always false
   * @throws SQLException if a database access error occurs
   */
  public boolean isCaseSensitive(int column) throws SQLException
  {
    return false;
  }

  /**
   * Indicates whether the designated column can be used in a where clause.
   * @param column the first column is 1, the second is 2, ...
   * @return Always false. Metadata does not have this informaiton
   * @throws SQLException if a database access error occurs
   */
  public boolean isSearchable(int column) throws SQLException
  {
    return false;
  }
  
  /**
   * Indicates whether the designated column is a cash value. Not supported.
   * @param column the first column is 1, the second is 2, ...
   * @exception UnsupportedOperationException always
   */
  public boolean isCurrency(int column) throws SQLException
  {
    throw new UnsupportedOperationException("isCurrency(int columnIndex) is not supported");
  }
  
  /**
   * Indicates the nullability of the designated column. Not supported.
   * @param column the first column is 1, the second is 2, ...
   * @exception UnsupportedOperationException always
   */
  public int isNullable(int column) throws SQLException
  {
    throw new UnsupportedOperationException("isCurrency(int columnIndex) is not supported");
  }
  
  /**
   * Indicates whether values in the designated column are signed numbers.
   * 
   * @param column Column position (1 is the first column)
   * @return TRUE values are signed FALSE otherwise
   * @throws SQLException if a database access error occurs
  */
  public boolean isSigned(int column) throws SQLException
  {
    // JDBC columns are 1-based and JCO fields are 0-based, so every metadata method passes
    // column-1; column 1 reads field 0. The codes accepted here are the ones getColumnType maps to
    // DECIMAL, NUMERIC, INTEGER, SMALLINT and TINYINT.
    int type = ((JCO.MetaData)m_table).getType(column-1);
    switch(type)
    {
      case JCO.TYPE_BCD:
      case JCO.TYPE_NUM:
      case JCO.TYPE_INT:
      case JCO.TYPE_INT2:
      case JCO.TYPE_INT1:
              return true;
      default:
        return false;
    }
  }

  /**
   * Indicates the designated columns normal maximum width in characters.
   * @param column the first column is 1, the second is 2, ...
   * @return the normal maximum number of characters allowed as the width
   * of the designated column
   * @throws SQLException if a database access error occurs
   */
  public int getColumnDisplaySize(int column) throws SQLException
  {
    // The JCO field length is reported as the display width.
    return ((JCO.MetaData)m_table).getLength(column-1);
  }

  /**
   * Get the designated columns suggested title for use in printouts and
   * displays. Not supported.
   * @param column the first column is 1, the second is 2, ...
   * @exception UnsupportedOperationException always
   */
  public String getColumnLabel(int column) throws SQLException
  {
    throw new UnsupportedOperationException("getColumnLabel(int cloumn) is not supported");
  }

  /**
   * Get the designated columns name.
   * @param column the first column is 1, the second is 2, ...
   * @return column name
   * @throws SQLException if a database access error occurs
   */
  public String getColumnName(int column) throws SQLException
  {
  	return ((JCO.MetaData)m_table).getName(column-1);
  }
  
  /**
   * Get the RfcTables schema name, which contains the current column
   * 
   * @param column - the first column is 1, the second ...
   * @return always an empty string
   * @throws SQLException if a database access error occurs
  */
  public String getSchemaName(int column) throws SQLException
  {
    // we do not support it
  	return "";
  }

  /**
   * Get the designated columns number of decimal digits. Not supported.
   * @param column the first column is 1, the second is 2, ...
   * @exception UnsupportedOperationException always
   */
  public int getPrecision(int column) throws SQLException
  {
    throw new UnsupportedOperationException("getPrecision() is not supported");
  }

  /**
   * Gets the designated columns number of digits to right of the decimal
   * point.
   * @param column the first column is 1, the second is 2, ...
   * @return scale
   * @throws SQLException if a database access error occurs
   */
  public int getScale(int column) throws SQLException
  {
     return ((JCO.MetaData)m_table).getDecimals(column-1);
  }

  /**
   * Gets the RfcTables table name, that is normally used as Alias.
   * @param column 1 is first column
   * @return Table name or empty string
   * @throws SQLException
   */
  public String getTableName(int column) throws SQLException
  {
    String name = ((JCO.MetaData)m_table).getTabName(column-1);
    // A null table name is reported as an empty string.
    return (name != null) ? (name) : ("");  
  }
  
  /**
   * Gets the designated columns database catalog name.
   * @param column the first column is 1, the second is 2, ...
   * @return always an empty string
   * @throws SQLException if a database access error occurs
   */
  public String getCatalogName(int column) throws SQLException
  {
    return "";
  }

  /**
   * Retrieves the designated column's SQL type as defined in java.sql.Types,
   * mapped from the JCO field type.
   * @param column the first column is 1, the second is 2, ...
   * @return SQL type from java.sql.Types
   * @throws SQLException if a database access error occurs
   */
  public int getColumnType(int column) throws SQLException
  {
     int type = ((JCO.MetaData)m_table).getType(column-1);
     // Codes not listed end up as JAVA_OBJECT, the same result as the explicit 17 and 99.
     switch(type)
     {
        case JCO.TYPE_CHAR:    return Types.CHAR;
        case JCO.TYPE_DATE:    return Types.DATE;
        case JCO.TYPE_BCD:    return Types.DECIMAL;
        case JCO.TYPE_TIME:    return Types.TIME;
        case JCO.TYPE_BYTE:    return Types.BINARY;
        case JCO.TYPE_NUM:    return Types.NUMERIC;
        case JCO.TYPE_FLOAT:    return Types.DOUBLE;
        case JCO.TYPE_INT:    return Types.INTEGER;
        case JCO.TYPE_INT2:    return Types.SMALLINT;
        case JCO.TYPE_INT1:   return Types.TINYINT;
        case JCO.TYPE_STRUCTURE:   return Types.JAVA_OBJECT;
        case JCO.TYPE_STRING:   return Types.LONGVARCHAR;
        case JCO.TYPE_XSTRING:   return Types.LONGVARBINARY;
        case JCO.TYPE_TABLE:   return Types.JAVA_OBJECT;
        default:
           return Types.JAVA_OBJECT;
     }
  }

  /**
   * Retrieves the designated columns database-specific type name.
   * @param column the first column is 1, the second is 2, ...
   * @return type name of the JCO field
   * @throws SQLException if a database access error occurs
   */
  public String getColumnTypeName(int column) throws SQLException
  {
     return ((JCO.MetaData)m_table).getTypeAsString(column-1);
  }

  
  /**
   * Indicates whether the designated column is not active, thus not writable.
   * 
   * @param column Column position (1 is the first column)
   * @return TRUE if read only FALSE otherwise
   * @throws SQLException if a database access error occurs
  */
  public boolean isReadOnly(int column) throws SQLException
  {
    // isReadOnly is the exact negation of isWritable and isDefinitelyWritable; all three are
    // driven by the field's active flag.
    return !((JCO.MetaData)m_table).isActive((column-1));
  }
  
  /**
   * Indicates whether the designated column is active, thus writable.
   * @param column the first column is 1, the second is 2, ...
   * @return true if the column is active
   * @throws SQLException if a database access error occurs
   */
  public boolean isWritable(int column) throws SQLException
  {
    return ((JCO.MetaData)m_table).isActive((column-1));
  }
  
  /**
   * Indicates whether the designated column is active, thus writable.
   * @param column the first column is 1, the second is 2, ...
   * @return true if the column is active
   * @throws SQLException if a database access error occurs
   */
  public boolean isDefinitelyWritable(int column) throws SQLException
  {
    return ((JCO.MetaData)m_table).isActive((column-1));
  }

  /**
   * Returns the fully-qualified name of the Java class whose instances
   * which should be created by the method getObject.
   * @param column The first column is 1, the second is 2, ...
   * @return The fully-qualified name of the class
   * @throws SQLException if a database access error occurs
   */
  public String getColumnClassName(int column) throws  SQLException 
  {
    return getObjectClassName(column);
  }
 
  /**
   * because JCO.Table.copyRaw is protected we built this bypass
   */
  protected static class JRATable extends JCO.Table
  {
    JRATable()
    {
      super("");
    }
    
    protected static void copyRaw(JCO.Structure src, JCO.Table dest)
    {
      JCO.Table.copyRaw(src, dest);  
    }
  }
}
