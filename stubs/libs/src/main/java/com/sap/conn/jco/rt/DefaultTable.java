/*
 * Stand-in for the class DefaultTable of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.rt;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one layout with a cursor; the record accessors read and write the current row.
 */
public class DefaultTable extends AbstractRecord {

	private final List<Object[]> rows = new ArrayList<>();
	private int row = -1;

	public DefaultTable(AbstractMetaData metaData) {
		super(metaData);
	}

	protected Object[] values() {
		if (row < 0 || row >= rows.size()) {
			throw new IndexOutOfBoundsException("Row " + row + " of " + rows.size() + " in table " + metaData.getName());
		}
		return rows.get(row);
	}

	public void clear() {
		rows.clear();
		row = -1;
	}

	/**
	 * Appends rows with initial values and moves the cursor to the last one.
	 */
	public void appendRows(int count) {
		for (int i = 0; i < count; i++) {
			rows.add(initialValues());
		}
		row = rows.size() - 1;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getNumRows() {
		return rows.size();
	}
}
