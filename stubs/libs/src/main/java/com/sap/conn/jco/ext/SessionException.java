/*
 * Stand-in for the type SessionException of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.ext;

/**
 * Thrown by a session reference provider that cannot handle a server session.
 */
public class SessionException extends Exception {

	private static final long serialVersionUID = 1L;
}
