package com.sap.mw.idoc.util;

import java.io.Serializable;
import java.util.Vector;

/**
 *  A growing list of objects.
 */
public class ObjectList implements Serializable
{
	private static final long serialVersionUID = 1000L;

	protected Vector m_elements;

	/**
	 *  Creates an empty list with the given initial capacity.
	 */
	public ObjectList( int initialCapacity )
	{
		m_elements = new Vector( initialCapacity );
	}

	/**
	 *  Creates an empty list with the given initial capacity, growing
	 *  by <code>capacityIncrement</code> elements when full.
	 */
	public ObjectList( int initialCapacity, int capacityIncrement )
	{
		m_elements = new Vector( initialCapacity, capacityIncrement );
	}

	/**
	 *  Creates a list holding the one given object.
	 */
	public ObjectList( Object object )
	{
		this( 3 );
		add( object );
	}

	/**
	 *  Creates a list holding the given objects in their order.
	 */
	public ObjectList( Object[] objects )
	{
		this( objects == null ? 3 : objects.length );
		addAll( objects );
	}

	public boolean add( Object object )
	{
		return m_elements.add( object );
	}

	/**
	 *  Appends the given objects in their order; <code>null</code> adds nothing.
	 */
	public void addAll( Object[] objects )
	{
		if( objects == null )
			return;
		for( int i = 0; i < objects.length; i++ )
			m_elements.add( objects[i] );
	}

	public Object get( int index )
	{
		return m_elements.get( index );
	}

	public int size()
	{
		return m_elements.size();
	}

	public Object[] toArray()
	{
		return m_elements.toArray();
	}

	public void clear()
	{
		m_elements.clear();
	}

	/**
	 *  Removes the first element equal to <code>object</code>.
	 *  @return <code>true</code> if an element was removed.
	 */
	public boolean remove( Object object )
	{
		return m_elements.remove( object );
	}

	/**
	 *  Removes the first element equal to each of the given objects.
	 *  @return <code>true</code> if any element was removed.
	 */
	public boolean removeAll( Object[] objects )
	{
		boolean removed = false;
		if( objects != null )
		{
			for( int i = 0; i < objects.length; i++ )
				removed |= m_elements.remove( objects[i] );
		}
		return removed;
	}
}
