/*
 * Collects text in one private StringBuilder; each append goes straight to it, and toString
 * returns everything appended so far, in call order.
 */
package com.sap.mw.jco.util;

/**
* An unsynchronized string buffer; each append returns the buffer itself.
*/
public final class FastStringBuffer
{
	private final StringBuilder buffer;

	public FastStringBuffer()
	{
		buffer = new StringBuilder();
	}

	/**
	 * The capacity only presizes the builder, which still grows past it; a negative capacity makes
	 * StringBuilder throw.
	 */
	public FastStringBuffer(int capacity)
	{
		buffer = new StringBuilder(capacity);
	}

	public FastStringBuffer append(String s)
	{
		buffer.append(s);
		return this;
	}

	public FastStringBuffer append(char c)
	{
		buffer.append(c);
		return this;
	}

	public FastStringBuffer append(int i)
	{
		buffer.append(i);
		return this;
	}

	public FastStringBuffer append(long l)
	{
		buffer.append(l);
		return this;
	}

	public String toString()
	{
		return buffer.toString();
	}
}
