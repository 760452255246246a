/*
 * Stand-in for the class DefaultRepository of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The function interfaces of the partner, read once from functions.txt beside this class.
 */
public class DefaultRepository implements JCoRepository {

	private static final List<String> KINDS = Arrays.asList("IMPORT", "EXPORT", "CHANGING", "TABLES");
	private static final Map<String, Integer> TYPES = new HashMap<>();

	static {
		String[] names = { "CHAR", "DATE", "BCD", "TIME", "BYTE", null, "NUM", "FLOAT", "INT", "INT2", "INT1" };
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null) {
				TYPES.put(names[i], i);
			}
		}
		TYPES.put("DECF16", AbstractMetaData.TYPE_DECF16);
		TYPES.put("DECF34", AbstractMetaData.TYPE_DECF34);
		TYPES.put("STRING", AbstractMetaData.TYPE_STRING);
		TYPES.put("XSTRING", AbstractMetaData.TYPE_XSTRING);
	}

	private static final DefaultRepository INSTANCE = new DefaultRepository();

	/** Function name to the four parameter list layouts (null where the list is empty). */
	private final Map<String, AbstractMetaData[]> functions = new HashMap<>();

	private DefaultRepository() {
		// Function interfaces come from one local functions.txt, read once and shared by every
		// destination, whereas the JCo runtime looks them up in the partner system's dictionary.
		Map<String, List<List<String[]>>> lines = new LinkedHashMap<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				DefaultRepository.class.getResourceAsStream("functions.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+");
				List<List<String[]>> kinds = lines.computeIfAbsent(f[0], n -> {
					List<List<String[]>> l = new ArrayList<>();
					KINDS.forEach(k -> l.add(new ArrayList<>()));
					return l;
				});
				kinds.get(KINDS.indexOf(f[1])).add(f);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		lines.forEach((name, kinds) -> {
			AbstractMetaData[] lists = new AbstractMetaData[KINDS.size()];
			for (int k = 0; k < lists.length; k++) {
				List<String[]> params = kinds.get(k);
				if (!params.isEmpty()) {
					String[] names = new String[params.size()];
					int[] types = new int[names.length];
					int[] lengths = new int[names.length];
					for (int i = 0; i < names.length; i++) {
						names[i] = params.get(i)[2];
						types[i] = TYPES.get(params.get(i)[3]);
						lengths[i] = Integer.parseInt(params.get(i)[4]);
					}
					// Every row layout is null and TYPES holds no STRUCTURE or TABLE entry, so no
					// structure or table parameter can be described here, unlike JCo.
					lists[k] = new AbstractMetaData(KINDS.get(k), names, types, lengths, new AbstractMetaData[names.length]);
				}
			}
			functions.put(name, lists);
		});
	}

	public static DefaultRepository getInstance() {
		return INSTANCE;
	}

	/**
	 * @throws JCoException group 104 when the partner has no such function module
	 */
	public AbapFunction getFunction(String functionName) throws JCoException {
		AbstractMetaData[] lists = functions.get(functionName);
		if (lists == null) {
			throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "JCO_ERROR_SYSTEM_FAILURE",
					"Function module \"" + functionName + "\" not found.");
		}
		return new AbapFunction(functionName, lists[0], lists[1], lists[2], lists[3]);
	}
}
