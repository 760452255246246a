/*
 * Stand-in for the exception of the external IDE support collector (not served by any registry).
 */
package com.sap.ide.support.collector;

/**
 * Thrown by a provider that cannot deliver the information asked for.
 */
public class InformationProviderException extends Exception {

	private static final long serialVersionUID = 1L;
}
