/*
 * Tests the activator's effect on the com.sap.conn.jco runtime without a framework. Each test
 * starts a new Activator with a proxy BundleContext and, unless the test has already stopped it,
 * stops it afterwards. Destinations go in through Registry and come back out through
 * JCoDestinationManager, sessions come from the SessionReferenceProvider in Environment, and
 * passport managers are set around a function call by Registry.runWithPassportManager. The last
 * test covers failure before start and failure when another destination provider already holds the
 * runtime.
 */
package com.sap.mw.jco3.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.ext.ClientPassportManager;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionEventListener;
import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.sap.conn.jco.rt.AbapFunction;
import com.sap.conn.jco.rt.RfcDestination;
import com.sap.jdsr.writer.DsrIPassport;
import com.sap.mw.jco3.eclipse.internal.Activator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The plug-in's jobs with a BundleContext outside the platform, through the com.sap.conn.jco
 * runtime the activator registers with.
 */
class PluginJobsTest {

	/** Registers services nowhere; its bundle only has the plug-in's name (for the log). */
	private static final BundleContext CONTEXT = (BundleContext) Proxy.newProxyInstance(
			PluginJobsTest.class.getClassLoader(), new Class<?>[] { BundleContext.class },
			(proxy, method, args) -> method.getName().equals("registerService")
					? Proxy.newProxyInstance(PluginJobsTest.class.getClassLoader(),
							new Class<?>[] { ServiceRegistration.class }, (p, m, a) -> null)
					: method.getName().equals("getBundle")
							? Proxy.newProxyInstance(PluginJobsTest.class.getClassLoader(), new Class<?>[] { Bundle.class },
									(p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null)
							: null);

	/**
	 * Set to null by a test that stops the activator itself, so the after-each step does not stop
	 * it a second time.
	 */
	private Activator activator;

	@BeforeEach
	void start() throws Exception {
		// A new activator for each test; its start registers the plug-in's providers in
		// Environment.
		activator = new Activator();
		activator.start(CONTEXT);
	}

	@AfterEach
	void stop() throws Exception {
		if (activator != null) {
			activator.stop(CONTEXT);
		}
	}

	/**
	 * The properties differ only in user, which lets the tests tell destinations apart; the
	 * runtime reports the user in upper case, so "generated" comes back as GENERATED.
	 */
	static Properties logon(String user) {
		Properties logon = new Properties();
		logon.setProperty("jco.client.client", "001");
		logon.setProperty("jco.client.user", user);
		logon.setProperty("jco.client.lang", "EN");
		logon.setProperty("jco.client.ashost", "localhost");
		return logon;
	}

	/**
	 * The cast gives access to getAttributes, which is used to read back the destination name and
	 * the user.
	 */
	static RfcDestination destination(String name) throws JCoException {
		return (RfcDestination) JCoDestinationManager.getDestination(name, null);
	}

	@Test
	void destinationsRegisteredThroughRegistryReachTheRuntime() throws Exception {
		// Three ways to register: by name with properties, with a generated key, and by name with
		// a lambda that supplies the properties.
		IDestinationDataRegistry registry = Registry.getDestinationDataRegistry();
		registry.register("STATIC", logon("static"));
		String generated = registry.register(logon("generated"));
		registry.register("CALLBACK", () -> logon("callback"));

		assertEquals("STATIC", destination("STATIC").getAttributes().getDestination());
		assertTrue(generated.startsWith("generatedJcoDestinationKey_"));
		assertEquals("GENERATED", destination(generated).getAttributes().getUser());
		assertEquals("CALLBACK", destination("CALLBACK").getAttributes().getUser());
		// A count of exactly three shows that no destination from another test remains.
		assertEquals(3, registry.getRegisteredDestinationKeys().size());

		registry.unregister("STATIC");
		// Once STATIC is unregistered, the runtime can no longer resolve it, and the lookup fails
		// with exception group 106.
		assertEquals(106, assertThrows(JCoException.class, () -> destination("STATIC")).getGroup());
		assertFalse(registry.getRegisteredDestinationKeys().contains("STATIC"));
	}

	@Test
	void defaultSessionIsOnePerThreadUntilItsContextFinishes() throws Exception {
		Registry.getDestinationDataRegistry().register("SESSION", logon("session"));
		SessionReferenceProvider sessions = Environment.getSessionReferenceProvider();
		RfcDestination destination = destination("SESSION");

		// Inside a context, the default provider returns the same session ID on each call, and
		// that session counts as alive.
		JCoContext.begin(destination);
		String first = sessions.getCurrentSessionReference(null).getID();
		assertEquals(first, sessions.getCurrentSessionReference(null).getID());
		assertTrue(sessions.isSessionAlive(first));
		JCoContext.end(destination);
		// Ending the context finishes the session, so the next request on this thread gets a new
		// ID.
		assertNotEquals(first, sessions.getCurrentSessionReference(null).getID());

		AtomicReference<String> other = new AtomicReference<>();
		// Another thread gets its own session, which is not alive because no context was begun
		// there.
		Thread thread = new Thread(() -> other.set(sessions.getCurrentSessionReference(null).getID()));
		thread.start();
		thread.join();
		assertNotEquals(first, other.get());
		assertFalse(sessions.isSessionAlive(other.get()));
	}

	@Test
	void scopeTypeUsesItsRegisteredProviderUntilReplaced() {
		IClientSessionRegistry registry = Registry.getClientSessionRegistry();
		FixedSessionProvider provider = new FixedSessionProvider();
		registry.register("myScope", provider);
		SessionReferenceProvider sessions = Environment.getSessionReferenceProvider();

		// A request with scope myScope goes to the registered provider, while a null scope still
		// uses the default, so the two IDs differ.
		JCoSessionReference session = sessions.getCurrentSessionReference("myScope");
		assertEquals(provider.id, session.getID());
		assertTrue(sessions.isSessionAlive(provider.id));
		assertNotEquals(provider.id, sessions.getCurrentSessionReference(null).getID());

		// After replacement the old ID is no longer alive, even though the replaced provider would
		// still answer true, so only the current provider for a scope is asked.
		registry.register("myScope", new FixedSessionProvider());
		assertFalse(sessions.isSessionAlive(provider.id));
		// An empty scope name is refused.
		assertThrows(IllegalArgumentException.class, () -> registry.register("", provider));
	}

	@Test
	void passportManagerServesTheCallsOfTheCallableOnly() throws Exception {
		Registry.getDestinationDataRegistry().register("PASSPORT", logon("passport"));
		List<String> calls = new ArrayList<>();
		ClientPassportManager manager = new ClientPassportManager() {
			public DsrIPassport callStarted(int clientID, String systemID, String functionName) {
				calls.add(functionName);
				return null;
			}

			public void callFinished(int clientID, long sentBytes, long receivedBytes) {
				calls.add("finished");
			}
		};

		// Only the execution inside the callable reaches the manager; the second execute adds
		// nothing, so the list holds one start and one finish.
		assertEquals("ok", Registry.runWithPassportManager(() -> {
			execute("PASSPORT");
			return "ok";
		}, manager));
		execute("PASSPORT");
		assertEquals(List.of("STFC_CONNECTION", "finished"), calls);

		// An exception from the callable comes back wrapped in InvocationTargetException with that
		// same instance as its cause.
		IllegalStateException failure = new IllegalStateException("failed");
		assertSame(failure, assertThrows(InvocationTargetException.class,
				() -> Registry.runWithPassportManager(() -> { throw failure; }, manager)).getCause());
		// A null callable is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Registry.runWithPassportManager(null, manager));
	}

	/**
	 * Runs STFC_CONNECTION on the named destination with default import values, so that the
	 * runtime reports a call to the passport manager.
	 */
	private static void execute(String destinationName) throws JCoException {
		RfcDestination destination = destination(destinationName);
		AbapFunction function = (AbapFunction) destination.getRepository().getFunction("STFC_CONNECTION");
		function.execute(destination, null, null);
	}

	@Test
	void registriesFailBeforeStartAndWhenTheRuntimeHasOtherProviders() throws Exception {
		// The activator is stopped here and the field cleared, so the after-each step skips it;
		// after this, both Registry entry points fail with IllegalStateException.
		activator.stop(CONTEXT);
		activator = null;
		assertTrue(assertThrows(IllegalStateException.class, Registry::getDestinationDataRegistry)
				.getMessage().contains("is not initialized"));
		assertThrows(IllegalStateException.class, () -> Registry.runWithPassportManager(() -> null, null));

		// The provider knows no destinations; it is registered before the activator starts so that
		// the activator cannot register its own destination provider.
		DestinationDataProvider other = new DestinationDataProvider() {
			public Properties getDestinationProperties(String destinationName) {
				return null;
			}

			public SSLContext getSSLContext(String destinationName) {
				return null;
			}

			public boolean supportsEvents() {
				return false;
			}

			public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
			}
		};
		Environment.registerDestinationDataProvider(other);
		try {
			// start() sets a new activator, which the after-each step stops; the failed activation
			// makes both registries throw IllegalStateException.
			start();
			assertEquals("JCo destination data provider registry could not be activated",
					assertThrows(IllegalStateException.class, Registry::getDestinationDataRegistry).getMessage());
			assertThrows(IllegalStateException.class, Registry::getClientSessionRegistry);
		} finally {
			// the other two registrations stay, as the activator leaves them when one fails
			Environment.unregisterSessionReferenceProvider(Environment.getSessionReferenceProvider());
			// Removing the other provider lets the activators of later tests register theirs.
			Environment.unregisterDestinationDataProvider(other);
		}
	}

	/** A provider with one session that is alive. */
	static class FixedSessionProvider implements SessionReferenceProvider {
		/**
		 * A random ID for each instance keeps two providers from sharing a session ID, which the
		 * replacement check above relies on.
		 */
		final String id = UUID.randomUUID().toString();

		/**
		 * Every scope and every call gets the same ID, and the context callbacks do nothing.
		 */
		public JCoSessionReference getCurrentSessionReference(String scopeType) {
			return new JCoSessionReference() {
				public void contextStarted() {
				}

				public void contextFinished() {
				}

				public String getID() {
					return id;
				}
			};
		}

		/**
		 * Only its own ID counts as alive, so an ID from any other provider gives false here.
		 */
		public boolean isSessionAlive(String sessionId) {
			return id.equals(sessionId);
		}

		public void jcoServerSessionContinued(String sessionID) {
		}

		public void jcoServerSessionFinished(String sessionID) {
		}

		public void jcoServerSessionPassivated(String sessionID) {
		}

		/**
		 * The server-side methods do nothing or return null, and supportsEvents is false, so no
		 * event listener is used.
		 */
		public JCoSessionReference jcoServerSessionStarted() {
			return null;
		}

		public boolean supportsEvents() {
			return false;
		}

		public void setSessionEventListener(SessionEventListener sessionEventListener) {
		}
	}
}
