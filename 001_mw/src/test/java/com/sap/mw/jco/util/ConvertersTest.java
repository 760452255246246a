package com.sap.mw.jco.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ConvertersTest {

    @Test
    void codePagesByNumber() {
        assertArrayEquals(new byte[] {0, 'A'}, I18NConverters.getConvertCToX("4102").Convert("A"));
        assertArrayEquals(new byte[] {'A', 0}, I18NConverters.getConvertCToX("4103").Convert("A"));
        assertArrayEquals(new byte[] {(byte) 0xE9}, I18NConverters.getConvertCToX("1100").Convert("\u00e9"));
        // the gateway's close text starts with "FREE" in EBCDIC
        byte[] ebcdic = {(byte) 0xC6, (byte) 0xD9, (byte) 0xC5, (byte) 0xC5};
        assertEquals("FREE", new String(I18NConverters.getConvertXToC("0100").ConvertArr(ebcdic, 0, 4)));
        assertThrows(IllegalArgumentException.class, () -> I18NConverters.getConvertXToC("9999"));
    }

    @Test
    void sapConvertersOnlyForCodePageNumbers() {
        byte[] bytes = SAPConverters.getSAPCharToByteConverter("4102").convert("XYZ".toCharArray());
        // the end index is inclusive: bytes 2..3 are the second character
        assertArrayEquals("Y".toCharArray(), SAPConverters.getSAPByteToCharConverter("4102").convert(bytes, 2, 3));
        assertNull(SAPConverters.getSAPCharToByteConverter("UTF-8"));

        assertEquals("UTF-8", CharacterEncoding.mapJavaToXMLEncoding("UTF8"));
        assertEquals("windows-1252", CharacterEncoding.mapJavaToXMLEncoding("Cp1252"));
        assertNull(CharacterEncoding.mapJavaToXMLEncoding("no-such-encoding"));
    }
}
