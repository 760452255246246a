package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.util.Int;
import com.sap.mw.idoc.util.ObjectList;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import java.io.PrintWriter;
import java.util.Hashtable;

public class JCoIDoc extends IDoc
{
    /**
     * JCo.Client based SAP repository class. {@link #setClient} or
     * {@link #setClientPools} must be called before this repository can query
     * metadata from an SAP system.
     * Method {@link #queryRootSegmentMetaData} determines the partner release of
     * the used connection, so that metadata of SAP 3.1 <em>and</em> 4.X systems
     * can be read.
     */
    public static class SAPRepository extends IDoc.BasicRepository implements EnhancedRepository
    {
        /**
         * Shared SAP JCo.Client connection. It is used when no client pool
         * delivered the requested metadata. It must be set by calling
         * method {@link #setClient}.
         */
        protected transient JCO.Client m_client = null;

        /**
         * Collection of all client pool names. These pools are used when an
         * RFC call to SAP must be executed. You can call {@link #setClientPool}
         * or {@link #setClientPools} to fill this list.
         */
        protected transient ObjectList m_clientPoolNameList = new ObjectList(3);

        /**
         * Manager to access the SAP connections.
         */
        private transient JCO.PoolManager m_clientPoolManager = JCO.getClientPoolManager();

        /* keys belonging to second root segment definitions stored in the
         * segment meta data cache  */
        protected int        m_iDocCompoundTypeKeysInSegmentMetaDataCache  = 0;

        /**
         * Queries the ROOT segment meta data from the SAP systems of all
         * client pools, and finally via the shared client if none of the
         * pools delivered it.
         * @param iDocType IDoc type, for example DEBMAS01.
         * This field can't be left blank!
         * @param iDocTypeExtension IDoc type extension.
         * This field can be left blank.
         * @param systemRelease Target SAP system release.
         * @param applicationRelease Target application release.
         * @return Root segment meta data; <code>null</code> if it could not be queried.
         */
        public SegmentMetaData queryRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            if (iDocType == null || iDocType.length() == 0) {
                return null;
            }
            SegmentMetaData rootSegmentMetaData = null;
            String []      clientPoolNames = getClientPoolNames();
            JCO.Client     client = null;
            // The pools are tried in list order and the loop ends at the first one that delivers
            // non-null metadata. The per-client overload catches its own exceptions and returns
            // null, so a pool whose system lacks the type still lets the search go on to the next
            // pool.
            for (int i=0; i<clientPoolNames.length && rootSegmentMetaData==null; i++) { // search in all client pools
                try {
                    client = m_clientPoolManager.getClient(clientPoolNames[i], false);
                    rootSegmentMetaData = queryRootSegmentMetaData(client, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
                    // The client is returned to its pool right after the query, so a pool
                    // connection is held only for the duration of one metadata call.
                    m_clientPoolManager.releaseClient(client);
                    // Clearing the variable matters: if getClient throws on the next pool, the
                    // catch block would otherwise release this already released client a second
                    // time.
                    client = null;
                }
                catch (java.lang.Exception ex) {
                    // Releasing in the catch block is best effort only. Any exception it throws is
                    // swallowed so that one failing pool never stops the search through the
                    // remaining pools.
                    try {
                        m_clientPoolManager.releaseClient(client);
                    }
                    catch (java.lang.Exception anyEx) {
                    }
                }
            }
            // The shared client is only a fallback, used after every pool has failed. It is read
            // into the local variable once, so a concurrent setClient call cannot change which
            // client is locked and queried below.
            if (rootSegmentMetaData == null && (client=m_client)!=null) {      // search a last time via the single shared client
                // The shared client is a single connection that several threads may use at once,
                // so calls on it are serialized by locking the client object. Pool clients are not
                // locked here because each one is held only between getClient and releaseClient.
                synchronized (client) {
                    rootSegmentMetaData = queryRootSegmentMetaData(client, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
                } // synchronized (client)
            } // after searched in client pools and if a client was set
            return rootSegmentMetaData;
        }

        /**
         * Like {@link #queryRootSegmentMetaData(String,String,String,String)},
         * but queries only the specified client. Partner releases below 4
         * are queried with the 3.1 function modules.
         */
        public SegmentMetaData queryRootSegmentMetaData(JCO.Client client, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            if (client == null || iDocType == null || iDocType.length() == 0) {
                return null;
            }
            SegmentMetaData rootSegmentMetaData = null;
            try {
                // The partner release is compared as a string, not as a number. For example, "31I"
                // sorts below "4" and takes the 3.1 path, while "46C" does not. A null or empty
                // release also takes the 4.x path.
                String sapRelease  = client.getAttributes().getPartnerRelease();
                if (sapRelease != null && sapRelease.length() != 0 && sapRelease.compareTo("4") < 0) {
                    rootSegmentMetaData = queryRootSegmentMetaData31(client, iDocType, iDocTypeExtension, systemRelease);
                }
                else {
                    rootSegmentMetaData = queryRootSegmentMetaData40(client, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
                }
            }
            catch (java.lang.Exception ex) {
                // Any failure here, including one from reading the connection attributes, yields
                // null. The pool loop treats null as "not found" and moves on.
                return null;
            }
            return rootSegmentMetaData;
        }

        /**
         * Reads the ROOT segment meta data from an SAP 3.1 system.
         * If an exception occurs the return value is <code>null</code>.
         */
        protected final SegmentMetaData queryRootSegmentMetaData31(JCO.Client client, String iDocType, String iDocTypeExtension, String systemRelease)
        {
            if (client == null || iDocType == null || iDocType.length() == 0) {
                return null;
            }
            try {
                // The 3.1 function templates come from a static repository selected by "31", not
                // from the connected system's repository.
                IRepository         jcoRepository = getJCoStaticRepository("31", false);
                JCO.Function        metaFunction = null;
                JCO.ParameterList   impParamList = null;
                JCO.ParameterList   tabParamList = null;
                JCO.Table           metaSegmentsTable = null;

                // With an extension, the merge function delivers the combined syntax in
                // INT_EDISYN. The two separate syntax tables are deactivated so they are not
                // transferred, because only the merged table is read.
                if (iDocTypeExtension != null && iDocTypeExtension.length() != 0) { // merge the basic type with its extension
                    metaFunction = jcoRepository.getFunctionTemplate("EDI_IDOC_MERGE_WITH_EXTENSION").getFunction();
                    impParamList = metaFunction.getImportParameterList();
                    tabParamList = metaFunction.getTableParameterList();
                    impParamList.setValue(iDocType, "IDOCTYP");
                    impParamList.setValue(iDocTypeExtension, "CIMTYP");
                    tabParamList.setActive(false, "INT_IDOCSYN");
                    tabParamList.setActive(false, "INT_CIMSYN");
                    client.execute(metaFunction);
                    metaSegmentsTable = tabParamList.getTable("INT_EDISYN");
                }
                else {
                    // Without an extension, only the basic type's syntax table is fetched.
                    metaFunction = jcoRepository.getFunctionTemplate("EDI_IDOC_SYNTAX_GET").getFunction();
                    impParamList = metaFunction.getImportParameterList();
                    tabParamList = metaFunction.getTableParameterList();
                    impParamList.setValue(iDocType, "DOCTYP");
                    client.execute(metaFunction);
                    metaSegmentsTable = tabParamList.getTable("SYNTAX_TABLE");
                }
                // Both branches hand their segment table to the same builder, so the two tables
                // must share the layout that builder expects.
                return createRootSegmentMetaData31(client, iDocType, iDocTypeExtension, systemRelease, metaSegmentsTable);
            }
            catch (java.lang.Exception ex) {
            }
            return null;
        }

        /**
         * Reads the ROOT segment meta data from an SAP 4.X system.<br>
         * If an exception occurs the return value is <code>null</code>.
         */
        protected	static final SegmentMetaData queryRootSegmentMetaData40(JCO.Client client, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            if (client == null || iDocType == null || iDocType.length() == 0) {
                return null;
            }
            try {
                // Unlike the 3.1 path with its fixed "31" repository, the 4.x repository is chosen
                // from the attributes of the given client.
                IRepository         jcoRepository = getJCoStaticRepository(client.getAttributes());
                JCO.Function        metaFunction = jcoRepository.getFunctionTemplate("IDOCTYPE_READ_COMPLETE").getFunction();
                JCO.ParameterList   impParamList = metaFunction.getImportParameterList();
                JCO.ParameterList   tabParamList = metaFunction.getTableParameterList();
                impParamList.setValue(iDocType, "PI_IDOCTYP");
                // The extension is passed as given, null or blank included. This path has no
                // separate branch for extended types, unlike the 3.1 path.
                impParamList.setValue(iDocTypeExtension, "PI_CIMTYP");
                impParamList.setValue(JCoIDoc.access$1201(systemRelease), "PI_RELEASE");
                impParamList.setValue(JCoIDoc.access$1301(applicationRelease), "PI_APPLREL");
                // Messages are not needed, so that table is deactivated and not transferred. Only
                // segments, fields and field values are read back.
                tabParamList.setActive(false, "PT_MESSAGES");
                client.execute(metaFunction);

                JCO.Table metaSegmentsTable = tabParamList.getTable("PT_SEGMENTS");
                JCO.Table metaFieldsTable   = tabParamList.getTable("PT_FIELDS");
                JCO.Table metaFValuesTable  = tabParamList.getTable("PT_FVALUES");
                // The field and value tables are combined first because the root builder takes
                // this table rather than the raw tables.
                Hashtable      recordMetaDataHashtable = createRecordMetaDataHashtable40(metaFieldsTable, metaFValuesTable);
                return createRootSegmentMetaData40(iDocType, iDocTypeExtension, systemRelease, applicationRelease, metaSegmentsTable, recordMetaDataHashtable);
            }
            catch (java.lang.Exception ex) {
            }
            return null;
        }

        /**
         * Reads the segment definition of a segment type from an SAP 3.1 system.
         * If an exception occurs the return value is <code>null</code> and
         * <code>segmentLength</code> is set to 0.
         */
        protected static final String querySegmentDefinition31(JCO.Client client, String segmentType, String systemRelease, Int segmentLength)
        {
            if (client == null || segmentType == null || segmentType.length() == 0) {
                // Every failure path sets segmentLength to 0, so the caller never sees a value
                // left over from earlier. A null segmentLength is allowed and simply skipped.
                if (segmentLength != null) segmentLength.set((int)0);
                return null;
            }
            try {
                IRepository         jcoRepository = getJCoStaticRepository("31", false);
                JCO.Function        metaFunction = jcoRepository.getFunctionTemplate("EDI_SEGTYP_GET").getFunction();
                JCO.ParameterList   impParamList = metaFunction.getImportParameterList();
                JCO.ParameterList   expParamList = metaFunction.getExportParameterList();

                impParamList.setValue(segmentType, "SEGTYP");
                impParamList.setValue(JCoIDoc.access$1401(systemRelease), "RELEASED");

                client.execute(metaFunction);
                if (segmentLength != null) { // segment length requested by the caller?
                    // The length is written only after a successful execute. If execute throws,
                    // the catch block sets it to 0 instead.
                    segmentLength.set((int)expParamList.getInt("SEGLEN"));
                }
                return expParamList.getString("SEGNAM");
            }
            catch (java.lang.Exception ex) {
                if (segmentLength != null) {
                    segmentLength.set((int)0);
                }
            }
            return null;
        }

        /**
         * Reads the description of a segment type from an SAP 3.1 system.
         * If an exception occurs the return value is <code>null</code>.
         */
        protected static final String querySegmentDescription31(JCO.Client client, String segmentType)
        {
            if (client == null || segmentType == null || segmentType.length() == 0) {
                return null;
            }
            try {
                IRepository         jcoRepository = getJCoStaticRepository("31", false);
                JCO.Function        metaFunction = jcoRepository.getFunctionTemplate("EDI_SEGMENT_DESCRIPTION_GET").getFunction();
                JCO.ParameterList   impParamList = metaFunction.getImportParameterList();
                JCO.ParameterList   expParamList = metaFunction.getExportParameterList();

                impParamList.setValue(segmentType, "SEGTYP");
                client.execute(metaFunction);
                return expParamList.getString("DESCRP");
            }
            catch (java.lang.Exception ex) {
            }
            return null;
        }

        /**
         * Reads the field information of a record from an SAP 3.1 system and
         * creates the record meta data from it.
         * If an exception occurs the return value is <code>null</code>.
         */
        protected static final JCoRecordMetaData queryRecordMetaData31(JCO.Client client, String recordName, int maxRecordLength)
        {
            if (client == null || recordName == null || recordName.length() == 0) {
                return null;
            }
            try {
                IRepository         jcoRepository = getJCoStaticRepository("31", false);
                IFunctionTemplate   metaFunctionTemplate = jcoRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
                JCO.Function        metaFunction = metaFunctionTemplate.getFunction();
                JCO.ParameterList   impParamList = metaFunction.getImportParameterList();
                JCO.ParameterList   tabParamList = metaFunction.getTableParameterList();

                impParamList.setValue(recordName, "TABNAME");
                client.execute(metaFunction);

                JCO.Table metaFieldInfoTable1 = tabParamList.getTable("DFIES_TAB"); // used to create the returned recordMetaData
                JCO.Table metaFieldInfoTable3 = null;
                // An empty field list for the requested name means there is nothing to build. The
                // second lookup below is then never attempted.
                if (metaFieldInfoTable1.getNumRows() == 0)    // no field info found
                    return null;

                // The second lookup is optional. Catching its failures here means the record
                // metadata is still built from the first table alone.
                try {  // failures here only leave the second field info table unset
                    StringBuffer recordName3 = new StringBuffer(recordName);
                    // This applies only when the second character is '1', for example "E1KNA1M"
                    // becomes "E3KNA1M". Any other name gets no second table.
                    if (recordName3.length() > 1 && recordName3.charAt(1)=='1') {
                        recordName3.setCharAt(1, '3');  // query the record name variant with '3' as second character
                        metaFunction = metaFunctionTemplate.getFunction();
                        impParamList = metaFunction.getImportParameterList();
                        tabParamList = metaFunction.getTableParameterList();
                        impParamList.setValue(recordName3.toString(), "TABNAME");
                        client.execute(metaFunction);
                        metaFieldInfoTable3 = tabParamList.getTable("DFIES_TAB");
                        // The second table is kept only when its row count matches the first one,
                        // so rows can be paired by index. On a mismatch it is dropped and the
                        // builder receives null.
                        if (metaFieldInfoTable3.getNumRows() != metaFieldInfoTable1.getNumRows())
                            metaFieldInfoTable3 = null;
                    }
                }
                catch (java.lang.Exception ex) {
                }
                // The third argument may be null; the builder then works from the first table
                // only.
                return createRecordMetaData31(recordName, maxRecordLength, metaFieldInfoTable1, metaFieldInfoTable3);
            }
            catch (java.lang.Exception ex) {
            }
            return null;
        }


        /* BEGIN Class access methods ********************************************
         * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

        /**
         * Removes all client pools from the internal pool list.
         * @see #setClientPool
         * @see #setClientPools
         * @see #removeClientPool
         * @see #removeClientPools
         */
        public void removeAllClientPools()
        {
            // Every change to the pool list locks the list itself, so a reader copying the names
            // sees either the old or the new contents as a whole.
            synchronized (m_clientPoolNameList) {
                m_clientPoolNameList.clear();
            }
        }

        /**
         * Removes the specified SAP client pool from the pool list.
         * @param clientPoolName Name of the SAP client pool.
         * @return <code>true</code> if the pool was contained in the pool list.
         * @see #setClientPool
         * @see #setClientPools
         * @see #removeClientPools
         * @see #removeAllClientPools
         */
        public boolean removeClientPool(String clientPoolName)
        {
            synchronized (m_clientPoolNameList) {
                return m_clientPoolNameList.remove(clientPoolName);
            }
        }

        /**
         * Removes the specified client pools from the pool list.
         * @param clientPoolNames Names of the SAP client pools.
         * @return The result of removing the names from the pool list.
         * @see #setClientPool
         * @see #setClientPools
         * @see #removeClientPool
         * @see #removeAllClientPools
         */
        public boolean removeClientPools(String [] clientPoolNames)
        {
            synchronized (m_clientPoolNameList) {
                return m_clientPoolNameList.removeAll(clientPoolNames);
            }
        }

        /**
         * Removes the specified ROOT segment meta data from the segment meta
         * data cache, together with the second root entry stored under the
         * IDoc compound type.
         * @param iDocType IDoc type, for example DEBMAS01.
         * @param iDocTypeExtension IDoc type extension.
         * @param systemRelease Target SAP system release.
         * @param applicationRelease Target application release.
         * @return The removed segment meta data; otherwise <code>null</code>.
         */
        public SegmentMetaData removeRootSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            // The base class removes the entry first. Its result decides whether and which second
            // root key is removed next.
            SegmentMetaData rootSegmentMetaData =  super.removeRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
            removeSecondRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease, rootSegmentMetaData);
            return rootSegmentMetaData;
        }

        /**
         * Removes the specified ROOT segment meta data and all its child
         * segment meta data from the segment meta data cache, together with
         * the second root entry stored under the IDoc compound type.
         * @param iDocType IDoc type, for example DEBMAS01.
         * @param iDocTypeExtension IDoc type extension.
         * @param systemRelease Target SAP system release.
         * @param applicationRelease Target application release.
         * @return The removed segment meta data; otherwise <code>null</code>.
         */
        public SegmentMetaData removeRootSegmentMetaDataTreeFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        {
            SegmentMetaData rootSegmentMetaData = super.removeRootSegmentMetaDataTreeFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
            removeSecondRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease, rootSegmentMetaData);
            return rootSegmentMetaData;
        }

        /**
         * Private support method.
         * Removes the ROOT segment meta data cached under the IDoc compound type
         * of the removed root segment meta data.
         */
        private void removeSecondRootSegmentMetaDataFromCache(SegmentMetaData rootSegmentMetaDataToBeRemoved)
        {
            // The counter check skips all cache work when no compound-type root entries were ever
            // stored. The counter is decremented only when a remove actually found an entry, so it
            // stays equal to the number of such entries.
            if (m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0 && rootSegmentMetaDataToBeRemoved != null ) {
                String iDocCompoundType = getCachedIDocCompoundType(rootSegmentMetaDataToBeRemoved.getIDocType(), rootSegmentMetaDataToBeRemoved.getIDocTypeExtension());
                if (iDocCompoundType != null) {
                    // The second root entry is keyed by the compound type with no extension and
                    // the definition "ROOT". The releases are taken from the removed entry.
                    String key = SegmentMetaData.createKey(iDocCompoundType,
                                                            null,
                                                            rootSegmentMetaDataToBeRemoved.getSystemRelease(),
                                                            rootSegmentMetaDataToBeRemoved.getApplicationRelease(),
                                                            "ROOT");
                    if (super.m_segmentMetaDataCache.remove(key) != null) {
                        m_iDocCompoundTypeKeysInSegmentMetaDataCache--;
                    }
                } // if second root segment meta data may exist
            } // if second keys are cached
        }

        /**
         * Private support method.
         * Removes the second ROOT segment meta data entry belonging to the
         * specified IDoc type, extension and releases.
         */
        private void removeSecondRootSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, SegmentMetaData rootSegmentMetaDataToBeRemoved)
        {
            if (m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0 && rootSegmentMetaDataToBeRemoved != null) {
                String key = SegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT");
                // If the removed entry was the one stored under the IDoc type key, the remaining
                // copy is the one under the compound type.
                if (key.equals(rootSegmentMetaDataToBeRemoved.getKey())) { // removed entry was stored under the IDoc type key
                    String iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
                    if (iDocCompoundType != null) {
                        key = SegmentMetaData.createKey(iDocCompoundType,
                                                            null,
                                                            systemRelease,
                                                            applicationRelease,
                                                            "ROOT");
                        if (super.m_segmentMetaDataCache.remove(key) != null) {
                            m_iDocCompoundTypeKeysInSegmentMetaDataCache--;
                        }
                    }
                }
                else if (super.m_segmentMetaDataCache.remove(key) != null) { // removed entry was the second root, remove the IDoc type entry
                    m_iDocCompoundTypeKeysInSegmentMetaDataCache--;
                }
            }
        }

        /**
         * Removes a segment meta data from the segment meta data cache.
         * For a ROOT segment meta data the entry cached under the IDoc
         * compound type is removed too.
         * @param  segmentMetaData The segment meta data which should be removed.
         * @return <code>true</code> if the segment meta data was
         * found in the cache and was removed.
         */
        public boolean removeSegmentMetaDataFromCache(SegmentMetaData segmentMetaData)
        {
            boolean removed = super.removeSegmentMetaDataFromCache(segmentMetaData);
            // Only entries whose definition is "ROOT" can have a second cache entry. The helper
            // runs only after the base class reports a removal, so nothing is removed for an entry
            // that was not cached.
            if (removed && "ROOT".equals(segmentMetaData.getDefinition())) {
                removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
            }
            return removed;
        }

        /**
         * Removes a segment meta data with all children from the segment meta
         * data cache. For a ROOT segment meta data the entry cached under the
         * IDoc compound type is removed too.
         * @param  segmentMetaData The segment meta data which should be removed
         * from the cache with its child segment meta data.
         * @return <code>true</code> if <code>segmentMetaData</code> was found
         * and is removed from the segment meta data cache.
         * @see #removeSegmentMetaDataFromCache
         */
        public boolean removeSegmentMetaDataTreeFromCache(SegmentMetaData segmentMetaData)
        {
            boolean removed = super.removeSegmentMetaDataTreeFromCache(segmentMetaData);
            if (removed && "ROOT".equals(segmentMetaData.getDefinition())) {
                removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
            }
            return removed;
        }

        /**
         * Sets or resets the shared JCo client, which is used when none of
         * the client pools delivered the requested metadata.
         * Calls on the shared client are synchronized on the client.
         * @param client An SAP JCo.Client connection
         * or <code>null</code> for clearing the shared repository client.
         * @see #setClientPool
         * @see #setClientPools
         */
        public void setClient(JCO.Client client)
        {
            // The field is not locked here. A query that already read the old client keeps using
            // it, and the new value applies from the next fallback onward.
            m_client = client;
        }

        /**
         * Convenience method. Sets the only JCo.Client pool name in the pool list.
         * @param clientPoolName one client pool name.
         * @see #getClientPoolNames
         * @see #setClientPools
         * @see #removeClientPool
         * @see #removeClientPools
         * @see #removeAllClientPools
         */
        public void setClientPool(String clientPoolName)
        {
            synchronized (m_clientPoolNameList) {
                // This replaces the whole list rather than appending, so afterwards exactly this
                // one pool is searched.
                m_clientPoolNameList.clear();
                m_clientPoolNameList.add(clientPoolName);
            }
        }

        /**
         * Removes all JCo.Client pools from the internal pool list and adds all
         * pool names in <code>clientPoolNames</code>.
         * @param clientPoolNames client pool names.
         * @see #setClientPool
         * @see #getClientPoolNames
         * @see #removeClientPool
         * @see #removeClientPools
         * @see #removeAllClientPools
         */
        public void setClientPools(String [] clientPoolNames)
        {
            synchronized (m_clientPoolNameList) {
                // Clearing and adding happen under one lock, so no reader sees the list half
                // replaced.
                m_clientPoolNameList.clear();
                m_clientPoolNameList.addAll(clientPoolNames);
            }
        }

        /**
         * Sets the client pool manager.
         * @param clientPoolManager The new client pool manager; if this value
         * is <code>null</code> the default JCo manager instance is restored.
         * @see com.sap.mw.jco.JCO#getClientPoolManager
         */
        public void setClientPoolManager(JCO.PoolManager clientPoolManager)
        {
            // A null argument restores the default manager instead of being stored. As a result,
            // this method never leaves the field null.
            if (clientPoolManager != null) {
                m_clientPoolManager = clientPoolManager;
            }
            else {
                m_clientPoolManager = JCO.getClientPoolManager();
            }
        }

    } // class SAPRepository

    /**
     * JCO.Table with access to the raw data buffer, which allows appending
     * a row from a char array.
     */
    private static class JCoTable extends JCO.Table
    {
        /**
         * Creates a Table with the specified metaData.
         */
        private JCoTable(IMetaData metaData)
        {
            super(metaData);
        }

        /**
         * Creates a Table from a structure.
         */
        private JCoTable(JCO.Structure structure)
        {
            super(structure);
        }

        /**
         * Appends a row and copies <code>rowData</code> into its buffer.
         * At most the row length is copied.
         * @param rowData A char[] array containing the row data.
         */
        private final void appendRow(char [] rowData)
        {
            super.appendRow();
            // The copy is limited to the row length. Longer input is truncated, and with shorter
            // input the rest of the row keeps the contents appendRow left there.
            System.arraycopy(rowData, 0, this.getDataBuffer(), this.getDataBufferOffset(0), Math.min(rowData.length, this.getDataBufferRowLength()));
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected final char[] getDataBuffer()
        {
            return super.getDataBuffer();
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected final int getDataBufferRowLength()
        {
            return super.getDataBufferRowLength();
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected final int getDataBufferLength(int index)
        {
            return super.getDataBufferLength(index);
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected final int getDataBufferOffset(int index)
        {
            return super.getDataBufferOffset(index);
        }

    } // JCoTable


    /**
     * Segment meta data whose record meta data is a {@link JCoRecordMetaData}.
     */
    public static class JCoSegmentMetaData extends SegmentMetaData
    {
        /**
         * Creates a segment meta data whose definition equals its type,
         * with an empty record meta data named like the type.
         */
        protected JCoSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type, int hierarchyLevel, String description)
        {
            // Here the definition equals the type, and the new empty record metadata carries the
            // type as its name.
            super(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, type, hierarchyLevel, description, new JCoRecordMetaData(type));
        }

        /**
         * Creates a segment meta data; the record meta data, if any,
         * is named after the segment definition.
         */
        protected JCoSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type, String definition, int hierarchyLevel, String description, boolean mandatoryFlag, long minOccurrence, long maxOccurrence, boolean qualifiedFlag, JCoRecordMetaData recordMetaData)
        {
            super(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, definition, hierarchyLevel, description, mandatoryFlag, minOccurrence, maxOccurrence, qualifiedFlag, recordMetaData);
            // The record metadata is renamed to the segment definition, overwriting whatever name
            // it had. The same object is therefore not meant to be shared by segments with
            // different definitions.
            if (recordMetaData != null) {
                recordMetaData.setName(definition);
            }
        }

        /**
         * Convenience method, just call the superclass method.
         */
        protected void addChild(SegmentMetaData child)
        {
            super.addChild(child);
        }

        /**
         * Prints the attributes of <code>segmentMetaData</code> as an HTML table,
         * using the JCo HTML properties for colors, border and font.
         */
        protected static void printHTML(SegmentMetaData segmentMetaData, PrintWriter os)
        {
            String th    = JCO.getProperty("jco.html.table_header_background2");
            String hc    = JCO.getProperty("jco.html.table_header_background3");
            String rc    = JCO.getProperty("jco.html.table_row_background1");
            String bdr   = JCO.getProperty("jco.html.table_border");
            String fface = JCO.getProperty("jco.html.font_face");
            String fsize = JCO.getProperty("jco.html.font_size");
            int    numFields = 10;

            os.println("<font face='" + fface + "' size='" + fsize + "'>");
            os.println("<table border='" + bdr + "' bgcolor='" + th + "'>");
            os.println("<tr align='LEFT'>");
            os.print("<th colspan='" + numFields + "'>Segment Meta Data: " + segmentMetaData.getName() + "</th>");
            os.println("</tr>");

            os.println("<tr align='CENTER' bgcolor='" + hc + "'><th align='left'>Index:</th>");
            for (int i=0; i<numFields; i++) {
                os.print("<th>" + (i+1) + "</th>");
            }
            os.println("</tr>");

            os.println("<tr align='CENTER' bgcolor='" + hc + "'><th align='left'>Attribute:</th>");
            os.print("<th>SEGMENTTYP</th>");
            os.print("<th>HLEVEL</th>");
            os.print("<th>QUALIFIER</th>");
            os.print("<th>PARFLG</th>");
            os.print("<th>MUSTFL</th>");
            os.print("<th>OCCMIN</th>");
            os.print("<th>OCCMAX</th>");
            os.println("</tr>");

            os.println("<tr bgcolor='" + rc + "' align='CENTER'><th align='left'>Value:</th>");
            os.print("<td align='center'>" + segmentMetaData.getType());
            os.print("<td align='center'>" + segmentMetaData.getHierarchyLevel());
            os.print("<td align='center'>" + segmentMetaData.isQualified());
            os.print("<td align='center'>" + segmentMetaData.isParent());
            os.print("<td align='center'>" + segmentMetaData.isMandatory());
            os.print("<td align='center'>" + segmentMetaData.getMinOccurrence());
            os.print("<td align='center'>" + segmentMetaData.getMaxOccurrence());
            os.println("</table></font>");
        }

    } // JCoSegmentMetaData


    /**
     * Segment class used to enhance the IDoc.Segment feature set.
     */
    public static class JCoSegment extends JCoRecord implements Segment, Cloneable {

        /**
         * The fixed value keeps serialized segments readable as long as it stays unchanged.
         */
        private final static long serialVersionUID = 1000L;

        /**
         * The document this segment is related to.
         */
        protected Document m_document                     = null;

        /**
         * The parent segment.
         */
        protected JCoSegment m_parent                     = null;

        /**
         * The segment meta data that the segment is based on.
         */
        protected SegmentMetaData m_segmentMetaData       = null;

        /**
         * Child segments.
         */
        protected SegmentList m_childs                 = new SegmentList(5);

        /**
         * Counters of the child segments per segment type.
         */
        protected Hashtable m_childSegmentTypeCounters = new Hashtable(5);

        /**
         * Creates a new segment based on <code>segmentMetaData</code>.
         * The data buffer is initialized with blanks.
         */
        protected JCoSegment(Document document, SegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet)
        {
            super(8, segmentMetaData.getRecordMetaData());
            m_document = document;
            m_segmentMetaData = segmentMetaData;
            super.m_checkFieldValuesOnSet = checkFieldValuesOnSet;
            // The whole buffer is filled with blanks so that fields never set read as spaces
            // rather than '\0' characters.
            char[] dataBuffer = getDataBuffer();
            for (int i=0; i<dataBuffer.length; i++) {
                dataBuffer[i] = ' ';
            }
        }

    } // JCoSegment

} // JCoIDoc
