/*
 * Integration tests that send a transactional call from JRfcTest to a running JTRfcServ and check,
 * through both TID files and the server's output, that the transaction passes each hook in order.
 */
package com.sap.mw.jco.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class JTRfcServTest extends AgainstPartner {

    /** JRfcTest's transactional call (menu 15) reaches the tRFC hooks, both TID files end CONFIRMED. */
    @Test
    void transactionalCall() throws Exception {
        // The returned path is the server's output file, read afterwards for the order of its
        // hooks.
        Path log = programs.start(JTRfcServ.class, "000\nanyone\nsecret\n\n\ny\n", "JTRFCSERV_IT",
                "-aJTRFCSERV_IT", "-glocalhost", "-x" + programs.gwserv());
        Programs.Result r = programs.run(JRfcTest.class, "15\nN\nE\nY\nlocalhost\n" + programs.gwserv()
                + "\nJTRFCSERV_IT\nN\nN\n0\n000\nanyone\nsecret\nE\nlocalhost\n" + programs.sysnr() + "\n1\nY\nn\n");
        assertEquals(0, r.code, r.out);

        // The group is a 24-character TID at the start of a line marked CONFIRMED in the client's
        // TID file.
        Matcher m = Pattern.compile("\n(\\w{24}) +CONFIRMED").matcher(Programs.read(dir.resolve("trfctest.tid")));
        assertTrue(m.find(), r.out);
        String tid = m.group(1);
        // The server's TID file must list the same TID as CONFIRMED, with its fixed spacing.
        assertTrue(Programs.read(dir.resolve("trfcserv.tid")).contains("\n" + tid + "          CONFIRMED"));
        String server = Programs.read(log);
        int check = server.indexOf("onCheckTID(" + tid + ")");
        int call = server.indexOf("handle 'STFC_WRITE_TO_TCPIC'", check);
        int commit = server.indexOf("onCommit(" + tid + ")", call);
        // Each indexOf searches from the previous hit, so positions above -1 prove the order
        // check, call, commit, confirm; a missing step gives -1 and fails.
        assertTrue(check >= 0 && call > 0 && commit > 0 && server.indexOf("onConfirmTID(" + tid + ")", commit) > 0, server);
    }

    @Test
    void traceLevelMustBeANumber() throws Exception {
        // "-t" has no number after it, so the usage text must follow the exception.
        Programs.Result r = programs.run(JTRfcServ.class, "", "-t", "-aJTRFCSERV_IT");
        assertTrue(r.out.contains("NumberFormatException") && r.out.contains("JTRfcServ [options]"), r.out);
    }
}
