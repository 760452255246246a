/*
 * Stand-in for the type SessionEventListener of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.ext;

/**
 * Handed by the runtime to a session reference provider whose supportsEvents() is true. Only named
 * as a parameter type by the callers.
 */
public interface SessionEventListener {
}
