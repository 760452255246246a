/*
 * Stand-in for the class Environment of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.ext;

/**
 * Holds the one destination data provider, session reference provider and client passport
 * manager of the runtime. Registering while another instance is registered throws
 * IllegalStateException; registering the same instance again does nothing; unregistering removes
 * the given instance only if it is the registered one.
 */
public final class Environment {

	private static DestinationDataProvider destinationDataProvider;
	private static SessionReferenceProvider sessionReferenceProvider;
	private static ClientPassportManager clientPassportManager;

	private Environment() {
	}

	public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
		destinationDataProvider = register(destinationDataProvider, provider, "DestinationDataProvider");
	}

	public static synchronized void unregisterDestinationDataProvider(DestinationDataProvider provider) {
		if (destinationDataProvider == provider) {
			destinationDataProvider = null;
		}
	}

	public static synchronized void registerSessionReferenceProvider(SessionReferenceProvider provider) {
		sessionReferenceProvider = register(sessionReferenceProvider, provider, "SessionReferenceProvider");
	}

	public static synchronized void unregisterSessionReferenceProvider(SessionReferenceProvider provider) {
		if (sessionReferenceProvider == provider) {
			sessionReferenceProvider = null;
		}
	}

	public static synchronized void registerClientPassportManager(ClientPassportManager manager) {
		clientPassportManager = register(clientPassportManager, manager, "ClientPassportManager");
	}

	public static synchronized void unregisterClientPassportManager(ClientPassportManager manager) {
		if (clientPassportManager == manager) {
			clientPassportManager = null;
		}
	}

	/**
	 * @return the registered destination data provider, or null
	 */
	public static synchronized DestinationDataProvider getDestinationDataProvider() {
		return destinationDataProvider;
	}

	/**
	 * @return the registered session reference provider, or null
	 */
	public static synchronized SessionReferenceProvider getSessionReferenceProvider() {
		return sessionReferenceProvider;
	}

	/**
	 * @return the registered client passport manager, or null
	 */
	public static synchronized ClientPassportManager getClientPassportManager() {
		return clientPassportManager;
	}

	private static <T> T register(T current, T given, String what) {
		if (given == null) {
			throw new IllegalArgumentException(what + " must not be null");
		}
		if (current != null && current != given) {
			throw new IllegalStateException(what + " already registered: " + current.getClass().getName());
		}
		return given;
	}
}
