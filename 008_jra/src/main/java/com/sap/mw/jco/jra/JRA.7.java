package com.sap.mw.jco.jra;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.PrintWriter;
import java.io.Serializable;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceWarning;
import javax.resource.spi.work.Work;

/**
 * Resource adapter (JCA) classes built on top of JCO.
 */
// ================================================================================================
// C L A S S   J R A
// ================================================================================================
public class JRA extends JCO
{
	protected static int m_trace_level_JRA;
	
    private static Function COMMIT_FUNCTION;
    private static boolean runsOnInQmy;

    
	//=======================================================================================
	// C L A S S   R E A D E R T H R E A D
	//=======================================================================================
	static class ReaderThread extends Server implements Work
	{
		protected ResourceAdapterImpl m_resource_adapter = null;

		/**
		 * "Suspends" the reader thread by updating the state flags of the
		 * underlying server connection.
		 */
		public synchronized void suspend()
		{
			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.suspend()", 0);
			
			// The [leave] trace in the finally block is written even if the state update throws.
			// The update keeps every other bit, so a state of 0x0A becomes 0x42.
			try
			{
				if (JRA.access$1201() > 0)
				{
					JCO.fireTrace(1, "[JAV-LAYER] JCO.Server.suspend() on [" + getConnectionHandle() + "]                     [enter]");
				}
	
				// clear state bit 0x08 and set state bit 0x40
				state = (byte)((state & ~8) | 0x40);
			}
			finally
			{
				if (JRA.access$1301() > 0)
				{
					JCO.fireTrace(1, "[JAV-LAYER] JCO.Server.suspend() on [" + getConnectionHandle() + "]                     [leave]");
				}
			}
			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.suspend()", 2);
		}
		
		protected PrintWriter m_log_writer = null;
		
		public PrintWriter getLogWriter() throws ResourceException
		{
			return m_log_writer;
		}
		
		public void setLogWriter(PrintWriter out) throws ResourceException
		{
			// The writer is stored before the header is printed. m_resource_adapter must be set
			// and be a ManagedConnectionFactoryImpl, otherwise the cast or the call throws.
			m_log_writer = out;
			((ManagedConnectionFactoryImpl)m_resource_adapter).printHeader(m_log_writer);
		}
	}	// end of class ReaderThread
	
	
    //=======================================================================================
    // C L A S S   R E C O R D F A C T O R Y I M P L
    //=======================================================================================
    static class RecordFactoryImpl implements RecordFactory, Serializable
	{
		/**
		 * A fixed serialVersionUID keeps serialized instances readable while the class is changed
		 * compatibly; InteractionSpecImpl uses the same value.
		 */
		private static final long serialVersionUID = 1516042004L;
		
		protected ManagedConnectionFactoryImpl m_managed_connection_factory = null;		
		
		protected RecordFactoryImpl(ManagedConnectionFactoryImpl managed_connection_factory)
		{
			m_managed_connection_factory = managed_connection_factory;
		}

		
		protected IRepository getRepository() throws ResourceException
		{
			return m_managed_connection_factory.getRepository();
		}


		/**
		 * Create a MappedRecord instance. This method creates an empty MappedRecord
		 * instance with the specified recordName.
		 * 
		 * @param recordName name of the MappedRecord
		 * @return a new MappedRecord
		 */
		public MappedRecord createMappedRecord(String recordName)
			throws ResourceException
		{
			ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.m_log_writer, "RecordFactory.createMappedRecord(\"" + recordName + "\")", 0);
			
			IRepository repository = getRepository();
			IFunctionTemplate ftemplate = null;
			JCO.Request request = null;
			
			try
			{
				try
				{
					// recordName is looked up as a function name, and the record wraps that
					// function's request parameters.
					ftemplate = repository.getFunctionTemplate(recordName);
					if(ftemplate != null)
					{
						request = ftemplate.getRequest();
						return new MappedRecordImpl(request);
					}
					else
					{
						// This ResourceException is not a JCO.Exception, so it passes the catch
						// below unwrapped; only JCO.Exception gets wrapped and linked.
						throw new ResourceException("Could not find function template " + recordName + " in interface repository");
					}
				}
				catch(JCO.Exception ex)
				{
					ResourceException re = new ResourceException("Couldn't create MappedRecord. " + ex.toString());
					re.setLinkedException(ex);
					throw re;
				}
			}
			finally
			{
				// The exit log is written on success and on every failure.
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection_factory.m_log_writer, "RecordFactory.createMappedRecord()", 2);
			}
		}


		/**
		 * Create an IndexedRecord instance. This method creates an empty IndexedRecord
		 * instance with the specified recordName. For JCO - not supported.
		 * 
		 * @param recordName name of the IndexedRecord
		 * @return a new IndexedRecord
		 */
		public IndexedRecord createIndexedRecord(String recordName)
			throws ResourceException
		{
			// This always throws; only mapped records can be created.
			throw new NotSupportedException("Indexed records are not supported");
		}
	}
	
	
    //=======================================================================================
    // C L A S S   I N T E R A C T I O N I M P L
    //=======================================================================================
	static class InteractionImpl implements Interaction
	{
        ConnectionImpl m_connection = null;

		protected InteractionImpl(ConnectionImpl connection) throws ResourceException
        {
            m_connection = connection;
            // A null connection is refused here, so a null m_connection later can only mean
            // close() has run.
            if(m_connection == null)
            {
                throw new ResourceException("Cannot create an interaction which is associated with a 'null' connection");
            }
        }


        /**
         * Asserts that this interaction is still associated with a
         * connection object.
         */
		protected void assertConnection()
			throws ResourceException
        {
            if(m_connection == null)
            {
                throw new ResourceException("Connection handle of this Interaction has already been closed");
            }
        }


        /**
         * Dissociate from the connection object.
         */
        public void close()
			throws ResourceException
        {
            // A second close() throws, because the connection was already cleared by the first.
            assertConnection();
            m_connection = null;
        }


        /**
         * Return connection object this interaction is associated with.
         * @return connection object
         */
        public javax.resource.cci.Connection getConnection()
        {
            return m_connection;
        }


        /**
         * Execute an EIS function. Execution of input javax.resource.cci.Record results in
         * a output Record. For JCO - not supported.
         * @param ispec interaction specification
         * @param input input javax.resource.cci.Record for execution
         * @param output output record of this execution
         * @return true, if execution was successful
         * @throws ResourceException
         */
		public boolean execute(InteractionSpec ispec, javax.resource.cci.Record input,
				javax.resource.cci.Record output) throws ResourceException
		{
			// This always throws; callers must use the two-argument execute that returns the
			// output record.
			throw new NotSupportedException(
					"This method is not supported. Use javax.resource.cci.Record execute(InteractionSpec ispec, javax.resource.cci.Record input)");
		}


		/**
		 * Execute an EIS function, with record return type.
		 * 
		 * @param ispec interaction specification
		 * @param input input record for execution
		 * @return output javax.resource.cci.Record
		 * @throws ResourceException
		 */
		public javax.resource.cci.Record execute(InteractionSpec ispec, javax.resource.cci.Record input) throws ResourceException
		{
			// A null input also fails this check, because instanceof is false for null.
			if((input instanceof MappedRecordImpl) == false)
			{
				throw new ResourceException("Input record not of type MappedRecordImpl");
			}
			JCO.Request request = (JCO.Request) ((MappedRecordImpl) input).getRecord();
			Response response = null;

			// check by cci defined spi features
			if(request == null)
			{
				throw new ResourceException("JCO.Request == null in request record");
			}

			// call spi function
			assertConnection();
			MappedRecordImpl output = null;
			// The managed connection is read only after reassociation, so a handle that is still
			// unbound is reported with a ResourceException rather than failing with a
			// NullPointerException.
			m_connection.reassociateManagedConnection();
			
			if (m_connection.m_managed_connection == null) {
				throw new ResourceException("Used connection wasn't re-associated with a physical connection");	
			}

			// Locking the managed connection's m_associated_connections serializes the request,
			// the auto-commit and any recovery against other code that locks the same object.
			synchronized(m_connection.m_managed_connection.m_associated_connections)
			{			
				ManagedConnectionFactoryImpl    mcf = m_connection.m_managed_connection.m_managed_connection_factory;
				
				// From trace level 4 upward, the client's connection handle is added to the log
				// line.
				if (m_trace_level_JRA >= 4) {
					ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "InteractionImpl.execute(), H" + ((Connection)m_connection.m_managed_connection.m_client).getConnectionHandle(), 0);
				}
				else {
					ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "InteractionImpl.execute()", 0);
				}
				
				try
				{
					// execute interaction
					Client c = m_connection.getClient();
					response = (Response)c.execute(request);
					output = new MappedRecordImpl((Response)response);
					// commit interaction if auto commit mode in connection handler
					// and connection handler's managed connection factory
					//    are both set
					boolean autocommit = m_connection.getAutoCommit();
					// A commit is sent only when both the handle and its managed connection
					// factory have auto-commit on. If the commit fails, output is already set, so
					// the response is still returned after the connection is recovered.
					if((autocommit == true)
							&& (m_connection.m_managed_connection.m_managed_connection_factory
							.getAutoCommit() == true))
					{
						try
						{
							c.execute(COMMIT_FUNCTION);
							ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "Interacation committed over auto commit", 1);
						}
						catch(JCO.Exception ex)
						{
							JRA.monitorConc(ex, m_connection.m_managed_connection, null);
							ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "Couldn't commit interaction with auto commit", 1);
							if(mcf.m_log_writer != null)
								ex.printStackTrace(mcf.m_log_writer);
							m_connection.m_managed_connection.recoverManagedConnection(
									"Couldn't commit interaction with auto commit. " +
									"Transaction rollbacked due to connection interruption. " +
									ex.toString(), true);
						}
					}
				}
				catch(JCO.Exception ex)
				{
					JRA.monitorConc(ex, m_connection.m_managed_connection, null);
					ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "Couldn't execute interaction ", 1);
					if(mcf.m_log_writer != null)
					{
						ex.printStackTrace(mcf.m_log_writer);
					}
					
					// The message mentions a rollback only when a local transaction was in
					// progress on the managed connection.
					if ((m_connection.m_managed_connection.m_transaction != null) &&
							(m_connection.m_managed_connection.m_transaction.m_processing_transaction == true))
					{
						m_connection.m_managed_connection.recoverManagedConnection(
							"Couldn't execute interaction. " +
							"Transaction rollbacked due to connection interruption. " +
							ex.toString(), true);
					}
					else
					{
						m_connection.m_managed_connection.recoverManagedConnection(
							"Couldn't execute interaction. " +
							ex.toString(), true);						
					}
				}
				ManagedConnectionFactoryImpl.writeLog(mcf.m_log_writer, "InteractionImpl.execute()", 2);
			}
			return( output );
		}


		/**
		 * Get warnings caught while execution.
		 * 
		 * @return always null
		 * @throws ResourceException
		 */
		public ResourceWarning getWarnings() throws ResourceException
		{
			return null;
		}


		/**
		 * Clear all warnings linked to this interaction. Does nothing.
		 */
		public void clearWarnings() throws ResourceException
		{
		}
	}
	

    //=======================================================================================
    // C L A S S   I N T E R A C T I O N S P E C I M P L
    //=======================================================================================
    static class InteractionSpecImpl implements InteractionSpec, java.io.Serializable
	{
		private static final long serialVersionUID = 1516042004L;
		
        private String m_function_name = null;
        /**
         * Without a setter call, the verb is SYNC_SEND.
         */
        private int m_interaction_verb = InteractionSpec.SYNC_SEND;
        public InteractionSpecImpl()
        {
        }

        
        private PropertyChangeSupport pcs;
        
        {
        	// The instance initializer runs before any constructor body, so pcs is set for every
        	// instance.
        	pcs = new PropertyChangeSupport(this);
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            pcs.addPropertyChangeListener(listener);
        }
        
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            pcs.removePropertyChangeListener(listener);
        }

        /**
         * Gets name of function to execute.
         */
        public String getFunctionName() {
            return m_function_name;
        }


        /**
         * Sets function to execute.
         */
        public void setFunctionName(String a_function_name)
        {
        	String old_function_name = m_function_name;
        	m_function_name = a_function_name;

        	// Listeners must use "function_name", not the bean name. PropertyChangeSupport sends
        	// no event when the old and new values are equal and non-null.
        	pcs.firePropertyChange("function_name",old_function_name,m_function_name);
        }


        /**
         * Gets interaction verb as defined in the JCA specification.
         * @return interaction verb
         */
        public int getInteractionVerb()
        {
            return m_interaction_verb;
        }


        /**
         * Sets interaction verb as defined in the JCA specification.
         */
        public void setInteractionVerb(int interactionVerb)
        {
        	int old_interaction_verb = m_interaction_verb;
        	m_interaction_verb = interactionVerb;
        	
        	// Listeners must use "interaction_verb". Setting the same verb again fires no event.
        	pcs.firePropertyChange("interaction_verb",old_interaction_verb,m_interaction_verb);
        }
	}
	
	
	//=======================================================================================
	// C L A S S   L O C A L T R A N S A C T I O N I M P L
	//=======================================================================================
	static class LocalTransactionImpl implements LocalTransaction, javax.resource.spi.LocalTransaction
	{
		//=======================================================================================
		// P R I V A T E   C L A S S   M E M B E R S
		//=======================================================================================

		private ManagedConnectionImpl           m_managed_connection    = null;
		private ConnectionImpl                  m_connection            = null;

		protected boolean                       m_processing_transaction = false;
		protected boolean                       m_cci_transaction = false;

		//=======================================================================================
		// P U B L I C   M E T H O D S
		//=======================================================================================

		protected LocalTransactionImpl(ManagedConnectionImpl managed_connection)
		{
			m_managed_connection = managed_connection;
			// m_cci_transaction decides whether the local transaction events are fired for this
			// transaction.
			m_cci_transaction = runsOnInQmy;
		}
		

		/**
		* Begin a new transaction on a wrapped JCO connection provided in JCO ManagedConnection.
		* @throws ResourceException
		*/
		public void begin()
			throws ResourceException
		{
			// reassociate managed connection if connection is joined
			if (m_connection != null) {
				// Reassociation happens only when a connection handle is set on this transaction.
				m_connection.reassociateManagedConnection();
			}
			
			if (m_trace_level_JRA >= 4) {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.begin(), H" + ((Connection)m_managed_connection.m_client).getConnectionHandle() + ((m_cci_transaction)?", cci":", spi"), 1);
			}
			else {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.begin()", 3);
			}
			
			if(m_processing_transaction == true)
			{
				if (m_trace_level_JRA >= 4) {
					ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.begin(), try to start already started transaction", 1);
				}
				// A fresh Throwable hands monitorConc the stack of the misplaced call, tagged
				// "Start"; the same pattern is used for "Commit" and "Rollback".
				monitorConc(new Throwable(), this.m_managed_connection, "Start");
				throw new ResourceException("The transaction has already been started");
			}
			// The flag is set before auto-commit is switched off and the event is fired, so if
			// either of those throws, a second begin() still fails as already started.
			m_processing_transaction = true;
			m_managed_connection.setAutoCommit(false);
			if (m_cci_transaction) {
				m_managed_connection.fireLocalTransactionStartedEvent();
			}
		}
		


		/**
		* Commit a JCO transaction on the provided wrapped JCO connection.
		* @throws ResourceException if no transaction has been started
		*/
		public void commit()
			throws ResourceException
		{
			if (m_trace_level_JRA >= 4) {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.commit(), H" + ((Connection)m_managed_connection.m_client).getConnectionHandle() + ((m_cci_transaction)?", cci":", spi"), 0);
			}
			else {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.commit()", 0);
			}
			// A commit without a started transaction throws before anything is sent.
			if(m_processing_transaction == false)
			{
				monitorConc(new Throwable(), this.m_managed_connection, "Commit");
				throw new ResourceException("Cannot commit a transaction which has never been started");
			}
			// A failed commit does not propagate by itself; the managed connection is recovered
			// and the transaction state is reset below.
			try
			{
				Client c = m_managed_connection.getClient();
				c.execute(COMMIT_FUNCTION);
			}
			catch(JCO.Exception ex)
			{
				JRA.monitorConc(ex, this.m_managed_connection, null);
				m_managed_connection.recoverManagedConnection(
					"Couldn't commit transaction due to connection interruption. " +
					ex.toString(), true);
			}

			// The transaction is marked ended even when the commit call failed, so a following
			// begin() is allowed.
			m_processing_transaction = false;
			m_managed_connection.setAutoCommit(true);
			if (m_cci_transaction) {
				m_managed_connection.fireLocalTransactionCommittedEvent();
			}
			// The flag can only go from false to true here, never back, so once a transaction on
			// this object has fired events, every later one fires them too.
			m_cci_transaction = m_cci_transaction || runsOnInQmy;
			ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.commit()", 2);
			
		}


		/**
		* Rollback a JCO transaction in a wrapped JCO connection.
		* @throws ResourceException if no transaction has been started
		*/
		public void rollback()
			throws ResourceException
		{
			rollback(true);
		}
		
		/**
		 * rollback(false) resets the state exactly like rollback(), but no rolled-back event is
		 * sent.
		 */
		protected void rollback(boolean fire_event)
			throws ResourceException
		{
			if (m_trace_level_JRA >= 4) {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.rollback(" + fire_event + "), H" + ((Connection)m_managed_connection.m_client).getConnectionHandle() + ((m_cci_transaction)?", cci":", spi"), 0);
			}
			else {
				ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.rollback(" + fire_event + ")", 0);
			}
			if(m_processing_transaction == false)
			{
				monitorConc(new Throwable(), this.m_managed_connection, "Rollback");
				throw new ResourceException("Cannot rollback a transaction which has never been started");
			}

			try
			{
				// The rollback is called by function name with no parameter lists, whereas commit
				// sends the shared COMMIT_FUNCTION.
				m_managed_connection.getClient().execute("BAPI_TRANSACTION_ROLLBACK", null, null);
			}
			catch(JCO.Exception ex)
			{
				JRA.monitorConc(ex, this.m_managed_connection, null);
				m_managed_connection.recoverManagedConnection(
					"Transaction rollbacked due to connection interruption. " +
					ex.toString(), true);
			}
			
			m_processing_transaction = false;
			m_managed_connection.setAutoCommit(true);
			// The event needs both fire_event and m_cci_transaction to be true.
			if (fire_event && m_cci_transaction) {
				m_managed_connection.fireLocalTransactionRolledbackEvent();
			}
			m_cci_transaction = m_cci_transaction || runsOnInQmy;
			ManagedConnectionFactoryImpl.writeLog(m_managed_connection.m_log_writer, "LocalTransactionImpl.rollback(" + fire_event + ")", 2);
		}
	}
}
