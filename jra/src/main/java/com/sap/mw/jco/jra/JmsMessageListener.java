package com.sap.mw.jco.jra;

import javax.jms.Message;

/**
 * SAP J2EE Connector Architecture Message Listener Interface for
 * JMS queue based messaging.<br>
 */
public interface JmsMessageListener extends MessageListener {
    /**
     * Called upon an incoming JMS/JCO message.
     *
     * @param message The incoming message.
     */
    public void onMessage(Message message);
}
