/*
 * Tests the plug-in as a bundle started in an Equinox framework built by EquinoxLauncher over a
 * per-class temporary area. Plug-in classes are reached only by reflection through the bundle,
 * while the runtime's Environment is read directly because the framework exports those packages
 * from the class path. One launcher and one started plug-in are shared by all tests, so the test
 * that stops the plug-in restarts it in finally and the test that sets jco.trace_path clears it
 * before returning. The tests cover provider registration on start and removal on stop, debug
 * option tracking, the trace file provider and the SNC library lookup.
 */
package com.sap.mw.jco3.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sap.conn.jco.ext.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in as a bundle in Equinox (see {@link EquinoxLauncher}).
 */
class EquinoxPluginTest {

	/**
	 * Debug options are keyed under this ID, for example com.sap.conn.jco.eclipse/debug and
	 * com.sap.conn.jco.eclipse/debug/destinations.
	 */
	private static final String PLUGIN_ID = "com.sap.conn.jco.eclipse";

	/**
	 * Being static, it is one directory for the whole class, holding the launcher's storage,
	 * workspace and install areas as well as the files the tests write.
	 */
	@TempDir
	static File area;

	private static EquinoxLauncher equinox;

	@BeforeAll
	static void launch() throws Exception {
		// The constructor installs the plug-in without starting it, so the tests would otherwise
		// find no providers registered.
		equinox = new EquinoxLauncher(area);
		equinox.plugin.start();
	}

	@AfterAll
	static void shutdown() throws Exception {
		equinox.stop();
	}

	@Test
	void startRegistersAndStopUnregistersTheProviders() throws Exception {
		// Loading Registry through the bundle yields the framework's copy, so its loader is the
		// plug-in's loader, the one the registered destination provider must also come from.
		ClassLoader plugin = equinox.plugin.loadClass("com.sap.mw.jco3.eclipse.Registry").getClassLoader();
		assertSame(plugin, Environment.getDestinationDataProvider().getClass().getClassLoader());
		assertEquals("SessionReferenceProviderDelegator", Environment.getSessionReferenceProvider().getClass().getSimpleName());
		assertEquals("ClientPassportRegistry", Environment.getClientPassportManager().getClass().getSimpleName());

		// Stopping must clear all three registrations, and Registry must then refuse use with an
		// "is not initialized" message.
		equinox.plugin.stop();
		try {
			assertNull(Environment.getDestinationDataProvider());
			assertNull(Environment.getSessionReferenceProvider());
			assertNull(Environment.getClientPassportManager());
			assertTrue(assertThrows(IllegalStateException.class, () -> equinox.call("com.sap.mw.jco3.eclipse.Registry",
					"getDestinationDataRegistry", new Class<?>[0])).getMessage().contains("is not initialized"));
		} finally {
			// Restarting in finally leaves providers registered for the other tests sharing this
			// framework, even when an assertion above fails.
			equinox.plugin.start();
		}
	}

	@Test
	void debugOptionsSwitchTheTraceCategories() throws Exception {
		// The framework registers DebugOptions itself; giving it a file and enabling debug lets
		// option changes reach the plug-in and its trace output land in trace.log.
		DebugOptions options = equinox.framework.getBundleContext()
				.getService(equinox.framework.getBundleContext().getServiceReference(DebugOptions.class));
		File trace = new File(area, "trace.log");
		options.setFile(trace);
		options.setDebugEnabled(true);
		// A category option alone leaves every flag false; only once /debug is true do debug and
		// debugDestinations turn on, while sessions and passport stay off.
		options.setOption(PLUGIN_ID + "/debug/destinations", "true");
		assertEquals(List.of(false, false, false, false), flags());
		options.setOption(PLUGIN_ID + "/debug", "true");
		assertEquals(List.of(true, true, false, false), flags());

		// Registering with empty properties is enough to produce the traced line "Added
		// destination TRACED".
		Object registry = equinox.call("com.sap.mw.jco3.eclipse.Registry", "getDestinationDataRegistry", new Class<?>[0]);
		equinox.call(registry, "register", new Class<?>[] { String.class, Properties.class }, "TRACED", new Properties());
		assertTrue(Files.readString(trace.toPath()).contains("Added destination TRACED"));

		// Turning /debug off clears all four flags, including debugDestinations, whose own option
		// is still true.
		options.setOption(PLUGIN_ID + "/debug", "false");
		assertEquals(List.of(false, false, false, false), flags());
	}

	/** debug, debugDestinations, debugSessions, debugPassport of the plug-in's activator */
	private static List<Boolean> flags() throws Exception {
		// The flags are read from the bundle's copy of Activator, because that is the copy the
		// running plug-in updates.
		Class<?> activator = equinox.plugin.loadClass("com.sap.mw.jco3.eclipse.internal.Activator");
		return List.of(((AtomicBoolean) activator.getField("debug").get(null)).get(),
				((AtomicBoolean) activator.getField("debugDestinations").get(null)).get(),
				((AtomicBoolean) activator.getField("debugSessions").get(null)).get(),
				((AtomicBoolean) activator.getField("debugPassport").get(null)).get());
	}

	@Test
	void traceFilesOfTheRuntimeOrBesideTheEclipseLog() throws Exception {
		// Without jco.trace_path the provider reads workspace/.metadata, the launcher's instance
		// area; both directories get the same five files, each holding its own name as content.
		File metadata = new File(new File(area, "workspace"), ".metadata");
		File configured = new File(area, "traces");
		for (File dir : new File[] { metadata, configured }) {
			dir.mkdirs();
			for (String name : new String[] { "JCO_1.trc", "CPIC_2.trc", "jco_rfc3.trc", "jco_4.trc", "JCO_5.log" }) {
				Files.writeString(new File(dir, name).toPath(), name);
			}
		}
		// The result keeps JCO_1.trc, CPIC_2.trc and jco_rfc3.trc and leaves out jco_4.trc and
		// JCO_5.log, so the provider selects files by name pattern, not by the .trc extension
		// alone.
		assertEquals(Set.of("JCO_1.trc", "CPIC_2.trc", "jco_rfc3.trc"), traceFiles());
		// Both directories hold identical names, so only deleting CPIC_2.trc from the configured
		// directory shows which directory is read once the property is set.
		System.setProperty("jco.trace_path", configured.getPath());
		try {
			assertEquals(Set.of("JCO_1.trc", "CPIC_2.trc", "jco_rfc3.trc"), traceFiles());
			Files.delete(new File(configured, "CPIC_2.trc").toPath());
			assertEquals(Set.of("JCO_1.trc", "jco_rfc3.trc"), traceFiles());
		} finally {
			System.clearProperty("jco.trace_path");
		}
		Object provider = equinox.plugin.loadClass("com.sap.mw.jco3.eclipse.internal.support.JCoTraceFileProvider")
				.getConstructor().newInstance();
		// Any data ID other than the trace files ID gives null.
		assertNull(equinox.call(provider, "getData", new Class<?>[] { String.class,
				equinox.plugin.loadClass("org.eclipse.core.runtime.IProgressMonitor") }, "other", null));
	}

	/**
	 * Calls getData with the trace files ID and returns the names sorted; each stream must hold
	 * exactly its file name and is closed by try-with-resources.
	 */
	private static Set<String> traceFiles() throws Exception {
		Object provider = equinox.plugin.loadClass("com.sap.mw.jco3.eclipse.internal.support.JCoTraceFileProvider")
				.getConstructor().newInstance();
		Map<?, ?> files = (Map<?, ?>) equinox.call(provider, "getData", new Class<?>[] { String.class,
				equinox.plugin.loadClass("org.eclipse.core.runtime.IProgressMonitor") }, "com.sap.conn.jco.eclipse.traceFiles", null);
		Set<String> names = new TreeSet<>();
		for (Map.Entry<?, ?> file : files.entrySet()) {
			try (InputStream in = (InputStream) file.getValue()) {
				assertEquals(file.getKey().toString(), new String(in.readAllBytes()));
			}
			names.add(file.getKey().toString());
		}
		return names;
	}

	@Test
	void sncLibraryOfThePlatformArchitectureWithTheBundledMessages() throws Exception {
		// x86_64 and aarch64 read SNC_LIB_64, any other architecture SNC_LIB; the test is skipped
		// when that variable is set, since the lookup would then use it.
		String variable = List.of("x86_64", "aarch64").contains(equinox.call("org.eclipse.core.runtime.Platform", "getOSArch", new Class<?>[0]))
				? "SNC_LIB_64" : "SNC_LIB";
		assumeTrue(System.getenv(variable) == null);
		Object snc = equinox.call("com.sap.mw.jco3.eclipse.SncAccess", "getInstance", new Class<?>[0]);
		// Windows is skipped because it has a default location, so the message below would not
		// apply.
		assumeTrue(!"win32".equals(equinox.call("org.eclipse.core.runtime.Platform", "getOS", new Class<?>[0])));
		assertEquals("Environment variable " + variable + " is not defined; no default SNC library location is known for this platform.",
				assertThrows(IllegalStateException.class, () -> equinox.call(snc, "getSNCLibraryPath", new Class<?>[0])).getMessage());
		// For the same missing variable, the static getSncLibraryPath returns null where the
		// instance method throws.
		assertNull(equinox.call("com.sap.mw.jco3.eclipse.SncAccess", "getSncLibraryPath", new Class<?>[0]));
	}
}
