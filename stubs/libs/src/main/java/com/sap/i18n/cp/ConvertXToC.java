/*
 * Stand-in for the byte-to-character converter of the outside code page library (not served by
 * any registry). It decodes over the JDK's charsets; the code pages it knows are those in
 * ConvertCToX.charsetOf.
 */
package com.sap.i18n.cp;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Converts bytes in a code page, given by its four-digit number, into characters.
 */
public class ConvertXToC {

    private final Charset charset;

    /**
     * @param codepage four-digit code page number, e.g. "4102"
     * @exception UnsupportedEncodingException if the code page is not known
     */
    public ConvertXToC(String codepage) throws UnsupportedEncodingException {
        charset = ConvertCToX.charsetOf(codepage);
    }

    /**
     * Decodes <code>len</code> bytes from offset <code>off</code>.
     */
    public char[] ConvertArr(byte[] buffer, int off, int len) {
        return new String(buffer, off, len, charset).toCharArray();
    }
}
