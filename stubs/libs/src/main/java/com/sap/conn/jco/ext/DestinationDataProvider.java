/*
 * Stand-in for the interface DestinationDataProvider of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

import javax.net.ssl.SSLContext;

/**
 * Source of destination properties; the runtime asks the provider registered with
 * {@link Environment} for the properties of a destination each time it is looked up.
 */
public interface DestinationDataProvider {

	/**
	 * @return the properties of the destination, or null when the name is unknown
	 */
	Properties getDestinationProperties(String destinationName);

	/**
	 * @return the SSL context of the destination, or null when it uses none
	 */
	SSLContext getSSLContext(String destinationName) throws DataProviderException;

	boolean supportsEvents();

	void setDestinationDataEventListener(DestinationDataEventListener eventListener);
}
