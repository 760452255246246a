package com.sap.mw.rfc.exceptions;

/**
 * An error while reading the containers of a request or reply. Its code says what was read:
 * 2, 4, 6 and 19 are protocol errors (bad container, broken chain, unexpected container,
 * incompatible protocol), 7 is a system failure sent by the partner (container 1026), 8 an ABAP
 * exception sent by the partner (container 1025, the text is the exception key), 9 a callback,
 * 11 a closed connection, 12 no memory, 13 an unknown function, 14 a conversion error. A system
 * failure or ABAP exception carries the partner's message class, type, number and parameters.
 */
public class RfcGetException extends Exception {

  private final int      rc;
  private final int      group;
  private final String   key;
  private String   msgClass;
  private char     msgType;
  private String   msgNumber;
  private String[] msgParams;

  /**
   * @param rc  code, see above
   * @param msg message, may be null
   */
  public RfcGetException(int rc, String msg) {
    super(msg);
    this.rc    = rc;
    this.group = rcToGroup(rc);
    this.key   = (rc == 8 && msg != null) ? msg : RfcException.groupToKey(group);
  }

  /**
   * A system failure (7) or ABAP exception (8) with the partner's message.
   */
  public RfcGetException(int rc, String text, String msgClass, char msgType, String msgNumber,
                         String v1, String v2, String v3, String v4) {
    this(rc, text);
    this.msgClass  = msgClass;
    this.msgType   = msgType;
    this.msgNumber = msgNumber;
    this.msgParams = new String[] { v1, v2, v3, v4 };
  }

  /**
   * Wraps an I/O error: a closed connection (I/O codes 10, 33, 34) gives code 11, any other 1.
   * Group and key are those of the I/O error.
   */
  public RfcGetException(RfcIoException ioEx) {
    this(ioEx.getMessage(), ioEx);
  }

  public RfcGetException(String msg, RfcIoException ioEx) {
    super(msg, ioEx);
    switch (ioEx.getIoRc()) {
      case 10:
      case 33:
      case 34:
        this.rc = 11;
        break;
      default:
        this.rc = 1;
        break;
    }
    this.group = ioEx.getErrorGroup();
    this.key   = ioEx.getKey();
  }

  public int getRc() {
    return rc;
  }

  public int getErrorGroup() {
    return group;
  }

  public String getKey() {
    return key;
  }

  public String getMessageClass() {
    return msgClass;
  }

  public char getMessageType() {
    return msgType;
  }

  public String getMessageNumber() {
    return msgNumber;
  }

  public String[] getMessageParameters() {
    return msgParams;
  }

  private static int rcToGroup(int rc) {
    switch (rc) {
      case 2:
      case 4:
      case 6:
      case 19:
        return RfcException.RFC_ERROR_PROTOCOL;
      case 7:
        return RfcException.RFC_ERROR_SYSTEM_FAILURE;
      case 8:
        return RfcException.RFC_ERROR_APPLICATION_EXCEPTION;
      case 11:
        return RfcException.RFC_ERROR_COMMUNICATION;
      case 12:
        return RfcException.RFC_ERROR_RESOURCE;
      case 9:
      case 13:
        return RfcException.RFC_ERROR_PROGRAM;
      default:
        return RfcException.RFC_ERROR_INTERNAL;
    }
  }
}
