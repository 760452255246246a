/*
 * Stand-in for the interface SessionReferenceProvider of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.ext;

/**
 * Tells the runtime which session the current call belongs to, per scope type, and whether a
 * session is still alive.
 */
public interface SessionReferenceProvider {

	JCoSessionReference getCurrentSessionReference(String scopeType);

	boolean isSessionAlive(String sessionId);

	void jcoServerSessionContinued(String sessionID) throws SessionException;

	void jcoServerSessionFinished(String sessionID);

	void jcoServerSessionPassivated(String sessionID) throws SessionException;

	JCoSessionReference jcoServerSessionStarted() throws SessionException;

	boolean supportsEvents();

	void setSessionEventListener(SessionEventListener sessionEventListener);
}
