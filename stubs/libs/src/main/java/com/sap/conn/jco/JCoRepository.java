/*
 * Stand-in for the interface JCoRepository of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco;

/**
 * The function interfaces known to a destination.
 */
public interface JCoRepository {

	/**
	 * @return a new call object with empty parameter lists
	 * @throws JCoException when the function module is unknown
	 */
	JCoFunction getFunction(String functionName) throws JCoException;
}
