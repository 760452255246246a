/*
 * Integration tests that run SapInfo in its own JVM against the partner system, by application
 * server, by message server group and through a registered server, and check its host line, trace
 * file, version output and option errors.
 */
package com.sap.mw.jco.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.jco.JCO;
import com.sap.mw.rfc.engine.AbSysInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * For example, a host "workstation" gives "workstat"; a host of eight characters or fewer is kept
 * whole.
 */
class SapInfoTest extends AgainstPartner {

    /** The host line of the system info a server on this machine computes (RFCHOST has 8 characters). */
    static final String HOST = "Host              \t" + AbSysInfo.host.substring(0, Math.min(8, AbSysInfo.host.length()));

    @Test
    void applicationServerWithJcoTraceFile(@TempDir Path dir) throws Exception {
        Programs.Result r = programs.run(SapInfo.class, "", "ashost=localhost", "sysnr=" + programs.sysnr(),
                "client=000", "user=anyone", "passwd=secret", "jco_trace_level=5", "jco_trace_path=" + dir);
        assertTrue(r.out.contains("SAP System Information") && r.out.contains(HOST), r.out);
        // Exactly one file named JCO, six digits, underscore, nine digits and .trc must be
        // written.
        File[] traces = dir.toFile().listFiles((d, name) -> name.matches("JCO\\d{6}_\\d{9}\\.trc"));
        assertEquals(1, traces.length);
        // The trace must record the RFC_SYSTEM_INFO call made by the client.
        assertTrue(Files.readString(traces[0].toPath()).contains("JCO.Client.execute(RFC_SYSTEM_INFO)"));
    }

    @Test
    void messageServerGroup() throws Exception {
        // msserv is "36" followed by the system number, e.g. sysnr "00" gives "3600".
        Programs.Result r = programs.run(SapInfo.class, "", "mshost=localhost", "msserv=36" + programs.sysnr(),
                "r3name=PRT", "group=PUBLIC", "user=anyone");
        assertTrue(r.out.contains("SAP System Information") && r.out.contains(HOST), r.out);
    }

    @Test
    void registeredServerWithVersions() throws Exception {
        // A server with no repository is enough here; SapInfo reaches it as an external program of
        // type E.
        JCO.Server server = new JCO.Server("localhost", programs.gwserv(), "SAPINFO_IT", (com.sap.mw.jco.IRepository) null);
        server.start();
        try {
            while (!programs.partner.getGateway().isRegistered("SAPINFO_IT")) {
                Thread.sleep(50);
            }
            // With -v the output must list the JCO version of the library on the class path.
            Programs.Result r = programs.run(SapInfo.class, "", "-v", "type=E", "gwhost=localhost",
                    "gwserv=" + programs.gwserv(), "tpname=SAPINFO_IT");
            assertTrue(r.out.contains("JCO API: " + JCO.getVersion()), r.out);
            assertTrue(r.out.contains("SAP System Information") && r.out.contains(HOST), r.out);
        } finally {
            server.stop();
        }
    }

    @Test
    void optionTheHelpNamesMustBeANumber() throws Exception {
        // Run without arguments, the help lists the allowed use_sapgui values.
        assertTrue(programs.run(SapInfo.class, "").out.contains(" use_sapgui=[0,1,2]"));
        Programs.Result r = programs.run(SapInfo.class, "", "ashost=localhost", "sysnr=" + programs.sysnr(), "use_sapgui=on");
        assertEquals(1, r.code);
        // A non-numeric use_sapgui ends the program with exit code 1 and this message.
        assertTrue(r.out.contains("Sapgui option must be a number."), r.out);
    }
}
