/*
 * Stand-in for the interface JCoDestination of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco;

/**
 * A named destination of a scope type, as returned by {@link JCoDestinationManager}.
 */
public interface JCoDestination {

	String getDestinationName();

	/**
	 * @return the scope type the destination was looked up for; it selects the session of
	 *         {@link JCoContext}
	 */
	String getScopeType();
}
