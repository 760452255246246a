/*
 * Builds a JCO request for Z_RECORDS from a BasicRepository whose cache holds hand-made metadata,
 * then wraps it in a MappedRecordImpl. The first test treats the ROWS table as an updatable,
 * scrollable result set. Each view of it shares the underlying table, and a new view starts before
 * the first row. The second test round-trips a record through XML into a fresh record of the same
 * interface and checks that a clone's fields change independently.
 */
package com.sap.mw.jco.jra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.jco.JCO;

import java.sql.SQLException;
import java.sql.Types;

import javax.resource.cci.MappedRecord;
import javax.resource.cci.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * Records and result sets over JCO data: a table parameter as ResultSet, ResultMap and XML.
 */
class RecordsTest {

	/** A function Z_RECORDS with import TITLE and table ROWS (NAME CHAR 10, COUNT INT). */
	private static JCO.Request newRequest() {
		JCO.MetaData row = new JCO.MetaData("ZROW");
		row.addInfo("NAME", JCO.TYPE_CHAR, 10, 0, 0, 0, null);
		row.addInfo("COUNT", JCO.TYPE_INT, 4, 10, 0, 0, null);
		JCO.MetaData function = new JCO.MetaData("Z_RECORDS");
		function.addInfo("TITLE", JCO.TYPE_CHAR, 20, 0, 0, JCO.IMPORT_PARAMETER, null);
		function.addInfo("ROWS", JCO.TYPE_TABLE, 14, 0, 0, 0, row);
		JCO.BasicRepository repository = new JCO.BasicRepository("TEST");
		repository.addFunctionInterfaceToCache(function);
		return repository.getFunctionTemplate("Z_RECORDS").getRequest();
	}

	@Test
	void tableParameterAsResultSet() throws Exception {
		// The record name comes from the function, here Z_RECORDS.
		MappedRecord record = new MappedRecordImpl(newRequest());
		assertEquals("Z_RECORDS", record.getRecordName());
		record.put("TITLE", "counts");
		java.sql.ResultSet rows = (java.sql.ResultSet) record.get("ROWS");
		for (String name : new String[] { "a", "b", "c" }) {
			rows.moveToInsertRow();
			rows.updateString("NAME", name);
			// Column 2 is COUNT. The count is the letter's position, so the rows become a1, b2 and
			// c3.
			rows.updateInt(2, name.charAt(0) - 'a' + 1);
			rows.insertRow();
		}
		// The INT field is reported as Types.INTEGER.
		assertEquals(Types.INTEGER, rows.getMetaData().getColumnType(2));
		assertTrue(rows.last());
		assertEquals(3, rows.getRow());
		assertTrue(rows.absolute(2));
		assertEquals("b", rows.getString("NAME"));
		// The update to row b is discarded because the row is deleted next. The later view
		// therefore shows "a1 c3 ".
		rows.updateInt("COUNT", 20);
		rows.deleteRow();

		// a second view of the same table sees the changes
		java.sql.ResultSet view = (java.sql.ResultSet) record.get("ROWS");
		StringBuilder seen = new StringBuilder();
		while (view.next())
			seen.append(view.getString(1)).append(view.getInt("COUNT")).append(' ');
		assertEquals("a1 c3 ", seen.toString());
		// a new view stands before the first row, where previous has nowhere to go
		java.sql.ResultSet fresh = (java.sql.ResultSet) record.get("ROWS");
		assertFalse(fresh.previous());
		assertTrue(fresh.next());
		assertEquals("a", fresh.getString("NAME"));
		// The record also serves as a ResultMap over its fields.
		assertEquals("counts", ((ResultMap) record).getString("TITLE"));
		// Asking for an unknown column name raises SQLException rather than returning an index.
		assertThrows(SQLException.class, () -> view.findColumn("MISSING"));
	}

	@Test
	void xmlRoundTripAndClone() throws Exception {
		MappedRecordImpl record = new MappedRecordImpl(newRequest());
		record.put("TITLE", "xml");
		java.sql.ResultSet rows = (java.sql.ResultSet) record.get("ROWS");
		rows.moveToInsertRow();
		rows.updateString("NAME", "x");
		rows.updateInt("COUNT", 7);
		rows.insertRow();

		// The XML's root element is the function name.
		String xml = record.toXML();
		assertTrue(xml.startsWith("<Z_RECORDS"), xml);
		MappedRecordImpl copy = new MappedRecordImpl(newRequest());
		// The copy must come from the same function interface so that fromXML can fill TITLE and
		// the ROWS line.
		copy.fromXML(xml);
		assertEquals("xml", copy.get("TITLE"));
		java.sql.ResultSet copied = (java.sql.ResultSet) copy.get("ROWS");
		assertTrue(copied.next());
		assertEquals(7, copied.getInt("COUNT"));

		MappedRecord clone = (MappedRecord) record.clone();
		// Changing the clone's TITLE leaves the original at "xml", so the clone holds its own
		// field data.
		clone.put("TITLE", "changed");
		assertEquals("xml", record.get("TITLE"));
		assertFalse(((ResultSet) clone.get("ROWS")) == record.get("ROWS"));
	}
}
