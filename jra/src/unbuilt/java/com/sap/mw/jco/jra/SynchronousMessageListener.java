package com.sap.mw.jco.jra;

import java.util.Properties;

import javax.resource.cci.MappedRecord;
import javax.resource.cci.ResourceWarning;

/**
 * SAP J2EE Connector Architecture Message Listener Interface.<br>
 *
 * Handles synchronous calls from a remote caller.
 */
public interface SynchronousMessageListener extends MessageListener {
    /**
     * Execute a request sent by a remote caller.<br>
     *
     * @param request The record to be executed.
     * @param reply An empty reply parameter to be filled by the handler.
     * @param properties General call annotations.
     * @return The record reference to be sent back to the caller.
     */
    public MappedRecord onMessage(MappedRecord request, MappedRecord reply, Properties properties) throws ResourceWarning;
}
