package com.sap.mw.idoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.function.Predicate;

/**
 *  An example of the IDoc base library: a repository holding the segment
 *  metadata of an IDoc type, a document with segments built from it, a syntax
 *  check and the document as text.
 *  The base library carries no transport, so the document and its segments are
 *  the small in-memory implementation of its interfaces below.
 */
public class IDocExample
{
	public static void main( String[] args )
	{
		IDoc.BasicRepository repository = createRepository();
		System.out.println( "Repository " + repository.getName() + " holds the IDoc type ZORDER01, release 700" );

		ExampleDocument document = new ExampleDocument( repository, "ZORDER01", "700" );
		document.setControlField( "MESTYP", "ZORDER" );
		ExampleSegment root = document.getRoot();
		ExampleSegment item = root.addChild( "Z1ITEM" );
		item.setField( "POSNR", "000010" );
		item.setField( "MATNR", "M-100" );
		item.setField( "QUANTITY", "5" );
		item.addChild( "Z1TEXT" ).setField( "TEXT", "deliver in the morning" );
		item = root.addChild( "Z1ITEM" );
		item.setField( "POSNR", "000020" );
		item.setField( "MATNR", "M-200" );
		item.setField( "QUANTITY", "12" );
		// added last, placed first: the header comes first in the IDoc type
		ExampleSegment head = root.addChild( "Z1HEAD" );
		head.setField( "ORDERNO", "4711" );
		head.setField( "CURRENCY", "EUR" );

		document.checkSyntax();
		System.out.println( "Syntax check passed" );
		System.out.print( document );

		head.setField( "CURRENCY", "XYZ" );
		try
		{
			document.checkSyntax();
		}
		catch( IDoc.SyntaxException ex )
		{
			System.out.println( "Syntax check failed: " + ex.getMessage() );
		}
	}

	/**
	 *  A repository with the metadata of ZORDER01: a mandatory header, up to
	 *  nine items, each with up to two text segments.
	 */
	static IDoc.BasicRepository createRepository()
	{
		ExampleSegmentMetaData root = new ExampleSegmentMetaData( "ZORDER01", "700" );
		new ExampleSegmentMetaData( root, "Z1HEAD", true, 1, 1, new ExampleRecordMetaData()
			.field( "ORDERNO", 10, "CHAR" )
			.field( "CURRENCY", 5, "CUKY", "EUR", "USD" ) );
		ExampleSegmentMetaData item = new ExampleSegmentMetaData( root, "Z1ITEM", false, 1, 9, new ExampleRecordMetaData()
			.field( "POSNR", 6, "NUMC", "000001-999999" )
			.field( "MATNR", 18, "CHAR" )
			.field( "QUANTITY", 13, "CHAR" ) );
		new ExampleSegmentMetaData( item, "Z1TEXT", false, 1, 2, new ExampleRecordMetaData()
			.field( "TEXT", 70, "CHAR" ) );

		IDoc.BasicRepository repository = new IDoc.BasicRepository( "EXAMPLE" );
		repository.addSegmentMetaDataTreeToCache( root );
		return repository;
	}

	/**
	 *  Segment metadata that adds itself to its parent. A segment of type Z1xxx
	 *  has the definition Z2xxx000.
	 */
	static class ExampleSegmentMetaData extends IDoc.SegmentMetaData
	{
		ExampleSegmentMetaData( String iDocType, String systemRelease )
		{
			super( iDocType, null, systemRelease, null, "ROOT", "ROOT", 1, "Root segment", new ExampleRecordMetaData() );
		}

		ExampleSegmentMetaData( ExampleSegmentMetaData parent, String type, boolean mandatory, long minOccurrence,
								long maxOccurrence, ExampleRecordMetaData recordMetaData )
		{
			super( parent.getIDocType(), null, parent.getSystemRelease(), null, type, "Z2" + type.substring( 2 ) + "000",
				   parent.getHierarchyLevel() + 1, type + " segment", mandatory, minOccurrence, maxOccurrence, false,
				   recordMetaData );
			parent.addChild( this );
		}
	}

	/**
	 *  Fields laid out one after the other.
	 */
	static class ExampleRecordMetaData implements IDoc.RecordMetaData
	{
		private final ArrayList<IDoc.FieldMetaData> m_fields = new ArrayList<>();
		private final ArrayList<String> m_names = new ArrayList<>();
		private final ArrayList<Integer> m_lengths = new ArrayList<>();

		/**
		 *  Adds a field; the values it may take are single values or "low-high" ranges.
		 */
		ExampleRecordMetaData field( String name, int length, String dataType, String... values )
		{
			IDoc.FieldMetaData field = new IDoc.FieldMetaData( name, length, length, dataType, null, null, null, null, false );
			for( String value : values )
			{
				String[] range = value.split( "-" );
				field.addValueRange( range[0], range.length > 1 ? range[1] : "", null );
			}
			m_fields.add( field );
			m_names.add( name );
			m_lengths.add( length );
			return this;
		}

		int indexOf( String name )
		{
			int index = m_names.indexOf( name );
			if( index < 0 )
				throw new IllegalArgumentException( "no field " + name );
			return index;
		}

		public int getNumFields()
		{
			return m_names.size();
		}

		public String getName( int index )
		{
			return m_names.get( index );
		}

		public int getInternalLength( int index )
		{
			return m_lengths.get( index );
		}

		public int getOffset( int index )
		{
			int offset = 0;
			for( int i = 0; i < index; i++ )
				offset += m_lengths.get( i );
			return offset;
		}

		public IDoc.FieldMetaData getFieldMetaData( int index )
		{
			return m_fields.get( index );
		}
	}

	/**
	 *  A segment holding its field values as strings.
	 */
	static class ExampleSegment implements IDoc.Segment, IDoc.Record
	{
		private final IDoc.SegmentMetaData m_metaData;
		private final ExampleSegment m_parent;
		private final IDoc.SegmentList m_children = new IDoc.SegmentList( 5 );
		private final String[] m_values;
		private boolean m_checkFieldValues = false;

		ExampleSegment( IDoc.SegmentMetaData metaData, ExampleSegment parent )
		{
			m_metaData = metaData;
			m_parent = parent;
			m_values = new String[metaData.getRecordMetaData().getNumFields()];
			Arrays.fill( m_values, "" );
			m_checkFieldValues = ( parent != null ) && parent.m_checkFieldValues;
		}

		/**
		 *  Adds a child of the given type after the children whose types come
		 *  no later in the IDoc type.
		 */
		ExampleSegment addChild( String type )
		{
			IDoc.SegmentMetaData childMetaData = m_metaData.getChildByType( type );
			if( childMetaData == null )
				throw new IDoc.Exception( 3, "Segment type \"" + type + "\" is not a valid child segment type." );
			int rank = m_metaData.indexOfChild( childMetaData );
			int position = 0;
			while( position < m_children.size()
				   && m_metaData.indexOfChild( m_children.get( position ).getSegmentMetaData() ) <= rank )
				position++;
			ExampleSegment child = new ExampleSegment( childMetaData, this );
			m_children.add( position, child );
			return child;
		}

		/**
		 *  Sets a field; while value checking is enabled an invalid value throws.
		 */
		void setField( String name, String value )
		{
			int index = ( (ExampleRecordMetaData)getRecordMetaData() ).indexOf( name );
			m_values[index] = value;
			if( m_checkFieldValues )
				checkFieldValue( index );
		}

		private void checkFieldValue( int index )
		{
			String name = getRecordMetaData().getName( index );
			if( !getRecordMetaData().getFieldMetaData( index ).isValidValue( m_values[index], true ) )
				throw new IDoc.SyntaxException( this, name, "Invalid value for segment field: " + name );
		}

		public void checkSyntax( int options )
		{
			if( ( options & 0x200 ) != 0 )
				for( int i = 0; i < m_values.length; i++ )
					checkFieldValue( i );
			IDoc.SegmentMetaData[] childTypes = m_metaData.getChildren();
			for( int i = 0; i < childTypes.length; i++ )
			{
				String type = childTypes[i].getType();
				int count = 0;
				for( Iterator it = new IDoc.SegmentIterator( this, 5, type ); it.hasNext(); it.next() )
					count++;
				if( ( options & 4 ) != 0 && count == 0 && childTypes[i].isMandatory() )
					throw new IDoc.SyntaxException( this, "Missing mandatory segment: " + type );
				if( ( options & 8 ) != 0 && count > 0 && count < childTypes[i].getMinOccurrence() )
					throw new IDoc.SyntaxException( this, "Minimum number of segments not reached: " + type );
				if( ( options & 8 ) != 0 && count > childTypes[i].getMaxOccurrence() )
					throw new IDoc.SyntaxException( this, "Maximum number of segments exceeded: " + type );
			}
			if( ( options & 0x10000 ) == 0 )
				for( int i = 0; i < m_children.size(); i++ )
					m_children.get( i ).checkSyntax( options );
		}

		public void enableFieldValueChecking( boolean applyToChildren )
		{
			m_checkFieldValues = true;
			for( int i = 0; applyToChildren && i < m_children.size(); i++ )
				m_children.get( i ).enableFieldValueChecking( true );
		}

		public void disableFieldValueChecking( boolean applyToChildren )
		{
			m_checkFieldValues = false;
			for( int i = 0; applyToChildren && i < m_children.size(); i++ )
				m_children.get( i ).disableFieldValueChecking( true );
		}

		public IDoc.RecordMetaData getRecordMetaData()
		{
			return m_metaData.getRecordMetaData();
		}

		public String getString( int index )
		{
			return m_values[index];
		}

		public String getString( String fieldName )
		{
			return m_values[( (ExampleRecordMetaData)getRecordMetaData() ).indexOf( fieldName )];
		}

		public IDoc.SegmentMetaData getSegmentMetaData()
		{
			return m_metaData;
		}

		public String getType()
		{
			return m_metaData.getType();
		}

		public String getName()
		{
			return m_metaData.getDefinition();
		}

		public int getHierarchyLevel()
		{
			return m_metaData.getHierarchyLevel();
		}

		public boolean isParent()
		{
			return !m_children.isEmpty();
		}

		public int getNumChildren()
		{
			return m_children.size();
		}

		public IDoc.Segment getChild( int index )
		{
			return m_children.get( index );
		}

		public IDoc.Segment getLastChild()
		{
			return m_children.last();
		}

		public IDoc.Segment getNext()
		{
			if( !m_children.isEmpty() )
				return m_children.first();
			for( ExampleSegment segment = this; segment != null; segment = segment.m_parent )
				if( segment.getNextSibling() != null )
					return segment.getNextSibling();
			return null;
		}

		public IDoc.Segment getPrevious()
		{
			IDoc.Segment segment = getPreviousSibling();
			if( segment == null )
				return m_parent;
			while( segment.getNumChildren() > 0 )
				segment = segment.getLastChild();
			return segment;
		}

		public IDoc.Segment getNextSibling()
		{
			return ( m_parent == null ) ? null : m_parent.m_children.getNext( this );
		}

		public IDoc.Segment getNextSibling( String segmentType )
		{
			IDoc.Segment segment = getNextSibling();
			while( segment != null && !segment.getType().equals( segmentType ) )
				segment = segment.getNextSibling();
			return segment;
		}

		public IDoc.Segment getPreviousSibling()
		{
			return ( m_parent == null ) ? null : m_parent.m_children.getPrevious( this );
		}

		public int getNumDescendants()
		{
			return getNumDescendants( null );
		}

		public int getNumDescendants( String segmentType )
		{
			int count = 0;
			for( Iterator it = new IDoc.SegmentIterator( this, 6, segmentType ); it.hasNext(); it.next() )
				count++;
			return count;
		}

		public IDoc.Segment getFirstDescendant( String segmentType )
		{
			return getFirstDescendant( segmentType, record -> true );
		}

		public IDoc.Segment getFirstDescendant( String segmentType, int fieldIndex, String value )
		{
			return getFirstDescendant( segmentType, record -> record.getString( fieldIndex ).equals( value ) );
		}

		public IDoc.Segment getFirstDescendant( String segmentType, String fieldName, String value )
		{
			return getFirstDescendant( segmentType, record -> record.getString( fieldName ).equals( value ) );
		}

		private IDoc.Segment getFirstDescendant( String segmentType, Predicate<IDoc.Record> matches )
		{
			for( Iterator it = new IDoc.SegmentIterator( this, 6, segmentType ); it.hasNext(); )
			{
				IDoc.Segment segment = (IDoc.Segment)it.next();
				if( matches.test( (IDoc.Record)segment ) )
					return segment;
			}
			return null;
		}

		/**
		 *  The definition and the fields that are set.
		 */
		public String toString()
		{
			StringBuilder text = new StringBuilder( getName() );
			for( int i = 0; i < m_values.length; i++ )
				if( m_values[i].trim().length() > 0 )
					text.append( ' ' ).append( getRecordMetaData().getName( i ) ).append( '=' ).append( m_values[i] );
			return text.toString();
		}
	}

	/**
	 *  A document: its control record fields by name and its segments.
	 */
	static class ExampleDocument implements IDoc.Document
	{
		private final Hashtable<String, String> m_control = new Hashtable<>();
		private final ExampleSegment m_root;

		ExampleDocument( IDoc.Repository repository, String iDocType, String systemRelease )
		{
			IDoc.SegmentMetaData rootMetaData = repository.getRootSegmentMetaData( iDocType, null, systemRelease, null );
			if( rootMetaData == null )
				throw new IDoc.Exception( 2, "The meta data for the IDoc type \"" + iDocType + "\" is unavailable." );
			m_root = new ExampleSegment( rootMetaData, null );
			setControlField( "IDOCTYP", iDocType );
			setControlField( "DOCREL", systemRelease );
		}

		ExampleSegment getRoot()
		{
			return m_root;
		}

		void setControlField( String name, String value )
		{
			m_control.put( name, value );
		}

		/**
		 *  Checks field values, mandatory segments and occurrence limits.
		 */
		void checkSyntax()
		{
			m_root.checkSyntax( 0x200 | 4 | 8 );
		}

		/**
		 *  The control data and the segments in document order, indented by level.
		 */
		public String toString()
		{
			StringBuilder text = new StringBuilder();
			text.append( "IDoc type " ).append( getIDocType() ).append( ", release " ).append( getIDocSAPRelease() )
				.append( ", message type " ).append( getMessageType() ).append( ", " ).append( getNumSegments() )
				.append( " segments\n" );
			for( IDoc.Segment segment = m_root; segment != null; segment = segment.getNext() )
				text.append( "  ".repeat( segment.getHierarchyLevel() - m_root.getHierarchyLevel() + 1 ) )
					.append( segment ).append( '\n' );
			return text.toString();
		}

		private String get( String name )
		{
			return m_control.getOrDefault( name, "" );
		}

		public IDoc.Segment getRootSegment() { return m_root; }
		public int getNumSegments() { return m_root.getNumDescendants() + 1; }
		public String getIDocNumber() { return get( "DOCNUM" ); }
		public String getClient() { return get( "MANDT" ); }
		public String getArchiveKey() { return get( "ARCKEY" ); }
		public String getCreationDateAsString() { return get( "CREDAT" ); }
		public String getCreationTimeAsString() { return get( "CRETIM" ); }
		public String getDirection() { return get( "DIRECT" ); }
		public String getEDIMessage() { return get( "REFMES" ); }
		public String getEDIMessageGroup() { return get( "REFGRP" ); }
		public String getEDIMessageType() { return get( "STDMES" ); }
		public String getEDIStandardFlag() { return get( "STD" ); }
		public String getEDIStandardVersion() { return get( "STDVRS" ); }
		public String getEDITransmissionFile() { return get( "REFINT" ); }
		public String getExpressFlag() { return get( "EXPRSS" ); }
		public String getIDocCompoundType() { return get( "DOCTYP" ); }
		public String getIDocSAPRelease() { return get( "DOCREL" ); }
		public String getIDocType() { return get( "IDOCTYP" ); }
		public String getIDocTypeExtension() { return get( "CIMTYP" ); }
		public String getMessageCode() { return get( "MESCOD" ); }
		public String getMessageFunction() { return get( "MESFCT" ); }
		public String getMessageType() { return get( "MESTYP" ); }
		public String getOutputMode() { return get( "OUTMOD" ); }
		public String getRecipientAddress() { return get( "RCVSAD" ); }
		public String getRecipientLogicalAddress() { return get( "RCVLAD" ); }
		public String getRecipientPartnerFunction() { return get( "RCVPFC" ); }
		public String getRecipientPartnerNumber() { return get( "RCVPRN" ); }
		public String getRecipientPartnerType() { return get( "RCVPRT" ); }
		public String getRecipientPort() { return get( "RCVPOR" ); }
		public String getSenderAddress() { return get( "SNDSAD" ); }
		public String getSenderLogicalAddress() { return get( "SNDLAD" ); }
		public String getSenderPartnerFunction() { return get( "SNDPFC" ); }
		public String getSenderPartnerNumber() { return get( "SNDPRN" ); }
		public String getSenderPartnerType() { return get( "SNDPRT" ); }
		public String getSenderPort() { return get( "SNDPOR" ); }
		public String getSerialization() { return get( "SERIAL" ); }
		public String getStatus() { return get( "STATUS" ); }
		public String getTestFlag() { return get( "TEST" ); }
	}
}
