package com.sap.mw.rfc.api;

/**
 * A scalar or structure parameter as it travels in the containers 513 (name) and 515 (value).
 */
public interface IRfcParameter {

  /** @return the parameter name */
  String getName();

  /** @return the type code; 42 marks an XML parameter (IRfcComplexParameter) */
  int getType();

  /** @return the value in wire form */
  byte[] getBytes();

  /** Sets the value from its wire form. */
  void setBytes(byte[] rfcBytes);

  /** @return the length of the value in wire form */
  int getNumBytes();
}
