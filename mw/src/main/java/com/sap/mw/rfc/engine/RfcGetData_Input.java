/*
 * Bundles the connection, optional source bytes and sender length for rfc_getdata.
 */
package com.sap.mw.rfc.engine;

  final class RfcGetData_Input {

    public RfcIoOpenCntl handle;
    public byte[] addr;
    public int senderLeng;

  }
