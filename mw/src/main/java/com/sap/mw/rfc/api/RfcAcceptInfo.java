package com.sap.mw.rfc.api;

import com.sap.mw.rfc.exceptions.RfcException;

/**
 * Parameters of a connection that is accepted rather than opened.
 */
public abstract class RfcAcceptInfo {

  /** @return the name the connection is known by */
  public abstract String getDestination();

  /** Throws if a required parameter is missing. */
  public abstract void checkParameters() throws RfcException;

  /** @return the driver type: 10 playback, 12 registered server */
  public abstract int getConnectionType();

  /** @return the own RFC type sent to the partner */
  public abstract char getOwnType();
}
