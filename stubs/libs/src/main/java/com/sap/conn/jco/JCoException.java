/*
 * Stand-in for the class JCoException of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco;

/**
 * Error of the runtime or of the partner, with the error group and key that tell its kind and the
 * message fields of the partner's message.
 */
public class JCoException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int JCO_ERROR_LOGON_FAILURE = 103;
	public static final int JCO_ERROR_SYSTEM_FAILURE = 104;
	public static final int JCO_ERROR_RESOURCE = 106;

	private final int group;
	private final String key;
	private final String messageClass;
	private final char messageType;
	private final String messageNumber;
	private final String[] messageParameters;

	public JCoException(int group, String key, String message) {
		this(group, key, message, null, ' ', null, null);
	}

	public JCoException(int group, String key, String message, String messageClass, char messageType,
			String messageNumber, String[] messageParameters) {
		super(message);
		this.group = group;
		this.key = key;
		this.messageClass = messageClass;
		this.messageType = messageType;
		this.messageNumber = messageNumber;
		this.messageParameters = messageParameters;
	}

	public int getGroup() {
		return group;
	}

	public String getKey() {
		return key;
	}

	public String getMessageClass() {
		return messageClass;
	}

	public char getMessageType() {
		return messageType;
	}

	public String getMessageNumber() {
		return messageNumber;
	}

	public String[] getMessageParameters() {
		return messageParameters;
	}

	/**
	 * Example: "(104) JCO_ERROR_SYSTEM_FAILURE: Function module "X" not found."
	 */
	public String toString() {
		return "(" + group + ") " + key + ": " + getMessage();
	}
}
