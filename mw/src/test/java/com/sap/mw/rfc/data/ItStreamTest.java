/*
 * Compresses a table of fixed-length rows with ItStream into a "*LZ*" table and expands it again.
 * A return code of 0 marks success, and 1 marks the rejected inputs at the end.
 */
package com.sap.mw.rfc.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ItStreamTest {

    @Test
    void compressedRowsExpandToTheTable() {
        LZTable table = new LZTable("ITAB");
        for (int i = 0; i < 100; i++) {
            // Each 80-byte row is blanks with its index in byte 0, so the rows differ yet repeat
            // heavily.
            byte[] row = new byte[80];
            Arrays.fill(row, (byte) ' ');
            row[0] = (byte) i;
            table.appendRow(row);
        }
        LZTable lz = new LZTable("*LZ*");
        assertEquals(0, ItStream.compress(lz, table));

        LZTable expanded = new LZTable("ITAB");
        // The row length passed in is that of the original rows. Row 42 is then compared byte for
        // byte.
        assertEquals(0, ItStream.decompress(expanded, lz, 80));
        assertEquals(100, expanded.getNumRows());
        assertArrayEquals(table.getBytes(42), expanded.getBytes(42));

        // rows that do not fit the remote row length, and data that is no compressed stream
        assertEquals(1, ItStream.decompress(new LZTable("X"), lz, 77));
        LZTable garbage = new LZTable("*LZ*");
        garbage.appendRow(new byte[] {1, 2, 3, 4});
        assertEquals(1, ItStream.decompress(new LZTable("X"), garbage, 80));
    }
}
