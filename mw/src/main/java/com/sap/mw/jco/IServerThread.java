package com.sap.mw.jco;

/**
 * The thread a JCO.Server runs on, when the application supplies its own.
 */
public interface IServerThread {
}
