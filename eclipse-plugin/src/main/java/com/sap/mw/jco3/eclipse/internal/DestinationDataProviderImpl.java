package com.sap.mw.jco3.eclipse.internal;

import com.sap.conn.jco.ext.DataProviderException;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.mw.jco3.eclipse.IDestinationDataCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Implementation of DestinationDataProvider interface. Registry that delegates
 * the calls to properties at registered locations.
 */
final class DestinationDataProviderImpl implements DestinationDataProvider
{

	/**
	 * Simple helper class that wraps simple destination data sets in a
	 * {@link IDestinationDataCallback} implementation.
	 */
	private static class SimpleDestinationDataCallback implements IDestinationDataCallback {

		/**
		 * This holds the caller's Properties object itself, so later changes to it are what JCo
		 * reads.
		 */
		private final Properties destinationData;
		private final SSLContext sslContext;

		public SimpleDestinationDataCallback(Properties destinationData, SSLContext sslContext) {
			this.destinationData = destinationData;
			this.sslContext = sslContext;
		}

		@Override
		public Properties getDestinationData() {
			return destinationData;
		}

		@Override
		public SSLContext getSSLContext() {
			return sslContext;
		}
	}

	/**
	 * Internal Map to cache destination data, guarded by this object's lock.
	 */
	private final Map<String, IDestinationDataCallback> destinationData = new HashMap<String, IDestinationDataCallback>();

	/**
	 * Locate and return properties for destination, or null if no properties
	 * for the given destination name are found.
	 */
	public synchronized Properties getDestinationProperties(String destinationName)
	{
		Activator.traceWithStack(Activator.debugDestinations, "JCo queries destination {0}", destinationName);		 //$NON-NLS-1$
		// The callback runs while this provider's lock is held, so a slow callback delays every
		// other lookup and registration.
		IDestinationDataCallback callback = destinationData.get(destinationName);
		if (callback != null) {
			return callback.getDestinationData();
		}
		// An unknown name yields null, and so does a callback that returns null.
		return null;
	}

	public synchronized SSLContext getSSLContext(String destinationName) throws DataProviderException
	{
		Activator.traceWithStack(Activator.debugDestinations, "JCo queries SSLContext for destination {0}", destinationName);  //$NON-NLS-1$
		IDestinationDataCallback callback = destinationData.get(destinationName);
		if (callback != null) {
			return callback.getSSLContext();
		}
		return null;
	}

	public boolean supportsEvents()
	{
		// Registration changes are never pushed as events, and the listener setter below throws.
		return false;
	}

	public void setDestinationDataEventListener(DestinationDataEventListener eventListener)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Add a destination to the existing set of destinations.
	 *
	 * @param destinationName
	 *            Name of destination.
	 * @param destinationProperties
	 *            Object holding the destination properties.
	 * @param sslContext
	 *            SSLContext for the destination, may be null.
	 */
	public synchronized void register(String destinationName, Properties destinationProperties, SSLContext sslContext)
	{
		// The properties and context are fixed at registration, and the wrapper returns the same
		// objects on every query.
		register(destinationName, new SimpleDestinationDataCallback(destinationProperties, sslContext));
	}

	/**
	 * Add a destination to the existing set of destinations.
	 *
	 * @param destinationName
	 *            Name of destination.
	 * @param destinationDataCallback
	 *            Object providing the destination data.
	 */
	public synchronized void register(String destinationName, IDestinationDataCallback destinationDataCallback)
	{
		// A name registered twice keeps only the newer callback. The trace distinguishes
		// replacement from first addition.
		IDestinationDataCallback previousValue = destinationData.put(destinationName, destinationDataCallback);
		if(previousValue == null) {
			Activator.traceWithStack(Activator.debugDestinations, "Added destination {0}", destinationName); //$NON-NLS-1$
		} else {
			Activator.traceWithStack(Activator.debugDestinations, "Replaced destination {0}", destinationName); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true if the given destination is registered.
	 *
	 * @param destinationName
	 * @return true if registered
	 */
	public synchronized boolean isRegistered(String destinationName) {
		return destinationData.containsKey(destinationName);
	}

	/**
	 * Remove destination from registry.
	 *
	 * @param destinationName
	 *            Name of destination.
	 */
	public synchronized void unregister(String destinationName)
	{
		IDestinationDataCallback previousValue = destinationData.remove(destinationName);
		if(previousValue != null) {
			Activator.traceWithStack(Activator.debugDestinations, "Removed destination {0}", destinationName); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns a set of destinations that are currently registered.
	 */
	public synchronized Set<String> getRegisteredDestinations() {
		// This is a read-only copy taken under the lock, so it does not reflect later
		// registrations and removals.
		return Collections.unmodifiableSet(new HashSet<String>(destinationData.keySet()));
	}

}
