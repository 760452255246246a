package com.sap.mw.jco.jra;

import com.sap.conn.idoc.IDocDocumentList;

import java.util.Properties;

/**
 * SAP J2EE Connector Architecture Message Listener for qRFC enveloped idocs.
 * This interface may be implemented to handle IDoc receptions from an external
 * qRFC client.<br>
 *
 */
public interface QueuedIDocMessageListener extends IDocMessageListener {
  
  /**
   * Adds the qRFC queue name to the inherited onMessage; the tid still keys the TIDHandler
   * callbacks.
   */
  public void onMessage(IDocDocumentList idocList, String queueName, String tid, Properties properties);

}
