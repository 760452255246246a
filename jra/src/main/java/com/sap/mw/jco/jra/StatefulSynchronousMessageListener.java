package com.sap.mw.jco.jra;

/**
 * SAP J2EE Connector Architecture Message Listener Interface for
 * requests targeted towards stateful server endpoints.
 */
public interface StatefulSynchronousMessageListener extends SynchronousMessageListener {
  /**
   * Releases state held for stateful sessions; unlike abort, it takes no tid.
   */
  public void cleanup();

  /**
   * Tells the server to not expect any additional requests for the given session.
   *
   * @param tid Transaction ID.
   */
  public void abort(String tid);

}
