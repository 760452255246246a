package com.sap.mw.jco;

import com.sap.mw.rfc.api.IRfcTable;

/**
* Implementation of a table.
*/
public class TableParameter implements IRfcTable {
	/**
	 * rowLength and numFields are lazily filled caches where -1 means not yet computed; setTable
	 * resets both.
	 */
	JCO.Table   table;
	Converter   converter;
	String      name;
	/**
	 * Only setActive changes this, and nothing here sets it back to false.
	 */
	boolean     active;
	int         index;
	int         rowLength;
	int         numFields;

	//**********************************************************************
	//
	// PROTECTED
	//
	//**********************************************************************

	/**
	* Creates a new table parameter
	*/
	protected TableParameter(JCO.Table table, String name) {
		this(table, name, null);
	}

	protected TableParameter(JCO.Table table, String name, Converter converter) {
		this(table, name, converter, 0);
	}

	protected TableParameter(JCO.Table table, String name, Converter converter, int index) {
		this.table     = table;
		this.name      = name;
		this.converter = converter;
		this.active    = false;
		this.index     = index;
		this.rowLength = -1;
		this.numFields = -1;
	}

	//**********************************************************************
	//
	// PUBLIC
	//
	//**********************************************************************

	/**
	* Setup the Converter to be used in the getBytes() and setBytes() calls.
	* @param converter The converter that should be used.
	*/
	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#getName
	* @return name of the Parameter
	*/
	public String  getName() {
		return name;
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcTable#getBytes
	* @return data of one row of the Table in a byte-buffer
	*/
	public byte[] getBytes(int row) {
		// Checked before table.row is moved, so a bad row leaves the cursor alone; with 3 rows
		// only 0 to 2 pass.
		if ((row >= table.num_rows) || (row < 0))
			throw new ArrayIndexOutOfBoundsException("No such row "+row+"; possible: [0-"+(table.num_rows-1)+']');

		// The converter calls get no row number, so table.row must select the row before the loop
		// runs.
		table.row = row;

		byte []ret;
		int i = 0;
		int padOffset;

		if (rowLength < 0)
			getRowLength();

		ret  = new byte[rowLength];
		for (; i < table.num_fields; i++)
			switch (table.type[i]) {
				case JCO.TYPE_CHAR:
				case JCO.TYPE_DATE:
				case JCO.TYPE_TIME:
				case JCO.TYPE_NUM:
					converter.decodeChar(table, ret, i, table.offset[i], table.length[i]);
					break;

				case JCO.TYPE_BCD:
				case JCO.TYPE_BYTE:
					converter.decodeBinary(table, ret, i, table.offset[i], table.length[i]);
					break;

				case JCO.TYPE_FLOAT:
				case JCO.TYPE_INT:
				case JCO.TYPE_INT2:
				case JCO.TYPE_INT1:
					converter.decodeNumber(table, ret, i, table.offset[i], table.length[i]);
					break;

				case 23:
				case 24:
					converter.decodeDecNumber(table, ret, i, table.offset[i], table.length[i]);
					break;
			}

		// pad the remainder of the row after the last field
		padOffset = table.offset[i-1] + table.length[i-1];
		// Needs at least one field, because i-1 is -1 when num_fields is 0. Only type 0 (spaces)
		// and type 6 (zeros) pad the tail; for other types it stays zero bytes. E.g. last field at
		// offset 20, length 10, rowLength 40: bytes 30 to 39 are padded.
		if (padOffset < ret.length)
			switch (table.type[i-1]) {
				case JCO.TYPE_CHAR:
					converter.padSpaces(ret,padOffset);
					break;
					
				case JCO.TYPE_NUM:
					converter.padZeros(ret,padOffset);
					break;
			}

		return ret;
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcTable#setBytes
	* @param rfcBytes Sets data of one row of the Table with a byte-buffer
	*/
	public void setBytes(int row, byte [] rfcBytes) {
		if ((row >= table.num_rows) || (row < 0))
			throw new ArrayIndexOutOfBoundsException("No such row "+row+"; possible: [0-"+(table.num_rows-1)+']');

		table.row = row;

		int i   = 0;

		// Taken once from the first buffer's length and reused for every later row, so all rows
		// must have the same layout.
		if (numFields < 0)
			numFields = table.computeFieldNumber(rfcBytes.length);

		for (; i < this.numFields; i++)
			switch (table.type[i]) {
				case JCO.TYPE_CHAR:
				case JCO.TYPE_DATE:
				case JCO.TYPE_TIME:
					converter.encodeChar(table, rfcBytes,  i, table.offset[i], table.length[i]);
					break;

				case JCO.TYPE_BCD:

				case JCO.TYPE_BYTE:
					converter.encodeBinary(table, rfcBytes,  i, table.offset[i], table.length[i]);
					break;

				case JCO.TYPE_NUM:
					converter.encodeNumchar(table, rfcBytes,  i, table.offset[i], table.length[i]);
					break;

				case JCO.TYPE_FLOAT:
				case JCO.TYPE_INT:
				case JCO.TYPE_INT2:
				case JCO.TYPE_INT1:
					converter.encodeNumber(table, rfcBytes, i, table.offset[i], table.length[i]);
					break;

				case 23:
				case 24:
					converter.encodeDecNumber(table, rfcBytes, i, table.offset[i], table.length[i]);
					break;
			}

		// Only the first field past numFields is encoded, only if its offset lies inside rfcBytes,
		// and only for types 0, 4 and 6; later fields are left unchanged.
		if (i < table.num_fields) // set missing fields as strings
		{
			int offset = table.offset[i];

			if (offset < rfcBytes.length)
				switch (table.type[i]) {
					case JCO.TYPE_CHAR:
						converter.encodeChar(table, rfcBytes, i, offset, table.length[i]);
						break;

					case JCO.TYPE_BYTE:
						converter.encodeBinary(table, rfcBytes, i, offset, table.length[i]);
						break;

					case JCO.TYPE_NUM:
						converter.encodeNumchar(table, rfcBytes, i, offset, table.length[i]);
						break;
				}
		}
	}

	/**
	* Add a new row at the end of a table and set the data of this new row.
	* @param rfcBytes Sets data of the last row of the Table with a byte-buffer
	*/
	public void appendRow(byte []rfcBytes) {
		// num_rows is read before appendRow, so index names the newly added last row.
		int index = table.num_rows;
		table.appendRow();
		this.setBytes(index, rfcBytes); 
	}


	/**
	* Appends a number of rows of a table.
	* @param numRows The number of empty rows to be appended to a table.
	*/
	public void appendRows(int numRows) {
		table.appendRows(numRows);
	}

	/**
	* Clears all rows of a table.
	*/
	public void clear() {
		table.clear();
	}


	/**
	* Computes the current number of rows stored in a Table.
	* @return the number of rows in a table
	*/
	public int getNumRows() {
		return table.num_rows;
	}

	/**
	* Computes the current row length for a Table.
	* @return the row length of a table
	*/
	public int getRowLength() {
		// Larger of tab_length and the end of the last field, e.g. tab_length 30 with last field
		// at offset 28, length 4 gives 32. Clamped at 0 so getBytes can allocate the row.
		if (rowLength < 0) {
			if (table.num_fields > 0)
				rowLength = Math.max(table.tab_length, table.offset[table.num_fields-1]+table.length[table.num_fields-1]);
			else
				rowLength = table.tab_length;
			// avoid fatal exception on empty table!
			if (rowLength < 0)
				rowLength = 0;
		}
		return rowLength;
	}

	/**
	* @return true if the table is filled
	*/
	public boolean isActive() {
		return active;
	}

	/**
	* Mark a table as filled
	*/
	public void   setActive() {
		active = true;
	}

	/**
	* @return index of the parameter in the ParameterList, that contains
	* this table.
	*/
	public int   getIndex() {
		return index;
	}

	/**
	* Ensures that the table has capacity to store given numbers of rows without
	* extending buffers.
	* @param numRows minimum capacity required
	*/
	public void ensureBufferCapacity(int numRows) {
		table.ensureBufferCapacity(numRows);
	}

	/**
	 * A new table can have a different layout, so the cached sizes are cleared.
	 */
	void setTable(JCO.Table table) {
		this.table = table;
		this.rowLength = -1;
		this.numFields = -1;
	}

	public JCO.Table getTable() {
		return table;
	}
}
