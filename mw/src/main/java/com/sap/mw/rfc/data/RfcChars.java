package com.sap.mw.rfc.data;

import com.sap.mw.jco.util.I18NConverters;
import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;

import java.util.Arrays;

/**
 * A CHAR parameter of fixed length, e.g. a TID. On the wire it is in the code page of the
 * connection: its communication code page with pcs 1, else its code page.
 */
public final class RfcChars implements IRfcParameter {
  private final String name;
  private final String codepage;
  private final char[] chars;

  /**
   * @param act_cntl the connection, for its code page
   * @param name     parameter name
   * @param len      length in characters; the value starts as blanks
   */
  public RfcChars(RfcIoOpenCntl act_cntl, String name, int len) {
    this.name     = name;
    this.codepage = (act_cntl.pcs == 1) ? act_cntl.communication_cp : act_cntl.codepage;
    this.chars    = new char[len];
    Arrays.fill(chars, ' ');
  }

  /**
   * Sets the value: longer values are cut, shorter ones padded with blanks.
   */
  public void setChars(char[] value) {
    Arrays.fill(chars, ' ');
    System.arraycopy(value, 0, chars, 0, Math.min(value.length, chars.length));
  }

  public String getName() {
    return name;
  }

  /** @return 0, CHAR */
  public int getType() {
    return 0;
  }

  public byte[] getBytes() {
    return I18NConverters.getConvertCToX(codepage).Convert(new String(chars));
  }

  public void setBytes(byte[] rfcBytes) {
    setChars(I18NConverters.getConvertXToC(codepage).ConvertArr(rfcBytes, 0, rfcBytes.length));
  }

  public int getNumBytes() {
    return getBytes().length;
  }

  /** @return the value, with all its characters */
  public String toString() {
    return new String(chars);
  }
}
