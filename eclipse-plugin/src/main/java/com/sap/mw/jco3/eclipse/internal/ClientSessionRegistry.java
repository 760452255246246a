package com.sap.mw.jco3.eclipse.internal;

import com.sap.conn.jco.ext.SessionEventListener;
import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.sap.mw.jco3.eclipse.IClientSessionRegistry;
import com.sap.mw.jco3.eclipse.internal.messages.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Implementation of interface {@link IClientSessionRegistry}
 * <p>
 * Each scope type (i.e. {@link SessionReferenceProvider}) can have only one
 * session reference provider. For scopes that have no session reference provider registered, 
 * this implementation uses the given defaultProvider.
 */
public class ClientSessionRegistry implements IClientSessionRegistry
{
	/**
	 * This map is guarded by this object's lock, and every access is inside a synchronized method.
	 */
	private final Map<String, SessionReferenceProvider> scopeTypeToReferenceProviderMap = new HashMap<String, SessionReferenceProvider>();
	private final SessionReferenceProvider defaultProvider;
	private SessionEventListener sessionEventListener;
	
	public ClientSessionRegistry(SessionReferenceProvider defaultProvider) {
		this.defaultProvider = defaultProvider;
		if(defaultProvider == null) {
			throw new IllegalArgumentException("Must provide a default session provider");
		}
	}

	@Override
	public synchronized boolean isRegistered(String scopeType) {
		return scopeTypeToReferenceProviderMap.containsKey(scopeType);
	}
	
	@Override
	public synchronized void register(String scopeType, SessionReferenceProvider sessionReferenceProvider)
	{
		// A null or empty scope stands for the default scope, which always maps to defaultProvider
		// and cannot be replaced.
		if(scopeType ==	null || scopeType.isEmpty()) {
			throw new IllegalArgumentException("Registration of implementation for default scope not allowed");
		}
		//replace an already registered provider
		if(scopeTypeToReferenceProviderMap.containsKey(scopeType)) {
			// unregister re-enters the same monitor, which Java allows. The old provider keeps
			// whatever listener it was given.
			unregister(scopeType);
		}
		scopeTypeToReferenceProviderMap.put(scopeType, sessionReferenceProvider);
		// A provider added after setSessionEventListener receives the current listener, or null if
		// none was set yet.
		setSessionEventListener(sessionEventListener, sessionReferenceProvider);
		Activator.traceWithStack(Activator.debugSessions, "Added session reference provider for ''{0}''", scopeType);
	}
	

	@Override
	public synchronized void unregister(String scopeType)
	{
		// Removing an unknown scope only traces, showing "null" as the provider.
		SessionReferenceProvider removed = this.scopeTypeToReferenceProviderMap.remove(scopeType);
		Activator.traceWithStack(Activator.debugSessions, "Removed session reference provider {0} for ''{1}''", String.valueOf(removed), scopeType);
	}

	/**
	 * Return the session reference provider for the given scope type.
	 * 
	 * @param scopeType
	 * @return given provider for the scope or default provider.
	 */
	synchronized SessionReferenceProvider get(String scopeType) {
		// Unregistered scope types, null included, fall back to the default provider rather than
		// failing.
		SessionReferenceProvider ret = scopeTypeToReferenceProviderMap.get(scopeType);
		if(ret == null) {
			ret = getDefaultProvider();
		}
		return ret;
	}
	
	/**
	 * Get the default provider for a registry.
	 * @return default provider
	 */
	private SessionReferenceProvider getDefaultProvider() {
		return this.defaultProvider;
	}
	
	/**
	 * Set event listener for all provider that support it.
	 * 
	 * @param sessionEventListener The SessionEventListener receiving session events.
	 */
	public synchronized void setSessionEventListener(SessionEventListener sessionEventListener) {
		this.sessionEventListener = sessionEventListener;
		// The default provider is not in the map and never receives the listener.
		for (SessionReferenceProvider sessionReferenceProvider : scopeTypeToReferenceProviderMap.values()) {
			setSessionEventListener(sessionEventListener, sessionReferenceProvider);
		}
	}
	
	/**
	 * Set the session event listener for a provider if it supports it.<br>
	 * Trace and log if event listener cannot be set for the provider.
	 * 
	 * @param sessionEventListener
	 * @param sessionReferenceProvider
	 */
	private void setSessionEventListener(SessionEventListener sessionEventListener,
			SessionReferenceProvider sessionReferenceProvider) {
		// A provider without event support is only warned about; its setSessionEventListener is
		// never called.
		if (sessionReferenceProvider.supportsEvents()) {
			sessionReferenceProvider.setSessionEventListener(sessionEventListener);
			Activator.trace(Activator.debugSessions, null, "Set session event listener {0} for provider {1}", sessionEventListener, sessionReferenceProvider); //$NON-NLS-1$
		} else {
			Activator.log(IStatus.WARNING, null, Messages.ClientSessionRegistry_providerDoesNotSupportEvents_XMSG, sessionReferenceProvider.getClass().getName());
		}
	}
}
