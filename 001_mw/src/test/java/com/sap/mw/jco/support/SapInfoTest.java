package com.sap.mw.jco.support;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.sap.mw.jco.About;

class SapInfoTest {

    @Test
    void versionOptionPrintsTheAboutText() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            SapInfo.main(new String[] { "-v" });
        } finally {
            System.setOut(stdout);
        }
        String text = buffer.toString("UTF-8");
        System.out.print(text);
        assertTrue(text.contains("JCO API"), text);
        assertTrue(text.contains(About.VERSION), text);
        assertTrue(text.contains("RFC library"), text);
    }
}
