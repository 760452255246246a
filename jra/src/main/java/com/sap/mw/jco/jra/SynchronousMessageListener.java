package com.sap.mw.jco.jra;

import java.util.Properties;

import javax.resource.cci.MappedRecord;

/**
 * A MessageListener to be notified if a message is received
 * via the SAP RFC/IDOC mechanism. The method was designed
 * to allow the client developer to compute the answer and return it.
 */
public interface SynchronousMessageListener
{
  /**
   * Called if a new message received. The client can build
   * and return an answer
   * @param input message
   * @param output message
   * @param tid message
   * @return the answer. Returning a null answer is _not_ recommendet.
  */
   MappedRecord onMessage(MappedRecord input, MappedRecord output, Properties tid);
}
