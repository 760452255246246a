/*
 * Stand-in for the interface JCoSessionReference of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.ext;

/**
 * One session of the application; the runtime keeps stateful contexts per session ID and tells
 * the reference when such a context starts and finishes.
 */
public interface JCoSessionReference {

	void contextStarted();

	void contextFinished();

	String getID();
}
