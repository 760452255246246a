/*
 * Stand-in for the type DestinationDataEventListener of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.ext;

/**
 * Receives changes of destination data from a provider whose supportsEvents() is true. Only named
 * as a parameter type by the callers.
 */
public interface DestinationDataEventListener {
}
