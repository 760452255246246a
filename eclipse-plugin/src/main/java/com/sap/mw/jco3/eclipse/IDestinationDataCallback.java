package com.sap.mw.jco3.eclipse;

import com.sap.conn.jco.ext.DataProviderException;

import java.util.Properties;

import javax.net.ssl.SSLContext;

/**
 * This interface can be implemented by objects that want to act as a provider
 * of destination data. An object implementing this interface can be registered
 * using
 * {@link IDestinationDataRegistry#register(String, IDestinationDataCallback)}.
 *
 * Given the right implementation, this interface enables to deliver destination
 * data (e.g. credentials) dynamically.
 */
public interface IDestinationDataCallback {
	/**
	 * Returns the used destination data. Note that JCo will assume that always
	 * the same values will be returned for the same key. If no value is
	 * available, return null.
	 *
	 * @return Properties with destination data or null to indicate no name
	 *         defined
	 */
	Properties getDestinationData();

	/**
	 * If a destination uses SSL, this method provides the SSLContext to do so.
	 * For JCo3, the returned SSLContext must not have a KeyManager defined. If
	 * it contains a KeyManager, it will be ignored by JCo3.
	 *
	 * @return SSLContext to user or <code>null</code> to indicate that
	 *         destination should not use SSL
	 * @throws DataProviderException
	 *             if the destination provider is not able to provide
	 *             destination data
	 */
	default SSLContext getSSLContext() throws DataProviderException {
		// The default returns null, so a callback that only supplies properties leaves its
		// destination without SSL. DestinationDataProviderImpl hands this value straight to JCo.
		return null;
	}
}
