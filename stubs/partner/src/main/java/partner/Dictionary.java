/*
 * Part of the partner system stand-in: the dictionary of its application server, read from the data
 * file dictionary.txt shipped beside this class: function interfaces and structures, each with the
 * layout a non-Unicode or a Unicode caller sees (fields without gaps, character fields one or two
 * bytes per character), the rows of database tables, and IDoc types.
 */
package partner;

import com.sap.mw.jco.JCO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Dictionary {

    /** One field of a structure, or one parameter of a function (class I, E, C, T or X). */
    static final class Entry {
        final char paramClass;
        final String name;
        final String type;
        final int length;
        final int decimals;
        final boolean optional;
        final String text;

        Entry(char paramClass, String name, String type, int length, int decimals, boolean optional, String text) {
            this.paramClass = paramClass;
            this.name = name;
            this.type = type;
            this.length = length;
            this.decimals = decimals;
            this.optional = optional;
            this.text = text;
        }
    }

    /**
     * A segment of an IDoc type, with its fields (class ' ', type = data type), the permitted
     * values of its fields and its child segments; the IDoc type itself is the root.
     */
    static final class Segment {
        final String type;
        final String definition;
        final int min;
        final int max;
        final boolean mandatory;
        final String text;
        final int indent;
        final List<Entry> fields = new ArrayList<>();
        /** FIELD, LOW, HIGH, text */
        final List<String[]> values = new ArrayList<>();
        final List<Segment> children = new ArrayList<>();

        Segment(String type, String definition, int min, int max, boolean mandatory, String text, int indent) {
            this.type = type;
            this.definition = definition;
            this.min = min;
            this.max = max;
            this.mandatory = mandatory;
            this.text = text;
            this.indent = indent;
        }
    }

    private final Map<String, List<Entry>> structures = new LinkedHashMap<>();
    private final Map<String, List<Entry>> functions = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, Segment> idocTypes = new LinkedHashMap<>();

    /** Reads dictionary.txt from beside this class. */
    static Dictionary load() throws IOException {
        try (InputStream in = Dictionary.class.getResourceAsStream("dictionary.txt")) {
            if (in == null) {
                throw new IOException("dictionary.txt not found beside " + Dictionary.class.getName());
            }
            return new Dictionary(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
    }

    private Dictionary(BufferedReader in) throws IOException {
        List<Entry> block = null;
        boolean function = false;
        List<Map<String, String>> rows = null;
        List<Entry> columns = null;
        List<Segment> segments = null;
        int lineNo = 0;
        for (String line; (line = in.readLine()) != null;) {
            lineNo++;
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            String[] w = t.split("\\s+", 2);
            if (!Character.isWhitespace(line.charAt(0))) {
                block = null;
                rows = null;
                segments = null;
                if (w.length < 2) {
                    throw new IOException("dictionary.txt:" + lineNo + ": name expected");
                }
                String name = w[1].trim();
                switch (w[0]) {
                    case "structure":
                    case "function":
                        function = w[0].equals("function");
                        block = new ArrayList<>();
                        (function ? functions : structures).put(name, block);
                        break;
                    case "table":
                        columns = structures.get(name);
                        if (columns == null) {
                            throw new IOException("dictionary.txt:" + lineNo + ": structure " + name + " not given before");
                        }
                        rows = new ArrayList<>();
                        tables.put(name, rows);
                        break;
                    case "idoctype":
                        String[] n = name.split("\\s+", 2);
                        segments = new ArrayList<>();
                        segments.add(new Segment(n[0], "", 0, 0, false, n.length > 1 ? n[1] : "", 0));
                        idocTypes.put(n[0], segments.get(0));
                        break;
                    default:
                        throw new IOException("dictionary.txt:" + lineNo + ": structure, function, table or idoctype expected");
                }
            } else if (block != null) {
                block.add(function ? parameter(t, lineNo) : field(' ', t));
            } else if (rows != null) {
                String[] v = t.split("\\|", -1);
                if (v.length > columns.size()) {
                    throw new IOException("dictionary.txt:" + lineNo + ": more values than fields");
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.size(); i++) {
                    row.put(columns.get(i).name, i < v.length ? v[i].trim() : "");
                }
                rows.add(row);
            } else if (segments != null) {
                segmentLine(segments, line, t, lineNo);
            } else {
                throw new IOException("dictionary.txt:" + lineNo + ": entry outside a block");
            }
        }
    }

    /**
     * A line of an IDoc type: it belongs to the last segment indented less (the IDoc type at
     * last); the path of segments to the current line is <code>open</code>.
     */
    private static void segmentLine(List<Segment> open, String line, String t, int lineNo) throws IOException {
        int indent = 0;
        while (Character.isWhitespace(line.charAt(indent))) {
            indent++;
        }
        while (open.get(open.size() - 1).indent >= indent) {
            open.remove(open.size() - 1);
        }
        Segment owner = open.get(open.size() - 1);
        String[] w = t.split("\\s+");
        try {
            switch (w[0]) {
                case "segment":
                    boolean mandatory = w.length > 5 && w[5].equals("mandatory");
                    int k = mandatory ? 6 : 5;
                    Segment s = new Segment(w[1], w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4]), mandatory,
                            String.join(" ", Arrays.copyOfRange(w, Math.min(k, w.length), w.length)), indent);
                    owner.children.add(s);
                    open.add(s);
                    break;
                case "field":
                    owner.fields.add(field(' ', t.substring(w[0].length()).trim()));
                    break;
                case "value":
                    owner.values.add(new String[] {w[1], w[2], w[3],
                            String.join(" ", Arrays.copyOfRange(w, Math.min(4, w.length), w.length))});
                    break;
                default:
                    throw new IOException("dictionary.txt:" + lineNo + ": segment, field or value expected");
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            throw new IOException("dictionary.txt:" + lineNo + ": incomplete " + w[0] + " line");
        }
    }

    private Entry parameter(String t, int lineNo) throws IOException {
        String[] w = t.split("\\s+", 2);
        if (w[0].length() != 1 || "IECTX".indexOf(w[0].charAt(0)) < 0 || w.length < 2) {
            throw new IOException("dictionary.txt:" + lineNo + ": parameter class I, E, C, T or X expected");
        }
        if (w[0].charAt(0) == 'X') {
            String[] x = w[1].split("\\s+", 2);
            return new Entry('X', x[0], "", 0, 0, false, x.length > 1 ? x[1] : "");
        }
        return field(w[0].charAt(0), w[1]);
    }

    /** NAME TYPE [LENGTH [DECIMALS]] [optional] text */
    private static Entry field(char paramClass, String t) {
        String[] w = t.split("\\s+");
        int k = 2;
        int length = 0;
        int decimals = 0;
        if (k < w.length && w[k].matches("\\d+")) {
            length = Integer.parseInt(w[k++]);
            if (k < w.length && w[k].matches("\\d+")) {
                decimals = Integer.parseInt(w[k++]);
            }
        }
        boolean optional = k < w.length && w[k].equals("optional");
        if (optional) {
            k++;
        }
        return new Entry(paramClass, w[0], w[1], length, decimals, optional,
                String.join(" ", Arrays.copyOfRange(w, k, w.length)));
    }

    /** The parameters of a function; null for a function the dictionary does not hold. */
    List<Entry> function(String name) {
        return functions.get(name);
    }

    /** The fields of a structure; null for a structure the dictionary does not hold. */
    List<Entry> structure(String name) {
        return structures.get(name);
    }

    /** The rows of a table, each field name to value; null for a table the dictionary does not hold. */
    List<Map<String, String>> table(String name) {
        return tables.get(name);
    }

    /** An IDoc type: the root of its segments; null for a type the dictionary does not hold. */
    Segment idocType(String name) {
        return idocTypes.get(name);
    }

    boolean isStructure(Entry e) {
        return structures.containsKey(e.type);
    }

    /** The type code of a field or parameter. */
    int typeCode(Entry e) {
        if (e.paramClass == 'X') {
            return JCO.TYPE_EXCEPTION;
        }
        if (e.paramClass == 'T') {
            return JCO.TYPE_TABLE;
        }
        if (isStructure(e)) {
            return JCO.TYPE_STRUCTURE;
        }
        switch (e.type) {
            case "C": return JCO.TYPE_CHAR;
            case "D": return JCO.TYPE_DATE;
            case "P": return JCO.TYPE_BCD;
            case "T": return JCO.TYPE_TIME;
            case "X": return JCO.TYPE_BYTE;
            case "N": return JCO.TYPE_NUM;
            case "F": return JCO.TYPE_FLOAT;
            case "I": return JCO.TYPE_INT;
            case "s": return JCO.TYPE_INT2;
            case "b": return JCO.TYPE_INT1;
            case "g": return JCO.TYPE_STRING;
            case "y": return JCO.TYPE_XSTRING;
            default: throw new IllegalStateException("type " + e.type + " of " + e.name + " unknown");
        }
    }

    /** The ABAP type letter: the type's own letter, u for a structure, h for a table. */
    String typeLetter(Entry e) {
        return e.paramClass == 'X' ? "" : e.paramClass == 'T' ? "h" : isStructure(e) ? "u" : e.type;
    }

    /** The length in characters of a character-like field, else its length in bytes. */
    int chars(Entry e, boolean unicode) {
        switch (e.type) {
            case "D": return 8;
            case "T": return 6;
            case "C":
            case "N": return e.length;
            default: return bytes(e, unicode);
        }
    }

    /** The length in bytes in the layout of a non-Unicode or Unicode caller (row length of a table). */
    int bytes(Entry e, boolean unicode) {
        if (e.paramClass == 'X') {
            return 0;
        }
        if (isStructure(e)) {
            return length(e.type, unicode);
        }
        switch (e.type) {
            case "C":
            case "N":
            case "D":
            case "T": return chars(e, false) * (unicode ? 2 : 1);
            case "X":
            case "P": return e.length;
            case "I": return 4;
            case "s": return 2;
            case "b": return 1;
            case "F":
            case "g":
            case "y": return 8;
            default: throw new IllegalStateException("type " + e.type + " of " + e.name + " unknown");
        }
    }

    /** The length in bytes of a structure. */
    int length(String structure, boolean unicode) {
        int n = 0;
        for (Entry f : structures.get(structure)) {
            n += bytes(f, unicode);
        }
        return n;
    }

    /** A repository of all functions and structures in the layout of a non-Unicode or Unicode caller. */
    JCO.BasicRepository repository(String name, boolean unicode) {
        JCO.BasicRepository rep = new JCO.BasicRepository(name);
        for (Map.Entry<String, List<Entry>> s : structures.entrySet()) {
            rep.addStructureDefinitionToCache(metaData(s.getKey(), s.getValue(), unicode, false));
        }
        for (Map.Entry<String, List<Entry>> f : functions.entrySet()) {
            rep.addFunctionInterfaceToCache(metaData(f.getKey(), f.getValue(), unicode, true));
        }
        return rep;
    }

    private JCO.MetaData metaData(String name, List<Entry> entries, boolean unicode, boolean function) {
        JCO.MetaData md = new JCO.MetaData(name, entries.size());
        int[] offsets = offsets(entries, unicode);
        for (int i = 0; i < offsets.length; i++) {
            Entry e = entries.get(i);
            int type = typeCode(e);
            int flags = !function ? 0 : e.paramClass == 'I' ? JCO.IMPORT_PARAMETER : e.paramClass == 'E'
                    ? JCO.EXPORT_PARAMETER : e.paramClass == 'C' ? JCO.IMPORT_PARAMETER | JCO.EXPORT_PARAMETER : 0;
            if (e.optional) {
                flags |= JCO.OPTIONAL_PARAMETER;
            }
            md.addInfo(e.name, type, chars(e, unicode), bytes(e, unicode), offsets[i], e.decimals, null, e.text,
                    flags, isStructure(e) ? e.type : null, null);
        }
        if (!function) {
            md.setTabLength(length(name, unicode));
        }
        return md;
    }

    /** The offset of each entry within its parameter class (within the structure for fields). */
    int[] offsets(List<Entry> entries, boolean unicode) {
        int[] next = new int[128];
        int[] offsets = new int[entries.size()];
        for (int i = 0; i < offsets.length; i++) {
            Entry e = entries.get(i);
            offsets[i] = next[e.paramClass];
            next[e.paramClass] += bytes(e, unicode);
        }
        return offsets;
    }
}
