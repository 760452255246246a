/*
 * Checks how RfcOptions reads connection properties, with or without the jco.client. prefix, into
 * a connection type, logon values and defaults. It also checks how RfcRegisterInfo validates the
 * properties a registered server needs. props turns alternating key and value arguments into a
 * Properties object.
 */
package com.sap.mw.rfc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.rfc.exceptions.RfcException;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class RfcOptionsTest {

    private static Properties props(String... keyValues) {
        Properties p = new Properties();
        // Keys sit at even indexes, each followed by its value.
        for (int i = 0; i < keyValues.length; i += 2) p.setProperty(keyValues[i], keyValues[i + 1]);
        return p;
    }

    @Test
    void typeFollowsTypeAndHosts() {
        assertEquals('A', new RfcOptions(props("jco.client.ashost", "localhost", "jco.client.sysnr", "00")).getType());
        assertEquals('B', new RfcOptions(props("mshost", "localhost", "r3name", "BIN")).getType());
        // The unprefixed type E together with gwhost and tpname yields 'R', not 'E'.
        assertEquals('R', new RfcOptions(props("type", "E", "gwhost", "localhost", "tpname", "PROG")).getType());
        // The lower-case prefixed type "e" with tphost yields 'E'.
        assertEquals('E', new RfcOptions(props("jco.client.type", "e", "jco.client.tpname", "prog", "jco.client.tphost", "localhost")).getType());
        // Type "3" with an application server host yields 'A'.
        assertEquals('A', new RfcOptions(props("jco.client.type", "3", "jco.client.ashost", "localhost")).getType());
    }

    @Test
    void prefixedKeyWinsAndDefaultsApply() {
        // Both jco.client.user and user are set, and the prefixed key wins. lcheck 0 turns the
        // logon check off, and pcs and trace are read as numbers.
        RfcOptions options = new RfcOptions(props("jco.client.user", "ME", "user", "OTHER", "passwd", "secret",
                                                  "lcheck", "0", "pcs", "1", "trace", "1"));
        assertEquals("ME", options.getUser());
        assertFalse(options.executeLogonCheck());
        assertEquals(1, options.getPcs());
        assertEquals(1, options.isTrace());

        // With only a host given, the logon check is on, pcs is 2 and trace is 0.
        RfcOptions defaults = new RfcOptions(props("ashost", "localhost"));
        assertTrue(defaults.executeLogonCheck());
        assertEquals(2, defaults.getPcs());
        assertEquals(0, defaults.isTrace());
        // The system number is padded to two digits.
        assertEquals("05", RfcOptions.sysNrToString(5));

        // The text lists the options by upper-case name but leaves the password out.
        String text = options.toString(true);
        assertTrue(text.contains("USER=ME"), text);
        assertFalse(text.contains("secret"), text);
    }

    @Test
    void registerInfoNeedsProgramGatewayAndService() throws RfcException {
        // Program id, gateway host and gateway service are all present, so checkParameters passes.
        // trace "1" is read as true.
        RfcRegisterInfo info = new RfcRegisterInfo(props("jco.server.progid", "PROG", "gwhost", "localhost",
                                                         "jco.server.gwserv", "sapgw00", "trace", "1"));
        info.checkParameters();
        assertTrue(info.rfc_trace);
        // JRfcServ -t sets "true"
        assertTrue(new RfcRegisterInfo(props("jco.server.trace", "true")).rfc_trace);
        // The program id serves as the destination.
        assertEquals("PROG", info.getDestination());

        // Without a gateway service, the check fails with return code 19 and key
        // RFC_ERROR_PROGRAM.
        RfcException ex = assertThrows(RfcException.class,
            () -> new RfcRegisterInfo(props("progid", "PROG", "gwhost", "localhost")).checkParameters());
        assertEquals(19, ex.getRc());
        assertEquals("RFC_ERROR_PROGRAM", ex.getKey());
    }
}
