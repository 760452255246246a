/*
 * Part of the partner system stand-in: its application server, work processes that are JCO servers
 * registered at the partner's gateway under PartnerSystem.appServerProgramId, the TP name
 * that type A clients (ashost, sysnr) and type B clients (message server, group) address.
 */
package partner;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Any user logs on. It serves from its {@link Dictionary} (dictionary.txt): the metadata modules a
 * repository calls (RFC_GET_FUNCTION_INTERFACE, DDIF_FIELDINFO_GET) for every function and
 * structure there, STFC_CONNECTION (echo and the partner's own data), BAPI_TRANSACTION_COMMIT and
 * BAPI_TRANSACTION_ROLLBACK, and for the IDoc library IDOCTYPE_READ_COMPLETE (the IDoc types
 * there), EDI_AGREE_OUT_MESSTYPE_READ (the partner profiles of table EDP13) and RFC_READ_TABLE (the
 * tables there). A work process stays with its client until the client closes the connection, so
 * there are several.
 */
public class ApplicationServer {

    /** How many clients the application server serves at once. */
    static final int WORK_PROCESSES = 10;
    private static final long REGISTER_WAIT_MS = 10000;
    /** The position of the first byte of a segment's data in an IDoc data record. */
    private static final int SEGMENT_DATA_BYTE_FIRST = 64;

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
                case "IDOCTYPE_READ_COMPLETE":
                    idocType(imp, exp.getStructure("PE_HEADER"), tab);
                    break;
                case "EDI_AGREE_OUT_MESSTYPE_READ":
                    partnerProfile(imp.getStructure("REC_EDK13"), exp.getStructure("REC_EDD13"));
                    break;
                case "RFC_READ_TABLE":
                    readTable(imp.getString("QUERY_TABLE").trim().toUpperCase(), tab.getTable("OPTIONS"),
                            tab.getTable("FIELDS"), tab.getTable("DATA"));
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

        /**
         * The segments of an IDoc type depth first, the fields of each segment and their
         * permitted values; OBJECT_UNKNOWN for a type or an extension the dictionary does not hold.
         */
        private void idocType(JCO.ParameterList imp, JCO.Structure header, JCO.ParameterList tab) {
            String name = imp.getString("PI_IDOCTYP").trim().toUpperCase();
            Dictionary.Segment idocType = dictionary.idocType(name);
            if (idocType == null || imp.getString("PI_CIMTYP").trim().length() > 0) {
                throw new JCO.AbapException("OBJECT_UNKNOWN", "Basic type " + name + " or extension "
                        + imp.getString("PI_CIMTYP").trim() + " does not exist");
            }
            header.setValue(name, "IDOCTYP");
            header.setValue(idocType.text, "DESCRP");
            segments(idocType, 0, 1, 0, tab.getTable("PT_SEGMENTS"), tab.getTable("PT_FIELDS"), tab.getTable("PT_FVALUES"));
        }

        /**
         * Rows for the children of <code>parent</code> (number <code>parentNr</code>) and their
         * descendants, numbered on from <code>nr</code> in that order; returns the last number.
         * A segment with children starts a segment group that occurs as the segment does.
         */
        private int segments(Dictionary.Segment parent, int parentNr, int level, int nr, JCO.Table segments,
                JCO.Table fields, JCO.Table values) {
            for (Dictionary.Segment s : parent.children) {
                int own = ++nr;
                boolean group = !s.children.isEmpty();
                int length = 0;
                for (int i = 0; i < s.fields.size(); i++) {
                    Dictionary.Entry f = s.fields.get(i);
                    fields.appendRow();
                    fields.setValue(s.type, "SEGMENTTYP");
                    fields.setValue(f.name, "FIELDNAME");
                    fields.setValue(f.length, "INTLEN");
                    fields.setValue(f.length, "EXTLEN");
                    fields.setValue(i + 1, "FIELD_POS");
                    fields.setValue(SEGMENT_DATA_BYTE_FIRST + length, "BYTE_FIRST");
                    fields.setValue(SEGMENT_DATA_BYTE_FIRST + length + f.length - 1, "BYTE_LAST");
                    fields.setValue(f.type, "DATATYPE");
                    fields.setValue(f.text, "DESCRP");
                    length += f.length;
                }
                for (String[] v : s.values) {
                    values.appendRow();
                    values.setValue(s.type, "STRNAME");
                    values.setValue(v[0], "FIELDNAME");
                    values.setValue(v[1], "FLDVALUE_L");
                    values.setValue(v[2], "FLDVALUE_H");
                    values.setValue(v[3], "DESCRP");
                }
                segments.appendRow();
                segments.setValue(own, "NR");
                segments.setValue(s.type, "SEGMENTTYP");
                segments.setValue(s.definition, "SEGMENTDEF");
                segments.setValue(length, "SEGLEN");
                segments.setValue(parentNr == 0 ? "" : parent.type, "PARSEG");
                segments.setValue(parentNr, "PARPNO");
                segments.setValue(group ? "X" : "", "PARFLG");
                segments.setValue(s.mandatory ? "X" : "", "MUSTFL");
                segments.setValue(s.min, "OCCMIN");
                segments.setValue(s.max, "OCCMAX");
                segments.setValue(level, "HLEVEL");
                segments.setValue(s.text, "DESCRP");
                if (group) {
                    segments.setValue(s.mandatory ? "X" : "", "GRP_MUSTFL");
                    segments.setValue(s.min, "GRP_OCCMIN");
                    segments.setValue(s.max, "GRP_OCCMAX");
                }
                nr = segments(s, own, level + 1, nr, segments, fields, values);
            }
            return nr;
        }

        /**
         * The outbound partner profile of table EDP13 whose key fields hold what the import
         * holds, copied field by field into the export; ENTRY_NOT_EXIST if there is none.
         */
        private void partnerProfile(JCO.Structure key, JCO.Structure data) {
            for (Map<String, String> row : dictionary.table("EDP13")) {
                boolean match = true;
                for (int i = 0; i < key.getNumFields() && match; i++) {
                    match = key.getString(i).trim().equals(row.get(key.getName(i)));
                }
                if (match) {
                    for (int i = 0; i < data.getNumFields(); i++) {
                        if (row.containsKey(data.getName(i))) {
                            data.setValue(row.get(data.getName(i)), i);
                        }
                    }
                    return;
                }
            }
            throw new JCO.AbapException("ENTRY_NOT_EXIST", "No outbound partner profile for "
                    + key.getString("RCVPRN").trim() + " and message type " + key.getString("MESTYP").trim());
        }

        /**
         * The rows of a table, each one line of DATA with the fields named in FIELDS (all fields
         * when FIELDS is empty) one after another; FIELDS returns where each one stands. Selections
         * in OPTIONS are not supported.
         */
        private void readTable(String name, JCO.Table options, JCO.Table fields, JCO.Table data) {
            List<Map<String, String>> rows = dictionary.table(name);
            if (rows == null) {
                throw new JCO.AbapException("TABLE_NOT_AVAILABLE", "Table " + name + " not available");
            }
            if (options.getNumRows() > 0) {
                throw new JCO.AbapException("OPTION_NOT_VALID", "Selections are not supported");
            }
            List<Dictionary.Entry> all = dictionary.structure(name);
            if (fields.getNumRows() == 0) {
                for (Dictionary.Entry e : all) {
                    fields.appendRow();
                    fields.setValue(e.name, "FIELDNAME");
                }
            }
            List<Dictionary.Entry> read = new ArrayList<>();
            int offset = 0;
            for (int i = 0; i < fields.getNumRows(); i++) {
                fields.setRow(i);
                String field = fields.getString("FIELDNAME").trim().toUpperCase();
                Dictionary.Entry e = all.stream().filter(f -> f.name.equals(field)).findFirst().orElse(null);
                if (e == null) {
                    throw new JCO.AbapException("FIELD_NOT_VALID", "Field " + field + " not in table " + name);
                }
                fields.setValue(offset, "OFFSET");
                fields.setValue(dictionary.chars(e, false), "LENGTH");
                fields.setValue(dictionary.typeLetter(e), "TYPE");
                fields.setValue(e.text, "FIELDTEXT");
                offset += dictionary.chars(e, false);
                read.add(e);
            }
            if (offset > 512) {
                throw new JCO.AbapException("DATA_BUFFER_EXCEEDED", "The fields read do not fit into DATA");
            }
            for (Map<String, String> row : rows) {
                StringBuilder wa = new StringBuilder();
                for (Dictionary.Entry e : read) {
                    String value = row.get(e.name);
                    wa.append(value).append(" ".repeat(dictionary.chars(e, false) - value.length()));
                }
                data.appendRow();
                data.setValue(wa.toString(), "WA");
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
