package com.sap.mw.rfc.api;

import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.exceptions.RfcIoException;

/**
 * A parameter of type 42 that travels as an XML stream instead of a 515 value.
 */
public interface IRfcComplexParameter extends IRfcParameter {

  /** Sends the parameter as XML stream on the given connection. */
  void sendXmlDataStream(RfcIoOpenCntl act_cntl) throws RfcIoException;

  /** Called before the first chunk of the parameter arrives. */
  void receiveXmlDataStarted();

  /** Takes the next chunk of the XML stream. */
  void setXmlBytes(byte[] xmlBytes);

  /** Called after the last chunk arrived. */
  void receiveXmlDataFinished();
}
