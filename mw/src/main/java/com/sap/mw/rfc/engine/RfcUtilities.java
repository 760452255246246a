/*
 * Static byte helpers: big-endian packing and unpacking of 16- and 32-bit integers, bounded
 * comparison of byte ranges, an in-place XOR scramble driven by a long key and a 64-entry table,
 * and reading eight bytes as an IEEE double.
 */
package com.sap.mw.rfc.engine;

public abstract class RfcUtilities
{

	/**
	 * Writes the most significant byte first, so 0x01020304 gives {1, 2, 3, 4}.
	 */
	public static byte[] STCM15(int val)
	{
		byte x[] = new byte[4];
		x[0] = (byte) ((val >> 24) & 0xFF);
		x[1] = (byte) ((val >> 16) & 0xFF);
		x[2] = (byte) ((val >> 8) & 0xFF);
		x[3] = (byte) (val & 0xFF);
		return x;
	}

	public static byte[] STCM03(int val)
	{
		byte x[] = new byte[2];
		x[0] = (byte) ((val >> 8) & 0xFF);
		x[1] = (byte) (val & 0xFF);
		return x;
	}

	/**
	 * The high byte is sign-extended by the shift, so the result is masked to 16 bits: {0xFF,
	 * 0xFF} gives -256 | 255 = -1, which is masked to 65535.
	 */
	public static int ICM03(byte x[])
	{
		int res = x[0] << 8 | x[1] & 0xFF;
		return 65535 & res;
	}

	public static int ICM15(byte x[])
	{
		int res = 0;
		res = x[0] << 24 | (x[1] & 0xFF) << 16 | (x[2] & 0xFF) << 8 | x[3] & 0xFF;
		return -1 & res;
	}

	/**
	 * Same as the one-argument form but reads four bytes starting at offset, which the caller must
	 * keep within the array.
	 */
	public static int ICM15(byte x[], int offset)
	{
		int res = 0;
		res = x[0 + offset] << 24 | (x[1 + offset] & 0xFF) << 16
				| (x[2 + offset] & 0xFF) << 8 | x[3 + offset] & 0xFF;
		return -1 & res;
	}

	public static boolean byteArraySequenceEquals(byte lvalue[], int offset_lvalue, byte rvalue[],
			int offset_rvalue, int leng)
	{
		// A range running past the end of either array counts as unequal instead of throwing.
		if (leng > lvalue.length - offset_lvalue || leng > rvalue.length - offset_rvalue)
			return false;
		int l_end = leng + offset_lvalue;
		int i = offset_lvalue;
		for (int j = offset_rvalue; i < l_end; j++)
		{
			if (lvalue[i] != rvalue[j])
				return false;
			i++;
		}

		return true;
	}

	private static final int KT_ENTRIES = 64;
	private static final byte kt[] = {
			-16, -19, 83, -72, 50, 68, -15, -8, 118, -58, 121, 89, -3, 79, 19, -94, -63, 81, -107, -20, 
			84, -125, -62, 52, 119, 73, 67, -94, 125, -30, 101, -106, 94, 83, -104, 120, -102, 23, -93, 
			60, -45, -125, -88, -72, 41, -5, -36, -91, 85, -41, 2, 119, -124, 19, -84, -35, -7, -72, 49, 
			22, 97, 14, 109, -6
	};
	public static final int KT_MASK = 63;

	/**
	 * Each byte is XORed with the table entry at a rotating index and with the low 8 bits of
	 * key*i*i - i, so a second call with the same key and length restores the data.
	 */
	public static void ab_scramble(byte data[], int dlen, long key)
	{
		// The starting table index comes from mixing the key with shifted copies of itself, then
		// masking to 0..63.
		long kti = key ^ key >>> 5 ^ key << 1;
		kti &= KT_MASK;
		for (int i = 0; i < dlen; i++)
		{
			short keyvalue = (short) (kt[(int) kti] & 0xFF);
			// By Java precedence the & 255 applies to key*i*i - i before the XOR; at i = 0 that
			// term is 0, so the first byte uses the table entry alone.
			keyvalue = (short) (int) (keyvalue ^ key * (long) i * (long) i
					- (long) i & 255L);
			data[i] ^= keyvalue;
			kti++;
			// The index wraps from 63 back to 0.
			kti &= KT_MASK;
		}

	}

	public static double ab_ieeetofl(byte src[])
	{
		byte dest[] = new byte[8];
		// Places the bytes using the first row of order, which keeps them in place, then joins
		// them most significant first.
		for (int i = 0; i < 8; i++)
			dest[order[0][i]] = src[i];

		long tmp = ((long) dest[0] & 255L) << 56 | ((long) dest[1] & 255L) << 48
				| ((long) dest[2] & 255L) << 40 | ((long) dest[3] & 255L) << 32
				| ((long) dest[4] & 255L) << 24 | ((long) dest[5] & 255L) << 16
				| ((long) dest[6] & 255L) << 8 | (long) dest[7] & 255L;
		return Double.longBitsToDouble(tmp);
	}

	private static byte order[][] = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 0, 3, 2, 5, 4, 7, 6 },
			{ 2, 3, 0, 1, 6, 7, 4, 5 }, { 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 5, 6, 7, 0, 1, 2, 3 },
			{ 5, 4, 7, 6, 1, 0, 3, 2 }, { 6, 7, 4, 5, 2, 3, 0, 1 }, { 7, 6, 5, 4, 3, 2, 1, 0 }
	};

}
