package com.sap.mw.jco.util;

/**
* Converters for the code pages that are given by their four-digit number (e.g. "4102"). Other
* names are left to the JDK: for them no converter is returned.
*/
public final class SAPConverters
{
	private SAPConverters()
	{
	}

	/**
	* @param codepage the code page
	* @return a converter, or null if the code page has no number known to I18NConverters
	*/
	public static SAPCharToByteConverter getSAPCharToByteConverter(String codepage)
	{
		try
		{
			return new SAPCharToByteConverter(I18NConverters.getConvertCToX(codepage));
		}
		catch (IllegalArgumentException ex)
		{
			return null;
		}
	}

	/**
	* @param codepage the code page
	* @return a converter, or null if the code page has no number known to I18NConverters
	*/
	public static SAPByteToCharConverter getSAPByteToCharConverter(String codepage)
	{
		try
		{
			return new SAPByteToCharConverter(I18NConverters.getConvertXToC(codepage));
		}
		catch (IllegalArgumentException ex)
		{
			return null;
		}
	}
}
