/*
 * Listener contract that receives IDoc document lists in batches, each batch tagged with a queue
 * name.
 */
package com.sap.mw.jco.jra;

import com.sap.conn.idoc.IDocDocumentList;

import java.util.Properties;

public interface IDocQueueMessageListener extends IDocMessageListener {
  /**
   * A whole array of document lists arrives with a single queue name and transaction ID.
   */
  public void onMessage(IDocDocumentList[] documentLists, String queueName, String tid, Properties properties);

}
