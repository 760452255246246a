package com.sap.mw.jco.jra;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;

/**
 * This is the main interface for interacting with a TargetSystem.<br>
 *
 * From a TargetSystem instance, ConnectionFactory objects can be obtained
 * and MessageListeners can be registered.
 */
public interface TargetSystem {
    /**
     * Return the connection factory of this target system.
     * @exception javax.resource.ResourceException If the connection factory
     *                                cannot be returned.
     */
    public ConnectionFactory getConnectionFactory() throws ResourceException;
    
    /**
     * Return the record generator of this target system.
     * @exception javax.resource.ResourceException If the record generator
     *                                 cannot be returned.
     */
    public RecordGenerator getRecordGenerator() throws ResourceException;

    /**
     * Register a MessageListener with this Target System.<br>
     * The EIS partition must be specified in a unique manner for
     * the Target System context.<br>
     *
     * @param mlistener The Message Listener handler.
     * @param eisPartition The EIS partition name.
     */
    public void registerMessageListener(MessageListener mlistener, String eisPartition)
           throws ResourceException;

    /**
     * Unregister the message listener registered for the given EIS partition.<br>
     */
    public void unregisterMessageListener(String eisPartition)
           throws ResourceException;

    /**
     * Register a JCA/JRA-standard message listener with this Target System.
     */
    public void registerMessageListener(javax.resource.cci.MessageListener mlistener, String jndiPartitionName)
    		throws ResourceException;
    
    /**
     * Start the handling of all message listeners.<br>
     *
     * @exception javax.resource.ResourceException If the target system
     *                                 cannot be started.
     */
    public void start() throws ResourceException;

    /**
     * Stop the processing of the listener.<br>
     *
     * @exception javax.resource.ResourceException If the target system
     *                                 cannot be stopped.
     */
    public void stop() throws ResourceException;

    /**
     * Returns whether the target system is up and running
     */
    public boolean isAlive();
}
