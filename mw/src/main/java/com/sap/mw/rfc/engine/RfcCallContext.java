package com.sap.mw.rfc.engine;

/**
 * A RfcCall can do "call in" or "call out" so 
 * this struct gets filled 
 * from the data of the RfcCall the struct represents.
 */
public final class RfcCallContext {

  public static final int DIRECTION_NULL = 0;
  public static final int DIRECTION_CALL = 1;
  public static final int DIRECTION_BACK = 2;
  
  public static final int CALLMODE_SYNC = 0;
  public static final int CALLMODE_ASYNC = 1;
  public static final int CALLMODE_DELAYED = 2;


  public int direction;
  public RfcIoOpenCntl control;

  int callMode;

  /**
   * Default Constructor.
   * With default direction.
   */
  public RfcCallContext(){
  }
}
