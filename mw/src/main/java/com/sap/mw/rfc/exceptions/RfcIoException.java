package com.sap.mw.rfc.exceptions;

/**
 * An error of the I/O layer (driver, buffers, code page of the header). The I/O code decides
 * the error group: 34 (cancelled) is RFC_ERROR_CANCELLED, 18 (no driver) and 25 (code page) are
 * RFC_ERROR_INTERNAL, every other code is RFC_ERROR_COMMUNICATION.
 */
public class RfcIoException extends Exception {

  private final int     ioRc;
  private final boolean trace;

  /**
   * @param ioRc  I/O code, e.g. 5 send failed, 8 no data, 10 closed, 17 timeout, 34 cancelled
   * @param msg   message, may be null
   */
  public RfcIoException(int ioRc, String msg) {
    this(ioRc, msg, true);
  }

  /**
   * @param ioRc  I/O code
   * @param msg   message, may be null
   * @param trace whether an RfcException made from this one is to be traced
   */
  public RfcIoException(int ioRc, String msg, boolean trace) {
    super(msg);
    this.ioRc  = ioRc;
    this.trace = trace;
  }

  public int getIoRc() {
    return ioRc;
  }

  public int getErrorGroup() {
    switch (ioRc) {
      case 34:
        return RfcException.RFC_ERROR_CANCELLED;
      case 18:
      case 25:
        return RfcException.RFC_ERROR_INTERNAL;
      default:
        return RfcException.RFC_ERROR_COMMUNICATION;
    }
  }

  public String getKey() {
    return RfcException.groupToKey(getErrorGroup());
  }

  boolean isTraced() {
    return trace;
  }
}
