package com.sap.mw.idoc;

import com.sap.mw.idoc.util.ObjectList;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  The transport independent part of the IDoc class library: the interfaces
 *  of documents, segments and records, the segment and field metadata, a
 *  metadata repository and the exceptions. A transport implements the
 *  interfaces and extends the classes nested here.
 */
public class IDoc
{
	//== CONSTRUCTORS

	protected IDoc()
	{
	}

	//== STATIC METHODS

	/**
	 *  Returns the version of this library.
	 *  @return the version in the format m.n.p (date)
	 */
	public static String getVersion()
	{
		return About.VERSION;
	}

	/**
	 *  Compares two dot separated version numbers component by component,
	 *  numerically; a missing component counts as 0, so "1.0" equals "1.0.0"
	 *  and "2.1.10" is greater than "2.1.9".
	 *  @return a negative number, zero or a positive number as
	 *          <code>version1</code> is lower than, equal to or greater than
	 *          <code>version2</code>
	 *  @exception NumberFormatException if a component is not a number
	 */
	public static int compareVersions( String version1, String version2 )
	{
		StringTokenizer tokens1 = new StringTokenizer( version1, "." );
		StringTokenizer tokens2 = new StringTokenizer( version2, "." );
		while( tokens1.hasMoreTokens() || tokens2.hasMoreTokens() )
		{
			int number1 = tokens1.hasMoreTokens() ? Integer.parseInt( tokens1.nextToken().trim() ) : 0;
			int number2 = tokens2.hasMoreTokens() ? Integer.parseInt( tokens2.nextToken().trim() ) : 0;
			if( number1 != number2 )
				return ( number1 < number2 ) ? -1 : 1;
		}
		return 0;
	}

	/**
	 *  Returns the name of the Java VM's default character encoding.
	 */
	public static String getSystemDefaultCharEncoding()
	{
		return Charset.defaultCharset().name();
	}

	//== EXCEPTIONS

	/**
	 *  The exception of this library. The code tells the kind of error:
	 *  0 data not matching its control record, 2 metadata unavailable,
	 *  3 invalid type or repository, 4 invalid structure, 5 I/O error,
	 *  6 invalid property, 8 initialization error.
	 */
	public static class Exception extends RuntimeException
	{
		private static final long serialVersionUID = 1000L;

		protected int m_code;

		public Exception( int code, String message )
		{
			super( message );
			m_code = code;
		}

		public int getCode()
		{
			return m_code;
		}
	}

	/**
	 *  Thrown when a document, segment or record breaks the rules of its
	 *  metadata. Its code is 1.
	 */
	public static class SyntaxException extends Exception
	{
		private static final long serialVersionUID = 1000L;

		/**
		 *  A rule on the segment (its children) is broken.
		 */
		public SyntaxException( Segment segment, String message )
		{
			super( 1, message );
		}

		/**
		 *  The value of the field <code>fieldName</code> of the record breaks a rule.
		 */
		public SyntaxException( Record record, String fieldName, String message )
		{
			super( 1, message );
		}
	}

	/**
	 *  An exception caused by another one.
	 */
	public static class NestedException extends Exception
	{
		private static final long serialVersionUID = 1000L;

		public NestedException( int code, String message, Throwable cause )
		{
			super( code, message );
			initCause( cause );
		}
	}

	//== INTERFACES

	/**
	 *  A record of named fields.
	 */
	public interface Record
	{
		RecordMetaData getRecordMetaData();

		String getString( int index );

		String getString( String fieldName );
	}

	/**
	 *  The field layout of a record.
	 */
	public interface RecordMetaData
	{
		int getNumFields();

		String getName( int index );

		int getInternalLength( int index );

		int getOffset( int index );

		FieldMetaData getFieldMetaData( int index );
	}

	/**
	 *  A segment of a document: a node of the document's segment tree.
	 *  The hierarchy level of the root segment is below that of its children.
	 */
	public interface Segment
	{
		SegmentMetaData getSegmentMetaData();

		String getType();

		/**
		 *  The segment definition name, written as the segment name of a data record.
		 */
		String getName();

		int getHierarchyLevel();

		boolean isParent();

		int getNumChildren();

		Segment getChild( int index );

		Segment getLastChild();

		/**
		 *  The next segment in document order (depth first), or <code>null</code>.
		 */
		Segment getNext();

		/**
		 *  The previous segment in document order, or <code>null</code>.
		 */
		Segment getPrevious();

		Segment getNextSibling();

		Segment getNextSibling( String segmentType );

		Segment getPreviousSibling();

		int getNumDescendants();

		int getNumDescendants( String segmentType );

		Segment getFirstDescendant( String segmentType );

		Segment getFirstDescendant( String segmentType, int fieldIndex, String value );

		Segment getFirstDescendant( String segmentType, String fieldName, String value );

		/**
		 *  Checks the segment against its metadata.
		 *  @param options 0x200 field values, 4 mandatory child segments,
		 *         8 occurrence limits of the child segments; unless 0x10000
		 *         is set the child segments are checked too
		 *  @exception SyntaxException if a rule is broken
		 */
		void checkSyntax( int options );

		void disableFieldValueChecking( boolean applyToChildren );

		void enableFieldValueChecking( boolean applyToChildren );
	}

	/**
	 *  A document: the control record and the tree of segments below a root segment.
	 */
	public interface Document
	{
		Segment getRootSegment();

		/**
		 *  The number of segments including the root segment.
		 */
		int getNumSegments();

		String getIDocNumber();

		String getClient();

		String getArchiveKey();

		String getCreationDateAsString();

		String getCreationTimeAsString();

		String getDirection();

		String getEDIMessage();

		String getEDIMessageGroup();

		String getEDIMessageType();

		String getEDIStandardFlag();

		String getEDIStandardVersion();

		String getEDITransmissionFile();

		String getExpressFlag();

		String getIDocCompoundType();

		String getIDocSAPRelease();

		String getIDocType();

		String getIDocTypeExtension();

		String getMessageCode();

		String getMessageFunction();

		String getMessageType();

		String getOutputMode();

		String getRecipientAddress();

		String getRecipientLogicalAddress();

		String getRecipientPartnerFunction();

		String getRecipientPartnerNumber();

		String getRecipientPartnerType();

		String getRecipientPort();

		String getSenderAddress();

		String getSenderLogicalAddress();

		String getSenderPartnerFunction();

		String getSenderPartnerNumber();

		String getSenderPartnerType();

		String getSenderPort();

		String getSerialization();

		String getStatus();

		String getTestFlag();
	}

	/**
	 *  An ordered list of documents.
	 */
	public interface DocumentList
	{
		int getNumDocuments();

		Document get( int index );
	}

	/**
	 *  A source of segment metadata. Repositories may be chained: one that does
	 *  not know the metadata asks its next repository. The vector holds the
	 *  repositories asked so far, so that a circular chain ends.
	 */
	public interface Repository
	{
		SegmentMetaData getRootSegmentMetaData( String iDocType, String iDocTypeExtension,
												String systemRelease, String applicationRelease );

		SegmentMetaData getRootSegmentMetaData( String iDocType, String iDocTypeExtension,
												String systemRelease, String applicationRelease,
												Vector queriedRepositories );

		SegmentMetaData getSegmentMetaData( String iDocType, String iDocTypeExtension,
											String systemRelease, String applicationRelease,
											String definition, Vector queriedRepositories );

		Repository getNextRepository();
	}

	/**
	 *  A repository that also knows the partner profiles.
	 */
	public interface EnhancedRepository extends Repository
	{
		/**
		 *  Returns the system release and the application release of the outbound
		 *  partner profile of a message, or <code>null</code>.
		 */
		String[] getIDocOutboundMessageRelease( String client, String recipientPartnerNumber,
												String recipientPartnerType, String recipientPartnerFunction,
												String messageType, String messageCode,
												String messageFunction, String testFlag );
	}

	//== METADATA

	/**
	 *  The metadata of a field of a segment: its dictionary data and, optionally,
	 *  the ranges of values it may take.
	 */
	public static class FieldMetaData implements Serializable
	{
		private static final long serialVersionUID = 1000L;

		/**
		 *  The kind of value a field holds, derived from its dictionary data type.
		 */
		public static enum Datatype
		{
			STRING, NUMERIC, INTEGER, DECIMAL, DATE, TIME, BINARY
		}

		protected String m_name;
		protected int m_internalLength;
		protected int m_outputLength;
		protected String m_dataTypeName;
		protected String m_dataElementName;
		protected String m_domainName;
		protected String m_description;
		protected String m_checkTableName;
		protected boolean m_isISOCode;
		// value ranges as String[] {low, high, description}
		protected Vector m_valueRanges = null;

		public FieldMetaData( String fieldName, int internalLength, int outputLength, String dataTypeName,
							  String dataElementName, String domainName, String description,
							  String checkTableName, boolean isISOCode )
		{
			m_name = fieldName;
			m_internalLength = internalLength;
			m_outputLength = outputLength;
			m_dataTypeName = dataTypeName;
			m_dataElementName = dataElementName;
			m_domainName = domainName;
			m_description = description;
			m_checkTableName = checkTableName;
			m_isISOCode = isISOCode;
		}

		/**
		 *  The key of a field: "record name/field name".
		 */
		public static String createKey( String recordName, String fieldName )
		{
			return recordName + "/" + fieldName;
		}

		/**
		 *  Adds a single value (<code>high</code> empty) or a range of values
		 *  the field may take.
		 */
		public void addValueRange( String low, String high, String description )
		{
			if( m_valueRanges == null )
				m_valueRanges = new Vector( 5 );
			m_valueRanges.add( new String[] { trimRight( low ), trimRight( high ), description } );
		}

		/**
		 *  Tells whether the value lies in one of the value ranges; without value
		 *  ranges every value is valid. Trailing blanks are ignored.
		 *  @param allowInitialValue whether an empty or blank value is valid as well
		 */
		public boolean isValidValue( String value, boolean allowInitialValue )
		{
			if( m_valueRanges == null )
				return true;
			value = trimRight( value );
			if( allowInitialValue && value.length() == 0 )
				return true;
			for( int i = 0; i < m_valueRanges.size(); i++ )
			{
				String[] range = (String[])m_valueRanges.get( i );
				if( range[1].length() == 0 ? value.equals( range[0] )
										   : value.compareTo( range[0] ) >= 0 && value.compareTo( range[1] ) <= 0 )
					return true;
			}
			return false;
		}

		/**
		 *  The kind of value of the field, or <code>null</code> for a data type not mapped.
		 */
		public Datatype getDatatype()
		{
			String type = ( m_dataTypeName == null ) ? "" : m_dataTypeName.trim();
			if( type.equals( "CHAR" ) || type.equals( "CLNT" ) || type.equals( "LANG" )
				|| type.equals( "CUKY" ) || type.equals( "UNIT" ) )
				return Datatype.STRING;
			if( type.equals( "NUMC" ) )
				return Datatype.NUMERIC;
			if( type.equals( "INT1" ) || type.equals( "INT2" ) || type.equals( "INT4" ) )
				return Datatype.INTEGER;
			if( type.equals( "DEC" ) || type.equals( "CURR" ) || type.equals( "QUAN" ) || type.equals( "FLTP" ) )
				return Datatype.DECIMAL;
			if( type.equals( "DATS" ) )
				return Datatype.DATE;
			if( type.equals( "TIMS" ) )
				return Datatype.TIME;
			if( type.equals( "RAW" ) || type.equals( "LRAW" ) )
				return Datatype.BINARY;
			return null;
		}

		private static String trimRight( String value )
		{
			if( value == null )
				return "";
			int end = value.length();
			while( end > 0 && value.charAt( end - 1 ) == ' ' )
				end--;
			return value.substring( 0, end );
		}
	}

	/**
	 *  The metadata of a segment: its place in the tree of an IDoc type, its
	 *  occurrence rules and the metadata of its record. Its key is made of the
	 *  IDoc type, extension, releases and the segment definition.
	 */
	public static class SegmentMetaData implements Serializable
	{
		private static final long serialVersionUID = 1000L;

		protected String m_iDocType;
		protected String m_iDocTypeExtension;
		protected String m_systemRelease;
		protected String m_applicationRelease;
		protected String m_type;
		protected String m_definition;
		protected int m_hierarchyLevel;
		protected String m_description;
		protected boolean m_mandatory;
		protected long m_minOccurrence;
		protected long m_maxOccurrence;
		protected boolean m_qualified;
		protected RecordMetaData m_recordMetaData;
		protected Vector m_children = new Vector( 5 );

		/**
		 *  Creates the metadata of a segment that occurs exactly once, such as a root segment.
		 */
		public SegmentMetaData( String iDocType, String iDocTypeExtension, String systemRelease,
								String applicationRelease, String type, String definition, int hierarchyLevel,
								String description, RecordMetaData recordMetaData )
		{
			this( iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, definition,
				  hierarchyLevel, description, true, 1, 1, false, recordMetaData );
		}

		public SegmentMetaData( String iDocType, String iDocTypeExtension, String systemRelease,
								String applicationRelease, String type, String definition, int hierarchyLevel,
								String description, boolean mandatory, long minOccurrence, long maxOccurrence,
								boolean qualified, RecordMetaData recordMetaData )
		{
			m_iDocType = iDocType;
			m_iDocTypeExtension = iDocTypeExtension;
			m_systemRelease = systemRelease;
			m_applicationRelease = applicationRelease;
			m_type = type;
			m_definition = definition;
			m_hierarchyLevel = hierarchyLevel;
			m_description = description;
			m_mandatory = mandatory;
			m_minOccurrence = minOccurrence;
			m_maxOccurrence = maxOccurrence;
			m_qualified = qualified;
			m_recordMetaData = recordMetaData;
		}

		/**
		 *  Appends a child segment; children are kept in the order of the IDoc type.
		 */
		protected void addChild( SegmentMetaData child )
		{
			m_children.add( child );
		}

		/**
		 *  The key "type/extension/system release/application release/definition";
		 *  a <code>null</code> part counts as empty.
		 */
		public static String createKey( String iDocType, String iDocTypeExtension, String systemRelease,
										String applicationRelease, String definition )
		{
			StringBuffer key = new StringBuffer( 64 );
			key.append( iDocType == null ? "" : iDocType ).append( '/' );
			key.append( iDocTypeExtension == null ? "" : iDocTypeExtension ).append( '/' );
			key.append( systemRelease == null ? "" : systemRelease ).append( '/' );
			key.append( applicationRelease == null ? "" : applicationRelease ).append( '/' );
			key.append( definition == null ? "" : definition );
			return key.toString();
		}

		public String getKey()
		{
			return createKey( m_iDocType, m_iDocTypeExtension, m_systemRelease, m_applicationRelease, m_definition );
		}

		public String getIDocType()
		{
			return m_iDocType;
		}

		public String getIDocTypeExtension()
		{
			return m_iDocTypeExtension;
		}

		public String getSystemRelease()
		{
			return m_systemRelease;
		}

		public String getApplicationRelease()
		{
			return m_applicationRelease;
		}

		public String getType()
		{
			return m_type;
		}

		public String getDefinition()
		{
			return m_definition;
		}

		/**
		 *  The name of the segment: its definition.
		 */
		public String getName()
		{
			return m_definition;
		}

		public String getDescription()
		{
			return m_description;
		}

		public int getHierarchyLevel()
		{
			return m_hierarchyLevel;
		}

		public boolean isMandatory()
		{
			return m_mandatory;
		}

		public boolean isQualified()
		{
			return m_qualified;
		}

		public long getMinOccurrence()
		{
			return m_minOccurrence;
		}

		public long getMaxOccurrence()
		{
			return m_maxOccurrence;
		}

		public RecordMetaData getRecordMetaData()
		{
			return m_recordMetaData;
		}

		/**
		 *  Tells whether the segment may have child segments.
		 */
		public boolean isParent()
		{
			return !m_children.isEmpty();
		}

		public int getNumChildren()
		{
			return m_children.size();
		}

		public SegmentMetaData getChild( int index )
		{
			return (SegmentMetaData)m_children.get( index );
		}

		public SegmentMetaData[] getChildren()
		{
			SegmentMetaData[] children = new SegmentMetaData[m_children.size()];
			m_children.toArray( children );
			return children;
		}

		/**
		 *  @return the index of the child, or -1
		 */
		public int indexOfChild( SegmentMetaData child )
		{
			return m_children.indexOf( child );
		}

		public SegmentMetaData getChildByType( String type )
		{
			if( type == null )
				return null;
			for( int i = 0; i < m_children.size(); i++ )
				if( type.equals( getChild( i ).getType() ) )
					return getChild( i );
			return null;
		}

		public SegmentMetaData getChildByDefinition( String definition )
		{
			if( definition == null )
				return null;
			for( int i = 0; i < m_children.size(); i++ )
				if( definition.equals( getChild( i ).getDefinition() ) )
					return getChild( i );
			return null;
		}

		/**
		 *  Finds the child a data record's segment name stands for: a segment
		 *  name is either the definition or the type of the segment.
		 */
		public SegmentMetaData getChildMatchingDefinition( String segmentName )
		{
			SegmentMetaData child = getChildByDefinition( segmentName );
			return ( child != null ) ? child : getChildByType( segmentName );
		}

		/**
		 *  Segment metadata are equal when their keys are.
		 */
		public boolean equals( Object object )
		{
			return ( object instanceof SegmentMetaData ) && getKey().equals( ( (SegmentMetaData)object ).getKey() );
		}

		public int hashCode()
		{
			return getKey().hashCode();
		}
	}

	//== REPOSITORY

	/**
	 *  A repository holding segment metadata in a cache, by key. Metadata
	 *  not in the cache is asked of the next repository, if any.
	 */
	public static class BasicRepository implements Repository, Serializable
	{
		private static final long serialVersionUID = 1000L;

		protected String m_name;
		protected Hashtable m_segmentMetaDataCache = new Hashtable( 51 );
		protected Repository m_nextRepository = null;

		public BasicRepository( String name )
		{
			m_name = name;
		}

		public String getName()
		{
			return m_name;
		}

		public Repository getNextRepository()
		{
			return m_nextRepository;
		}

		public SegmentMetaData getRootSegmentMetaData( String iDocType, String iDocTypeExtension,
													   String systemRelease, String applicationRelease )
		{
			return getRootSegmentMetaData( iDocType, iDocTypeExtension, systemRelease, applicationRelease, null );
		}

		public SegmentMetaData getRootSegmentMetaData( String iDocType, String iDocTypeExtension,
													   String systemRelease, String applicationRelease,
													   Vector queriedRepositories )
		{
			if( queriedRepositories != null && queriedRepositories.contains( this ) )
				return null;
			SegmentMetaData rootSegmentMetaData = getCachedRootSegmentMetaData( iDocType, iDocTypeExtension,
																				systemRelease, applicationRelease );
			if( rootSegmentMetaData == null && m_nextRepository != null )
			{
				if( queriedRepositories == null )
					queriedRepositories = new Vector( 5 );
				queriedRepositories.add( this );
				rootSegmentMetaData = m_nextRepository.getRootSegmentMetaData( iDocType, iDocTypeExtension, systemRelease,
																			   applicationRelease, queriedRepositories );
			}
			return rootSegmentMetaData;
		}

		public SegmentMetaData getSegmentMetaData( String iDocType, String iDocTypeExtension,
												   String systemRelease, String applicationRelease,
												   String definition, Vector queriedRepositories )
		{
			if( queriedRepositories != null && queriedRepositories.contains( this ) )
				return null;
			SegmentMetaData segmentMetaData = getCachedSegmentMetaData(
				SegmentMetaData.createKey( iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition ) );
			if( segmentMetaData == null && m_nextRepository != null )
			{
				if( queriedRepositories == null )
					queriedRepositories = new Vector( 5 );
				queriedRepositories.add( this );
				segmentMetaData = m_nextRepository.getSegmentMetaData( iDocType, iDocTypeExtension, systemRelease,
																	   applicationRelease, definition, queriedRepositories );
			}
			return segmentMetaData;
		}

		public SegmentMetaData getCachedSegmentMetaData( String key )
		{
			return (SegmentMetaData)m_segmentMetaDataCache.get( key );
		}

		public SegmentMetaData getCachedRootSegmentMetaData( String iDocType, String iDocTypeExtension,
															 String systemRelease, String applicationRelease )
		{
			return getCachedSegmentMetaData(
				SegmentMetaData.createKey( iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT" ) );
		}

		public void addSegmentMetaDataToCache( SegmentMetaData segmentMetaData )
		{
			m_segmentMetaDataCache.put( segmentMetaData.getKey(), segmentMetaData );
		}

		/**
		 *  Adds the segment metadata and all its descendants to the cache.
		 */
		public void addSegmentMetaDataTreeToCache( SegmentMetaData segmentMetaData )
		{
			addSegmentMetaDataToCache( segmentMetaData );
			for( int i = 0; i < segmentMetaData.getNumChildren(); i++ )
				addSegmentMetaDataTreeToCache( segmentMetaData.getChild( i ) );
		}

		/**
		 *  Removes all metadata from the cache.
		 */
		public void clear()
		{
			m_segmentMetaDataCache.clear();
		}

		/**
		 *  @return the removed root segment metadata, or <code>null</code>
		 */
		public SegmentMetaData removeRootSegmentMetaDataFromCache( String iDocType, String iDocTypeExtension,
																   String systemRelease, String applicationRelease )
		{
			return (SegmentMetaData)m_segmentMetaDataCache.remove(
				SegmentMetaData.createKey( iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT" ) );
		}

		/**
		 *  Removes the root segment metadata and its descendants from the cache.
		 *  @return the removed root segment metadata, or <code>null</code>
		 */
		public SegmentMetaData removeRootSegmentMetaDataTreeFromCache( String iDocType, String iDocTypeExtension,
																	   String systemRelease, String applicationRelease )
		{
			SegmentMetaData root = (SegmentMetaData)m_segmentMetaDataCache.remove(
				SegmentMetaData.createKey( iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT" ) );
			if( root != null )
				removeChildrenFromCache( root );
			return root;
		}

		/**
		 *  @return <code>true</code> if the segment metadata was cached and is removed
		 */
		public boolean removeSegmentMetaDataFromCache( SegmentMetaData segmentMetaData )
		{
			return m_segmentMetaDataCache.remove( segmentMetaData.getKey() ) != null;
		}

		/**
		 *  Removes the segment metadata and its descendants from the cache.
		 *  @return <code>true</code> if the segment metadata was cached and is removed
		 */
		public boolean removeSegmentMetaDataTreeFromCache( SegmentMetaData segmentMetaData )
		{
			boolean removed = m_segmentMetaDataCache.remove( segmentMetaData.getKey() ) != null;
			if( removed )
				removeChildrenFromCache( segmentMetaData );
			return removed;
		}

		private void removeChildrenFromCache( SegmentMetaData segmentMetaData )
		{
			for( int i = 0; i < segmentMetaData.getNumChildren(); i++ )
			{
				m_segmentMetaDataCache.remove( segmentMetaData.getChild( i ).getKey() );
				removeChildrenFromCache( segmentMetaData.getChild( i ) );
			}
		}
	}

	//== LISTS

	/**
	 *  The base of a list of documents.
	 */
	public abstract static class BasicDocumentList implements DocumentList, Serializable
	{
		private static final long serialVersionUID = 1000L;

		protected ObjectList m_list;

		protected BasicDocumentList()
		{
			m_list = new ObjectList( 10, 20 );
		}

		public int getNumDocuments()
		{
			return m_list.size();
		}

		public Document get( int index )
		{
			return (Document)m_list.get( index );
		}

		public Document[] toArray()
		{
			Document[] documents = new Document[m_list.size()];
			for( int i = 0; i < documents.length; i++ )
				documents[i] = get( i );
			return documents;
		}
	}

	/**
	 *  An ordered list of segments. Segments are found by identity, not by
	 *  <code>equals</code>, as equal segments may stand in one list.
	 */
	public static class SegmentList implements Serializable
	{
		private static final long serialVersionUID = 1000L;

		protected Vector m_segments;

		public SegmentList( int initialCapacity )
		{
			m_segments = new Vector( initialCapacity );
		}

		public void add( Segment segment )
		{
			m_segments.add( segment );
		}

		public void add( int index, Segment segment )
		{
			m_segments.add( index, segment );
		}

		/**
		 *  Inserts <code>segment</code> right after <code>anchor</code>, or at the end
		 *  if <code>anchor</code> is not in the list.
		 */
		public void addAfter( Segment anchor, Segment segment )
		{
			int index = indexOf( anchor );
			m_segments.add( ( index < 0 ) ? m_segments.size() : index + 1, segment );
		}

		/**
		 *  Inserts <code>segment</code> right before <code>anchor</code>, or at the start
		 *  if <code>anchor</code> is not in the list.
		 */
		public void addBefore( Segment anchor, Segment segment )
		{
			int index = indexOf( anchor );
			m_segments.add( ( index < 0 ) ? 0 : index, segment );
		}

		public Segment get( int index )
		{
			return (Segment)m_segments.get( index );
		}

		/**
		 *  @return the first segment, or <code>null</code> if the list is empty
		 */
		public Segment first()
		{
			return m_segments.isEmpty() ? null : get( 0 );
		}

		/**
		 *  @return the last segment, or <code>null</code> if the list is empty
		 */
		public Segment last()
		{
			return m_segments.isEmpty() ? null : get( m_segments.size() - 1 );
		}

		/**
		 *  @return the segment after <code>segment</code>, or <code>null</code>
		 */
		public Segment getNext( Segment segment )
		{
			int index = indexOf( segment );
			return ( index < 0 || index + 1 >= m_segments.size() ) ? null : get( index + 1 );
		}

		/**
		 *  @return the segment before <code>segment</code>, or <code>null</code>
		 */
		public Segment getPrevious( Segment segment )
		{
			int index = indexOf( segment );
			return ( index <= 0 ) ? null : get( index - 1 );
		}

		/**
		 *  @return <code>true</code> if the segment was in the list
		 */
		public boolean remove( Segment segment )
		{
			int index = indexOf( segment );
			if( index < 0 )
				return false;
			m_segments.remove( index );
			return true;
		}

		public int size()
		{
			return m_segments.size();
		}

		public boolean isEmpty()
		{
			return m_segments.isEmpty();
		}

		public Segment[] toArray()
		{
			Segment[] segments = new Segment[m_segments.size()];
			m_segments.toArray( segments );
			return segments;
		}

		private int indexOf( Segment segment )
		{
			for( int i = 0; i < m_segments.size(); i++ )
				if( m_segments.get( i ) == segment )
					return i;
			return -1;
		}
	}

	/**
	 *  Iterates over the children (mode 5) or all descendants in document
	 *  order (mode 6) of a segment, optionally only those of one segment type.
	 *  It walks the segments there were when it was created.
	 */
	public static class SegmentIterator implements Iterator
	{
		protected SegmentList m_segments;
		protected int m_next = 0;

		public SegmentIterator( Segment segment, int mode )
		{
			this( segment, mode, null );
		}

		public SegmentIterator( Segment segment, int mode, String segmentType )
		{
			m_segments = new SegmentList( segment.getNumChildren() );
			collect( segment, mode == 6, segmentType );
		}

		private void collect( Segment parent, boolean descendants, String segmentType )
		{
			for( int i = 0; i < parent.getNumChildren(); i++ )
			{
				Segment child = parent.getChild( i );
				if( segmentType == null || segmentType.equals( child.getType() ) )
					m_segments.add( child );
				if( descendants )
					collect( child, true, segmentType );
			}
		}

		public boolean hasNext()
		{
			return m_next < m_segments.size();
		}

		/**
		 *  @return the next <code>Segment</code>
		 */
		public Object next()
		{
			if( !hasNext() )
				throw new NoSuchElementException();
			return m_segments.get( m_next++ );
		}
	}
}
