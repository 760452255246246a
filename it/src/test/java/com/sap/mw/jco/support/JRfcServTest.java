/*
 * Integration tests that run JRfcServ in its own JVM, registered at the partner system's gateway,
 * and call it as an external program; a second test checks that a non-numeric trace level is
 * rejected.
 */
package com.sap.mw.jco.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import org.junit.jupiter.api.Test;

import java.util.Properties;

class JRfcServTest extends AgainstPartner {

    /** Repository logon typed at the prompts; the system number is the default taken from the gateway service. */
    @Test
    void servesThroughTheGateway() throws Exception {
        // start returns only once JRFCSERV_IT is registered, so the client below can reach it.
        programs.start(JRfcServ.class, "000\nanyone\nsecret\n\n\ny\n", "JRFCSERV_IT",
                "-aJRFCSERV_IT", "-glocalhost", "-x" + programs.gwserv());
        // The typed answers are saved to jrfcserv.props in the test's working directory.
        assertTrue(Programs.read(dir.resolve("jrfcserv.props")).contains("jco.client.sysnr=" + programs.sysnr()));

        // This logon client serves only to fetch function metadata; the call itself goes over the
        // type E client through the gateway to the program registered as JRFCSERV_IT.
        JCO.Client repositoryClient = JCO.createClient("000", "anyone", "secret", "E", "localhost", programs.sysnr());
        repositoryClient.connect();
        Properties props = new Properties();
        props.setProperty("jco.client.type", "E");
        props.setProperty("jco.client.gwhost", "localhost");
        props.setProperty("jco.client.gwserv", programs.gwserv());
        props.setProperty("jco.client.tpname", "JRFCSERV_IT");
        JCO.Client client = JCO.createClient(props);
        client.connect();
        try {
            IRepository repository = JCO.createRepository("IT", repositoryClient);
            JCO.Function f = repository.getFunctionTemplate("STFC_STRING").getFunction();
            f.getImportParameterList().setValue("how are you", "QUESTION");
            client.execute(f);
            // The answer comes from the registered program, not from the partner system's logon.
            assertEquals("Fine thanks.", f.getExportParameterList().getString("MYANSWER"));
        } finally {
            // Both clients are disconnected even when an assertion fails.
            client.disconnect();
            repositoryClient.disconnect();
        }
    }

    @Test
    void traceLevelMustBeANumber() throws Exception {
        // run waits for the program to end; standard error is merged into r.out, so the exception
        // and the usage text both appear there.
        Programs.Result r = programs.run(JRfcServ.class, "", "-tfull", "-aJRFCSERV_IT");
        assertTrue(r.out.contains("NumberFormatException") && r.out.contains("Syntax for start"), r.out);
    }
}
