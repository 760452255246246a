/*
 * Runs JCoClient, a JCO.Client bound to a named destination of the com.sap.conn.jco runtime,
 * through connect, execute, transactional calls, attributes and error mapping. A static map of
 * destination properties is served to the runtime by a provider that is registered once before all
 * tests and removed after them, so each JCoClient finds its logon data by name in that map.
 * stfcConnection builds STFC_CONNECTION from local metadata, and the tests check what the runtime
 * writes into that function's export list. Each test that connects also disconnects in a finally
 * block, so a failed assertion does not leave the connection open.
 */
package com.sap.mw.jco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

/**
 * JCoClient, the JCO.Client over a destination of the com.sap.conn.jco runtime, against the
 * runtime's stand-in in stubs/libs.
 */
class JCoClientTest {

    /**
     * Keys are destination names. The map is filled in registerDestinations before the provider is
     * registered.
     */
    private static final Map<String, Properties> destinations = new HashMap<>();

    private static final DestinationDataProvider provider = new DestinationDataProvider() {
        public Properties getDestinationProperties(String name) {
            // Gives null for a name such as "UNKNOWN", which the error test relies on.
            return destinations.get(name);
        }

        public SSLContext getSSLContext(String name) {
            // No SSL context is supplied for any destination, and events are not supported, so the
            // listener setter below does nothing.
            return null;
        }

        public boolean supportsEvents() {
            return false;
        }

        public void setDestinationDataEventListener(DestinationDataEventListener listener) {
        }
    };

    @BeforeAll
    static void registerDestinations() {
        destinations.put("TEST", destination("tester"));
        destinations.put("NOUSER", destination(null));
        // Registration comes after the map is filled, so the first lookup already finds both
        // destinations.
        Environment.registerDestinationDataProvider(provider);
    }

    @AfterAll
    static void unregisterDestinations() {
        // Removes the provider so that other test classes in the same JVM do not see these
        // destinations.
        Environment.unregisterDestinationDataProvider(provider);
    }

    private static Properties destination(String user) {
        // Sets client 100, language EN and an application server on localhost with system number
        // 00. A null user leaves out the user key, which the NOUSER destination uses to cause a
        // logon error.
        Properties p = new Properties();
        p.setProperty("jco.client.client", "100");
        if (user != null)
            p.setProperty("jco.client.user", user);
        p.setProperty("jco.client.lang", "EN");
        p.setProperty("jco.client.ashost", "localhost");
        p.setProperty("jco.client.sysnr", "00");
        return p;
    }

    /** STFC_CONNECTION as the repository of a JCO program holds it. */
    private static JCO.Function stfcConnection() {
        JCO.MetaData md = new JCO.MetaData("STFC_CONNECTION");
        // REQUTEXT is the import. ECHOTEXT and RESPTEXT are exports at offsets 0 and 255, 255
        // characters each.
        md.addInfo("REQUTEXT", JCO.TYPE_CHAR, 255, 0, 0, null, null, JCO.IMPORT_PARAMETER, null, null);
        md.addInfo("ECHOTEXT", JCO.TYPE_CHAR, 255, 0, 0, null, null, JCO.EXPORT_PARAMETER, null, null);
        md.addInfo("RESPTEXT", JCO.TYPE_CHAR, 255, 255, 0, null, null, JCO.EXPORT_PARAMETER, null, null);
        JCO.BasicRepository repository = new JCO.BasicRepository("TEST");
        repository.addFunctionInterfaceToCache(md);
        // Every call builds a new repository and Function, so no export value carries over from an
        // earlier call.
        return repository.getFunctionTemplate("STFC_CONNECTION").getFunction();
    }

    private static String call(JCO.Client client, String text, String tid) {
        JCO.Function f = stfcConnection();
        f.getImportParameterList().setValue(text, "REQUTEXT");
        // A non-null tid makes the call transactional through execute(f, tid).
        if (tid == null)
            client.execute(f);
        else
            client.execute(f, tid);
        // For a TID that is repeated before confirmation, the test expects this to be empty.
        return f.getExportParameterList().getString("ECHOTEXT");
    }

    @Test
    void callsTheDestinationThroughTheClientApi() {
        JCoClient client = new JCoClient("TEST", "test");
        client.connect();
        try {
            JCO.Function f = stfcConnection();
            f.getImportParameterList().setValue("Hello", "REQUTEXT");
            client.execute(f);
            String resptext = f.getExportParameterList().getString("RESPTEXT");
            System.out.println("STFC_CONNECTION: ECHOTEXT=" + f.getExportParameterList().getString("ECHOTEXT")
                    + " RESPTEXT=" + resptext);
            assertEquals("Hello", f.getExportParameterList().getString("ECHOTEXT"));
            // RESPTEXT ends with the client, user and language of the logon, taken from the TEST
            // destination.
            assertTrue(resptext.endsWith("Logon_Data: 100/tester/EN"), resptext);

            JCO.Attributes attributes = client.getAttributes();
            System.out.println(attributes);
            assertEquals("100", attributes.getClient());
            // The user comes back in upper case, although the destination holds "tester".
            assertEquals("TESTER", attributes.getUser());
            assertEquals("localhost", attributes.getPartnerHost());

            // a TID runs once until it is confirmed
            String tid = client.createTID();
            assertEquals("once", call(client, "once", tid));
            // A second call with the same TID before confirmTID leaves ECHOTEXT empty.
            assertEquals("", call(client, "twice", tid));
            client.confirmTID(tid);
            // After confirmTID, the same TID string is accepted again and the function runs.
            assertEquals("again", call(client, "again", tid));
            client.confirmTID(tid);
        } finally {
            client.disconnect();
        }
        // Once disconnected, the client reports itself invalid.
        assertFalse(client.isValid());
    }

    @Test
    void attributesAreReadAgainForANewConversation() {
        JCoClient client = new JCoClient("TEST", "test");
        client.connect();
        JCO.Attributes first = client.getAttributes();
        // Within one connection, getAttributes returns the cached object.
        assertSame(first, client.getAttributes());
        client.disconnect();
        client.connect();
        try {
            // The reconnect opens a new conversation, so the attributes are read again and carry a
            // different conversation id.
            assertNotEquals(first.CPIC_convid, client.getAttributes().CPIC_convid);
        } finally {
            client.disconnect();
        }
    }

    @Test
    void errorsOfTheRuntimeComeAsJcoExceptions() {
        JCO.Exception ex = assertThrows(JCO.Exception.class, () -> new JCoClient("UNKNOWN", "test"));
        // An unknown destination already fails in the constructor, with the resource error group.
        assertEquals(JCO.Exception.JCO_ERROR_RESOURCE, ex.getGroup());

        JCoClient noUser = new JCoClient("NOUSER", "test");
        ex = assertThrows(JCO.Exception.class, noUser::connect);
        // The destination without a user fails at connect with group 103 and leaves the client
        // invalid.
        assertEquals(103, ex.getGroup());
        assertFalse(noUser.isValid());

        JCoClient client = new JCoClient("TEST", "test");
        client.connect();
        try {
            ex = assertThrows(JCO.Exception.class,
                    () -> client.execute(new JCO.FunctionTemplate("Z_NO_SUCH_FUNCTION").getFunction()));
            assertEquals(104, ex.getGroup());
            assertEquals("JCO_ERROR_SYSTEM_FAILURE", ex.getKey());
            assertTrue(ex.getMessage().contains("Z_NO_SUCH_FUNCTION"), ex.getMessage());
        } finally {
            client.disconnect();
        }
    }
}
