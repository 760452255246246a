/*
 * Stand-in for the character-to-byte converter of the outside code page library (not served by
 * any registry). It encodes over the JDK's charsets.
 */
package com.sap.i18n.cp;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Converts characters into the bytes of a code page, given by its four-digit number.
 */
public class ConvertCToX {

    private final Charset charset;

    /**
     * @param codepage four-digit code page number, e.g. "4102"
     * @exception UnsupportedEncodingException if the code page is not known
     */
    public ConvertCToX(String codepage) throws UnsupportedEncodingException {
        charset = charsetOf(codepage);
    }

    /**
     * Encodes the whole string.
     */
    public byte[] Convert(String text) {
        return text.getBytes(charset);
    }

    /**
     * The JDK charset of a code page: 4102 and 4103 are two bytes per character, big and little
     * endian, 4110 is UTF-8, 1100 is Latin-1 and 0100 is EBCDIC.
     */
    static Charset charsetOf(String codepage) throws UnsupportedEncodingException {
        String name = null;
        if ("4102".equals(codepage)) {
            name = "UTF-16BE";
        } else if ("4103".equals(codepage)) {
            name = "UTF-16LE";
        } else if ("4110".equals(codepage)) {
            name = "UTF-8";
        } else if ("1100".equals(codepage)) {
            name = "ISO-8859-1";
        } else if ("0100".equals(codepage)) {
            name = Charset.isSupported("IBM1047") ? "IBM1047" : "IBM037";
        }
        if (name == null) {
            throw new UnsupportedEncodingException("Code page " + codepage + " not supported");
        }
        return Charset.forName(name);
    }
}
