package com.sap.mw.jco.util;

import java.nio.charset.Charset;

/**
* Maps the encoding names Java uses to the names an XML declaration takes.
*/
public final class CharacterEncoding
{
	private CharacterEncoding()
	{
	}

	/**
	* @param javaEncoding a Java encoding name, e.g. "UTF8", "ISO8859_1" or "Cp1252"
	* @return the registered name, e.g. "UTF-8", "ISO-8859-1" or "windows-1252", or null if the
	*         name is unknown
	*/
	public static String mapJavaToXMLEncoding(String javaEncoding)
	{
		if (javaEncoding == null)
		{
			return null;
		}
		try
		{
			return Charset.forName(javaEncoding).name();
		}
		catch (IllegalArgumentException ex)
		{
			// unknown or illegal name
			return null;
		}
	}
}
