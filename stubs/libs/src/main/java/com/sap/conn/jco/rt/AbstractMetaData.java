/*
 * Stand-in for the class AbstractMetaData of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.rt;

/**
 * Layout of a record: per field its name, type code and length; a structure (17) or table (99)
 * field also has the layout of its rows.
 */
public class AbstractMetaData {

	public static final int TYPE_CHAR = 0;
	public static final int TYPE_DATE = 1;
	public static final int TYPE_BCD = 2;
	public static final int TYPE_TIME = 3;
	public static final int TYPE_BYTE = 4;
	public static final int TYPE_NUM = 6;
	public static final int TYPE_FLOAT = 7;
	public static final int TYPE_INT = 8;
	public static final int TYPE_INT2 = 9;
	public static final int TYPE_INT1 = 10;
	public static final int TYPE_STRUCTURE = 17;
	public static final int TYPE_DECF16 = 23;
	public static final int TYPE_DECF34 = 24;
	public static final int TYPE_STRING = 29;
	public static final int TYPE_XSTRING = 30;
	public static final int TYPE_TABLE = 99;

	private final String name;
	private final String[] names;
	private final int[] types;
	private final int[] lengths;
	private final AbstractMetaData[] rowMetaData;

	public AbstractMetaData(String name, String[] names, int[] types, int[] lengths, AbstractMetaData[] rowMetaData) {
		this.name = name;
		this.names = names;
		this.types = types;
		this.lengths = lengths;
		this.rowMetaData = rowMetaData;
	}

	public String getName() {
		return name;
	}

	public int getFieldCount() {
		return names.length;
	}

	public String getName(int index) {
		return names[index];
	}

	public int getType(int index) {
		return types[index];
	}

	/**
	 * @return the length in characters or bytes, 0 for types without a fixed length
	 */
	public int getLength(int index) {
		return lengths[index];
	}

	/**
	 * @return the row layout of a structure or table field, else null
	 */
	public AbstractMetaData getRecordMetaData(int index) {
		return rowMetaData[index];
	}

	public int indexOf(String fieldName) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(fieldName)) {
				return i;
			}
		}
		return -1;
	}
}
