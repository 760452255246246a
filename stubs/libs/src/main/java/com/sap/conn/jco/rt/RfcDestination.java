/*
 * Stand-in for the class RfcDestination of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;

import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A destination to the partner, defined by jco.client.* properties (client, user, lang,
 * alias_user, mysapsso2, x509cert, ashost, sysnr, trace). Every connect (ping, call, TID, attributes)
 * asks the registered DestinationDataProvider again, so a removed destination fails; any password
 * logs on, but a client and a user (or a ticket or certificate) are required.
 */
public class RfcDestination implements JCoDestination {

	/** The TIDs the partner executed and that are not confirmed yet. */
	private static final Set<String> executedTIDs = ConcurrentHashMap.newKeySet();

	private final String name;
	private final String scopeType;
	private final Properties properties;

	public RfcDestination(String name, String scopeType, Properties properties) {
		this.name = name;
		this.scopeType = scopeType;
		this.properties = properties;
	}

	public String getDestinationName() {
		return name;
	}

	public String getScopeType() {
		return scopeType;
	}

	public String getClient() {
		return properties.getProperty("jco.client.client");
	}

	public String getUser() {
		return properties.getProperty("jco.client.user");
	}

	public String getLanguage() {
		return properties.getProperty("jco.client.lang");
	}

	public String getAliasUser() {
		return properties.getProperty("jco.client.alias_user");
	}

	public boolean usesSSOTicket() {
		return properties.getProperty("jco.client.mysapsso2") != null;
	}

	public boolean usesX509Certificate() {
		return properties.getProperty("jco.client.x509cert") != null;
	}

	/**
	 * Logs on to the partner with the destination's current properties.
	 *
	 * @return those properties
	 * @throws JCoException group 106 when the destination is gone, 103 when client or user is
	 *                      missing
	 */
	Properties logon() throws JCoException {
		Properties current = JCoDestinationManager.getProperties(name);
		if (current.getProperty("jco.client.client") == null) {
			throw new JCoException(JCoException.JCO_ERROR_LOGON_FAILURE, "JCO_ERROR_LOGON_FAILURE",
					"Destination " + name + ": no client given");
		}
		if (current.getProperty("jco.client.user") == null && current.getProperty("jco.client.mysapsso2") == null
				&& current.getProperty("jco.client.x509cert") == null) {
			throw new JCoException(JCoException.JCO_ERROR_LOGON_FAILURE, "JCO_ERROR_LOGON_FAILURE",
					"Destination " + name + ": no user given");
		}
		return current;
	}

	public void ping() throws JCoException {
		logon();
	}

	/**
	 * @return a new transaction ID, 32 upper-case hex digits
	 */
	public String createTID() throws JCoException {
		logon();
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * Tells the partner that the transaction is done, so it forgets the TID.
	 */
	public void confirmTID(String tid) throws JCoException {
		logon();
		executedTIDs.remove(tid);
	}

	/**
	 * @return true if the partner has not executed the TID yet (it is then recorded)
	 */
	boolean startTransaction(String tid) {
		return executedTIDs.add(tid);
	}

	/**
	 * @return the number of the current session's stateful connection, 0 outside a context
	 */
	int getClientID() {
		String conversationID = JCoContext.getConversationID(this);
		return conversationID == null ? 0 : Integer.parseInt(conversationID);
	}

	public ConnectionAttributes getAttributes() throws JCoException {
		return new ConnectionAttributes(name, logon(), JCoContext.getConversationID(this));
	}

	public JCoRepository getRepository() throws JCoException {
		return DefaultRepository.getInstance();
	}

	/**
	 * Destinations are equal when their names and scope types are.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RfcDestination)) {
			return false;
		}
		RfcDestination other = (RfcDestination) obj;
		return name.equals(other.name) && Objects.equals(scopeType, other.scopeType);
	}

	public int hashCode() {
		return name.hashCode() * 31 + Objects.hashCode(scopeType);
	}
}
