package com.sap.mw.jco3.eclipse;

import com.sap.conn.jco.ext.ClientPassportManager;
import com.sap.mw.jco3.eclipse.internal.Activator;
import com.sap.mw.jco3.eclipse.internal.ClientPassportRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

/**
 * Helper class that gives access to the JCo 3 registry instances.
 */
public class Registry
{
	/**
	 * Return registry for destination data used by JCo.
	 * @return destination data registry
	 * @throws IllegalStateException if plug-in startup was not successful (e.g. JCo singleton register failed)
	 */
	public static IDestinationDataRegistry getDestinationDataRegistry() throws IllegalStateException {
		return Activator.getDefault().getDestinationDataRegistry();
	}

	/**
	 * Return registry for JCo session reference provider. Set an implementation of
	 * {@link com.sap.conn.jco.ext.SessionReferenceProvider} so that the JCo client can handle a user session
	 * reference context.
	 * @return the session reference provider registry
	 */
	public static IClientSessionRegistry getClientSessionRegistry() {
		return Activator.getDefault().getClientSessionRegistry();
	}

	/**
	 * Inject a JCo ClientPassportManager for the duration of the call (Callable).
	 * <p>
	 * The passport manager is assigned to the session that executes the Callable
	 * and the passport manager is used to collect DSR statistics. This method does not
	 * guarantee that other sessions will not use this passport manager.
	 * Note that theDSR Store requires a scope of the passport. The scope type must be setup
	 * as a valid scope type and the scope ID must be the ID of the scope this Callable executes for.
	 * @param <V> return type of Callable
	 * @param callable to execute with passport manager as JCo passport manager
	 * @param passportManager
	 * @return Object returned by Callable
	 * @throws InvocationTargetException if Callback throws an exception
	 * @throws IllegalStateException if plug-in startup was not successful (e.g. JCo singleton register failed)
	 */
	public static <V> V runWithPassportManager(Callable<V> callable, ClientPassportManager passportManager) throws InvocationTargetException, IllegalStateException {
		if (callable == null) {
			throw new IllegalArgumentException("callable must not be null");
		}
		// getDefault throws IllegalStateException before anything is registered if the plug-in is
		// not started. This path does not check whether the JCo registrations succeeded.
		ClientPassportRegistry registry = Activator.getDefault().getClientPassportRegistry();
		// The manager is held per thread, so JCo calls that the callable hands to other threads do
		// not see it.
		registry.register(passportManager);
		try {
			return callable.call();
		} catch(Exception ex) {
			// Any Exception from the callable, checked or unchecked, is wrapped. Errors pass
			// through unwrapped.
			throw new InvocationTargetException(ex);
		} finally {
			// This runs even when the callable throws. It clears the manager so a reused thread
			// does not carry it into later calls.
			registry.unregister();
		}
	}
}
