/*
 * Stand-in for the class IDocException of the external com.sap.conn.idoc runtime (not served by any registry),
 * written from its callers in this repository (the resource adapter in jra names it only in a throws clause).
 */
package com.sap.conn.idoc;

/**
 * Thrown when an IDoc operation fails.
 */
public class IDocException extends Exception {

	private static final long serialVersionUID = 1L;

	public IDocException(String message) {
		super(message);
	}
}
