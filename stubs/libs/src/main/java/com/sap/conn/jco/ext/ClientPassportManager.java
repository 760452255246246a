/*
 * Stand-in for the interface ClientPassportManager of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.ext;

import com.sap.jdsr.writer.DsrIPassport;

/**
 * Called by the runtime around every function call of a client: callStarted gives the passport
 * sent with the call, callFinished the bytes sent and received.
 */
public interface ClientPassportManager {

	DsrIPassport callStarted(int clientID, String systemID, String functionName);

	void callFinished(int clientID, long sentBytes, long receivedBytes);
}
