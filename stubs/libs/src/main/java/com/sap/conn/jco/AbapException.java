/*
 * Stand-in for the class AbapException of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco;

/**
 * An exception raised by the called function module; the key is the ABAP exception's name.
 */
public class AbapException extends JCoException {

	private static final long serialVersionUID = 1L;

	public AbapException(int group, String key, String message) {
		super(group, key, message);
	}
}
