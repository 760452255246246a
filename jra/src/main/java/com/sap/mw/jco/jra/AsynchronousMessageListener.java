package com.sap.mw.jco.jra;

import java.util.Properties;

import javax.resource.cci.MappedRecord;
import javax.resource.cci.ResourceWarning;

/**
 * SAP J2EE Connector Architecture Message Listener Interface.<br>
 *
 * A call is asynchronous only from the perspective of the ABAP system.
 * The local callback server issues the call synchronously inside a JTS transaction.<br>
 *
 * Usage:
 * Register an EIS partition supporting this interface with TargetSystem.registerMessageListener().
 * The transaction ID can be used to recognize multiple retries of the same
 * call from ABAP, thus providing exactly-once behavior for applications processing
 * the calls.
 */
public interface AsynchronousMessageListener extends MessageListener, TIDHandler {
    /**
     * Called upon an incoming asynchronous call.
     *
     * This method is called inside a JTS transaction enlisted in the current
     * container transaction. The TransactionContext property in the
     * properties collection contains the JTS transaction.<br>
     * The onCommit or onRollback callback are invoked with the same tid upon commit
     * or rollback of the container transaction.
     *
     * @param input The input record of the call.
     * @param tid The transactionID (as a String) of the asynchronous call.
     * @param properties Contextual information.
     * @throws ResourceWarning Thrown if the call could not be processed.
     */
    public void onMessage(MappedRecord input, String tid, Properties properties) throws ResourceWarning;
}
