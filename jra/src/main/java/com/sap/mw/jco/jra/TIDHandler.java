package com.sap.mw.jco.jra;

/**
 * A message listener that supports transactional calls.
 * The callbacks onCommit() and onRollback() are called
 * when the container transaction commits or rolls back.<br>
 */
public interface TIDHandler {
    /**
     * @param tid The transaction ID passed upon onMessage().
     */
    void onCommit(String tid);
    
    /**
     * @param tid The transaction ID passed upon onMessage().
     */
    void onRollback(String tid);

    /**
     * Called upon confirmation of a transaction.
     *
     * @param tid The ID that was passed to onMessage for this transaction and
     * for which this Confirmation is invoked.
     */
    void onConfirm(String tid);
}
