/*
 * Checks the Hex and Base64 codecs and the element-name escaping of XMLWriterBase against fixed
 * examples.
 */
package com.sap.mw.jco.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CodecsTest {

    @Test
    void hexAndBase64() {
        assertEquals("0F", Codecs.Hex.encode((byte) 15));
        // Bytes are treated as unsigned and written as two upper-case digits, so -1 gives FF.
        assertEquals("FF", Codecs.Hex.encode((byte) -1));
        assertEquals(0x2f, Codecs.Hex.decode('2', 'f'));
        // 'G' is no hex digit, so decode throws.
        assertThrows(IllegalArgumentException.class, () -> Codecs.Hex.decode('G', '0'));

        byte[] data = "pass word".getBytes();
        assertEquals("cGFzcyB3b3Jk", Codecs.Base64.encode(data));
        assertArrayEquals(data, Codecs.Base64.decode("cGFzcyB3b3Jk"));
    }

    @Test
    void xmlNamesAreEscapedByMode() {
        XMLWriterBase writer = new XMLWriterBase();
        assertEquals("_-ABC_-SEG1", writer.escape("/ABC/SEG1"));
        // In the default mode, '_' and '&' become "_--" followed by their hex codes 5F and 26. '-'
        // and letters stay as they are.
        assertEquals("A_--5F-B_--262", writer.escape("A_-B&2"));
        // Mode 2 leaves '/' as it is and escapes for XML text instead, so '&' becomes "&amp;".
        writer.setEscapeMode((byte) 2);
        assertEquals("/ABC/A&amp;B", writer.escape("/ABC/A&B"));
    }
}
