package com.sap.mw.jco.util;

/**
* Encoders and decoders for binary data in text form.
*/
public final class Codecs
{
	private Codecs()
	{
	}

	/**
	* Two hexadecimal digits per byte, upper case.
	*/
	public static final class Hex
	{
		private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

		private Hex()
		{
		}

		/**
		* @param b byte to encode
		* @return the two digits, e.g. "0F" for 15 and "FF" for -1
		*/
		public static String encode(byte b)
		{
			return new String(new char[] { DIGITS[(b >> 4) & 0xF], DIGITS[b & 0xF] });
		}

		/**
		* @param hi high digit, either case
		* @param lo low digit, either case
		* @return the value 0..255
		* @exception IllegalArgumentException if a character is no hexadecimal digit
		*/
		public static int decode(char hi, char lo)
		{
			int h = Character.digit(hi, 16);
			int l = Character.digit(lo, 16);
			if (h < 0 || l < 0)
			{
				throw new IllegalArgumentException("Not a hexadecimal number: " + hi + lo);
			}
			return (h << 4) | l;
		}
	}

	/**
	* Base64 in the standard alphabet with padding.
	*/
	public static final class Base64
	{
		private Base64()
		{
		}

		public static String encode(byte[] data)
		{
			return java.util.Base64.getEncoder().encodeToString(data);
		}

		/**
		* @exception IllegalArgumentException if the text is no Base64
		*/
		public static byte[] decode(String text)
		{
			return java.util.Base64.getDecoder().decode(text);
		}
	}
}
