/*
 * Stand-in for the interface IDocFactory of the external com.sap.conn.idoc runtime (not served by any registry),
 * written from its callers in this repository (the resource adapter's JRAIDoc calls getVersion).
 */
package com.sap.conn.idoc;

/**
 * Creates IDoc objects of a runtime.
 */
public interface IDocFactory {

	/**
	 * The version of the runtime behind this factory.
	 */
	String getVersion();
}
