package com.sap.mw.jco3.eclipse.internal;

import com.sap.conn.jco.ext.Environment;
import com.sap.mw.jco3.eclipse.IClientSessionRegistry;
import com.sap.mw.jco3.eclipse.IDestinationDataRegistry;

import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator which implements the OSGI bundle activator interface. Instantiated
 * by the OSGI runtime at plug-in startup.
 */
public class Activator extends Plugin implements DebugOptionsListener {
	/**
	 * This is also the symbolic name the debug listener registers under and the prefix of every
	 * trace option key, e.g. PLUGIN_ID + "/debug/sessions".
	 */
	public static final String PLUGIN_ID = "com.sap.conn.jco.eclipse";

	/**
	 * Plug-in singleton instance, set while the plug-in is started.
	 */
	private static Activator plugin;

	/**
	 * Debug flags constants.
	 */
	public final static AtomicBoolean debug = new AtomicBoolean(false);
	/**
	 * A category flag is only true while the master debug flag is true, because optionsChanged
	 * ANDs each one with it.
	 */
	public final static AtomicBoolean debugDestinations = new AtomicBoolean(false);
	public final static AtomicBoolean debugSessions = new AtomicBoolean(false);
	public final static AtomicBoolean debugPassport = new AtomicBoolean(false);

	/**
	 * Debug tracer
	 */
	private DebugTrace tracer = null;

	/**
	 * Registration of {@link DebugOptionsListener} with Eclipse OSGi framework.
	 */
	private ServiceRegistration<DebugOptionsListener> traceListenerRegistration;

	/**
	 * Delegator that maps DestinationDataProvider interface to JCo calls and
	 * uses an internal registry to return destination data to JCo.
	 */
	private final DestinationDataRegistry destinationDataRegistry;

	/**
	 * Destination data provider which DestinationDataRegistry delegates the
	 * destination data to.
	 */
	private final DestinationDataProviderImpl destinationDataProvider;


	/**
	 * Reflects successful registration of {@link DestinationDataProviderImpl}
	 * singleton in JCo.
	 */
	private boolean successfullJCORegistration;
	
	/**
	 * Delegator to allow JCo session reference providers to be registered per scope.
	 */
	private final ClientSessionRegistry clientSessionRegistry;

	/**
	 * Acts as super session reference provider for the
	 * {@link ClientSessionRegistry}.
	 */  
	private final SessionReferenceProviderDelegator sessionReferenceProvider;
	
	/**
	 * JCo ClientPassportManager which acts as delegator that uses a ThreadLocal per session
	 * and stores the ClientPassportManager in that ThreadLocal. This way, JCo calls with the
	 * client thread on which the Callable is executed in {@link com.sap.mw.jco3.eclipse.Registry#runWithPassportManager(java.util.concurrent.Callable, com.sap.conn.jco.ext.ClientPassportManager)}
	 * will use the ClientPassportManager that is registered for that thread.
	 */
	private final ClientPassportRegistry clientPassportManager;
	
	 /**
	  * Instantiates plug-in object and creates JCo integration objects.
	  */
	public Activator() {
		super();
		clientPassportManager = new ClientPassportRegistry();
		destinationDataProvider = new DestinationDataProviderImpl();
		// The registry wraps this same provider instance, so the provider must be created first.
		// Likewise, the delegator below wraps the session registry. The same instances are the
		// ones registered with JCo in start.
		destinationDataRegistry = new DestinationDataRegistry(destinationDataProvider);
		clientSessionRegistry = new ClientSessionRegistry(new DefaultSessionReferenceProvider());
		sessionReferenceProvider = new SessionReferenceProviderDelegator(clientSessionRegistry);
	}

	/**
	 * Returns the activator singleton which is the plug-in instance.
	 *
	 * @return plug-in instance
	 * @throws IllegalStateException if plug-in was not started and accessor is called
	 */
	public static Activator getDefault() {
		// plugin is set in start and cleared in stop, so every static accessor, log and trace call
		// fails here outside that window.
		if(plugin == null) {
			throw new IllegalStateException(
					String.format(
							"Plug-in '%s' is not initialized. Running outside of Eclipse platform is not supported.",
							PLUGIN_ID));
		}
		return plugin;
	}

	/**
	 * Start plug-in. Registers JCo singletons with JCo singleton provider and
	 * registers itself as listener with Eclipse OSGi for trace option change
	 * notification.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// This is set before the JCo registrations so that logError in the catch below can reach
		// getDefault().
		plugin = this;

		// register as debuglistner for PLUGIN_ID
		Dictionary<String, String> props = new Hashtable<>(1, 1.0f);
		// The framework uses this property to route this plug-in's option changes to
		// optionsChanged.
		props.put("listener.symbolic.name", PLUGIN_ID); //$NON-NLS-1$
		traceListenerRegistration = context.registerService(DebugOptionsListener.class, this, props);
		// A failure is logged, not rethrown, so the bundle still starts. The flag then stays
		// false, and the destination and session accessors throw IllegalStateException.
		int registered = 0;
		try {
			Environment.registerDestinationDataProvider(destinationDataProvider);
			registered = 1;
			Environment.registerSessionReferenceProvider(sessionReferenceProvider);
			registered = 2;
			Environment.registerClientPassportManager(clientPassportManager);
			// The flag is reached only after all three registrations succeed.
			successfullJCORegistration = true;
		} catch (IllegalStateException e) {
			if (registered > 1) {
				Environment.unregisterSessionReferenceProvider(sessionReferenceProvider);
			}
			if (registered > 0) {
				Environment.unregisterDestinationDataProvider(destinationDataProvider);
			}
			logError(e, "Unable to register JCo singleton.");
		}
	}

	/**
	 * Stop plug-in. Unregister itself as trace listner and removes JCo
	 * singleton registrations.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		if (traceListenerRegistration != null) {
			traceListenerRegistration.unregister();
			traceListenerRegistration = null;
		}
		// Unregistration only runs when start completed all three registrations.
		if(successfullJCORegistration) {
			Environment.unregisterDestinationDataProvider(destinationDataProvider);
			Environment.unregisterSessionReferenceProvider(sessionReferenceProvider);
			Environment.unregisterClientPassportManager(clientPassportManager);
		}
		
		// plugin is cleared before super.stop, so getDefault fails for callers from here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Delegator that maps DestinationDataProvider interface to JCo calls and
	 * uses an internal registry to return destination data to JCo.
	 */
	public IDestinationDataRegistry getDestinationDataRegistry() throws IllegalStateException {
		if(!successfullJCORegistration) {
			throw new IllegalStateException("JCo destination data provider registry could not be activated");
		}
		return destinationDataRegistry;
	}

	/**
	 * Delegator to allow JCo session reference providers to be registered per scope.
	 * @return client session registry
	 */
	public IClientSessionRegistry getClientSessionRegistry() {
		if (!successfullJCORegistration) {
			throw new IllegalStateException("JCo session reference provider registry could not be activated");
		}
		return clientSessionRegistry;
	}
	
	/**
	 * ClientPassportManager
	 * @return client passport manager
	 * @throws IllegalStateException
	 */
	public ClientPassportRegistry getClientPassportRegistry() throws IllegalStateException {
		// Unlike the two accessors above, this one does not check whether JCo accepted the
		// registration.
		return clientPassportManager;
	}

	/**
	 * Implementation of #org.eclipse.osgi.service.debug.DebugOptionsListener.
	 * 
	 * Enable or disable JCo debugging on plug-in level.
	 */
	public void optionsChanged(DebugOptions options) {
		// The tracer is assigned before any flag can become true. The trace methods dereference it
		// whenever their flag is set, so this order must be kept.
		tracer = options.newDebugTrace(Activator.PLUGIN_ID, getClass());
		boolean on = options.getBooleanOption(Activator.PLUGIN_ID + "/debug", false); //$NON-NLS-1$
		debug.set(on);
		debugSessions.set(on && options.getBooleanOption(Activator.PLUGIN_ID + "/debug/sessions", false)); //$NON-NLS-1$
		debugDestinations.set(on && options.getBooleanOption(Activator.PLUGIN_ID + "/debug/destinations", false)); //$NON-NLS-1$
		debugPassport.set(on && options.getBooleanOption(Activator.PLUGIN_ID + "/debug/passport", false)); //$NON-NLS-1$
	}

	/**
	 * Log given throwable object as {@link IStatus#ERROR} to Eclipse log.
	 *
	 * @param throwable
	 * @param message
	 * @param messageArgs
	 */
	public static void logError(Throwable throwable, String message, Object... messageArgs) {
		log(IStatus.ERROR, throwable, message, messageArgs);
	}

	/**
	 * Log given throwable object as with given severity to Eclipse log.
	 *
	 * @param severity
	 * @param throwable
	 * @param message
	 * @param messageArgs
	 */
	public static void log(int severity, Throwable throwable, String message, Object... messageArgs) {
		// MessageFormat only runs when arguments are given, so a message without arguments is
		// logged verbatim. Inside a pattern, '' yields one quote, which is why callers write
		// ''{0}''.
		if (message != null && messageArgs != null && messageArgs.length > 0) {
			message = MessageFormat.format(message, messageArgs);
		}
		IStatus status = new Status(severity, PLUGIN_ID, message, throwable);
		getDefault().getLog().log(status);
	}

	/**
	 * Trace given throwable object to JCo and Eclipse log.
	 *
	 * @param option
	 * @param throwable
	 * @param message
	 * @param messageArgs
	 */
	public static void trace(AtomicBoolean option, Throwable throwable, String message, Object... messageArgs) {
		// The option is checked first, so disabled tracing does no formatting.
		if(option != null && option.get()) {
			if (message != null && messageArgs != null && messageArgs.length > 0) {
				message = MessageFormat.format(message, messageArgs);
			}
			getDefault().tracer.trace(null, message, throwable);
		}
	}

	/**
	 * Trace the entry into a method with given arguments.
	 *
	 * @param option
	 * @param methodArgs
	 */
	public static void traceEntry(AtomicBoolean option, final Object... methodArgs) {
		if(option != null && option.get()) {
			getDefault().tracer.traceEntry(null, methodArgs);
		}
	}
	
	/**
	 * Trace message and dump stack trace of current thread.
	 * 
	 * @param option
	 * @param message
	 * @param messageArgs
	 */
	public static void traceWithStack(AtomicBoolean option, String message, Object... messageArgs) {
		if(option != null && option.get()) {
			if(message != null) {
				// Formatting is left to trace, which checks the same option again.
				trace(option, null, message, messageArgs);
			}
			getDefault().tracer.traceDumpStack(null);
		}
	}

	/**
	 * Determine the default JCoTracePath.
	 * As default, JCo uses the current working dir which is the workspace directory when
	 * run as Eclipse plug-in. So use the Eclipse log file location by default.
	 *
	 * @return default trace path
	 */
	public static String defaultJCoTracePath() {
		// This is the directory holding the Eclipse log file; e.g. /ws/.metadata/.log gives
		// /ws/.metadata.
		return Platform.getLogFileLocation().removeLastSegments(1).toOSString();
	}
}
