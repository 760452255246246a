/*
 * Stand-in for the class AbstractRecord of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.rt;

import java.math.BigDecimal;

/**
 * Values of the fields of a record, each held in the form of its field type (String for
 * character-like types, BigDecimal, byte[], Double, Integer, a structure or a table) and
 * converted to it on setValue. A new record holds the initial value of each type.
 */
public abstract class AbstractRecord {

	protected final AbstractMetaData metaData;

	protected AbstractRecord(AbstractMetaData metaData) {
		this.metaData = metaData;
	}

	public AbstractMetaData getMetaData() {
		return metaData;
	}

	/**
	 * @return the values of the current row
	 */
	protected abstract Object[] values();

	protected Object[] initialValues() {
		Object[] values = new Object[metaData.getFieldCount()];
		for (int i = 0; i < values.length; i++) {
			switch (metaData.getType(i)) {
			case AbstractMetaData.TYPE_DATE:
				values[i] = "00000000";
				break;
			case AbstractMetaData.TYPE_TIME:
				values[i] = "000000";
				break;
			case AbstractMetaData.TYPE_NUM:
				values[i] = "0".repeat(metaData.getLength(i));
				break;
			case AbstractMetaData.TYPE_BCD:
			case AbstractMetaData.TYPE_DECF16:
			case AbstractMetaData.TYPE_DECF34:
				values[i] = BigDecimal.ZERO;
				break;
			case AbstractMetaData.TYPE_BYTE:
				values[i] = new byte[metaData.getLength(i)];
				break;
			case AbstractMetaData.TYPE_XSTRING:
				values[i] = new byte[0];
				break;
			case AbstractMetaData.TYPE_FLOAT:
				values[i] = Double.valueOf(0);
				break;
			case AbstractMetaData.TYPE_INT:
			case AbstractMetaData.TYPE_INT2:
			case AbstractMetaData.TYPE_INT1:
				values[i] = Integer.valueOf(0);
				break;
			case AbstractMetaData.TYPE_STRUCTURE:
				values[i] = new DefaultStructure(metaData.getRecordMetaData(i));
				break;
			case AbstractMetaData.TYPE_TABLE:
				values[i] = new DefaultTable(metaData.getRecordMetaData(i));
				break;
			default:
				values[i] = "";
				break;
			}
		}
		return values;
	}

	public void setValue(int index, char[] value) {
		setValue(index, new String(value));
	}

	/**
	 * A CHAR or NUMC value longer than the field is cut to the field length.
	 */
	public void setValue(int index, String value) {
		switch (metaData.getType(index)) {
		case AbstractMetaData.TYPE_BCD:
		case AbstractMetaData.TYPE_DECF16:
		case AbstractMetaData.TYPE_DECF34:
			values()[index] = new BigDecimal(value.trim());
			break;
		case AbstractMetaData.TYPE_FLOAT:
			values()[index] = Double.valueOf(value.trim());
			break;
		case AbstractMetaData.TYPE_INT:
		case AbstractMetaData.TYPE_INT2:
		case AbstractMetaData.TYPE_INT1:
			values()[index] = Integer.valueOf(value.trim());
			break;
		case AbstractMetaData.TYPE_CHAR:
		case AbstractMetaData.TYPE_NUM:
			int length = metaData.getLength(index);
			values()[index] = value.length() > length ? value.substring(0, length) : value;
			break;
		default:
			values()[index] = value;
			break;
		}
	}

	public void setValue(int index, byte[] value) {
		values()[index] = value;
	}

	public void setValue(int index, double value) {
		values()[index] = Double.valueOf(value);
	}

	public void setValue(int index, int value) {
		values()[index] = Integer.valueOf(value);
	}

	public void setValue(int index, BigDecimal value) {
		values()[index] = value;
	}

	public char[] getCharArray(int index) {
		return getString(index).toCharArray();
	}

	public String getString(int index) {
		Object value = values()[index];
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return String.valueOf(value);
	}

	public byte[] getByteArray(int index) {
		return (byte[]) values()[index];
	}

	public double getDouble(int index) {
		return ((Number) values()[index]).doubleValue();
	}

	public int getInt(int index) {
		return ((Number) values()[index]).intValue();
	}

	public BigDecimal getBigDecimal(int index) {
		Object value = values()[index];
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	public DefaultStructure getStructure(int index) {
		return (DefaultStructure) values()[index];
	}

	public DefaultTable getTable(int index) {
		return (DefaultTable) values()[index];
	}
}
