/*
 * Declares a record whose values are read and written through typed getters and updaters keyed by
 * column name, matching the String-column overloads of java.sql.ResultSet. The interface holds no
 * state and imposes no call order, so every behavior comes from the implementing class, including
 * what happens for an unknown name or a value of another type. Because it extends MappedRecord, an
 * instance can also be passed wherever a plain CCI record is expected.
 */
package com.sap.mw.jco.jra;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import javax.resource.cci.MappedRecord;

/**
 * A MappedRecord with ResultSet-style getters and updaters addressed by column name rather than by
 * index. Every method may throw SQLException.
 */
public interface ResultMap  extends MappedRecord{
	
		public String getString(String columnName) throws SQLException;
	
	
	
		public boolean getBoolean(String columnName) throws SQLException;
	
	
		public byte getByte(String columnName) throws SQLException;
	
	
		public short getShort(String columnName) throws SQLException;
	
	
		/**
		 * A primitive return such as this int cannot itself show an absent value, and this
		 * interface declares no wasNull method, so a caller that must tell null from zero has to
		 * use getObject instead.
		 */
		public int getInt(String columnName) throws SQLException;
	
	
		public long getLong(String columnName) throws SQLException;
	
	
		public float getFloat(String columnName) throws SQLException;
	
	
		public double getDouble(String columnName) throws SQLException;
	
	
		public byte[] getBytes(String columnName) throws SQLException;
	
	
		public Date getDate(String columnName) throws SQLException;
	
	
		public  Time getTime(String columnName) throws SQLException;
	
	
		public  Timestamp getTimestamp(String columnName) throws SQLException;
	
	
		public  InputStream getAsciiStream(String columnName) throws SQLException;
	
	
		public  InputStream getBinaryStream(String columnName) throws SQLException;
	
	
		public  Object getObject(String columnName) throws SQLException;
	
	
		/**
		 * findColumn is the lookup that turns a name into an int; the other getters return the
		 * value stored under that name.
		 */
		public  int findColumn(String columnName) throws SQLException;
	
	
		public  Reader getCharacterStream(String columnName) throws SQLException;
	
	
		public  BigDecimal getBigDecimal(String columnName) throws SQLException;


	
	
		/**
		 * The update methods cover every suffix that getResultSetType emits: String, Date, Time,
		 * Int, Short, Double, Bytes, BigDecimal and Object.
		 */
		public void updateNull(String columnName) throws SQLException;
	
	
		public void updateBoolean(String columnName, boolean x) throws SQLException;
	
	
		public void updateByte(String columnName, byte x) throws SQLException;

	
		public void updateShort(String columnName, short x) throws SQLException;
	
	
		public void updateInt(String columnName, int x) throws SQLException;
	
	
		public void updateLong(String columnName, long x) throws SQLException;
	
	
		public void updateFloat(String columnName, float x) throws SQLException;
	
	
		public void updateDouble(String columnName, double x) throws SQLException;
	
	
		public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException;
	
	
		public void updateString(String columnName, String x) throws SQLException;
	
	
		public void updateBytes(String columnName, byte x[]) throws SQLException;
	
	
		public void updateDate(String columnName, Date x) throws SQLException;
	
	
		public void updateTime(String columnName, Time x) throws SQLException;
	
	
		public void updateTimestamp(String columnName, Timestamp x) throws SQLException;

	
		/**
		 * Each stream updater takes an int length along with the stream, as the matching ResultSet
		 * methods do, so the implementation is told how much to read.
		 */
		public void updateAsciiStream(String columnName, 
		                             InputStream x,
									 int length) throws SQLException;
	
	
		public void updateBinaryStream(String columnName,
		                             InputStream x,
									 int length) throws SQLException;

	
		public void updateCharacterStream(String columnName,
		                             java.io.Reader reader,
									 int length) throws SQLException;

	
		/**
		 * updateObject accepts any Object, so it covers values that have no typed updater here,
		 * such as nested records.
		 */
		public void updateObject(String columnName, 
		                         Object x) throws SQLException;



    /**
     * Like the other methods, these overloads take the column name as a String.
     */
    public Object getObject(String columnName, Map map) throws SQLException;
    public Ref getRef(String columnName) throws SQLException;
    public Blob getBlob(String columnName) throws SQLException;
    public Clob getClob(String columnName) throws SQLException;
    public Array getArray(String columnName) throws SQLException;
    /**
     * These Calendar overloads pass a calendar to the implementation for building the date, time
     * or timestamp, in the same way the ResultSet methods of the same shape do.
     */
    public Date getDate(String columnName, Calendar cal)
        throws SQLException;
    public  Time getTime(String columnName, Calendar cal)
        throws SQLException;
    public  Timestamp getTimestamp(String columnName, Calendar cal)
        throws SQLException;
	
}
