package com.sap.mw.jco.util;

import com.sap.i18n.cp.ConvertCToX;

/**
* Encodes characters into the bytes of one code page.
*/
public final class SAPCharToByteConverter
{
	private final ConvertCToX converter;

	SAPCharToByteConverter(ConvertCToX converter)
	{
		this.converter = converter;
	}

	public byte[] convert(char[] chars)
	{
		return converter.Convert(new String(chars));
	}
}
