/*
 * Integration tests that drive JRfcTest's text menu through its standard input against a running
 * JRfcServ, checking the printed results, the saved connection answers and the handling of a
 * non-numeric choice.
 */
package com.sap.mw.jco.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JRfcTestMenuTest extends AgainstPartner {

    /** Menu 1 to 4 against JRfcServ through the gateway, metadata from the partner; the answers go to jrfctest.props. */
    @Test
    void menuAgainstJRfcServ() throws Exception {
        // The server is started and registered before the menu's calls need it.
        programs.start(JRfcServ.class, "000\nanyone\nsecret\n\n\ny\n", "JRFCSERV_IT",
                "-aJRFCSERV_IT", "-glocalhost", "-x" + programs.gwserv());
        // Menu 1 first answers the connection prompts; each later y re-enters the menu for choices
        // 2, 3 and 4, and the closing n ends the program, which is why exit code 0 is expected.
        String input = "1\nN\nE\nY\nlocalhost\n" + programs.gwserv() + "\nJRFCSERV_IT\nN\nN\n0\n000\nanyone\nsecret\nE\n"
                + "localhost\n" + programs.sysnr() + "\n1\nY\n"
                + "y\n2\nY\n"
                + "y\n3\nN\n" + "\n".repeat(14) + "5\n3\n4\n2\nY\nN\n\nY\n"
                + "y\n4\nY\nn\n";
        Programs.Result r = programs.run(JRfcTest.class, input);
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains(SapInfoTest.HOST), r.out);
        assertTrue(r.out.contains("Export Parameter ECHOTEXT: abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ 1234567890\n"
                + "Export Parameter RESPTEXT: SAP R/3 Rel "), r.out);
        assertTrue(r.out.contains("Export Parameter EXITCODE: O"), r.out);
        // The line counts 5, 3, 4 and 2 are the numbers typed after the fourteen blank answers;
        // each table must report both count and contents OK.
        for (String t : new String[] {"Export table (length 0332):  #Lines = 5", "Export table (length 1000):  #Lines = 3",
                "Import table (length 0332):  #Lines = 4", "Import table (length 1000):  #Lines = 2"}) {
            assertTrue(r.out.contains(t + ": OK,  Contents: OK"), t);
        }
        assertTrue(r.out.contains("Line No.: 2\nRFCFLOAT: 1000001.0\nRFCCHAR1: X\nRFCINT2: 1001\nRFCINT1: 11\n"), r.out);
        // The program ID given for the connection is stored in jrfctest.props.
        assertTrue(Programs.read(dir.resolve("jrfctest.props")).contains("jco.client.tpid=JRFCSERV_IT"));
    }

    @Test
    void choiceMustBeANumber() throws Exception {
        Programs.Result r = programs.run(JRfcTest.class, "one\n99\n");
        assertEquals(0, r.code, r.out);
        // Splitting with limit -1 gives occurrences plus one, so 3 means the prompt appeared
        // exactly twice: once at start and once after "one" was rejected, before 99 ended the
        // menu.
        assertEquals(3, r.out.split("Your Choice", -1).length, r.out);
    }
}
