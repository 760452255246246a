package com.sap.mw.jco.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
* A date format that several threads may share: calls are serialized on the one
* SimpleDateFormat.
*/
public final class SyncDateFormat
{
	private final SimpleDateFormat format;

	/**
	* @param pattern pattern as for SimpleDateFormat
	*/
	public SyncDateFormat(String pattern)
	{
		format = new SimpleDateFormat(pattern);
	}

	public String format(Date date)
	{
		synchronized (format)
		{
			return format.format(date);
		}
	}
}
