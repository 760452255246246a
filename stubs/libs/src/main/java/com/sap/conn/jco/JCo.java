/*
 * Stand-in for the class JCo of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco;

/**
 * Runtime-wide settings.
 */
public final class JCo {

	private JCo() {
	}

	/**
	 * @return the trace directory set with the system property jco.trace_path, or null when it is
	 *         not set
	 */
	public static String getTracePath() {
		return System.getProperty("jco.trace_path");
	}
}
