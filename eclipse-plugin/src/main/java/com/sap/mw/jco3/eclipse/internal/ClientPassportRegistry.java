package com.sap.mw.jco3.eclipse.internal;

import com.sap.conn.jco.ext.ClientPassportManager;
import com.sap.jdsr.writer.DsrIPassport;

/**
 * Class implements {@link ClientPassportManager} interface so that it can be registered in JCo as
 * a passport manager for injecting scope values to the DSR store. 
 * 
 * The passport manager is only used while the Callable for which it is registered is executed on the 
 * same session thread that registered it.
 */
public class ClientPassportRegistry implements ClientPassportManager {

	/**
	 * This thread local stores the passport manager for the session.
	 */
	private final ThreadLocal<ClientPassportManager> threadLocalEntry = new ThreadLocal<>();
	
	@Override
	public DsrIPassport callStarted(int clientID, String systemID, String function_name) {
		// The lookup is per thread, so only a manager registered on the calling thread is used.
		// With none registered, no passport is returned.
		ClientPassportManager currentManager = threadLocalEntry.get();
		Activator.traceEntry(Activator.debugPassport, currentManager);
		if(currentManager != null) {
			return currentManager.callStarted(clientID, systemID, function_name);
		}
		return null;
	}
	
	@Override
	public void callFinished(int clientID, long sendBytes, long receivedBytes) {
		ClientPassportManager currentManager = threadLocalEntry.get();
		Activator.traceEntry(Activator.debugPassport, currentManager);
		if(currentManager != null) {
			currentManager.callFinished(clientID, sendBytes, receivedBytes);
		}
	}

	/**
	 * Register the passport manager of the thread.
	 *@param passportManager
	 */
	public void register(final ClientPassportManager passportManager) {
		// Registering again on the same thread replaces the previous manager. There is no nesting,
		// and unregister clears the entry entirely.
		threadLocalEntry.set(passportManager);
		Activator.trace(Activator.debugPassport, null,  "ClientPassportManager registered for {0}. Manager: {1}", Thread.currentThread(), passportManager);
	}

	/**
	 * Unregister the passport manager of the thread.
	 */
	public void unregister() {
		threadLocalEntry.set(null);
		Activator.trace(Activator.debugPassport, null,  "ClientPassportManager unregistered for {0}", Thread.currentThread());
	}
}
