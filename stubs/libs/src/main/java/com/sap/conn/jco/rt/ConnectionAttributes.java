/*
 * Stand-in for the class ConnectionAttributes of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.rt;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Properties;

/**
 * The attributes of a connection: the logon data from the destination's properties, the partner's
 * data from partner.properties beside this class, and the conversation ID of the stateful context
 * ("00000000" outside one).
 */
public class ConnectionAttributes {

	private static final Properties PARTNER = new Properties();

	static {
		try (InputStream in = ConnectionAttributes.class.getResourceAsStream("partner.properties")) {
			PARTNER.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String partner(String key) {
		return PARTNER.getProperty(key);
	}

	private final String destination;
	private final Properties properties;
	private final String conversationID;

	ConnectionAttributes(String destination, Properties properties, String conversationID) {
		this.destination = destination;
		this.properties = properties;
		this.conversationID = conversationID == null ? "00000000" : conversationID;
	}

	private String property(String key) {
		return properties.getProperty("jco.client." + key, "");
	}

	private static boolean bigEndian() {
		return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
	}

	public String getDestination() {
		return destination;
	}

	public String getHost() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public String getPartnerHost() {
		return properties.getProperty("jco.client.ashost", property("mshost"));
	}

	public String getSystemNumber() {
		return property("sysnr");
	}

	public String getSystemID() {
		return partner("sysid");
	}

	public String getClient() {
		return property("client");
	}

	public String getUser() {
		return property("user").toUpperCase();
	}

	/**
	 * @return the one-letter logon language, e.g. E for lang EN
	 */
	public String getLanguage() {
		String lang = property("lang");
		return lang.isEmpty() ? lang : lang.substring(0, 1).toUpperCase();
	}

	public String getISOLanguage() {
		return property("lang").toUpperCase();
	}

	public String getOwnCodepage() {
		return bigEndian() ? "4102" : "4103";
	}

	public String getPartnerCodepage() {
		return partner("codepage");
	}

	public String getOwnCharset() {
		return bigEndian() ? "UTF-16BE" : "UTF-16LE";
	}

	public String getPartnerCharset() {
		return partner("charset");
	}

	public String getOwnEncoding() {
		return getOwnCharset();
	}

	public String getPartnerEncoding() {
		return getPartnerCharset();
	}

	public int getOwnBytesPerChar() {
		return 2;
	}

	public int getPartnerBytesPerChar() {
		return Integer.parseInt(partner("bytes_per_char"));
	}

	public String getRelease() {
		return partner("own_release");
	}

	public String getPartnerRelease() {
		return partner("release");
	}

	public int getPartnerReleaseNumber() {
		return Integer.parseInt(partner("release"));
	}

	public String getKernelRelease() {
		return partner("kernel_release");
	}

	public String getPartnerType() {
		return partner("partner_type");
	}

	public boolean getTrace() {
		return "1".equals(property("trace"));
	}

	/**
	 * @return 'C': this side is the client
	 */
	public char getRfcRole() {
		return 'C';
	}

	/**
	 * @return 'E': this side is an external program
	 */
	public char getType() {
		return 'E';
	}

	public String getCPICConversationID() {
		return conversationID;
	}

	public String getSSOTicket() {
		return property("mysapsso2");
	}
}
