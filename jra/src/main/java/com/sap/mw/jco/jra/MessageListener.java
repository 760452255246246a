package com.sap.mw.jco.jra;

/**
 * Base interface for all message listener types.<br>
 */
public interface MessageListener {
    // Empty marker interface.
}
