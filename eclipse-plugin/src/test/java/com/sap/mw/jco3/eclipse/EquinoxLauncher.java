package com.sap.mw.jco3.eclipse;

import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.ext.ClientPassportManager;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.rt.AbapFunction;
import com.sap.conn.jco.rt.RfcDestination;
import com.sap.jdsr.writer.DsrIPassport;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Runs the plug-in in Equinox: the platform runtime bundles from the class path, the plug-in as
 * the directory bundle target/classes, and the com.sap.conn.jco stand-in packages exported by the
 * framework from the class path, so the runtime the plug-in registers with is the one the caller
 * sees. {@link #main} runs the plug-in's jobs once and prints what they give.
 */
public class EquinoxLauncher {

	/** The platform runtime bundles (file name prefixes of their jars), in install order. */
	static final String[] PLATFORM = { "org.eclipse.equinox.common-", "org.eclipse.core.jobs-",
			"org.eclipse.equinox.registry-", "org.osgi.service.prefs-", "org.eclipse.equinox.preferences-",
			"org.eclipse.core.contenttype-", "org.eclipse.equinox.app-", "org.eclipse.core.runtime-" };

	final File area;
	final Framework framework;
	final Bundle plugin;

	/**
	 * Starts the framework with its storage, instance area (Eclipse log, trace files) below area
	 * and installs the plug-in (not started).
	 */
	EquinoxLauncher(File area) throws Exception {
		this.area = area;
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", new File(area, "storage").getPath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", new File(area, "workspace").getPath());
		config.put("osgi.install.area", new File(area, "install").getPath());
		config.put("eclipse.ignoreApp", "true");
		// org.eclipse.core.contenttype requires a declarative services extender; none is needed here
		config.put("org.osgi.framework.system.capabilities.extra",
				"osgi.extender;osgi.extender=osgi.component;version:Version=\"1.5\"");
		config.put("org.osgi.framework.system.packages.extra",
				"com.sap.conn.jco,com.sap.conn.jco.ext,com.sap.conn.jco.rt,com.sap.jdsr.writer,com.sap.ide.support.collector");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		String[] classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
				.split(File.pathSeparator);
		Bundle runtime = null;
		for (String prefix : PLATFORM) {
			runtime = context.installBundle("reference:" + find(classPath, prefix).toURI());
		}
		runtime.start();
		plugin = context.installBundle("reference:" + find(classPath, null).toURI());
	}

	/**
	 * @return the class path jar whose name starts with prefix, or (prefix null) the plug-in's
	 *         classes directory
	 */
	private static File find(String[] classPath, String prefix) {
		for (String entry : classPath) {
			File file = new File(entry);
			if (prefix == null ? new File(file, "META-INF/MANIFEST.MF").isFile() && new File(file, ".options").isFile()
					: file.getName().startsWith(prefix) && file.getName().endsWith(".jar")) {
				return file;
			}
		}
		throw new IllegalStateException("Not on the class path: " + (prefix == null ? "the plug-in's classes" : prefix));
	}

	/**
	 * Calls a method of the plug-in's copy of a class (static when target is a class name) and
	 * throws what the method throws.
	 */
	Object call(Object target, String method, Class<?>[] types, Object... args) throws Exception {
		Class<?> type = target instanceof String ? plugin.loadClass((String) target) : target.getClass();
		Method m = type.getMethod(method, types);
		m.setAccessible(true);
		try {
			return m.invoke(target instanceof String ? null : target, args);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	void stop() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	/**
	 * Starts the plug-in, registers destination DEMO through Registry and calls STFC_CONNECTION on it
	 * with the text args[0] in a stateful context with a passport manager, then prints the SNC
	 * library path, the trace files and the registrations before and after the plug-in stops.
	 */
	public static void main(String[] args) throws Exception {
		EquinoxLauncher equinox = new EquinoxLauncher(Files.createTempDirectory("equinox").toFile());
		try {
			equinox.plugin.start();
			System.out.println("Plug-in " + equinox.plugin.getSymbolicName() + " " + equinox.plugin.getVersion()
					+ " state " + equinox.plugin.getState() + " in " + equinox.framework.getSymbolicName() + " "
					+ equinox.framework.getVersion());
			printRegistrations();

			Properties logon = new Properties();
			logon.setProperty("jco.client.client", "001");
			logon.setProperty("jco.client.user", System.getProperty("user.name"));
			logon.setProperty("jco.client.lang", "EN");
			logon.setProperty("jco.client.ashost", "localhost");
			logon.setProperty("jco.client.sysnr", "00");
			Object destinations = equinox.call("com.sap.mw.jco3.eclipse.Registry", "getDestinationDataRegistry", new Class<?>[0]);
			equinox.call(destinations, "register", new Class<?>[] { String.class, Properties.class }, "DEMO", logon);
			System.out.println("Registered destinations: " + equinox.call(destinations, "getRegisteredDestinationKeys", new Class<?>[0]));

			ClientPassportManager passports = new ClientPassportManager() {
				public DsrIPassport callStarted(int clientID, String systemID, String functionName) {
					System.out.println("Passport manager: call of " + functionName + " on " + systemID + " by client " + clientID);
					return null;
				}

				public void callFinished(int clientID, long sentBytes, long receivedBytes) {
					System.out.println("Passport manager: client " + clientID + " sent " + sentBytes + " and received " + receivedBytes + " bytes");
				}
			};
			Callable<String> call = () -> {
				RfcDestination destination = (RfcDestination) JCoDestinationManager.getDestination("DEMO", null);
				JCoContext.begin(destination);
				try {
					System.out.println("Session " + Environment.getSessionReferenceProvider().getCurrentSessionReference(null).getID()
							+ ", conversation " + destination.getAttributes().getCPICConversationID());
					AbapFunction function = (AbapFunction) destination.getRepository().getFunction("STFC_CONNECTION");
					function.getImportParameterList().setValue(0, args.length > 0 ? args[0] : "Hello from Equinox");
					function.execute(destination, null, null);
					return function.getExportParameterList().getString(0) + " | " + function.getExportParameterList().getString(1);
				} finally {
					JCoContext.end(destination);
				}
			};
			System.out.println("STFC_CONNECTION: " + equinox.call("com.sap.mw.jco3.eclipse.Registry", "runWithPassportManager",
					new Class<?>[] { Callable.class, ClientPassportManager.class }, call, passports));

			System.out.println("SNC library: " + equinox.call("com.sap.mw.jco3.eclipse.SncAccess", "getSncLibraryPath", new Class<?>[0]));
			Object traceFiles = equinox.plugin.loadClass("com.sap.mw.jco3.eclipse.internal.support.JCoTraceFileProvider")
					.getConstructor().newInstance();
			Map<?, ?> files = (Map<?, ?>) equinox.call(traceFiles, "getData",
					new Class<?>[] { String.class, equinox.plugin.loadClass("org.eclipse.core.runtime.IProgressMonitor") },
					"com.sap.conn.jco.eclipse.traceFiles", null);
			String tracePath = com.sap.conn.jco.JCo.getTracePath();
			System.out.println("Trace files in " + (tracePath != null ? tracePath
					: equinox.call("com.sap.mw.jco3.eclipse.internal.Activator", "defaultJCoTracePath", new Class<?>[0])) + ": " + files.keySet());
			for (Object stream : files.values()) {
				((java.io.InputStream) stream).close();
			}

			equinox.plugin.stop();
			System.out.println("Plug-in stopped, state " + equinox.plugin.getState());
			printRegistrations();
		} finally {
			equinox.stop();
			try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(equinox.area.toPath())) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
	}

	private static void printRegistrations() {
		System.out.println("Registered with the runtime: " + name(Environment.getDestinationDataProvider()) + ", "
				+ name(Environment.getSessionReferenceProvider()) + ", " + name(Environment.getClientPassportManager()));
	}

	private static String name(Object o) {
		return o == null ? "none" : o.getClass().getSimpleName();
	}
}
