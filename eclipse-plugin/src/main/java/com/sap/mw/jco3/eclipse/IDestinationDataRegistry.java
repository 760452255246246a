package com.sap.mw.jco3.eclipse;

import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Interface definition for JCo destination data registry.
 *
 * Register or unregister properties that define an outgoing destination. For
 * further information about the properties for defining and outgoing
 * connection, see javadoc of
 * {@link com.sap.conn.jco.ext.DestinationDataProvider#getDestinationProperties(String)}
 */
public interface IDestinationDataRegistry {

	/**
	 * Registers destination data properties and returns a random unique key
	 * under which these properties are registered.
	 *
	 * @param destinationData
	 * @return key under which properties are registered
	 */
	String register(Properties destinationData);

	/**
	 * Registers destination data properties with an SSLContext and returns a
	 * random unique key under which these properties are registered.
	 *
	 * @param destinationData
	 * @param sslContext
	 * @return key under which properties are registered
	 */
	String register(Properties destinationData, SSLContext sslContext);

	/**
	 * Registers destination data for the given destination name.
	 *
	 * @see #register(String, IDestinationDataCallback)
	 *
	 * @param destinationName
	 * @param destinationData
	 */
	void register(String destinationName, Properties destinationData);

	/**
	 * Register destination data with an SSLContext for the given destination
	 * name.
	 *
	 * @see #register(String, IDestinationDataCallback)
	 *
	 * @param destinationName
	 * @param destinationData
	 * @param sslContext
	 */
	void register(String destinationName, Properties destinationData, SSLContext sslContext);

	/**
	 * Registers an object that provides destination data.
	 * 
	 * @param destinationName
	 * @param destinationDataCallback
	 */
	void register(String destinationName, IDestinationDataCallback destinationDataCallback);

	/**
	 * Returns true if the given destination is registered.
	 *
	 * @param destinationName
	 * @return true if registered
	 */
	boolean isRegistered(String destinationName);

	/**
	 * Remove destination from registry.
	 *
	 * @param destinationName
	 *            Name of destination.
	 */
	void unregister(String destinationName);

	/**
	 * Returns the set of destinations that are currently registered.
	 * 
	 * @return set of destination names
	 */
	Set<String> getRegisteredDestinationKeys();
}
