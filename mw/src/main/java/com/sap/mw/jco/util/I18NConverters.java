package com.sap.mw.jco.util;

import com.sap.i18n.cp.ConvertCToX;
import com.sap.i18n.cp.ConvertXToC;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
* Hands out the converters of the code page library, one shared instance per code page.
*/
public final class I18NConverters
{
	private static final Hashtable xToC = new Hashtable(7);
	private static final Hashtable cToX = new Hashtable(7);

	private I18NConverters()
	{
	}

	/**
	* @param sapCodepage four-digit code page number, e.g. "4102"
	* @return converter from bytes of that code page to characters
	* @exception IllegalArgumentException if the code page is not supported
	*/
	public static ConvertXToC getConvertXToC(String sapCodepage)
	{
		ConvertXToC converter = (ConvertXToC)xToC.get(String.valueOf(sapCodepage));
		if (converter == null)
		{
			try
			{
				converter = new ConvertXToC(sapCodepage);
			}
			catch (UnsupportedEncodingException ex)
			{
				throw new IllegalArgumentException(ex.getMessage());
			}
			xToC.put(sapCodepage, converter);
		}
		return converter;
	}

	/**
	* @param sapCodepage four-digit code page number, e.g. "1100"
	* @return converter from characters to bytes of that code page
	* @exception IllegalArgumentException if the code page is not supported
	*/
	public static ConvertCToX getConvertCToX(String sapCodepage)
	{
		ConvertCToX converter = (ConvertCToX)cToX.get(String.valueOf(sapCodepage));
		if (converter == null)
		{
			try
			{
				converter = new ConvertCToX(sapCodepage);
			}
			catch (UnsupportedEncodingException ex)
			{
				throw new IllegalArgumentException(ex.getMessage());
			}
			cToX.put(sapCodepage, converter);
		}
		return converter;
	}
}
