package com.sap.mw.rfc.exceptions;

import com.sap.mw.rfc.engine.RfcIoControl;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.engine.Trc;

/**
 * An error of the RFC API. It carries the API return code (1 failure, 2 ABAP exception, 3 system
 * failure, 6 closed, 7 retry, 11 no memory, 13 not found, 18 invalid handle, 19 invalid
 * parameter, 21 conversion error, 22 protocol error, 23 timeout), the error group with its key,
 * the handle it occurred on and, for an ABAP exception or a system failure, the partner's
 * message.
 */
public class RfcException extends Exception {

  public static final int RFC_ERROR_PROGRAM               = 101;
  public static final int RFC_ERROR_COMMUNICATION         = 102;
  public static final int RFC_ERROR_LOGON_FAILURE         = 103;
  public static final int RFC_ERROR_SYSTEM_FAILURE        = 104;
  public static final int RFC_ERROR_APPLICATION_EXCEPTION = 105;
  public static final int RFC_ERROR_RESOURCE              = 106;
  public static final int RFC_ERROR_PROTOCOL              = 107;
  public static final int RFC_ERROR_INTERNAL              = 108;
  public static final int RFC_ERROR_CANCELLED             = 109;

  private final int      rc;
  private final int      group;
  private final String   key;
  private final long     handle;
  private String   msgClass;
  private char     msgType;
  private String   msgNumber;
  private String[] msgParams;

  /**
   * @param rc     API return code
   * @param msg    message
   * @param group  error group, e.g. 102
   * @param key    error key, e.g. "RFC_ERROR_COMMUNICATION"; null takes the group's key
   * @param handle handle the error occurred on, 0 if none
   * @param trace  write the error to the RFC trace of the handle, if that handle is traced
   */
  public RfcException(int rc, String msg, int group, String key, long handle, boolean trace) {
    super(msg);
    this.rc     = rc;
    this.group  = group;
    this.key    = (key == null) ? groupToKey(group) : key;
    this.handle = handle;
    if (trace) trace();
  }

  public RfcException(int rc, String msg, int group, long handle, boolean trace) {
    this(rc, msg, group, null, handle, trace);
  }

  public RfcException(int rc, String msg, int group, long handle, boolean trace, String key) {
    this(rc, msg, group, key, handle, trace);
  }

  /**
   * An I/O error: the code is mapped by rfcIOtoRC, group and key are kept.
   */
  public RfcException(RfcIoException ioEx) {
    this(rfcIOtoRC(ioEx.getIoRc()), ioEx.getMessage(), ioEx.getErrorGroup(), ioEx.getKey(), 0, ioEx.isTraced());
    initCause(ioEx);
  }

  /**
   * A read error on the given handle: 8 (ABAP exception) gives 2, 7 (system failure) gives 3,
   * 11 gives 6, 12 gives 11, 13 gives 19, 14 gives 21, any other code 1. The partner's message
   * is kept.
   */
  public RfcException(RfcGetException getEx, long handle) {
    this(getRCtoRC(getEx.getRc()), getEx.getMessage(), getEx.getErrorGroup(), getEx.getKey(), handle, true);
    initCause(getEx);
    msgClass  = getEx.getMessageClass();
    msgType   = getEx.getMessageType();
    msgNumber = getEx.getMessageNumber();
    msgParams = getEx.getMessageParameters();
  }

  /**
   * Maps an I/O code to an API return code: 0 stays 0, 17 (listen timed out) gives 7 (retry),
   * 10, 33 and 34 (closed, closed with message, cancelled) give 6, 25 (code page) gives 21,
   * 18 (no driver) stays 18, any other code gives 1.
   */
  public static int rfcIOtoRC(int ioRc) {
    switch (ioRc) {
      case 0:
        return 0;
      case 17:
        return 7;
      case 10:
      case 33:
      case 34:
        return 6;
      case 25:
        return 21;
      case 18:
        return 18;
      default:
        return 1;
    }
  }

  private static int getRCtoRC(int getRc) {
    switch (getRc) {
      case 8:
        return 2;
      case 7:
        return 3;
      case 11:
        return 6;
      case 12:
        return 11;
      case 13:
        return 19;
      case 14:
        return 21;
      default:
        return 1;
    }
  }

  static String groupToKey(int group) {
    switch (group) {
      case RFC_ERROR_PROGRAM:               return "RFC_ERROR_PROGRAM";
      case RFC_ERROR_COMMUNICATION:         return "RFC_ERROR_COMMUNICATION";
      case RFC_ERROR_LOGON_FAILURE:         return "RFC_ERROR_LOGON_FAILURE";
      case RFC_ERROR_SYSTEM_FAILURE:        return "RFC_ERROR_SYSTEM_FAILURE";
      case RFC_ERROR_APPLICATION_EXCEPTION: return "RFC_ERROR_APPLICATION_EXCEPTION";
      case RFC_ERROR_RESOURCE:              return "RFC_ERROR_RESOURCE";
      case RFC_ERROR_PROTOCOL:              return "RFC_ERROR_PROTOCOL";
      case RFC_ERROR_CANCELLED:             return "RFC_ERROR_CANCELLED";
      default:                              return "RFC_ERROR_INTERNAL";
    }
  }

  private void trace() {
    RfcIoOpenCntl act_cntl = RfcIoControl.ab_rfccntl(handle);
    if (act_cntl != null && act_cntl.trace) {
      Trc.ab_rfctrc("Error> [" + handle + "] rc=" + rc + " group=" + group + " key=" + key + ": " + getMessage() + "\n");
    }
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
}
