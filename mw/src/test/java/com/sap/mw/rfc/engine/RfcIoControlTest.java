/*
 * Captures what RfcIoControl.main prints and checks that each line carries the running counter and
 * that the printed handles strictly rise. It then checks the size of the connection table.
 * System.out is restored in a finally block, so a failure in main does not leave later output
 * captured.
 */
package com.sap.mw.rfc.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The RfcIoControl job: main allocates 2001 handle slots and prints each handle.
 */
class RfcIoControlTest {

    @Test
    void mainAllocatesDistinctRisingHandles() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buf, true));
        try {
            RfcIoControl.main(new String[0]);
        } finally {
            System.setOut(out);
        }

        // \R+ splits on any line break and swallows the empty lines between them.
        String[] lines = buf.toString().split("\\R+");
        assertEquals(2001, lines.length);
        long last = 0;
        for (int i = 0; i < lines.length; i++) {
            String[] words = lines[i].split(" ");
            // Searching from index 4 skips the " = " after "i" and finds the one after "Handle".
            // The prefix must therefore read "i = n Handle", with n counting from 1.
            assertEquals("i = " + (i + 1) + " Handle", lines[i].substring(0, lines[i].indexOf(" = ", 4)));
            long handle = Long.parseLong(words[words.length - 1]);
            // Strictly rising handles also show that no handle repeats.
            assertTrue(handle > last, lines[i]);
            last = handle;
        }
        // every allocated slot is reported as a connection in use
        assertTrue(RfcIoControl.getConnectionsInfo().length >= 2001);
    }
}
