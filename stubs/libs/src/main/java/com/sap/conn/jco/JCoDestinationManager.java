/*
 * Stand-in for the class JCoDestinationManager of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.rt.RfcDestination;

import java.util.Properties;

/**
 * Looks up destinations through the DestinationDataProvider registered with
 * {@link Environment}.
 */
public final class JCoDestinationManager {

	private JCoDestinationManager() {
	}

	/**
	 * @throws JCoException group 106 when no provider is registered or the provider does not know
	 *                      the name
	 */
	public static JCoDestination getDestination(String destinationName, String scopeType) throws JCoException {
		return new RfcDestination(destinationName, scopeType, getProperties(destinationName));
	}

	/**
	 * Asks the registered provider for the current properties of a destination.
	 */
	public static Properties getProperties(String destinationName) throws JCoException {
		DestinationDataProvider provider = Environment.getDestinationDataProvider();
		if (provider == null) {
			throw new JCoException(JCoException.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE",
					"No DestinationDataProvider is registered");
		}
		Properties properties = provider.getDestinationProperties(destinationName);
		if (properties == null) {
			throw new JCoException(JCoException.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE",
					"Destination " + destinationName + " does not exist");
		}
		return properties;
	}
}
