/*
 * Round-trips values between JCO records and wire bytes through Converter, TableParameter,
 * Parameter and FlatStructure, and checks the exact byte layout of character, numeric-text,
 * integer, packed, float and raw fields. The shared UNICODE converter writes each character as two
 * bytes, high byte first, so row() gives every character field twice its character length in
 * bytes. The packed and decfloat tests call the Converter's encode and decode methods directly
 * with a field index, a buffer offset and a byte length. The other tests go through the parameter
 * wrappers, which walk the metadata themselves.
 */
package com.sap.mw.jco;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ConverterTest {

    /**
     * Shared by all tests. The asserts below show that it writes each ASCII character as a zero
     * byte followed by the character.
     */
    private static final Converter UNICODE = new Converter(null, "4102", true);

    /** Unicode layout: CHAR 3, NUMC 4, INT, INT2, INT1, BCD 3 bytes with 2 decimals, FLOAT, BYTE 2. */
    private static JCO.MetaData row() {
        JCO.MetaData md = new JCO.MetaData("ZROW");
        md.addInfo("C", JCO.TYPE_CHAR, 3, 6, 0, 0, null, null, 0, null, null);
        md.addInfo("N", JCO.TYPE_NUM, 4, 8, 6, 0, null, null, 0, null, null);
        md.addInfo("I", JCO.TYPE_INT, 4, 4, 16, 0, null, null, 0, null, null);
        md.addInfo("I2", JCO.TYPE_INT2, 2, 2, 20, 0, null, null, 0, null, null);
        md.addInfo("I1", JCO.TYPE_INT1, 1, 1, 22, 0, null, null, 0, null, null);
        md.addInfo("P", JCO.TYPE_BCD, 3, 3, 23, 2, null, null, 0, null, null);
        md.addInfo("F", JCO.TYPE_FLOAT, 8, 8, 26, 0, null, null, 0, null, null);
        md.addInfo("X", JCO.TYPE_BYTE, 2, 2, 34, 0, null, null, 0, null, null);
        md.setTabLength(36);
        return md;
    }

    /**
     * Narrows each int to a byte, so the expected arrays can be written with unsigned values such
     * as 0xFF and 200.
     */
    private static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
        return r;
    }

    @Test
    void tableRowGoesToTheWireAndBack() {
        JCO.Table table = new JCO.Table(row());
        table.appendRow();
        table.setValue("ab", "C");
        table.setValue(42, "N");
        table.setValue(-2, "I");
        table.setValue(-3, "I2");
        table.setValue(200, "I1");
        table.setValue("-12.5", "P");
        table.setValue(1.5, "F");
        table.setValue(new byte[] { 1, (byte) 0xFF }, "X");

        // Serialises row 0. Its length is the table length of 36 set in row().
        byte[] wire = new TableParameter(table, "T", UNICODE).getBytes(0);
        assertEquals(36, wire.length);
        // "ab" in a CHAR 3 field is padded with a blank to three characters, which is six bytes.
        assertArrayEquals(bytes(0, 'a', 0, 'b', 0, ' '), Arrays.copyOfRange(wire, 0, 6));
        // NUMC 4 holds 42 as the text "0042", zero-filled on the left.
        assertArrayEquals(bytes(0, '0', 0, '0', 0, '4', 0, '2'), Arrays.copyOfRange(wire, 6, 14));
        // Bytes 16 to 22 hold INT -2 and INT2 -3 as big-endian two's complement, then INT1 200 as
        // one unsigned byte.
        assertArrayEquals(bytes(0xFF, 0xFF, 0xFF, 0xFE, 0xFF, 0xFD, 200), Arrays.copyOfRange(wire, 16, 23));
        // Packed -12.5 with 2 decimals is the digits 01250 followed by the sign nibble D: six
        // nibbles, filling the three bytes.
        assertArrayEquals(bytes(0x01, 0x25, 0x0D), Arrays.copyOfRange(wire, 23, 26));
        // 1.5 as a big-endian IEEE 754 double.
        assertArrayEquals(bytes(0x3F, 0xF8, 0, 0, 0, 0, 0, 0), Arrays.copyOfRange(wire, 26, 34));

        JCO.Table copy = new JCO.Table(row());
        // appendRow(wire) decodes the bytes into a new row of copy, and the getters below read
        // that row.
        new TableParameter(copy, "T", UNICODE).appendRow(wire);
        assertEquals("ab", copy.getString("C"));
        assertEquals("0042", copy.getString("N"));
        assertEquals(-2, copy.getInt("I"));
        assertEquals(-3, copy.getInt("I2"));
        assertEquals(200, copy.getInt("I1"));
        // The field has a scale of two decimals, so the value equals -12.50 and not -12.5.
        assertEquals(new BigDecimal("-12.50"), copy.getBigDecimal("P"));
        assertEquals(1.5, copy.getDouble("F"));
        assertArrayEquals(new byte[] { 1, (byte) 0xFF }, copy.getByteArray("X"));
    }

    @Test
    void charactersFollowTheCodepageAndPadTheField() {
        JCO.MetaData md = new JCO.MetaData("P");
        md.addInfo("TEXT", JCO.TYPE_CHAR, 4, 0, 0, null, null, 0, null, null);
        md.addInfo("NUM", JCO.TYPE_NUM, 4, 4, 0, null, null, 0, null, null);
        JCO.ParameterList list = new JCO.ParameterList(md);
        // latin1 writes one byte per character, as the four-byte array for the CHAR 4 field shows.
        Converter latin1 = new Converter("1100", "1100", true);

        list.setValue("\u00e4x", "TEXT");
        // The umlaut becomes the single byte 0xE4, and the rest of the four characters are blanks.
        assertArrayEquals(bytes(0xE4, 'x', ' ', ' '), new Parameter(list, 0, latin1).getBytes());

        // a partner sending fewer bytes than the field holds: the rest is blank, or zero for NUMC
        new Parameter(list, 0, latin1).setBytes(bytes('o', 'k'));
        // The single byte stays at the front of the NUMC field, so the value reads "7000" rather
        // than being aligned to the right.
        new Parameter(list, 1, latin1).setBytes(bytes('7'));
        assertEquals("ok", list.getString("TEXT"));
        assertEquals("7000", list.getString("NUM"));
    }

    @Test
    void packedNumberWithANonDigitIsRejected() {
        JCO.Structure s = new JCO.Structure(row());
        // Index 5 is field P. The three bytes contain a nibble that is no decimal digit, so
        // encodeBinary throws instead of storing a value.
        assertThrows(JCO.ConversionException.class, () -> UNICODE.encodeBinary(s, bytes(0x1A, 0x00, 0x0C), 5, 0, 3));
    }

    @Test
    void decfloatsKeepTheirValue() {
        JCO.MetaData md = new JCO.MetaData("D");
        md.addInfo("D16", 23, 8, 0, 0, null, null, 0, null, null);
        // The two fields take 8 and 16 bytes at offsets 0 and 8, so the wire buffer below is 24
        // bytes long.
        md.addInfo("D34", 24, 16, 8, 0, null, null, 0, null, null);
        JCO.Structure s = new JCO.Structure(md);
        s.setValue(new BigDecimal("9999999999999999E369"), "D16");    // the largest: coefficient in the large form
        s.setValue(new BigDecimal("-0.000123456789012345678901234567890123"), "D34");

        byte[] wire = new byte[24];
        // decodeDecNumber writes field 0 or field 1 of s into wire at the given offset and length.
        // encodeDecNumber below reads those bytes back into copy.
        UNICODE.decodeDecNumber(s, wire, 0, 0, 8);
        UNICODE.decodeDecNumber(s, wire, 1, 8, 16);
        assertArrayEquals(bytes(0x77, 0xFB, 0x86, 0xF2, 0x6F, 0xC0, 0xFF, 0xFF), Arrays.copyOfRange(wire, 0, 8));

        JCO.Structure copy = new JCO.Structure(md);
        UNICODE.encodeDecNumber(copy, wire, 0, 0, 8);
        UNICODE.encodeDecNumber(copy, wire, 1, 8, 16);
        // compareTo is used rather than equals, because the value read back may carry a different
        // scale for the same number.
        assertEquals(0, new BigDecimal("9999999999999999E369").compareTo(copy.getBigDecimal("D16")));
        assertEquals(0, new BigDecimal("-0.000123456789012345678901234567890123").compareTo(copy.getBigDecimal("D34")));
    }

    @Test
    void flatStructureTakesTheFieldsAShorterBufferHolds() {
        JCO.Structure s = new JCO.Structure(row());
        s.setValue(7, "I");
        FlatStructure param = new FlatStructure(s, "S", UNICODE, 0, null);
        byte[] wire = param.getBytes();
        // The wrapper covers the whole structure, so getNumBytes gives the full 36-byte row.
        assertEquals(36, param.getNumBytes());

        JCO.Structure copy = new JCO.Structure(row());
        copy.setValue(5, "I2");
        new FlatStructure(copy, "S", UNICODE, 0, null).setBytes(Arrays.copyOf(wire, 20));
        assertEquals(7, copy.getInt("I"));
        assertEquals(5, copy.getInt("I2"));
    }
}
