package com.sap.mw.jco3.eclipse;

import com.sap.conn.jco.ext.SessionReferenceProvider;

/**
 * Interface definition for JCo session reference registry.
 * 
 * Register/Unregister implementation of interface
 * com.sap.conn.jco.ext.SessionReferenceProvider which creates a session
 * reference object in which JCo keeps state for a session (e.g. open RFC
 * connections, but also application specific state).
 * 
 * A session is marked as finished when the reference context is finished
 * with {@link com.sap.conn.jco.ext.JCoSessionReference#contextFinished()}.
 */
public interface IClientSessionRegistry
{
	/**
	 * Register a session reference provider for this scope type. Each
	 * scope type has its own implementation of session providers. If this
	 * scope is already registered, the previous registration will be 
	 * removed.
	 * <br>
	 * Consider the application to provide a default value. 
	 *  
	 * @param scopeType scopeType the session reference provider is for.
	 * @param sessionProvider
	 *            Implementation of
	 *            com.sap.conn.jco.ext.SessionReferenceProvider
	 */
	public void register(String scopeType, SessionReferenceProvider sessionProvider);

	/**
	 * Unregister usage of an implementation for session references for the
	 * given scope
	 * 
	 * @param scopeType
	 */
	public void unregister(String scopeType);

	/**
	 * Check if a session reference provider for the given scope type is 
	 * registered. 
	 *  
	 * @param scopeType
	 * @return true if scope type is registered, false otherwise
	 */
	public boolean isRegistered(String scopeType);
}
