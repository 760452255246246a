package com.sap.mw.rfc.api;

import java.util.Properties;

/**
 * Connection parameters of a client connection, read from connection properties. Each value is
 * taken from the key with the prefix "jco.client." (e.g. "jco.client.ashost") or else from the
 * bare key ("ashost").
 * <p>
 * The connection type follows from "type" and the hosts given: type E (external program) is 'E'
 * when "tphost" names the host the gateway starts the program on and 'R' when the program is
 * already registered at the gateway; otherwise "ashost" gives 'A' (application server),
 * "mshost" 'B' (message server, logon group) and "tpname" 'E' or 'R' as for type E. Any other
 * type is returned as given, in upper case.
 */
public class RfcOptions {

  private final Properties props;

  /**
   * @param props connection properties, keys with or without the prefix "jco.client."
   */
  public RfcOptions(Properties props) {
    this.props = (props == null) ? new Properties() : props;
  }

  private String get(String key) {
    String value = props.getProperty("jco.client." + key);
    if (value == null) value = props.getProperty(key);
    return value;
  }

  private int getInt(String key, int defaultValue) {
    String value = get(key);
    if (value == null || value.trim().length() == 0) return defaultValue;
    return Integer.parseInt(value.trim());
  }

  /**
   * @return 'A', 'B', 'E' or 'R' (see above)
   */
  public char getType() {
    String type = get("type");
    if (type != null && type.length() > 0 && !type.equals("3")) {
      char t = Character.toUpperCase(type.charAt(0));
      if (t != 'E') return t;
      return (get("tphost") != null) ? 'E' : 'R';
    }
    if (get("ashost") != null) return 'A';
    if (get("mshost") != null) return 'B';
    if (get("tpname") != null) return (get("tphost") != null) ? 'E' : 'R';
    return 'A';
  }

  /** @return "trace", above 0 when on */
  public int isTrace() {
    return getInt("trace", 0);
  }

  /** @return "cpic_trace", the trace level of the CPI-C layer */
  public int getCpicTrace() {
    return getInt("cpic_trace", 0);
  }

  /** @return false only when "lcheck" is 0: then the logon is not checked by a ping on open */
  public boolean executeLogonCheck() {
    return getInt("lcheck", 1) != 0;
  }

  /** @return 0: no owner of a connection in this project sets an allocation type */
  public byte getAllocationType() {
    return 0;
  }

  /** @return 1 when "pcs" is 1 (single-byte communication code page), else 2 (Unicode) */
  public int getPcs() {
    return getInt("pcs", 2) == 1 ? 1 : 2;
  }

  /** @return "codepage", the communication code page used with pcs 1, or null */
  public String getCommunication_cp() {
    return get("codepage");
  }

  public String getClient() {
    return get("client");
  }

  public String getUser() {
    return get("user");
  }

  /** @return "alias_user" */
  public String getAlias() {
    return get("alias_user");
  }

  /** @return "passwd" */
  public String getPassword() {
    return get("passwd");
  }

  /** @return "lang" */
  public String getLanguage() {
    return get("lang");
  }

  public String getMysapsso2() {
    return get("mysapsso2");
  }

  /** @return true when "getsso2" is 1: a logon ticket is requested */
  public boolean isGetsso2() {
    return getInt("getsso2", 0) == 1;
  }

  /** @return "extiddata" */
  public String getExtid_data() {
    return get("extiddata");
  }

  /** @return "extidtype" */
  public String getExtid_type() {
    return get("extidtype");
  }

  public String getX509cert() {
    return get("x509cert");
  }

  public String getAshost() {
    return get("ashost");
  }

  public String getSysnr() {
    return get("sysnr");
  }

  public String getGwhost() {
    return get("gwhost");
  }

  public String getGwserv() {
    return get("gwserv");
  }

  public String getMshost() {
    return get("mshost");
  }

  public String getMsserv() {
    return get("msserv");
  }

  public String getR3name() {
    return get("r3name");
  }

  public String getGroup() {
    return get("group");
  }

  /** @return "tphost", the host the gateway starts the external program on */
  public String getReg_host() {
    return get("tphost");
  }

  /** @return "tpname", the program name or registered program id */
  public String getReg_name() {
    return get("tpname");
  }

  public String getSaprouter() {
    return get("saprouter");
  }

  /** @return "dest", the symbolic destination */
  public String getDestination() {
    return get("dest");
  }

  /** @return 1 when "snc_mode" is 1 (secure network connection), else 0 */
  public int getSnc_mode() {
    return getInt("snc_mode", 0) == 1 ? 1 : 0;
  }

  public int getSnc_qop() {
    return getInt("snc_qop", 0);
  }

  public String getSnc_myname() {
    return get("snc_myname");
  }

  public String getSnc_partnername() {
    return get("snc_partnername");
  }

  public String getSnc_lib() {
    return get("snc_lib");
  }

  /**
   * @return true: gateway services are named "sapgwNN" (resolved by the CPI-C layer), not given
   *         as port numbers "33NN"
   */
  public boolean useSymbolicService() {
    return true;
  }

  /**
   * @param sysnr system number 0..99
   * @return the system number with two digits, e.g. "05"
   */
  public static String sysNrToString(int sysnr) {
    return (sysnr < 10 ? "0" : "") + sysnr;
  }

  /**
   * @param full whether to add the logon data (client, user, language, SNC names); the
   *             password is never shown
   * @return the parameters that are set, e.g. "TYPE=A ASHOST=host SYSNR=00 PCS=2"
   */
  public String toString(boolean full) {
    StringBuilder buf = new StringBuilder(128);
    buf.append("TYPE=").append(getType());
    append(buf, "DEST", getDestination());
    append(buf, "ASHOST", getAshost());
    append(buf, "SYSNR", getSysnr());
    append(buf, "MSHOST", getMshost());
    append(buf, "MSSERV", getMsserv());
    append(buf, "R3NAME", getR3name());
    append(buf, "GROUP", getGroup());
    append(buf, "GWHOST", getGwhost());
    append(buf, "GWSERV", getGwserv());
    append(buf, "TPHOST", getReg_host());
    append(buf, "TPNAME", getReg_name());
    append(buf, "SAPROUTER", getSaprouter());
    buf.append(" PCS=").append(getPcs());
    append(buf, "CODEPAGE", getCommunication_cp());
    if (full) {
      append(buf, "CLIENT", getClient());
      append(buf, "USER", getUser());
      append(buf, "ALIAS_USER", getAlias());
      append(buf, "LANG", getLanguage());
      if (getSnc_mode() != 0) {
        buf.append(" SNC_MODE=1 SNC_QOP=").append(getSnc_qop());
        append(buf, "SNC_MYNAME", getSnc_myname());
        append(buf, "SNC_PARTNERNAME", getSnc_partnername());
        append(buf, "SNC_LIB", getSnc_lib());
      }
    }
    return buf.toString();
  }

  static void append(StringBuilder buf, String name, String value) {
    if (value != null) buf.append(' ').append(name).append('=').append(value);
  }

  /**
   * @return the parameters with the logon data, as written to the trace on open
   */
  public String toString() {
    return toString(true);
  }
}
