package com.sap.mw.idoc.util;

import java.io.Serializable;

/**
 *  A mutable int, used as a counter that can be kept in a Hashtable
 *  and as a lock object.
 */
public class Int implements Serializable
{
	private static final long serialVersionUID = 1000L;

	protected int m_value;

	/**
	 *  Creates a counter with the value 0.
	 */
	public Int()
	{
		this( 0 );
	}

	/**
	 *  Creates a counter with the given value.
	 */
	public Int( int value )
	{
		m_value = value;
	}

	public int value()
	{
		return m_value;
	}

	public void set( int value )
	{
		m_value = value;
	}

	public void increment()
	{
		m_value++;
	}

	public void decrement()
	{
		m_value--;
	}

	/**
	 *  The value as a decimal number.
	 */
	public String toString()
	{
		return Integer.toString( m_value );
	}
}
