package com.sap.mw.jco;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;

/**
* Converts the fields of a record between their JCO values and the bytes of an
* RFC parameter, table row or structure in the partner's format.
* <P>
* The decode methods write the value of a record field into the wire buffer, the
* encode methods set a record field from the wire buffer. Each takes the record,
* the wire buffer, the index of the field and the offset and length of its bytes
* in the buffer.
*/
public class Converter {
	/**
	 * Characters go over the wire in codepage, numbers in big-endian byte order when bigEndian
	 * is set; space and zero are the codepage's bytes of ' ' and '0', used for padding.
	 */
	String   codepage;
	Charset  charset;
	int      bytesPerChar;
	boolean  bigEndian;
	byte []  space;
	byte []  zero;

	/**
	* Creates a converter.
	* @param communication_cp the communication codepage of the connection
	* @param codepage the codepage the character data is sent in; the communication codepage
	* when null
	* @param bigEndian whether numbers go in big-endian (network) byte order
	*/
	public Converter(String communication_cp, String codepage, boolean bigEndian) {
		this.codepage = (codepage != null) ? codepage : ((communication_cp != null) ? communication_cp : "4102");
		this.charset = Charset.forName(getJavaEncoding(this.codepage));
		this.bytesPerChar = getBytesPerChar(this.codepage);
		this.bigEndian = bigEndian;
		this.space = " ".getBytes(charset);
		this.zero = "0".getBytes(charset);
	}

	//**********************************************************************
	//
	// CODEPAGES
	//
	//**********************************************************************

	/**
	* @return the Java name of the character set of an SAP codepage, e.g. UTF-16BE for 4102;
	* ISO-8859-1 for codepages not known here; null for null
	*/
	static String getJavaEncoding(String sapCodepage) {
		if (sapCodepage == null)
			return null;
		switch (sapCodepage.trim()) {
			case "4102": return "UTF-16BE";
			case "4103": return "UTF-16LE";
			case "4110": return "UTF-8";
			case "0100": return "IBM1047";
			case "1160": return "windows-1252";
			case "1401": return "ISO-8859-2";
			case "1500": return "ISO-8859-5";
			case "1700": return "ISO-8859-7";
			case "1800": return "ISO-8859-8";
			case "8000": return "Shift_JIS";
			default:     return "ISO-8859-1";
		}
	}

	/**
	* @return 2 for the two-byte Unicode codepages 4102 and 4103, 1 otherwise, 0 for null
	*/
	static int getBytesPerChar(String sapCodepage) {
		if (sapCodepage == null)
			return 0;
		return ("4102".equals(sapCodepage.trim()) || "4103".equals(sapCodepage.trim())) ? 2 : 1;
	}

	//**********************************************************************
	//
	// RECORD TO WIRE
	//
	//**********************************************************************

	/**
	* Writes a CHAR, NUMC, DATE or TIME field as characters, padded to len bytes with spaces
	* (CHAR) or zeros.
	*/
	public void decodeChar(JCO.Record rec, byte []wire, int field, int offset, int len) {
		len = clamp(wire, offset, len);
		char []buf = rec.getDataBuffer();
		int pos = rec.getDataBufferOffset(field);
		int n = Math.min(rec.getDataBufferLength(field), len / bytesPerChar);
		char fill = (rec.type[field] == JCO.TYPE_CHAR) ? ' ' : '0';

		char []chars = new char[n];
		for (int i = 0; i < n; i++)
			chars[i] = (buf[pos+i] == 0) ? fill : buf[pos+i];
		byte []b = new String(chars).getBytes(charset);
		int m = Math.min(b.length, len);
		System.arraycopy(b, 0, wire, offset, m);
		pad(wire, offset + m, offset + len, (fill == ' ') ? space : zero);
	}

	/**
	* Writes a BCD field as packed number (two digits a byte, sign in the last half byte) or
	* a BYTE field as its bytes.
	*/
	public void decodeBinary(JCO.Record rec, byte []wire, int field, int offset, int len) {
		len = clamp(wire, offset, len);
		if (rec.type[field] == JCO.TYPE_BCD) {
			BigDecimal value = rec.getBigDecimal(field);
			if (value == null)
				value = BigDecimal.ZERO;
			BigInteger digits = value.setScale(rec.getDecimals(field), RoundingMode.HALF_UP).unscaledValue();
			String s = digits.abs().toString();
			if (s.length() > 2 * len - 1)
				throw new JCO.ConversionException("Value " + value + " does not fit into BCD field " + rec.name[field]);
			// nibble k counts from the right: 0 is the sign, 1 the last digit
			for (int k = 0; k < 2 * len; k++) {
				int nibble = (k == 0) ? ((digits.signum() < 0) ? 0xD : 0xC)
						: ((k <= s.length()) ? s.charAt(s.length() - k) - '0' : 0);
				int b = offset + len - 1 - k / 2;
				wire[b] = (byte)((k % 2 == 0) ? nibble : (wire[b] & 0x0F) | (nibble << 4));
			}
		}
		else {
			byte []value = rec.getByteArray(field);
			int m = (value == null) ? 0 : Math.min(value.length, len);
			if (m > 0)
				System.arraycopy(value, 0, wire, offset, m);
			for (int i = offset + m; i < offset + len; i++)
				wire[i] = 0;
		}
	}

	/**
	* Writes an INT, INT2, INT1 or FLOAT field as binary number of len bytes.
	*/
	public void decodeNumber(JCO.Record rec, byte []wire, int field, int offset, int len) {
		len = clamp(wire, offset, len);
		long bits = (rec.type[field] == JCO.TYPE_FLOAT)
				? Double.doubleToLongBits(rec.getDouble(field))
				: rec.getInt(field);
		putBits(wire, offset, len, bits);
	}

	/**
	* Writes a DECFLOAT16 (8 bytes) or DECFLOAT34 (16 bytes) field in binary integer decimal
	* encoding.
	*/
	public void decodeDecNumber(JCO.Record rec, byte []wire, int field, int offset, int len) {
		len = clamp(wire, offset, len);
		BigDecimal value = rec.getBigDecimal(field);
		if (value == null)
			value = BigDecimal.ZERO;
		boolean big = (len >= 16);
		int digits = big ? 34 : 16;
		int expBits = big ? 14 : 10;
		int bias = big ? 6176 : 398;

		BigDecimal v = value.stripTrailingZeros();
		if (v.precision() > digits)
			v = v.round(new java.math.MathContext(digits, RoundingMode.HALF_EVEN));
		BigInteger coefficient = v.unscaledValue().abs();
		int exponent = -v.scale() + bias;
		if (coefficient.signum() == 0)
			exponent = bias;
		int coefficientBits = 8 * len - 1 - expBits;
		BigInteger bits = BigInteger.valueOf(exponent).shiftLeft(coefficientBits).or(coefficient);
		if (coefficient.bitLength() > coefficientBits) {
			// large coefficient: 11 in the two bits after the sign, the coefficient's leading 100
			// implied
			bits = BigInteger.valueOf(3).shiftLeft(expBits).or(BigInteger.valueOf(exponent))
					.shiftLeft(coefficientBits - 2)
					.or(coefficient.clearBit(coefficientBits));
		}
		if (value.signum() < 0)
			bits = bits.setBit(8 * len - 1);
		byte []b = bits.toByteArray();
		for (int i = 0; i < len; i++) {
			int src = b.length - len + i;
			byte x = (src >= 0) ? b[src] : 0;
			wire[offset + (bigEndian ? i : len - 1 - i)] = x;
		}
	}

	//**********************************************************************
	//
	// WIRE TO RECORD
	//
	//**********************************************************************

	/**
	* Sets a CHAR, DATE or TIME field from characters; characters the field has no room for
	* are dropped, the rest of the field is filled with spaces.
	*/
	public void encodeChar(JCO.Record rec, byte []wire, int field, int offset, int len) {
		setChars(rec, wire, field, offset, len, ' ');
	}

	/**
	* Sets a NUMC field from digits, the rest of the field filled with zeros.
	*/
	public void encodeNumchar(JCO.Record rec, byte []wire, int field, int offset, int len) {
		setChars(rec, wire, field, offset, len, '0');
	}

	/**
	* Sets a BCD field from a packed number or a BYTE field from bytes.
	*/
	public void encodeBinary(JCO.Record rec, byte []wire, int field, int offset, int len) {
		len = clamp(wire, offset, len);
		if (rec.type[field] == JCO.TYPE_BCD) {
			StringBuilder digits = new StringBuilder(2 * len);
			for (int i = offset; i < offset + len; i++) {
				int hi = (wire[i] >> 4) & 0x0F;
				int lo = wire[i] & 0x0F;
				if (hi > 9)
					throw new JCO.ConversionException("Invalid packed number in field " + rec.name[field]);
				digits.append((char)('0' + hi));
				if (i < offset + len - 1) {
					if (lo > 9)
						throw new JCO.ConversionException("Invalid packed number in field " + rec.name[field]);
					digits.append((char)('0' + lo));
				}
			}
			int sign = (len > 0) ? wire[offset + len - 1] & 0x0F : 0xC;
			BigInteger unscaled = new BigInteger(digits.length() > 0 ? digits.toString() : "0");
			if (sign == 0xD || sign == 0xB)
				unscaled = unscaled.negate();
			rec.setValue(new BigDecimal(unscaled, rec.getDecimals(field)), field);
		}
		else {
			byte []value = new byte[len];
			System.arraycopy(wire, offset, value, 0, len);
			rec.setValue(value, field);
		}
	}

	/**
	* Sets an INT, INT2, INT1 or FLOAT field from a binary number; INT1 is unsigned.
	*/
	public void encodeNumber(JCO.Record rec, byte []wire, int field, int offset, int len) {
		len = clamp(wire, offset, len);
		long bits = getBits(wire, offset, len, rec.type[field] != JCO.TYPE_INT1);
		if (rec.type[field] == JCO.TYPE_FLOAT)
			rec.setValue(Double.longBitsToDouble(bits), field);
		else
			rec.setValue((int)bits, field);
	}

	/**
	* Sets a DECFLOAT16 or DECFLOAT34 field from binary integer decimal encoding.
	*/
	public void encodeDecNumber(JCO.Record rec, byte []wire, int field, int offset, int len) {
		len = clamp(wire, offset, len);
		byte []b = new byte[len + 1];
		for (int i = 0; i < len; i++)
			b[i + 1] = wire[offset + (bigEndian ? i : len - 1 - i)];
		BigInteger bits = new BigInteger(b);
		boolean big = (len >= 16);
		int expBits = big ? 14 : 10;
		int bias = big ? 6176 : 398;
		int total = 8 * len;
		boolean negative = bits.testBit(total - 1);
		BigInteger coefficient;
		int exponent;
		if (bits.testBit(total - 2) && bits.testBit(total - 3)) {
			// large coefficient form: implied leading 100
			int coefficientBits = total - 3 - expBits;
			exponent = bits.shiftRight(coefficientBits).intValue() & ((1 << expBits) - 1);
			coefficient = bits.and(BigInteger.ONE.shiftLeft(coefficientBits).subtract(BigInteger.ONE)).setBit(coefficientBits + 2);
		}
		else {
			int coefficientBits = total - 1 - expBits;
			exponent = bits.shiftRight(coefficientBits).intValue() & ((1 << expBits) - 1);
			coefficient = bits.and(BigInteger.ONE.shiftLeft(coefficientBits).subtract(BigInteger.ONE));
		}
		if (negative)
			coefficient = coefficient.negate();
		rec.setValue(new BigDecimal(coefficient, bias - exponent), field);
	}

	//**********************************************************************
	//
	// NESTED STRUCTURES: fields of the flat twin of a structure
	//
	//**********************************************************************

	public void decodeNestedType1Char(JCO.Structure s, byte []wire, int field) {
		decodeChar(s.type1_record, wire, field, s.type1_data.offset[field], s.type1_data.length[field]);
	}

	public void decodeNestedType1Binary(JCO.Structure s, byte []wire, int field) {
		decodeBinary(s.type1_record, wire, field, s.type1_data.offset[field], s.type1_data.length[field]);
	}

	public void decodeNestedType1Number(JCO.Structure s, byte []wire, int field) {
		decodeNumber(s.type1_record, wire, field, s.type1_data.offset[field], s.type1_data.length[field]);
	}

	public void decodeNestedType1DecNumber(JCO.Structure s, byte []wire, int field) {
		decodeDecNumber(s.type1_record, wire, field, s.type1_data.offset[field], s.type1_data.length[field]);
	}

	public void encodeNestedType1Char(JCO.Structure s, byte []wire, int field) {
		encodeChar(s.type1_record, wire, field, s.type1_data.offset[field], s.type1_data.length[field]);
	}

	public void encodeNestedType1Binary(JCO.Structure s, byte []wire, int field) {
		encodeBinary(s.type1_record, wire, field, s.type1_data.offset[field], s.type1_data.length[field]);
	}

	public void encodeNestedType1Numchar(JCO.Structure s, byte []wire, int field) {
		encodeNumchar(s.type1_record, wire, field, s.type1_data.offset[field], s.type1_data.length[field]);
	}

	public void encodeNestedType1Number(JCO.Structure s, byte []wire, int field) {
		encodeNumber(s.type1_record, wire, field, s.type1_data.offset[field], s.type1_data.length[field]);
	}

	public void encodeNestedType1DecNumber(JCO.Structure s, byte []wire, int field) {
		encodeDecNumber(s.type1_record, wire, field, s.type1_data.offset[field], s.type1_data.length[field]);
	}

	//**********************************************************************
	//
	// PADDING
	//
	//**********************************************************************

	/**
	* Fills the buffer from offset from to its end with spaces.
	*/
	public void padSpaces(byte []wire, int from) {
		pad(wire, from, wire.length, space);
	}

	/**
	* Fills the buffer from offset from to its end with zero digits.
	*/
	public void padZeros(byte []wire, int from) {
		pad(wire, from, wire.length, zero);
	}

	//**********************************************************************
	//
	// PRIVATE
	//
	//**********************************************************************

	/**
	 * Repeats the bytes of one character from from up to end.
	 */
	private static void pad(byte []wire, int from, int end, byte []c) {
		for (int i = from; i < end; i++)
			wire[i] = c[(i - from) % c.length];
	}

	/**
	 * @return len cut down to the bytes the buffer holds behind offset
	 */
	private static int clamp(byte []wire, int offset, int len) {
		return Math.max(0, Math.min(len, wire.length - offset));
	}

	private void setChars(JCO.Record rec, byte []wire, int field, int offset, int len, char fill) {
		len = clamp(wire, offset, len);
		String s = new String(wire, offset, len, charset);
		char []buf = rec.getDataBuffer();
		int pos = rec.getDataBufferOffset(field);
		int n = rec.getDataBufferLength(field);
		int m = Math.min(s.length(), n);
		s.getChars(0, m, buf, pos);
		for (int i = m; i < n; i++)
			buf[pos+i] = fill;
	}

	private void putBits(byte []wire, int offset, int len, long bits) {
		for (int i = 0; i < len; i++) {
			byte b = (byte)(bits >>> (8 * (len - 1 - i)));
			wire[offset + (bigEndian ? i : len - 1 - i)] = b;
		}
	}

	private long getBits(byte []wire, int offset, int len, boolean signed) {
		long bits = 0;
		for (int i = 0; i < len; i++)
			bits = (bits << 8) | (wire[offset + (bigEndian ? i : len - 1 - i)] & 0xFF);
		if (signed && len > 0 && len < 8 && (bits & (1L << (8 * len - 1))) != 0)
			bits |= -1L << (8 * len);
		return bits;
	}
}
