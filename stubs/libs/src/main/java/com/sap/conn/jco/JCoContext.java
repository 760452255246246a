/*
 * Stand-in for the class JCoContext of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionReferenceProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stateful contexts: between begin and end all calls of the current session over a destination
 * share one connection. The session is the one the SessionReferenceProvider registered with
 * {@link Environment} returns for the destination's scope type, else one per thread. The session
 * reference is told when its context starts and finishes; contexts of sessions the provider
 * reports dead are dropped.
 */
public final class JCoContext {

	/** Session ID to (destination name to conversation ID). Guarded by the class lock. */
	private static final Map<String, Map<String, String>> contexts = new HashMap<>();

	private static final AtomicInteger conversations = new AtomicInteger();

	private static final ThreadLocal<JCoSessionReference> threadSession = ThreadLocal.withInitial(() -> {
		final String id = UUID.randomUUID().toString();
		return new JCoSessionReference() {
			public void contextStarted() {
			}

			public void contextFinished() {
			}

			public String getID() {
				return id;
			}
		};
	});

	private JCoContext() {
	}

	/**
	 * Starts a stateful context for the destination in the current session; nothing happens when
	 * one is already open.
	 */
	public static void begin(JCoDestination destination) {
		JCoSessionReference session = currentSession(destination);
		synchronized (JCoContext.class) {
			dropDeadSessions();
			Map<String, String> sessionContexts = contexts.computeIfAbsent(session.getID(), id -> new HashMap<>());
			if (sessionContexts.containsKey(destination.getDestinationName())) {
				return;
			}
			sessionContexts.put(destination.getDestinationName(), String.format("%08d", conversations.incrementAndGet()));
		}
		session.contextStarted();
	}

	/**
	 * Ends the current session's stateful context for the destination; nothing happens when none
	 * is open.
	 */
	public static void end(JCoDestination destination) throws JCoException {
		JCoSessionReference session = currentSession(destination);
		synchronized (JCoContext.class) {
			Map<String, String> sessionContexts = contexts.get(session.getID());
			if (sessionContexts == null || sessionContexts.remove(destination.getDestinationName()) == null) {
				return;
			}
			if (sessionContexts.isEmpty()) {
				contexts.remove(session.getID());
			}
		}
		session.contextFinished();
	}

	public static boolean isStateful(JCoDestination destination) {
		return getConversationID(destination) != null;
	}

	/**
	 * @return the conversation ID of the current session's context for the destination, or null
	 *         outside a context
	 */
	public static String getConversationID(JCoDestination destination) {
		JCoSessionReference session = currentSession(destination);
		synchronized (JCoContext.class) {
			Map<String, String> sessionContexts = contexts.get(session.getID());
			return sessionContexts == null ? null : sessionContexts.get(destination.getDestinationName());
		}
	}

	private static JCoSessionReference currentSession(JCoDestination destination) {
		SessionReferenceProvider provider = Environment.getSessionReferenceProvider();
		if (provider != null) {
			JCoSessionReference session = provider.getCurrentSessionReference(destination.getScopeType());
			if (session != null && session.getID() != null) {
				return session;
			}
		}
		return threadSession.get();
	}

	private static void dropDeadSessions() {
		SessionReferenceProvider provider = Environment.getSessionReferenceProvider();
		if (provider == null) {
			return;
		}
		for (Iterator<String> it = contexts.keySet().iterator(); it.hasNext();) {
			if (!provider.isSessionAlive(it.next())) {
				it.remove();
			}
		}
	}
}
