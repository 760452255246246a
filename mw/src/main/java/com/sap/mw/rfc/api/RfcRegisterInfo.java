package com.sap.mw.rfc.api;

import com.sap.mw.rfc.exceptions.RfcException;

import java.util.Properties;

/**
 * Parameters of a server program that registers at a gateway, read from server properties. Each
 * value is taken from the key with the prefix "jco.server." (e.g. "jco.server.progid") or else
 * from the bare key ("progid").
 */
public class RfcRegisterInfo extends RfcAcceptInfo {

  /** true when "trace" is above 0 or "true" (JRfcServ -t sets that) */
  public boolean rfc_trace;

  private final Properties props;

  /**
   * @param props server properties: gwhost, gwserv, progid, trace, saprouter, snc_mode,
   *              snc_qop, snc_myname, snc_lib
   */
  public RfcRegisterInfo(Properties props) {
    this.props = (props == null) ? new Properties() : props;
    String trace = get("trace");
    rfc_trace = trace != null && (trace.trim().equalsIgnoreCase("true") || trace.trim().matches("0*[1-9][0-9]*"));
  }

  private String get(String key) {
    String value = props.getProperty("jco.server." + key);
    if (value == null) value = props.getProperty(key);
    return value;
  }

  /**
   * Program id, gateway host and gateway service must be given.
   */
  public void checkParameters() throws RfcException {
    String missing = null;
    if (isEmpty(getProgramID())) missing = "program ID (progid)";
    else if (isEmpty(getGatewayHost())) missing = "gateway host (gwhost)";
    else if (isEmpty(getGatewayService())) missing = "gateway service (gwserv)";
    if (missing != null) {
      throw new RfcException(19, "Missing " + missing + " for registering the server", 101, 0, false);
    }
  }

  private static boolean isEmpty(String s) {
    return s == null || s.trim().length() == 0;
  }

  /** @return the program id: the server is known by it */
  public String getDestination() {
    return getProgramID();
  }

  /** @return 12, the registered-server driver */
  public int getConnectionType() {
    return 12;
  }

  /** @return 'R', a registered program */
  public char getOwnType() {
    return 'R';
  }

  /**
   * @return the registration parameters, e.g. "\nConnection parameters: TYPE=R GWHOST=host
   *         GWSERV=sapgw00 PROGRAM_ID=SERVER"
   */
  public String errMsgConnectParams() {
    StringBuilder buf = new StringBuilder(128);
    buf.append("\nConnection parameters: TYPE=R");
    RfcOptions.append(buf, "GWHOST", getGatewayHost());
    RfcOptions.append(buf, "GWSERV", getGatewayService());
    RfcOptions.append(buf, "PROGRAM_ID", getProgramID());
    RfcOptions.append(buf, "SAPROUTER", getSAPRouter());
    if (usesSNC()) {
      buf.append(" SNC_MODE=1 SNC_QOP=").append(getSNCQuality());
      RfcOptions.append(buf, "SNC_MYNAME", getSNCMyName());
      RfcOptions.append(buf, "SNC_LIB", getSNCLibrary());
    }
    return buf.toString();
  }

  /** @return 0: no owner of a server in this project sets an allocation type */
  public byte getAllocationType() {
    return 0;
  }

  public String getProgramID() {
    return get("progid");
  }

  public String getGatewayHost() {
    return get("gwhost");
  }

  public String getGatewayService() {
    return get("gwserv");
  }

  public String getSAPRouter() {
    return get("saprouter");
  }

  public String getSNCMyName() {
    return get("snc_myname");
  }

  public String getSNCLibrary() {
    return get("snc_lib");
  }

  /** @return "snc_qop", 0 if not given */
  public byte getSNCQuality() {
    String qop = get("snc_qop");
    return (qop == null || qop.trim().length() == 0) ? 0 : Byte.parseByte(qop.trim());
  }

  /** @return true when "snc_mode" is 1 */
  public boolean usesSNC() {
    return "1".equals(get("snc_mode"));
  }

  public boolean isTraceOn() {
    return rfc_trace;
  }
}
