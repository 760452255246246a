package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.util.Int;
import com.sap.mw.idoc.util.ObjectList;
import com.sap.mw.jco.JCO;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("rawtypes")
public class JCoIDoc extends IDoc {

	/**
	 * IDoc repository for entities retrieved from SAP using JCO.
	 */
	public static class SAPRepository extends IDoc.BasicRepository implements IDoc.EnhancedRepository {

		/**
		 * List of pool names of JCO.Client objects (JCO.ClientPool) used by this repository.<br>
		 * The members of this collection are of type <code>java.lang.String</code>.<br>
		 * <code>ObjectList</code> objects are used instead of <code>ArrayList</code> objects.
		 * @see com.sap.mw.idoc.util.ObjectList
		 * @see java.lang.String
		 */
		protected transient ObjectList m_clientPoolNameList = new ObjectList(3);
		/**
		 * Pool manager of the client pools used by this repository. Defaults to the JCO client pool manager.
		 */
		private transient JCO.PoolManager m_clientPoolManager = JCO.getClientPoolManager();
		/**
		 * Number of IDoc compound type keys stored in the segment metadata cache.
		 */
		protected int m_iDocCompoundTypeKeysInSegmentMetaDataCache;
		/**
		 * IDoc compound types query flag. Value <code>true</code> means that the IDoc compound
		 * types were already queried.
		 */
		protected boolean m_iDocCompoundTypesQueried;
		/**
		 * Caching structure for IDoc compound types.
		 * Caches mappings of type (IDoc type,IDoc type extension) -> IDoc compound type for all
		 * queried basic IDoc types with extensions in the IDoc repository.
		 */
		protected Hashtable m_iDocCompoundTypesCache;
		/**
		 * Caching structure for IDoc message partner profiles.
		 * Caches mappings of type (client,partner number,partner type,partner function,message type,message code,message function,test flag) ==&gt; IDoc outbound message release
		 * (a two-element string array) for all currently queried message partner profiles.
		 */
		protected Hashtable m_iDocOutboundMessageReleaseCache;

		/**
		 * Protected constructor.
		 * Creates an empty IDoc repository uniquely identified through its <i>name</i> and
		 * the name of the client pool to be used to query SAP for IDoc compound types and metadata.
		 *
		 * @param repositoryName a non-empty name.
		 * @param clientPoolName the name of a JCO client pool to be used to query SAP.
		 */
		protected SAPRepository(String repositoryName, String clientPoolName) {
			// Replaces the list created in the field initializer. The pool manager keeps its
			// default of JCO.getClientPoolManager().
			super(repositoryName);
			m_clientPoolNameList = new ObjectList(clientPoolName);
		}
		/**
		 * Protected constructor.
		 * Creates an empty IDoc repository uniquely identified through its <i>name</i> and
		 * the names of the client pools to be used to query SAP for IDoc compound types and metadata.
		 *
		 * @param repositoryName  a non-empty name.
		 * @param clientPoolNames a list of JCO client pool names to be used to query SAP.
		 */
		protected SAPRepository(String repositoryName, String[] clientPoolNames) {
			super(repositoryName);
			m_clientPoolNameList = new ObjectList(clientPoolNames);
		}
		/**
		 * Protected constructor.
		 * Creates an empty IDoc repository uniquely identified through its <i>name</i> and
		 * the name of the client pool to be used to query SAP for IDoc compound types and metadata.<br>
		 * The default client pool manager will be used if the specified <code>clientPoolManager</code>
		 * is <code>null</code>.
		 *
		 * @param repositoryName    a non-empty name.
		 * @param clientPoolName    the name of a JCO client pool to be used to query SAP.
		 * @param clientPoolManager the pool manager for the client pool used to query SAP.
		 */
		protected SAPRepository(String repositoryName, String clientPoolName, JCO.PoolManager clientPoolManager) {
			super(repositoryName);
			m_clientPoolNameList = new ObjectList(clientPoolName);
			// Null keeps the default JCO client pool manager, not null.
			if (clientPoolManager != null) {
				m_clientPoolManager = clientPoolManager;
			}
		}
		/**
		 * Protected constructor.
		 * Creates an empty IDoc repository uniquely identified through its <i>name</i> and
		 * the names of the client pools to be used to query SAP for IDoc compound types and metadata.<br>
		 * The default client pool manager will be used if the specified <code>clientPoolManager</code>
		 * is <code>null</code>.
		 *
		 * @param repositoryName    a non-empty name.
		 * @param clientPoolNames   a list of JCO client pool names to be used to query SAP.
		 * @param clientPoolManager the pool manager for the client pools used to query SAP.
		 */
		protected SAPRepository(String repositoryName, String[] clientPoolNames, JCO.PoolManager clientPoolManager) {
			super(repositoryName);
			m_clientPoolNameList = new ObjectList(clientPoolNames);
			if (clientPoolManager != null) {
				m_clientPoolManager = clientPoolManager;
			}
		}

		/**
		 * Add a new client pool to the list of client pools used by the IDoc repository while querying SAP.
		 * @param clientPoolName a JCO client pool name to be added to the client pool name list.
		 */
		public void addClientPool(String clientPoolName) {
			// Locks on the list itself. The list reference is set only in constructors, so every
			// caller locks the same object.
			synchronized (m_clientPoolNameList) {
				m_clientPoolNameList.add(clientPoolName);
			}
		}
		/**
		 * Add a new list of client pools to the list of client pools used by the IDoc repository while querying SAP.
		 * @param clientPoolNames a list of JCO client pool names to be added to the client pool name list.
		 */
		public void addClientPools(String[] clientPoolNames) {
			synchronized (m_clientPoolNameList) {
				m_clientPoolNameList.addAll(clientPoolNames);
			}
		}

		/**
		 * Add field value ranges to the record metadata contained inside the specified hashtable.
		 * @param recordMetaDataHashtable     the hashtable containing <code>RecordMetaData</code> objects as its values
		 *                                    and their corresponding record names as keys.
		 * @param fieldMetaDataIndexHashtable the hashtable containing indices of <code>FieldMetaData</code> objects inside
		 *                                    their <code>RecordMetaData</code> objects as its values and their corresponding
		 *                                    "record name/field name" keys.
		 * @param metaFValuesTable            the source table holding field value range information.
		 */
		protected static void addFieldMetaDataValueRanges(Hashtable recordMetaDataHashtable, Hashtable fieldMetaDataIndexHashtable, JCO.Table metaFValuesTable) {
			// Rows are handled in groups of equal type (column 0) and field name (column 1), and
			// the lookup is done once per group, so rows should arrive sorted by both. Unsorted
			// rows still work but repeat the lookup. An empty table returns here because the first
			// row is read without a check.
			if (metaFValuesTable.getNumRows() == 0) {
				return;
			}
			IDoc.RecordMetaData recordMetaData = null;
			IDoc.FieldMetaData fieldMetaData = null;
			Integer integer = null;
			int fieldIndex = -1;
			String type = null;
			String nextType = null;
			String fieldName = null;
			String nextFieldName = null;
			boolean nextRow = true;
			// get the first field name from the first row
			metaFValuesTable.firstRow();
			type = ((JCO.Record)metaFValuesTable).getString(0);
			fieldName = ((JCO.Record)metaFValuesTable).getString(1);
			for (;;) {
				// get the record corresponding to the iDoc type
				recordMetaData = (IDoc.RecordMetaData)recordMetaDataHashtable.get(type);
				// push all the values for the iDoc type/field name pair into the field
				for (;;) {
					// Reset on every group so rows whose type is unknown or whose field index is
					// missing or outside 0..getNumFields()-1 are read and skipped, not added to
					// the previous field.
					fieldMetaData = null;
					// get the field index
					if (recordMetaData != null) {
						integer = (Integer)fieldMetaDataIndexHashtable.get(IDoc.FieldMetaData.createKey(type, fieldName));
						if (integer != null) {
							fieldIndex = integer.intValue();
							if (fieldIndex >= 0 && fieldIndex < recordMetaData.getNumFields()) {
								fieldMetaData = recordMetaData.getFieldMetaData(fieldIndex);
							}
						}
					}
					// process all values for the current type/field name combination
					for (;;) {
						if (fieldMetaData != null) {
							// Columns 2, 3 and 4 of the current row are passed unchanged to
							// addValueRange.
							fieldMetaData.addValueRange(((JCO.Record)metaFValuesTable).getString(2), ((JCO.Record)metaFValuesTable).getString(3), ((JCO.Record)metaFValuesTable).getString(4));
						}
						nextRow = metaFValuesTable.nextRow();
						// get the new row values
						if (nextRow) {
							nextType = ((JCO.Record)metaFValuesTable).getString(0);
							nextFieldName = ((JCO.Record)metaFValuesTable).getString(1);
						}
						// if the new field name or the new table name is different from the old ones, finish
						if (!nextRow || !fieldName.equals(nextFieldName) || !type.equals(nextType)) {
							break;
						}
					}
					// move on to the next field name
					fieldName = nextFieldName;
					// if the new type is different from the old one, finish
					if (nextRow && type.equals(nextType)) {
						continue;
					}
					// A new type restarts the outer loop, which fetches that type's record
					// metadata. When no rows remain, nextType is stale, but the method returns
					// before it is used.
					type = nextType;
					if (!nextRow) {
						// no new rows available - all done
						return;
					}
					break;
				}
			}
		}
		/**
		 * Add the specified IDoc compound type objects to the cache of IDoc compound types.
		 * @param iDocCompoundTypesHashtable the hashtable containing IDoc compound types as values
		 *                                   and IDoc compound type keys as keys.
		 */
		protected void addIDocCompoundTypesToCache(Hashtable iDocCompoundTypesHashtable) {
			if (iDocCompoundTypesHashtable == null || iDocCompoundTypesHashtable.size() == 0) {
				return;
			}
			if (m_iDocCompoundTypesCache == null) {
				// The cache is created lazily under a check-lock-check on this. The first fill
				// stores a shallow clone, so later changes to the argument table do not reach the
				// cache. It returns at once because the clone already holds every entry.
				synchronized (this) {
					if (m_iDocCompoundTypesCache == null) {
						m_iDocCompoundTypesCache = (Hashtable)iDocCompoundTypesHashtable.clone();
						return;
					}
				}
			}
			Object key = null;
			Enumeration keys = iDocCompoundTypesHashtable.keys();
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				// Later fills copy entry by entry and overwrite existing keys. These puts happen
				// outside the lock and rely on Hashtable's own synchronization.
				m_iDocCompoundTypesCache.put(key, iDocCompoundTypesHashtable.get(key));
			}
		}
		/**
		 * Add an IDoc compound type to the cache of IDoc compound types.<br>
		 * The key is built from the <code>iDocType</code> and the <code>iDocTypeExtension</code> parameters.
		 * @param iDocType          the value of the <code>iDocType</code> key of the IDoc compound type.
		 * @param iDocTypeExtension the value of the <code>iDocTypeExtension</code> key of the IDoc compound type.
		 * @param iDocCompoundType  the actual IDoc compound type entry.
		 * @see #createIDocCompoundTypeKey(String,String)
		 */
		public void addIDocCompoundTypeToCache(String iDocType, String iDocTypeExtension, String iDocCompoundType) {
			// A null or empty type or compound type is ignored. An empty or null extension is
			// accepted and gives a key equal to the type alone.
			if (iDocType == null || iDocType.length() == 0 || iDocCompoundType == null || iDocCompoundType.length() == 0) {
				return;
			}
			if (m_iDocCompoundTypesCache == null) {
				synchronized (this) {
					if (m_iDocCompoundTypesCache == null) {
						m_iDocCompoundTypesCache = new Hashtable(51);
					}
				}
			}
			String key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
			m_iDocCompoundTypesCache.put(key, iDocCompoundType);
		}
		/**
		 * Add the specified IDoc outbound message release to the cache of IDoc outbound message releases.
		 * @param key                           the string key used as a key inside the IDoc message partner profile Hashtable cache.
		 * @param iDocOutboundMessageRelease    a two-element array whose first element must not be <code>null</code>.
		 * @see #m_iDocOutboundMessageReleaseCache
		 * @see #createIDocMessagePartnerProfileKey(String,String,String,String,String,String,String,String)
		 */
		protected void addIDocOutboundMessageReleaseToCache(String key, String[] iDocOutboundMessageRelease) {
			// Only two-element arrays with a non-null first element are stored. The second element
			// may be null. The array itself is stored, not copied, so later changes by the caller
			// show up in the cache.
			if (key == null || key.length() == 0 || iDocOutboundMessageRelease == null || iDocOutboundMessageRelease.length != 2 || iDocOutboundMessageRelease[0] == null) {
				return;
			}
			if (m_iDocOutboundMessageReleaseCache == null) {
				synchronized (this) {
					if (m_iDocOutboundMessageReleaseCache == null) {
						m_iDocOutboundMessageReleaseCache = new Hashtable(51);
					}
				}
			}
			m_iDocOutboundMessageReleaseCache.put(key, iDocOutboundMessageRelease);
		}
		/**
		 * Add an entry of IDoc message partner profile query results in the cache of IDoc outbound message release objects.
		 * This method serves the purpose of injecting message partner profile information into this repository's cache.
		 * @param client                        SAP client
		 * @param recipientPartnerNumber        recipient partner number
		 * @param recipientPartnerType          recipient partner type
		 * @param recipientPartnerFunction      recipient partner function
		 * @param messageType                   message type
		 * @param messageCode                   message code
		 * @param messageFunction               message function
		 * @param testFlag                      test flag
		 * @param iDocOutboundMessageRelease    a two-element array whose first element must not be <code>null</code>.
		 * @see #m_iDocOutboundMessageReleaseCache
		 * @see #addIDocOutboundMessageReleaseToCache(String,String[])
		 * @see #createIDocMessagePartnerProfileKey(String,String,String,String,String,String,String,String)
		 */
		public void addIDocOutboundMessageReleaseToCache(String client, String recipientPartnerNumber, String recipientPartnerType, String recipientPartnerFunction, String messageType, String messageCode, String messageFunction, String testFlag, String[] iDocOutboundMessageRelease) {
			// The array is validated before the key is built, so rejected input costs no key
			// construction. The key built below always contains seven '|' separators and therefore
			// always passes the key check.
			if (iDocOutboundMessageRelease == null || iDocOutboundMessageRelease.length != 2 || iDocOutboundMessageRelease[0] == null) {
				return;
			}
			String key = createIDocMessagePartnerProfileKey(client, recipientPartnerNumber, recipientPartnerType, recipientPartnerFunction, messageType, messageCode, messageFunction, testFlag);
			addIDocOutboundMessageReleaseToCache(key, iDocOutboundMessageRelease);
		}

		/**
		 * Clear all metadata information from this repository.
		 */
		public void clear() {
			super.clear();
			// The query flag is reset in both branches, so the compound types are queried again
			// after clear. The key counter is reset together with the new cache, under the same
			// lock as the lazy creation.
			if (m_iDocCompoundTypesCache != null) {
				synchronized (this) {
					m_iDocCompoundTypesCache = new Hashtable(51);
					m_iDocCompoundTypeKeysInSegmentMetaDataCache = 0;
					m_iDocCompoundTypesQueried = false;
				}
			}
			else {
				m_iDocCompoundTypesQueried = false;
			}
			// A cache that was never created stays null and is created on the next add.
			if (m_iDocOutboundMessageReleaseCache != null) {
				m_iDocOutboundMessageReleaseCache = new Hashtable(51);
			}
		}

		/**
		 * Create a key for caching an IDoc compound type in memory.
		 * @param iDocType          basic IDoc type
		 * @param iDocTypeExtension IDoc type extension
		 * @return the IDoc type alone if there is no extension, otherwise "type|extension".
		 */
		protected static String createIDocCompoundTypeKey(String iDocType, String iDocTypeExtension) {
			// Without an extension the key is the type itself. For example, ("TYPE1", "") gives
			// "TYPE1", ("TYPE1", "EXT1") gives "TYPE1|EXT1", and (null, "EXT1") gives "|EXT1".
			if (iDocTypeExtension == null || iDocTypeExtension.length() == 0) {
				return iDocType;
			}
			StringBuffer key = new StringBuffer(61);
			if (iDocType != null) {
				key.append(iDocType);
			}
			key.append('|');
			key.append(iDocTypeExtension);
			return key.toString();
		}
		/**
		 * Decode the data from the specified tables in order to build a hashtable
		 * containing entries of the following type:<br>
		 * IDoc compound type keys ==&gt; IDoc compound types<br>
		 * The field table gives the offsets and lengths of the fields inside the rows of the data table.
		 * @param tabEDIDOFields the field table (which gives the formatting reference for the data table)
		 * @param tabEDIDOData   the data table holding the actual iDocCompoundType-iDocType-iDocTypeExtension mappings
		 * @return a Hashtable instance storing the compound type keys and the compound types, or <code>null</code>.
		 */
		protected static Hashtable createIDocCompoundTypesHashtable(JCO.Table tabEDIDOFields, JCO.Table tabEDIDOData) {
			if (tabEDIDOFields == null || tabEDIDOData == null) {
				return null;
			}
			int numRowsData = tabEDIDOData.getNumRows();
			if (numRowsData == 0 || tabEDIDOFields.getNumRows() == 0) {
				return null;
			}
			int iDocCompoundTypeOffset = -1;
			int iDocCompoundTypeEnd = 0;
			int iDocTypeOffset = -1;
			int iDocTypeEnd = 0;
			int iDocTypeExtensionOffset = -1;
			int iDocTypeExtensionEnd = 0;
			boolean complete = false;
			String fieldName = null;
			// process the field table to extract position information for the fields in the data table
			tabEDIDOFields.firstRow();
			// The field table is read until DOCTYP, IDOCTYP and CIMTYP have all been seen. An
			// offset of -1 marks a name not yet found. Column 1 is the offset and column 2 the
			// length. For example, offset 10 and length 30 give the substring range 10 to 40.
			do {
				fieldName = ((JCO.Record)tabEDIDOFields).getString(0);
				if ("DOCTYP".equals(fieldName)) {
					iDocCompoundTypeOffset = ((JCO.Record)tabEDIDOFields).getInt(1);
					iDocCompoundTypeEnd = iDocCompoundTypeOffset + ((JCO.Record)tabEDIDOFields).getInt(2);
					if (iDocTypeOffset >= 0 && iDocTypeExtensionOffset >= 0) {
						complete = true;
					}
				}
				else if ("IDOCTYP".equals(fieldName)) {
					iDocTypeOffset = ((JCO.Record)tabEDIDOFields).getInt(1);
					iDocTypeEnd = iDocTypeOffset + ((JCO.Record)tabEDIDOFields).getInt(2);
					if (iDocCompoundTypeOffset >= 0 && iDocTypeExtensionOffset >= 0) {
						complete = true;
					}
				}
				else if ("CIMTYP".equals(fieldName)) {
					iDocTypeExtensionOffset = ((JCO.Record)tabEDIDOFields).getInt(1);
					iDocTypeExtensionEnd = iDocTypeExtensionOffset + ((JCO.Record)tabEDIDOFields).getInt(2);
					if (iDocCompoundTypeOffset >= 0 && iDocTypeOffset >= 0) {
						complete = true;
					}
				}
			} while (tabEDIDOFields.nextRow() && !complete);
			// If any of the three fields is missing, there is no usable layout and null is
			// returned, just as for empty input.
			if (!complete) {
				return null;
			}
			// The initial capacity is the data row count, which is at most one entry per row.
			Hashtable iDocCompoundTypesHashtable = new Hashtable(numRowsData);
			String dataRow = null;
			String iDocType = null;
			String iDocTypeExtension = null;
			String iDocCompoundType = null;
			String key = null;
			// process the data table holding the basicIDocType-IDocTypeExtension-IDocCompoundType information
			tabEDIDOData.firstRow();
			do {
				dataRow = ((JCO.Record)tabEDIDOData).getString(0);
				// Each data row is one string in column 0. A row shorter than an end position
				// makes substring throw StringIndexOutOfBoundsException. Values are trimmed, and a
				// later row with the same key overwrites an earlier one.
				iDocCompoundType = dataRow.substring(iDocCompoundTypeOffset, iDocCompoundTypeEnd).trim();
				iDocType = dataRow.substring(iDocTypeOffset, iDocTypeEnd).trim();
				iDocTypeExtension = dataRow.substring(iDocTypeExtensionOffset, iDocTypeExtensionEnd).trim();
				key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
				// populate the hashtable
				iDocCompoundTypesHashtable.put(key, iDocCompoundType);
			} while (tabEDIDOData.nextRow());
			return iDocCompoundTypesHashtable;
		}
		/**
		 * Create a key for caching an IDoc message partner profile in memory.
		 * The parts are joined with '|'; <code>null</code> parts are left empty.
		 */
		protected static String createIDocMessagePartnerProfileKey(String client, String partnerNumber, String partnerType, String partnerFunction, String messageType, String messageCode, String messageFunction, String testFlag) {
			// There are always eight parts and seven separators, so each position stays fixed. A
			// null part and an empty part produce the same key. For example, ("100", "P1", null,
			// ...) starts with "100|P1||".
			StringBuffer key = new StringBuffer(61);
			if (client != null) {
				key.append(client);
			}
			key.append('|');
			if (partnerNumber != null) {
				key.append(partnerNumber);
			}
			key.append('|');
			if (partnerType != null) {
				key.append(partnerType);
			}
			key.append('|');
			if (partnerFunction != null) {
				key.append(partnerFunction);
			}
			key.append('|');
			if (messageType != null) {
				key.append(messageType);
			}
			key.append('|');
			if (messageCode != null) {
				key.append(messageCode);
			}
			key.append('|');
			if (messageFunction != null) {
				key.append(messageFunction);
			}
			key.append('|');
			if (testFlag != null) {
				key.append(testFlag);
			}
			return key.toString();
		}
		/**
		 * Create an IDoc metadata tree from the metadata contained in the specified table.
		 * Segment definitions, descriptions and record metadata are queried from SAP for each segment.
		 *
		 * @param client            the client used to query SAP.
		 * @param iDocType          the basic type of the queried segment.
		 * @param iDocTypeExtension the component representing the customized part of an extended IDoc type.
		 * @param systemRelease     the system release the queried segment belongs to.
		 * @param metaSegmentsTable item table containing segment information.
		 * @return the root segment of the tree containing the full metadata for the specified IDoc.
		 */
		protected IDoc.SegmentMetaData createRootSegmentMetaData31(JCO.Client client, String iDocType, String iDocTypeExtension, String systemRelease, JCO.Table metaSegmentsTable) {
			JCoSegmentMetaData rootSegmentMetaData = null;
			JCoSegmentMetaData segmentMetaData = null;
			JCoSegmentMetaData parentSegmentMetaData = null;
			JCoRecordMetaData recordMetaData = null;
			// all temp objects are declared outside the loop
			Int segmentMetaDataLength = new Int();
			Hashtable segmentMetaDataHashtable = new Hashtable(51);
			Integer segmentMetaDataNumber = null;
			Integer parentSegmentMetaDataNumber = null;
			String segmentMetaDataType = null;
			String segmentMetaDataDefinition = null;
			String segmentMetaDataDescription = null;
			boolean segmentMetaDataIsMandatory = false;
			long segmentMetaDataMinOccurrence = 0;
			long segmentMetaDataMaxOccurrence = 0;
			boolean nextRow = metaSegmentsTable.getNumRows() > 0;
			String rootSegmentIDocCompoundTypeKey;
			if (nextRow) {
				metaSegmentsTable.firstRow();
				String iDocCompoundType;
				String realIDocType;
				String realIDocTypeExtension;
				rootSegmentIDocCompoundTypeKey = null;
				iDocCompoundType = ((JCO.Record)metaSegmentsTable).getString(11);
				if (iDocCompoundType != null && iDocCompoundType.length() > 0) {
					realIDocType = ((JCO.Record)metaSegmentsTable).getString(0);
					realIDocTypeExtension = ((JCO.Record)metaSegmentsTable).getString(1);
					// The check applies only when column 11 is non-empty. An empty real type or
					// extension in columns 0 and 1 never replaces the requested one.
					if ((realIDocType != null && realIDocType.length() > 0 && !realIDocType.equals(iDocType)) || (realIDocTypeExtension != null && realIDocTypeExtension.length() > 0 && !realIDocTypeExtension.equals(iDocTypeExtension))) {
						// key under which the root segment is also cached for the requested type
						rootSegmentIDocCompoundTypeKey = IDoc.SegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, null, "ROOT");
						// use the IDoc type and extension reported by SAP
						iDocType = realIDocType;
						iDocTypeExtension = realIDocTypeExtension;
					}
					addIDocCompoundTypeToCache(iDocType, iDocTypeExtension, iDocCompoundType);
				}
				// The root's value is one less than column 10 of the first row. For example, 2 in
				// the first row gives 1.
				rootSegmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, null, "ROOT", ((JCO.Record)metaSegmentsTable).getInt(10)-1, "General root segment");
				// populate the hash - place master root (missing in SAP, but needed internally) at index 0
				segmentMetaDataHashtable.put(new Integer(0), rootSegmentMetaData);
				// If SAP reports a type or extension different from the one requested, the root is
				// also stored under the requested key, so a lookup by the requested type finds it.
				// The counter grows only when put returns null, so re-adding an existing key does
				// not count twice.
				if (rootSegmentIDocCompoundTypeKey != null && super.m_segmentMetaDataCache.put(rootSegmentIDocCompoundTypeKey, rootSegmentMetaData) == null) {
					m_iDocCompoundTypeKeysInSegmentMetaDataCache++;
				}
			}
			else {
				// Empty table: the root gets 0, has no children, and nothing is cached.
				rootSegmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, null, "ROOT", 0, "General root segment");
			}
			// iterate through segments (start with the 1st row)
			while (nextRow) {
				// get identification information
				segmentMetaDataNumber = new Integer(((JCO.Record)metaSegmentsTable).getInt(2));
				parentSegmentMetaDataNumber = new Integer(((JCO.Record)metaSegmentsTable).getInt(5));
				segmentMetaDataType = ((JCO.Record)metaSegmentsTable).getString(3);
				// query segment definition
				segmentMetaDataDefinition = querySegmentDefinition31(client, segmentMetaDataType, systemRelease, segmentMetaDataLength);
				// get mandatory/optional attribute
				segmentMetaDataIsMandatory = ((JCO.Record)metaSegmentsTable).getChar(7) == 'X';
				// get minimum/maximum occurrence
				segmentMetaDataMinOccurrence = ((JCO.Record)metaSegmentsTable).getLong(8);
				segmentMetaDataMaxOccurrence = ((JCO.Record)metaSegmentsTable).getLong(9);
				// query segment description
				segmentMetaDataDescription = querySegmentDescription31(client, segmentMetaDataType);
				// query the data record meta data
				recordMetaData = queryRecordMetaData31(client, segmentMetaDataType, segmentMetaDataLength.value());
				// creating a new SegmentMetaData object
				segmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, null, segmentMetaDataType, segmentMetaDataDefinition, ((JCO.Record)metaSegmentsTable).getInt(10), segmentMetaDataDescription, segmentMetaDataIsMandatory, segmentMetaDataMinOccurrence, segmentMetaDataMaxOccurrence, false, recordMetaData);
				// get the parent object
				parentSegmentMetaData = (JCoSegmentMetaData)segmentMetaDataHashtable.get(parentSegmentMetaDataNumber);
				// store the meta data object corresponding to the current segment number
				segmentMetaDataHashtable.put(segmentMetaDataNumber, segmentMetaData);
				// establish the parent-child relationship
				parentSegmentMetaData.addChild(segmentMetaData);
				// advance to the next row
				nextRow = metaSegmentsTable.nextRow();
			}
			return rootSegmentMetaData;
		}
		/**
		 * Create an IDoc metadata tree from the metadata contained in the specified table.
		 * Record metadata is taken from the specified hashtable.
		 *
		 * @param iDocType           the basic type of the queried segment.
		 * @param iDocTypeExtension  the component representing the customized part of an extended IDoc type.
		 * @param systemRelease      the system release the queried segment belongs to.
		 * @param applicationRelease the application release the queried segment belongs to.
		 * @param metaSegmentsTable  item table containing segment information.
		 * @param recordMetaDataHashtable a hashtable of IDoc segment definitions (<code>JCoRecordMetaData</code>)
		 *                           used when building the segment tree.
		 * @return the root segment of the tree containing the full metadata for the specified IDoc.
		 */
		protected static IDoc.SegmentMetaData createRootSegmentMetaData40(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, JCO.Table metaSegmentsTable, Hashtable recordMetaDataHashtable) {
			JCoSegmentMetaData rootSegmentMetaData = null;
			JCoSegmentMetaData segmentMetaData = null;
			JCoSegmentMetaData parentSegmentMetaData = null;
			JCoRecordMetaData recordMetaData = null;
			// all temp objects are declared outside the loop
			Hashtable segmentMetaDataHashtable = new Hashtable(51);
			Integer segmentMetaDataNumber = null;
			Integer parentSegmentMetaDataNumber = null;
			String segmentMetaDataType = null;
			boolean segmentMetaDataIsParent = false;
			boolean nextRow = metaSegmentsTable.getNumRows() > 0;
			if (nextRow) {
				metaSegmentsTable.firstRow();
				// The root's value is one less than column 11 of the first row. An empty table
				// gives 0 and a childless root.
				rootSegmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT", ((JCO.Record)metaSegmentsTable).getInt(11)-1, "General root segment");
				// populate the hash - place master root (missing in SAP, but needed internally) at index 0
				segmentMetaDataHashtable.put(new Integer(0), rootSegmentMetaData);
			}
			else {
				rootSegmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT", 0, "General root segment");
			}
			// iterate through segments (start with the 1st row)
			while (nextRow) {
				// get identification information
				segmentMetaDataNumber = new Integer(((JCO.Record)metaSegmentsTable).getInt(0));
				segmentMetaDataType = ((JCO.Record)metaSegmentsTable).getString(1);
				parentSegmentMetaDataNumber = new Integer(((JCO.Record)metaSegmentsTable).getInt(6));
				segmentMetaDataIsParent = ((JCO.Record)metaSegmentsTable).getChar(7) == 'X';
				// query the corresponding JCoRecordMetaData, if it has already been retrieved
				recordMetaData = (JCoRecordMetaData)recordMetaDataHashtable.get(segmentMetaDataType);
				// Column 7 selects where the mandatory flag and occurrence counts come from:
				// columns 13, 14 and 15 for 'X', otherwise columns 8, 9 and 10. Columns 2, 3, 11
				// and 12 are used in both cases.
				if (segmentMetaDataIsParent) {
					// parent segments take mandatory flag and occurrences from their own columns
					segmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, segmentMetaDataType, ((JCO.Record)metaSegmentsTable).getString(2), ((JCO.Record)metaSegmentsTable).getInt(11), ((JCO.Record)metaSegmentsTable).getString(12), ((JCO.Record)metaSegmentsTable).getChar(13) == 'X', ((JCO.Record)metaSegmentsTable).getLong(14), ((JCO.Record)metaSegmentsTable).getLong(15), ((JCO.Record)metaSegmentsTable).getChar(3) == 'X', recordMetaData);
				}
				else {
					// creating a new SegmentMetaData object
					segmentMetaData = new JCoSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, segmentMetaDataType, ((JCO.Record)metaSegmentsTable).getString(2), ((JCO.Record)metaSegmentsTable).getInt(11), ((JCO.Record)metaSegmentsTable).getString(12), ((JCO.Record)metaSegmentsTable).getChar(8) == 'X', ((JCO.Record)metaSegmentsTable).getLong(9), ((JCO.Record)metaSegmentsTable).getLong(10), ((JCO.Record)metaSegmentsTable).getChar(3) == 'X', recordMetaData);
				}
				// get the parent object
				parentSegmentMetaData = (JCoSegmentMetaData)segmentMetaDataHashtable.get(parentSegmentMetaDataNumber);
				// store the meta data object corresponding to the current segment number
				segmentMetaDataHashtable.put(segmentMetaDataNumber, segmentMetaData);
				// establish the parent-child relationship
				parentSegmentMetaData.addChild(segmentMetaData);
				// advance to the next row
				nextRow = metaSegmentsTable.nextRow();
			}
			return rootSegmentMetaData;
		}
	}
}
