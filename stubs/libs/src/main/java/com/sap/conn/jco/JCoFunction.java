/*
 * Stand-in for the interface JCoFunction of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco;

/**
 * The call object of one function module, as returned by {@link JCoRepository#getFunction(String)}.
 */
public interface JCoFunction {
}
