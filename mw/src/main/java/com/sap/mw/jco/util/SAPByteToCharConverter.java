package com.sap.mw.jco.util;

import com.sap.i18n.cp.ConvertXToC;

/**
* Decodes bytes of one code page into characters.
*/
public final class SAPByteToCharConverter
{
	private final ConvertXToC converter;

	SAPByteToCharConverter(ConvertXToC converter)
	{
		this.converter = converter;
	}

	/**
	* @param bytes the bytes
	* @param from index of the first byte
	* @param to index of the last byte (inclusive)
	* @return the characters of bytes[from..to]
	*/
	public char[] convert(byte[] bytes, int from, int to)
	{
		return converter.ConvertArr(bytes, from, to - from + 1);
	}
}
