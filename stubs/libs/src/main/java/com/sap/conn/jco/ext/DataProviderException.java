/*
 * Stand-in for the type DataProviderException of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.ext;

/**
 * Thrown by a data provider that cannot deliver the data asked for.
 */
public class DataProviderException extends Exception {

	private static final long serialVersionUID = 1L;
}
