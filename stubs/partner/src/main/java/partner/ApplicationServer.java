package partner;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the partner system stand-in: its application server, work processes that are JCO
 * servers registered at the partner's gateway under {@link PartnerSystem#appServerProgramId},
 * the TP name that type A clients (ashost, sysnr) and type B clients (message server, group)
 * address. Any user logs on. It serves from its {@link Dictionary} (dictionary.txt): the metadata
 * modules a repository calls (RFC_GET_FUNCTION_INTERFACE, DDIF_FIELDINFO_GET) for every function
 * and structure there, STFC_CONNECTION (echo and the partner's own data), BAPI_TRANSACTION_COMMIT
 * and BAPI_TRANSACTION_ROLLBACK. A work process stays with its client until the client closes
 * the connection, so there are several.
 */
public class ApplicationServer {

    /** How many clients the application server serves at once. */
    static final int WORK_PROCESSES = 10;
    private static final long REGISTER_WAIT_MS = 10000;

    private final PartnerSystem partner;
    private final List<WorkProcess> workProcesses = new ArrayList<>();
    private JCO.BasicRepository repository;
    private JCO.BasicRepository unicodeRepository;
    private Dictionary dictionary;

    public ApplicationServer(PartnerSystem partner) {
        this.partner = partner;
    }

    /** Starts the work processes and waits until the gateway has the first registration. */
    public void start() throws IOException {
        dictionary = Dictionary.load();
        repository = dictionary.repository("PARTNER", false);
        unicodeRepository = dictionary.repository("PARTNER_UNICODE", true);
        String progid = PartnerSystem.appServerProgramId(partner.getSysnr());
        for (int i = 0; i < WORK_PROCESSES; i++) {
            WorkProcess wp = new WorkProcess(partner.getGateway().getHost(), "sapgw" + partner.getSysnr(), progid);
            workProcesses.add(wp);
            wp.start();
        }
        long deadline = System.currentTimeMillis() + REGISTER_WAIT_MS;
        while (!partner.getGateway().isRegistered(progid)) {
            if (System.currentTimeMillis() > deadline) {
                stop();
                throw new IOException("application server " + progid + " did not register at the gateway");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                stop();
                throw new IOException("interrupted while the application server registered");
            }
        }
    }

    /** Stops the work processes and waits until they have left the gateway. */
    public void stop() {
        for (WorkProcess wp : workProcesses) {
            wp.stop();
        }
        for (WorkProcess wp : workProcesses) {
            Thread t = wp.getThread();
            if (t != null) {
                try {
                    t.join(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        workProcesses.clear();
    }

    private final class WorkProcess extends JCO.Server {

        WorkProcess(String gwhost, String gwserv, String progid) {
            super(gwhost, gwserv, progid);
        }

        /** The caller's layout: Unicode when its codepage starts with 4. */
        private boolean unicode() {
            String cp = getAttributes().getPartnerCodepage();
            return cp != null && cp.startsWith("4");
        }

        @Override
        protected JCO.Function getFunction(String name) {
            IFunctionTemplate template = (unicode() ? unicodeRepository : repository).getFunctionTemplate(name);
            return (template == null) ? null : new JCO.Function(template);
        }

        @Override
        protected void handleRequest(JCO.Function function) throws Exception {
            JCO.ParameterList imp = function.getImportParameterList();
            JCO.ParameterList exp = function.getExportParameterList();
            JCO.ParameterList tab = function.getTableParameterList();
            switch (function.getName()) {
                case "RFC_GET_FUNCTION_INTERFACE":
                    functionInterface(imp.getString("FUNCNAME").trim().toUpperCase(), tab.getTable("PARAMS"));
                    break;
                case "DDIF_FIELDINFO_GET":
                    fieldInfo(imp.getString("TABNAME").trim().toUpperCase(), tab.getTable("DFIES_TAB"));
                    break;
                case "STFC_CONNECTION":
                    exp.setValue(imp.getString("REQUTEXT"), "ECHOTEXT");
                    JCO.Attributes a = getAttributes();
                    exp.setValue("Partner system " + partner.getSysnr() + " on " + getGWHost() + " (" + getGWServ()
                            + ")    Rel " + a.getRelease() + "    Date: " + new Date() + "    Logon Data: "
                            + a.getClient() + "/" + a.getUser().trim() + "/" + a.getLanguage(), "RESPTEXT");
                    break;
                case "BAPI_TRANSACTION_COMMIT":
                case "BAPI_TRANSACTION_ROLLBACK":
                    // the partner holds no data the calls change, so there is nothing to commit or
                    // roll back: RETURN stays initial, which tells of success
                    break;
                default:
                    super.handleRequest(function);
            }
        }

        /** One row per parameter of the function, in the caller's layout; FU_NOT_FOUND if unknown. */
        private void functionInterface(String name, JCO.Table params) {
            List<Dictionary.Entry> entries = dictionary.function(name);
            if (entries == null) {
                throw new JCO.AbapException("FU_NOT_FOUND", "Function module " + name + " not found");
            }
            boolean unicode = unicode();
            int[] offsets = dictionary.offsets(entries, unicode);
            for (int i = 0; i < offsets.length; i++) {
                Dictionary.Entry e = entries.get(i);
                params.appendRow();
                params.setValue(String.valueOf(e.paramClass), "PARAMCLASS");
                params.setValue(e.name, "PARAMETER");
                params.setValue(dictionary.isStructure(e) ? e.type : "", "TABNAME");
                params.setValue(dictionary.typeLetter(e), "EXID");
                params.setValue(i + 1, "POSITION");
                params.setValue(offsets[i], "OFFSET");
                params.setValue(dictionary.bytes(e, unicode), "INTLENGTH");
                params.setValue(e.decimals, "DECIMALS");
                params.setValue(e.text, "PARAMTEXT");
                params.setValue(e.optional ? "X" : "", "OPTIONAL");
            }
        }

        /** One row per field of the structure, in the caller's layout; NOT_FOUND if unknown. */
        private void fieldInfo(String name, JCO.Table dfies) {
            List<Dictionary.Entry> entries = dictionary.structure(name);
            if (entries == null) {
                throw new JCO.AbapException("NOT_FOUND", "Structure " + name + " not found");
            }
            boolean unicode = unicode();
            int[] offsets = dictionary.offsets(entries, unicode);
            for (int i = 0; i < offsets.length; i++) {
                Dictionary.Entry e = entries.get(i);
                dfies.appendRow();
                dfies.setValue(name, "TABNAME");
                dfies.setValue(e.name, "FIELDNAME");
                dfies.setValue(i + 1, "POSITION");
                dfies.setValue(offsets[i], "OFFSET");
                dfies.setValue(dictionary.isStructure(e) ? e.type : "", "ROLLNAME");
                dfies.setValue(dictionary.chars(e, unicode), "LENG");
                dfies.setValue(dictionary.bytes(e, unicode), "INTLEN");
                dfies.setValue(e.decimals, "DECIMALS");
                dfies.setValue(dictionary.typeLetter(e), "INTTYPE");
                dfies.setValue(e.text, "FIELDTEXT");
            }
        }
    }
}
