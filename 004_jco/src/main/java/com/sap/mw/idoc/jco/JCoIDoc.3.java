package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.util.ObjectList;
import com.sap.mw.jco.IExtendedFieldMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Master class for the IDoc Support classes.
 *
 */
public class JCoIDoc extends IDoc
{
	public static class JCoFieldMetaData extends FieldMetaData implements IExtendedFieldMetaData
	{
		private static final long serialVersionUID = 1000L;

		public JCoFieldMetaData(String fieldName, int internalLength, int outputLength,	String dataTypeName, String dataElementName, String domainName, String description, String checkTableName, boolean isISOCode)
		{
			super(fieldName,internalLength,outputLength,dataTypeName,dataElementName,domainName,description,checkTableName,isISOCode);
		}
	}
	/**
	 * An enhanced <code>IDoc.Repository</code> that queries an SAP system.
	 *
	 */
	public static class SAPRepository extends BasicRepository implements EnhancedRepository
	{
		protected transient JCO.Client m_client = null;
		protected transient ObjectList m_clientPoolNameList = new ObjectList(3);
		private transient JCO.PoolManager m_clientPoolManager = JCO.getClientPoolManager();
		// A hashtable holding one semaphore object per running repository lookup
		protected transient Hashtable m_querySemaphores = new Hashtable(11);
		protected transient Object m_iDocCompoundTypeQuerySemaphore = new Object();
		/**
		 * True only after a non-null query result has been cached.
		 */
		protected boolean m_iDocCompoundTypesQueried = false;
		protected Hashtable m_iDocCompoundTypesCache = null;
		protected Hashtable m_iDocOutboundMessageReleaseCache = null;

		/**
		 * Builds one record metadata object per type, keyed by type. An empty field table returns
		 * an empty Hashtable and skips value ranges.
		 */
		protected static Hashtable createRecordMetaDataHashtable40(JCO.Table metaFieldsTable, JCO.Table metaFValuesTable)
		{
			if (((JCO.Table) metaFieldsTable).getNumRows() == 0)
			{
				return new Hashtable(0);
			}
			Hashtable recordMetaDataHashtable = new Hashtable(51);
			Hashtable fieldMetaDataIndexHashtable = new Hashtable(1000);
			JCoRecordMetaData recordMetaData = null;
			JCoFieldMetaData fieldMetaData = null;
			String nextType = null;
			int startOffset = 0;
			int fieldIndex = 0;
			boolean nextRow = true;
			String type = null;
			String fieldName = null;
			int internalLength = 0;
			int outputLength = 0;
			int offset = 0;
			String dataTypeName = null;
			String dataElementName = null;
			String domainName = null;
			String description = null;
			String checkTableName = null;
			boolean isISOCode = false;
			metaFieldsTable.firstRow();
			type = ((JCO.Record) metaFieldsTable).getString(0);
			startOffset = ((JCO.Record) metaFieldsTable).getInt(5);
			// Rows of one record type must be contiguous. If a type reappears after another type,
			// it builds a new record that replaces the earlier entry at the put below.
			do
			{
				recordMetaData = new JCoRecordMetaData(type);
				fieldIndex = 0;
				do
				{
					fieldName = ((JCO.Record) metaFieldsTable).getString(1);
					internalLength = ((JCO.Record) metaFieldsTable).getInt(2);
					outputLength = ((JCO.Record) metaFieldsTable).getInt(3);
					// Offsets are made relative to column 5 of the table's first row, read once
					// before the loops, not to the first field of each record type. Example: first
					// row at 63 and a field at 73 gives offset 10.
					offset = ((JCO.Record) metaFieldsTable).getInt(5) - startOffset;
					dataTypeName = ((JCO.Record) metaFieldsTable).getString(9);
					dataElementName = ((JCO.Record) metaFieldsTable).getString(7);
					domainName = ((JCO.Record) metaFieldsTable).getString(8);
					description = ((JCO.Record) metaFieldsTable).getString(10);
					checkTableName = ((JCO.Record) metaFieldsTable).getString(12);
					// 'X' marks an ISO code field; any other value means false.
					isISOCode = ((JCO.Record) metaFieldsTable).getChar(11) == 'X';
					fieldMetaData =
						new JCoFieldMetaData(
							fieldName,
							internalLength,
							outputLength,
							dataTypeName,
							dataElementName,
							domainName,
							description,
							checkTableName,
							isISOCode);
					recordMetaData.addInfo(fieldName, 0, outputLength, offset, 0, null, description, 0, null, fieldMetaData);
					// Position of the field inside its record, keyed by type and field name, used
					// when value ranges are attached below.
					fieldMetaDataIndexHashtable.put(FieldMetaData.createKey(type, fieldName), new Integer(fieldIndex));
					// The assignment is intended. nextType advances only while rows remain. After
					// the last row it keeps its old value, and the false nextRow ends both loops.
					if (nextRow = metaFieldsTable.nextRow())
					{
						nextType = ((JCO.Record) metaFieldsTable).getString(0);
						fieldIndex++;
					}
				}
				while (nextRow == true && type.equals(nextType) == true);
				((JCO.MetaData) recordMetaData).setTabLength(offset + outputLength);
				recordMetaDataHashtable.put(type, recordMetaData);
				type = nextType;
			}
			while (nextRow == true);
			addFieldMetaDataValueRanges(recordMetaDataHashtable, fieldMetaDataIndexHashtable, metaFValuesTable);
			return recordMetaDataHashtable;
		}
		protected static JCoRecordMetaData createRecordMetaData31(
			String recordName,
			int maxRecordLength,
			JCO.Table metaFieldInfoTable1,
			JCO.Table metaFieldInfoTable3)
		{
			JCoRecordMetaData recordMetaData = new JCoRecordMetaData(recordName);
			JCoFieldMetaData fieldMetaData = null;
			String fieldName = null;
			int internalLength = 0;
			int outputLength = 0;
			int offset = 0;
			String dataTypeName = null;
			String dataElementName = null;
			String domainName = null;
			String description = null;
			metaFieldInfoTable1.firstRow();
			if (metaFieldInfoTable3 != null)
			{
				metaFieldInfoTable3.firstRow();
			}
			do
			{
				fieldName = ((JCO.Record) metaFieldInfoTable1).getString(1);
				internalLength = ((JCO.Record) metaFieldInfoTable1).getInt(9);
				outputLength = ((JCO.Record) metaFieldInfoTable1).getInt(8);
				offset = ((JCO.Record) metaFieldInfoTable1).getInt(4);
				// The second table is advanced in step with the first. Its values are used only
				// when its current row names the same field; otherwise the first table's columns
				// are used.
				if (metaFieldInfoTable3 != null && fieldName.equals(((JCO.Record) metaFieldInfoTable3).getString(1)))
				{
					dataTypeName = ((JCO.Record) metaFieldInfoTable3).getString(12);
					dataElementName = ((JCO.Record) metaFieldInfoTable3).getString(6);
					domainName = ((JCO.Record) metaFieldInfoTable3).getString(5);
					description = ((JCO.Record) metaFieldInfoTable3).getString(27);
				}
				else
				{
					dataTypeName = ((JCO.Record) metaFieldInfoTable1).getString(12);
					dataElementName = ((JCO.Record) metaFieldInfoTable1).getString(6);
					domainName = ((JCO.Record) metaFieldInfoTable1).getString(5);
					description = ((JCO.Record) metaFieldInfoTable1).getString(27);
				}
				fieldMetaData =
					new JCoFieldMetaData(
						fieldName,
						internalLength,
						outputLength,
						dataTypeName,
						dataElementName,
						domainName,
						description,
						null,
						false);
				recordMetaData.addInfo(fieldName, 0, outputLength, offset, 0, null, description, 0, null, fieldMetaData);
				if (metaFieldInfoTable3 != null)
				{
					metaFieldInfoTable3.nextRow();
				}
			}
			while (metaFieldInfoTable1.nextRow() == true && (offset + outputLength) < maxRecordLength);
			((JCO.MetaData) recordMetaData).setTabLength(offset + outputLength);
			return recordMetaData;
		}

		protected String[] getCachedIDocOutboundMessageRelease(String key)
		{
			if (m_iDocOutboundMessageReleaseCache == null)
			{
				return null;
			}
			return (String[]) m_iDocOutboundMessageReleaseCache.get(key);
		}

		public String getCachedIDocCompoundType(String iDocType, String iDocTypeExtension)
		{
			if (m_iDocCompoundTypesCache == null)
			{
				return null;
			}
			String key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
			return (String) m_iDocCompoundTypesCache.get(key);
		}

		public String[] getCachedIDocOutboundMessageRelease(
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag)
		{
			if (m_iDocOutboundMessageReleaseCache == null)
			{
				return null;
			}
			String key =
				createIDocMessagePartnerProfileKey(
					client,
					recipientPartnerNumber,
					recipientPartnerType,
					recipientPartnerFunction,
					messageType,
					messageCode,
					messageFunction,
					testFlag);
			return (String[]) m_iDocOutboundMessageReleaseCache.get(key);
		}

		public JCO.Client getClient()
		{
			return m_client;
		}

		public String[] getClientPoolNames()
		{
			Object[] objectArray = null;
			// The names are copied under the lock so callers iterate a snapshot without holding
			// it.
			synchronized (m_clientPoolNameList)
			{
				objectArray = m_clientPoolNameList.toArray();
			}
			String[] stringArray = new String[objectArray.length];
			System.arraycopy(objectArray, 0, stringArray, 0, objectArray.length);
			return stringArray;
		}

		public String getIDocCompoundType(String iDocType, String iDocTypeExtension)
		{
			return getIDocCompoundType(iDocType, iDocTypeExtension, null);
		}

		public String getIDocCompoundType(String iDocType, String iDocTypeExtension, Vector queriedRepositories)
		{
			// Cuts recursion when the repository chain forms a loop.
			if (queriedRepositories != null && queriedRepositories.contains(this))
			{
				return null;
			}
			String iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
			if (iDocCompoundType == null)
			{
				if (m_iDocCompoundTypesQueried == false)
				{
					synchronized (m_iDocCompoundTypeQuerySemaphore)
					{
						iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
						if (iDocCompoundType != null)
						{
							return iDocCompoundType;
						}
						if (m_iDocCompoundTypesQueried == false)
						{
							Hashtable iDocCompoundTypesHashtable;
							// The flag is set only after a non-null result, so failing on every
							// connection leaves it false and a later call retries. An empty table
							// from an ABAP error still counts as queried.
							if ((iDocCompoundTypesHashtable = queryIDocCompoundTypes()) != null)
							{
								addIDocCompoundTypesToCache(iDocCompoundTypesHashtable);
								m_iDocCompoundTypesQueried = true;
								iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
								if (iDocCompoundType != null)
								{
									return iDocCompoundType;
								}
							}
						}
					}
				}
				Repository nextRepository = m_nextRepository;
				// Only SAPRepository instances are asked. The walk skips others and stops if the
				// chain leads back to this repository.
				while (nextRepository != null && (nextRepository instanceof SAPRepository) == false)
				{
					nextRepository = nextRepository.getNextRepository();
					if (nextRepository == this)
					{
						nextRepository = null;
					}
				}
				if (nextRepository != null)
				{
					if (queriedRepositories == null)
					{
						queriedRepositories = new Vector(5);
					}
					// The same Vector is passed down the whole chain, so it collects every
					// repository visited in this lookup.
					queriedRepositories.add(this);
					iDocCompoundType =
						((SAPRepository) nextRepository).getIDocCompoundType(iDocType, iDocTypeExtension, queriedRepositories);
				}
				// With no extension, the basic type is used as the compound type when no
				// repository has an entry.
				if ((iDocCompoundType == null) && (iDocType != null) && (iDocTypeExtension == null || iDocTypeExtension.length() == 0))
				{
					iDocCompoundType = iDocType;
				}
			}
			return iDocCompoundType;
		}

		public String[] getIDocOutboundMessageRelease(
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag)
		{
			return getIDocOutboundMessageRelease(
				client,
				recipientPartnerNumber,
				recipientPartnerType,
				recipientPartnerFunction,
				messageType,
				messageCode,
				messageFunction,
				testFlag,
				null);
		}

		public String[] getIDocOutboundMessageRelease(
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag,
			Vector queriedRepositories)
		{
			if (queriedRepositories != null && queriedRepositories.contains(this))
			{
				return null;
			}
			String key =
				createIDocMessagePartnerProfileKey(
					client,
					recipientPartnerNumber,
					recipientPartnerType,
					recipientPartnerFunction,
					messageType,
					messageCode,
					messageFunction,
					testFlag);
			String[] iDocOutboundMessageRelease = getCachedIDocOutboundMessageRelease(key);
			if (iDocOutboundMessageRelease == null)
			{
				// One lock object per key. Lookups for the same key run one at a time, while
				// different keys can run in parallel.
				Object querySemaphore = null;
				synchronized (m_querySemaphores)
				{
					querySemaphore = m_querySemaphores.get(key);
					if (querySemaphore == null)
					{
						querySemaphore = new Object();
						m_querySemaphores.put(key, querySemaphore);
					}
				}
				// The cache is checked again under the per-key lock, so only the first of several
				// concurrent callers for one key runs the remote query.
				synchronized (querySemaphore)
				{
					iDocOutboundMessageRelease = getCachedIDocOutboundMessageRelease(key);
					if (iDocOutboundMessageRelease == null)
					{
						try
						{
							iDocOutboundMessageRelease =
								queryIDocOutboundMessageRelease(
									client,
									recipientPartnerNumber,
									recipientPartnerType,
									recipientPartnerFunction,
									messageType,
									messageCode,
									messageFunction,
									testFlag);
							if (iDocOutboundMessageRelease != null)
							{
								addIDocOutboundMessageReleaseToCache(key, iDocOutboundMessageRelease);
							}
						}
						finally
						{
							// Removed in finally so the map holds only lookups in progress, even
							// when the query throws. Threads already waiting still hold the object
							// and recheck the cache after taking it.
							m_querySemaphores.remove(key);
						}
					}
				}
				if (iDocOutboundMessageRelease == null)
				{
					Repository nextRepository = m_nextRepository;
					while (nextRepository != null && (nextRepository instanceof SAPRepository) == false)
					{
						nextRepository = nextRepository.getNextRepository();
						if (nextRepository == this)
						{
							nextRepository = null;
						}
					}
					if (nextRepository != null)
					{
						if (queriedRepositories == null)
						{
							queriedRepositories = new Vector(5);
						}
						queriedRepositories.add(this);
						iDocOutboundMessageRelease =
							((SAPRepository) nextRepository).getIDocOutboundMessageRelease(
								client,
								recipientPartnerNumber,
								recipientPartnerType,
								recipientPartnerFunction,
								messageType,
								messageCode,
								messageFunction,
								testFlag,
								queriedRepositories);
					}
				}
			}
			return iDocOutboundMessageRelease;
		}

		public SegmentMetaData getRootSegmentMetaData(
			String iDocType,
			String iDocTypeExtension,
			String systemRelease,
			String applicationRelease,
			Vector queriedRepositories)
		{
			if (queriedRepositories != null && queriedRepositories.contains(this))
			{
				return null;
			}
			SegmentMetaData rootSegmentMetaData = getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
			if (rootSegmentMetaData == null)
			{
				Object querySemaphore = null;
				String key = SegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT");
				synchronized (m_querySemaphores)
				{
					querySemaphore = m_querySemaphores.get(key);
					if (querySemaphore == null)
					{
						querySemaphore = new Object();
						m_querySemaphores.put(key, querySemaphore);
					}
				}
				synchronized (querySemaphore)
				{
					rootSegmentMetaData = getCachedSegmentMetaData(key);
					if (rootSegmentMetaData == null)
					{
						try
						{
							rootSegmentMetaData = queryRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
							if (rootSegmentMetaData != null)
							{
								addSegmentMetaDataToCache(rootSegmentMetaData);
							}
						}
						finally
						{
							m_querySemaphores.remove(key);
						}
					}
				}
				if (rootSegmentMetaData == null)
				{
					Repository nextRepository = m_nextRepository;
					// Unlike the other lookups, any next repository is asked here, not only
					// SAPRepository.
					if (nextRepository != null)
					{
						if (queriedRepositories == null)
						{
							queriedRepositories = new Vector(5);
						}
						queriedRepositories.add(this);
						rootSegmentMetaData =
							nextRepository.getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, queriedRepositories);
					}
				}
			}
			return rootSegmentMetaData;
		}

		public SegmentMetaData getSegmentMetaData(
			String iDocType,
			String iDocTypeExtension,
			String systemRelease,
			String applicationRelease,
			String definition,
			Vector queriedRepositories)
		{
			if ("ROOT".equals(definition))
			{
				return getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, queriedRepositories);
			}
			if (queriedRepositories != null && queriedRepositories.contains(this))
			{
				return null;
			}
			String key = SegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition);
			SegmentMetaData segmentMetaData = getCachedSegmentMetaData(key);
			if (segmentMetaData == null)
			{
				// A non-root segment is found by loading the root, caching its whole tree, then
				// reading the cache again.
				SegmentMetaData rootSegmentMetaData = getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
				if (rootSegmentMetaData != null)
				{
					addSegmentMetaDataTreeToCache(rootSegmentMetaData);
					segmentMetaData = getCachedSegmentMetaData(key);
				}
				if (segmentMetaData == null)
				{
					Repository nextRepository = m_nextRepository;
					if (nextRepository != null)
					{
						if (queriedRepositories == null)
						{
							queriedRepositories = new Vector(5);
						}
						queriedRepositories.add(this);
						segmentMetaData =
							nextRepository.getSegmentMetaData(
								iDocType,
								iDocTypeExtension,
								systemRelease,
								applicationRelease,
								definition,
								queriedRepositories);
					}
				}
			}
			return segmentMetaData;
		}

		public Hashtable queryIDocCompoundTypes()
		{
			Hashtable iDocCompoundTypesHashtable = null;
			String[] clientPoolNames = getClientPoolNames();
			JCO.Client client = null;
			// Pools are tried in order until one returns a result. Failures release the client and
			// move on.
			for (int i = 0; i < clientPoolNames.length && iDocCompoundTypesHashtable == null; i++)
			{
				try
				{
					client = m_clientPoolManager.getClient(clientPoolNames[i], false);
					iDocCompoundTypesHashtable = queryIDocCompoundTypes(client);
					// Cleared so that if the next pool's getClient throws, the catch does not
					// release this client a second time.
					m_clientPoolManager.releaseClient(client);
					client = null;
				}
				catch (java.lang.Exception ex)
				{
					try
					{
						this.m_clientPoolManager.releaseClient(client);
					}
					catch (java.lang.Exception exc)
					{
					}
				}
			}
			if (iDocCompoundTypesHashtable == null)
			{
				client = m_client;
				if (client != null)
				{
					// The dedicated client is used only after all pools fail. Calls on it are
					// serialized by locking the client.
					synchronized (client)
					{
						iDocCompoundTypesHashtable = queryIDocCompoundTypes(client);
					}
				}
			}
			return iDocCompoundTypesHashtable;
		}

		public static Hashtable queryIDocCompoundTypes(JCO.Client client)
		{
			if (client == null)
			{
				return null;
			}
			try
			{
				IRepository jcoRepository = JCoIDoc.getJCoStaticRepository(client.getAttributes());
				JCO.Function metaFunction = jcoRepository.getFunctionTemplate("RFC_READ_TABLE").getFunction();
				JCO.ParameterList impParamList = metaFunction.getImportParameterList();
				JCO.ParameterList tabParamList = metaFunction.getTableParameterList();
				((JCO.Record) impParamList).setValue("EDIDO", "QUERY_TABLE");
				// OPTIONS is not sent, so no row filter is applied and the whole table is read.
				tabParamList.setActive(false, "OPTIONS");
				client.execute(metaFunction);
				JCO.Table tabEDIDOFields = ((JCO.Record) tabParamList).getTable("FIELDS");
				JCO.Table tabEDIDOData = ((JCO.Record) tabParamList).getTable("DATA");
				return createIDocCompoundTypesHashtable(tabEDIDOFields, tabEDIDOData);
			}
			catch (JCO.AbapException ex)
			{
				return new Hashtable(0);
			}
			catch (java.lang.Exception ex)
			{
				return null;
			}
		}

		public String[] queryIDocOutboundMessageRelease(
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag)
		{
			String[] iDocOutboundMessageRelease = null;
			String[] clientPoolNames = getClientPoolNames();
			JCO.Client jcoClient = null;
			for (int i = 0; i < clientPoolNames.length && iDocOutboundMessageRelease == null; i++)
			{
				try
				{
					jcoClient = m_clientPoolManager.getClient(clientPoolNames[i], false);
					iDocOutboundMessageRelease =
						queryIDocOutboundMessageRelease(
							jcoClient,
							client,
							recipientPartnerNumber,
							recipientPartnerType,
							recipientPartnerFunction,
							messageType,
							messageCode,
							messageFunction,
							testFlag);
					this.m_clientPoolManager.releaseClient(jcoClient);
					// Cleared so a failure while getting the next pool's client does not release
					// this one again.
					jcoClient = null;
				}
				catch (java.lang.Exception ex)
				{
					try
					{
						this.m_clientPoolManager.releaseClient(jcoClient);
					}
					catch (java.lang.Exception exc)
					{
					}
				}
			}
			if (iDocOutboundMessageRelease == null)
			{
				jcoClient = this.m_client;
				if (jcoClient != null)
				{
					synchronized (jcoClient)
					{
						iDocOutboundMessageRelease =
							queryIDocOutboundMessageRelease(
								jcoClient,
								client,
								recipientPartnerNumber,
								recipientPartnerType,
								recipientPartnerFunction,
								messageType,
								messageCode,
								messageFunction,
								testFlag);
					}
				}
			}
			return iDocOutboundMessageRelease;
		}

		public static String[] queryIDocOutboundMessageRelease(
			JCO.Client jcoClient,
			String client,
			String recipientPartnerNumber,
			String recipientPartnerType,
			String recipientPartnerFunction,
			String messageType,
			String messageCode,
			String messageFunction,
			String testFlag)
		{
			if (jcoClient == null)
			{
				return null;
			}
			String[] iDocOutboundMessageRelease = null;
			try
			{
				IRepository jcoRepository = JCoIDoc.getJCoStaticRepository(jcoClient.getAttributes());
				JCO.Function metaFunction = jcoRepository.getFunctionTemplate("EDI_AGREE_OUT_MESSTYPE_READ").getFunction();
				JCO.Structure importStruct = ((JCO.Record) metaFunction.getImportParameterList()).getStructure("REC_EDK13");
				JCO.Structure exportStruct = ((JCO.Record) metaFunction.getExportParameterList()).getStructure("REC_EDD13");
				((JCO.Record) importStruct).setValue(client, 0);
				((JCO.Record) importStruct).setValue(recipientPartnerNumber, 1);
				((JCO.Record) importStruct).setValue(recipientPartnerType, 2);
				((JCO.Record) importStruct).setValue(recipientPartnerFunction, 3);
				((JCO.Record) importStruct).setValue(messageType, 4);
				((JCO.Record) importStruct).setValue(messageCode, 5);
				((JCO.Record) importStruct).setValue(messageFunction, 6);
				((JCO.Record) importStruct).setValue(testFlag, 7);
				jcoClient.execute(metaFunction);
				iDocOutboundMessageRelease = new String[2];
				iDocOutboundMessageRelease[0] = ((JCO.Record) exportStruct).getString(17);
				// Field 19 is read only if it exists. Otherwise element 1 stays null.
				if (((JCO.MetaData) exportStruct).getNumFields() > 19)
				{
					iDocOutboundMessageRelease[1] = ((JCO.Record) exportStruct).getString(19);
				}
			}
			catch (java.lang.Exception ex)
			{
			}
			return iDocOutboundMessageRelease;
		}
	}
}
