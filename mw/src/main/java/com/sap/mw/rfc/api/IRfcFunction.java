package com.sap.mw.rfc.api;

import com.sap.mw.rfc.exceptions.RfcException;

/**
 * A function installed with RfcApi.RfcInstallFunction that the engine executes itself when a
 * call of its name arrives.
 */
public interface IRfcFunction {

  /** @return the function name */
  String getName();

  /**
   * Reads the request from the handle and sends the reply.
   *
   * @param handle the RFC handle the call arrived on
   */
  void execute(long handle) throws RfcException;

  /** @return the lines of the documentation RFC_DOCU lists, or null */
  String[] getDocumentation();
}
