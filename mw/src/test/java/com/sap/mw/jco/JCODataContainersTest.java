/*
 * Exercises the JCO record classes without a connection. Structure and Table convert values by
 * field type, MetaData derives character and byte lengths, BasicRepository turns a cached function
 * interface into a Function and a Request, and parameter lists round-trip through XML. line() and
 * repository() build fresh metadata on each call, so no test sees another test's values. A Table
 * keeps a current-row cursor, moved by appendRow, firstRow, nextRow, setRow and deleteRow, and the
 * getters and setters used here act on that row.
 */
package com.sap.mw.jco;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class JCODataContainersTest {

    /** CHAR 4, NUMC 5, DATE, INT, BCD 3 bytes with 2 decimals, BYTE 3, FLOAT, STRING. */
    private static JCO.MetaData line() {
        // In this form addInfo takes name, type, length, offset and decimals. The offsets are byte
        // positions in a 48-byte row, with gaps before INT and before FLOAT.
        JCO.MetaData md = new JCO.MetaData("ZLINE");
        md.addInfo("C", JCO.TYPE_CHAR, 4, 0, 0, null, null, 0, null, null);
        md.addInfo("N", JCO.TYPE_NUM, 5, 4, 0, null, null, 0, null, null);
        md.addInfo("D", JCO.TYPE_DATE, 8, 9, 0, null, null, 0, null, null);
        md.addInfo("I", JCO.TYPE_INT, 4, 20, 0, null, null, 0, null, null);
        md.addInfo("P", JCO.TYPE_BCD, 3, 24, 2, null, null, 0, null, null);
        md.addInfo("X", JCO.TYPE_BYTE, 3, 27, 0, null, null, 0, null, null);
        md.addInfo("F", JCO.TYPE_FLOAT, 8, 32, 0, null, null, 0, null, null);
        md.addInfo("S", JCO.TYPE_STRING, 8, 40, 0, null, null, 0, null, null);
        md.setTabLength(48);
        return md;
    }

    @Test
    void recordsConvertValuesByType() {
        JCO.Structure s = new JCO.Structure(line());
        // A fresh record reads as an empty CHAR, an all-zero NUMC and a null date. Field 0 counts
        // as not initialized until a value is set.
        assertEquals("", s.getString("C"));
        assertEquals("00000", s.getString("N"));
        assertNull(s.getDate("D"));
        assertFalse(s.isInitialized(0));

        s.setValue("ab", "C");
        s.setValue(42, "N");
        s.setValue("20240229", "D");
        s.setValue(-7, "I");
        // Three decimals go into a field with two, so the stored value is rounded and reads back
        // below as -12.35.
        s.setValue("-12.345", "P");
        s.setValue(new byte[] {1, 2, (byte) 0xFF}, "X");
        s.setValue(2.5, "F");
        s.setValue("text", "S");

        assertEquals("ab", s.getString("C"));
        assertEquals("00042", s.getString("N"));
        // A NUMC field can also be read as an int.
        assertEquals(42, s.getInt("N"));
        assertEquals("20240229", s.getString("D"));
        assertEquals(-7, s.getInt("I"));
        assertEquals(new BigDecimal("-12.35"), s.getBigDecimal("P"));
        assertArrayEquals(new byte[] {1, 2, (byte) 0xFF}, s.getByteArray("X"));
        assertEquals(2.5, s.getDouble("F"));
        assertEquals("text", s.getValue("S"));
        // Setting C above has marked field 0 as initialized.
        assertTrue(s.isInitialized(0));

        // bytes lie two per char in the data buffer, high byte first
        assertEquals(0x0102, s.getDataBuffer()[s.getDataBufferOffset(5)]);

        // "12a" is not all digits, so NUMC rejects it. 1234.5 needs the six digits 123450, but
        // three packed bytes hold five digits and a sign, so the P setter throws as well.
        assertThrows(JCO.ConversionException.class, () -> s.setValue("12a", "N"));
        assertThrows(JCO.ConversionException.class, () -> s.setValue("1234.5", "P"));
        // An unknown field name raises a JCO.Exception in group 127 instead of returning a value.
        JCO.Exception ex = assertThrows(JCO.Exception.class, () -> s.getString("NOPE"));
        assertEquals(127, ex.getGroup());
    }

    @Test
    void unicodeLayoutsKeepTheCharacterLength() {
        JCO.MetaData md = new JCO.MetaData("U");
        // The four-argument addInfo reads a negative length as a byte count. CHAR -8 gives 8 bytes
        // and 4 characters, while BYTE -4 gives length 4, as the asserts show.
        md.addInfo("A", JCO.TYPE_CHAR, (short) -8, (short) 0);
        md.addInfo("B", JCO.TYPE_BYTE, (short) -4, (short) 8);
        // The eleven-argument form gives the character length 3 and the byte length 6 separately.
        md.addInfo("C", JCO.TYPE_CHAR, 3, 6, 12, 0, null, null, 0, null, null);
        assertEquals(8, md.getInternalLength(0));
        assertEquals(4, md.getLength(0));
        assertEquals(4, md.getLength(1));
        assertEquals(3, md.getLength(2));
        assertEquals(6, md.getInternalLength(2));

        JCO.Structure s = new JCO.Structure(md);
        // Six characters put into a four-character field are cut to "abcd" rather than rejected.
        s.setValue("abcdef", "A");
        assertEquals("abcd", s.getString("A"));
    }

    @Test
    void tablesCountMoveAndDeleteRows() {
        JCO.Table t = new JCO.Table(line());
        assertTrue(t.isEmpty());
        for (int i = 1; i <= 3; i++) {
            // Each appendRow moves the cursor to the new row, so after three appends the cursor
            // sits on row 2.
            t.appendRow();
            t.setValue(i, "I");
        }
        assertEquals(3, t.getNumRows());
        assertEquals(2, t.getRow());

        // firstRow resets the cursor to row 0, and nextRow returns false after the last row, so
        // the loop sums 1 + 2 + 3 = 6.
        t.firstRow();
        int sum = t.getInt("I");
        while (t.nextRow())
            sum += t.getInt("I");
        assertEquals(6, sum);

        // Deleting row 1 removes the value 2. The remaining rows hold 1 and 3, in that order.
        t.setRow(1);
        t.deleteRow();
        t.firstRow();
        assertEquals(1, t.getInt("I"));
        t.nextRow();
        assertEquals(3, t.getInt("I"));

        // The Structure takes the table's current row, which after the nextRow above is row 1 with
        // I = 3.
        JCO.Structure s = new JCO.Structure(t);
        assertEquals(3, s.getInt("I"));
        // copyFrom appends the structure as a new row, so the count rises from 2 to 3.
        t.copyFrom(s);
        assertEquals(3, t.getNumRows());

        // The clone holds its own rows, so clearing t leaves the copy's 3 rows in place.
        JCO.Table copy = (JCO.Table) t.clone();
        t.clear();
        assertEquals(0, t.getNumRows());
        assertEquals(3, copy.getNumRows());
    }

    private static JCO.BasicRepository repository() {
        JCO.BasicRepository rep = new JCO.BasicRepository("TEST");
        // ZLINE is cached so that ECHO and ROWS can find their row type by name.
        rep.addStructureDefinitionToCache(line());
        JCO.MetaData f = new JCO.MetaData("Z_TEST");
        // The eighth argument sorts each field into a list. Flags 1 and 5 land in the imports, 2
        // in the exports, and 0 with a table type in the tables, as the counts in the next test
        // show. OPTIONAL also gets the default "0".
        f.addInfo("REQUIRED", JCO.TYPE_CHAR, 10, 0, 0, null, null, 1, null, null);
        f.addInfo("OPTIONAL", JCO.TYPE_INT, 4, 10, 0, "0", null, 5, null, null);
        f.addInfo("ECHO", JCO.TYPE_STRUCTURE, 4, 0, 0, null, null, 2, "ZLINE", null);
        f.addInfo("ROWS", JCO.TYPE_TABLE, 4, 0, 0, null, null, 0, "ZLINE", null);
        // This exception entry appears in getExceptionList, with its name as the key.
        f.addInfo("FAILED", JCO.TYPE_EXCEPTION, 0, -1, 0, null, null, 0, null, null);
        rep.addFunctionInterfaceToCache(f);
        return rep;
    }

    @Test
    void templatesSplitTheInterfaceIntoParameterLists() {
        JCO.BasicRepository rep = repository();
        // An unknown name gives null rather than throwing.
        assertNull(rep.getFunctionTemplate("Z_UNKNOWN"));

        // The name is looked up in lower case and still finds Z_TEST, and the function keeps the
        // upper-case name.
        IFunctionTemplate template = rep.getFunctionTemplate("z_test");
        JCO.Function f = template.getFunction();
        assertEquals("Z_TEST", f.getName());
        assertEquals(2, f.getImportParameterList().getFieldCount());
        assertEquals(1, f.getExportParameterList().getFieldCount());
        assertEquals("FAILED", f.getExceptionList()[0].getKey());
        // The same list object comes back on each call, so a value set through one reference is
        // seen through the next.
        assertSame(f.getImportParameterList(), f.getImportParameterList());

        JCO.Table rows = f.getTableParameterList().getTable("ROWS");
        assertEquals("ZLINE", rows.getName());
        // The table is created once and then returned again. The ECHO structure likewise keeps a
        // value set through an earlier getStructure call.
        assertSame(rows, f.getTableParameterList().getTable("ROWS"));
        f.getExportParameterList().getStructure("ECHO").setValue("x", "C");
        assertEquals("x", f.getExportParameterList().getStructure("ECHO").getString("C"));

        JCO.ParameterList imports = f.getImportParameterList();
        // REQUIRED is still unset, so the check throws. After setActive(false) the field is
        // skipped and the check passes, so OPTIONAL with its default does not trigger it.
        assertThrows(JCO.Exception.class, imports::checkIfInitialized);
        imports.setActive(false, "REQUIRED");
        imports.checkIfInitialized();

        JCO.Request request = template.getRequest();
        assertEquals("Z_TEST", request.getName());
        // The Request holds the import and table fields but not the exports.
        assertTrue(request.hasField("REQUIRED") && request.hasField("ROWS") && !request.hasField("ECHO"));
    }

    @Test
    void xmlRoundTrip() {
        JCO.Function f = repository().getFunctionTemplate("Z_TEST").getFunction();
        JCO.ParameterList exports = f.getExportParameterList();
        JCO.Structure echo = exports.getStructure("ECHO");
        // '<' and '&' must be escaped in the XML, and they come back unchanged.
        echo.setValue("a<&b", "C");
        echo.setValue(new byte[] {10, 11}, "X");
        JCO.Table rows = f.getTableParameterList().getTable("ROWS");
        rows.appendRow();
        rows.setValue(1, "I");
        rows.appendRow();
        rows.setValue("0.5", "P");

        // Kept to compare with the XML the second function writes after loading it.
        String xml = f.getTableParameterList().toXML();
        JCO.Function g = repository().getFunctionTemplate("Z_TEST").getFunction();
        g.getExportParameterList().fromXML(exports.toXML());
        g.getTableParameterList().fromXML(xml);

        assertEquals("a<&b", g.getExportParameterList().getStructure("ECHO").getString("C"));
        // Only two bytes were set in the three-byte field, so the third comes back as 0.
        assertArrayEquals(new byte[] {10, 11, 0}, g.getExportParameterList().getStructure("ECHO").getByteArray("X"));
        JCO.Table copy = g.getTableParameterList().getTable("ROWS");
        assertEquals(2, copy.getNumRows());
        assertEquals(1, copy.getInt("I"));
        copy.setRow(1);
        assertEquals(new BigDecimal("0.50"), copy.getBigDecimal("P"));
        // Writing the loaded table again gives identical XML text.
        assertEquals(xml, g.getTableParameterList().toXML());

        JCO.ParameterList names = new JCO.ParameterList();
        // '/' cannot appear in an XML element name, so toXML writes each '/' as "_-".
        names.appendValue("/NS/FIELD", JCO.TYPE_CHAR, 5, "v");
        assertTrue(names.toXML().contains("<_-NS_-FIELD>v</_-NS_-FIELD>"));
        JCO.ParameterList back = new JCO.ParameterList();
        // The field is declared with a null value first. fromXML then matches the escaped name
        // back to "/NS/FIELD" and fills in the value.
        back.appendValue("/NS/FIELD", JCO.TYPE_CHAR, 5, null);
        back.fromXML(names.toXML());
        assertEquals("v", back.getString("/NS/FIELD"));
    }
}
