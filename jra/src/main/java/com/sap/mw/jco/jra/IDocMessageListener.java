package com.sap.mw.jco.jra;

import com.sap.conn.idoc.IDocDocumentList;

import java.util.Properties;

/**
 * onCommit, onRollback and onConfirm come from TIDHandler and receive the same tid passed to
 * onMessage. Unlike the RFC listener, onMessage declares no checked exception.
 */
public interface IDocMessageListener extends MessageListener, TIDHandler {
  /**
     * Called upon an incoming idoc document list.
     *
     * This method is called inside a JTS transaction enlisted in the current
     * container transaction. The TransactionContext property in the
     * properties collection contains the JTS transaction.<br>
     * The onCommit or onRollback callback are invoked with the same tid upon commit
     * or rollback of the container transaction.
     *
     * @param idocList The incoming idoc document list.
     * @param tid The transactionID (as a String) of the asynchronous call.
     * @param properties Contextual information.
     */
  public void onMessage(IDocDocumentList idocList, String tid, Properties properties);
  
}
