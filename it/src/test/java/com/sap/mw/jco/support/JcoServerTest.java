/*
 * Integration test for a JCO.Server registered at the partner gateway whose handler raises an ABAP
 * exception, checking that key and message arrive at the calling client.
 */
package com.sap.mw.jco.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import org.junit.jupiter.api.Test;

import java.util.Properties;

class JcoServerTest extends AgainstPartner {

    /** An ABAP exception a registered server raises reaches the client with its key. */
    @Test
    void abapExceptionOfARegisteredServer() throws Exception {
        JCO.Client repositoryClient = JCO.createClient("000", "anyone", "secret", "E", "localhost", programs.sysnr());
        repositoryClient.connect();
        IRepository repository = JCO.createRepository("IT", repositoryClient);
        // Every request is answered with NOT_ALLOWED and a message built from the REQUTEXT import.
        JCO.Server server = new JCO.Server("localhost", programs.gwserv(), "JCOSERVER_IT", repository) {
            protected void handleRequest(JCO.Function function) {
                throw new JCO.AbapException("NOT_ALLOWED", "no echo for " + function.getImportParameterList().getString("REQUTEXT"));
            }
        };
        server.start();
        Properties props = new Properties();
        props.setProperty("jco.client.type", "E");
        props.setProperty("jco.client.gwhost", "localhost");
        props.setProperty("jco.client.gwserv", programs.gwserv());
        props.setProperty("jco.client.tpname", "JCOSERVER_IT");
        JCO.Client client = JCO.createClient(props);
        try {
            // The client connects only after the program ID is registered, so the gateway can
            // route to the server.
            while (!programs.partner.getGateway().isRegistered("JCOSERVER_IT")) {
                Thread.sleep(50);
            }
            client.connect();
            // Metadata comes from the logon client; the call goes through the gateway to the
            // server above.
            JCO.Function f = repository.getFunctionTemplate("STFC_CONNECTION").getFunction();
            f.getImportParameterList().setValue("ping", "REQUTEXT");
            JCO.AbapException e = assertThrows(JCO.AbapException.class, () -> client.execute(f));
            assertEquals("NOT_ALLOWED", e.getKey());
            // Traced: REQUTEXT "ping" becomes the message "no echo for ping".
            assertEquals("no echo for ping", e.getMessage());
        } finally {
            // Cleanup runs even on failure: client first, then the server, then the metadata
            // client.
            client.disconnect();
            server.stop();
            repositoryClient.disconnect();
        }
    }
}
