/*
 * Points the global JCO trace at a temporary directory and checks the single trace file it writes.
 */
package com.sap.mw.jco.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.mw.jco.JCO;

class TraceWriterTest {

    @Test
    void traceLevelAndPathWriteTheTraceFile(@TempDir Path dir) throws Exception {
        // The shared writer, which JCO.fireTrace reaches as a trace listener until it is removed
        // below.
        TraceWriter writer = TraceWriter.singleton();
        int level = JCO.getTraceLevel();
        try {
            JCO.setTraceLevel(2);
            JCO.setTracePath(dir.toString());
            // Level 1 is at or below the set level 2, so the message is written.
            JCO.fireTrace(1, "[JAV-LAYER] first message");
            JCO.removeTraceListener(writer);
            // The writer is no longer a listener, so this message does not reach the file.
            JCO.fireTrace(1, "[JAV-LAYER] after removal");
        } finally {
            // Restores stdout output and the previous level, so later tests do not write into the
            // temporary directory.
            writer.newTraceFile("stdout");
            JCO.setTraceLevel(level);
        }

        File[] files = dir.toFile().listFiles();
        assertEquals(1, files.length);
        // The name must be JCO, six digits, an underscore, nine digits and .trc.
        assertTrue(files[0].getName().matches("JCO\\d{6}_\\d{9}\\.trc"));
        String trace = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Setting the level writes a line that names it into the file.
        assertTrue(trace.contains("Current trace level is 2"));
        assertTrue(trace.contains("]: [JAV-LAYER] first message"));
        assertFalse(trace.contains("after removal"));
    }
}
