package com.sap.mw.jco.jra;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.util.ServerThreadMap;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import javax.jms.TextMessage;
import javax.resource.ResourceException;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.ResultSet;
import javax.resource.spi.ResourceAllocationException;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkException;

/**
 *  Java class supporting R/3 JCA interface to R/3.
 */

public class JRA extends JCO {

    /**
     * Static, so one trace level is shared by every reader in the JVM.
     */
    protected static int m_trace_level_JRA = 0;

    static class JRAException extends JCO.Exception {

        /**
         * Error group codes 201 to 206 are passed as gid to JCO.Exception.
         */
        public final static int JRA_MESSAGING_ERROR        = 201;
        public final static int JRA_WORK_ERROR             = 202; 
        public final static int JRA_POOL_ERROR             = 203;
        public final static int JRA_TRACE_ERROR            = 204;
        public final static int JRA_PROXY_ERROR            = 205;
        public final static int JRA_CONFIGURATION_ERROR    = 206;

	public JRAException (int gid, String k, String m) {
	    super (gid, k, m);
    	}
    }

    static class ReaderThread extends JCO.Server implements Work {     

 	private String tid                     = null;

	protected ResourceAdapterImpl  m_resource_adapter = null;
	
	private Object m_semaphore = new Object();
    	private int m_startup_delay = 0;

        private byte saved_state = 1;

	protected PrintWriter m_log_writer = null;

	protected void handleRequest(JCO.Request     request,
	                             JCO.Response    response) throws ResourceException
	{
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName()+", H" + getConnectionHandle() +
		     ", handleRequest " + ((JCO.MetaData)request).getName(), 0);
	    
	    // Runs outside the try, so a rejected caller's ResourceAllocationException reaches the
	    // caller unwrapped.
	    validateCaller();
	    
	    TextMessage msg = null;
	    try {
		// tid is set by onCheckTID and cleared by onConfirmTID. A non-null tid therefore marks a
		// transactional call, which is forwarded asynchronously; otherwise the call is
		// synchronous.
		if(tid == null) {
		    sendSynchRequest(request, response);
		} else { 
		    if(m_trace_level_JRA>=2) {
			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "handleRequest(), "+tid, 1);
		    }
		    sendAsynchRequest(request);
		}
	    } catch (Throwable ex) {
		ManagedConnectionFactoryImpl.writeLog(m_log_writer,"handleRequest(), exception sent to client: " + ex.getMessage(),1);
		// Every Throwable, including errors, is reduced to a ResourceException carrying only its
		// message. The stack trace is not kept.
		throw new ResourceException(ex.getMessage());
	    }
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName()+", H" + getConnectionHandle() +
		     ", handleRequest " + ((JCO.MetaData)request).getName(), 2);
	}

	private void notifyWorkerThread() throws ResourceAllocationException {
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName() + ", notifyWorkerThread() ", 0);
	    Vector list = m_resource_adapter.worker_threads;	    
	    int num_servers = list.size();

	    boolean startNewWorkerThread = true;
	    WorkerThread work  = null;
	    if (num_servers > 0) {
		int num_worker_threads = 0;
		
		for (int i = 0; i < num_servers; i++) {
		    work = (WorkerThread) list.elementAt(i);
		    // wake up the first worker thread that is waiting
		    if ((work.getState() & 0x40) != 0) {
			synchronized (work.m_semaphore) {
			    work.m_semaphore.notify();
			    startNewWorkerThread = false;
			    break;
			}
		    }
		}
	    }
	    
	    if(startNewWorkerThread) {
		// A new worker is started only while the list is below the configured maximum. If the list
		// is full and no worker waits, the request gets no new worker and no error.
		if(m_resource_adapter.getMaxWorkerThreadCount().intValue() > num_servers) {
		    work = new WorkerThread(m_resource_adapter);
		    try {
			m_resource_adapter.m_work_manager.startWork(work);
			// The worker is added to the shared list only after startWork succeeds, so a failed
			// start leaves the list unchanged.
			m_resource_adapter.worker_threads.addElement(work);
		    } catch (WorkException we) {
			ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName()+ ", notifyWorkerThread(), "+
				 "Couldn't proceed Work: " + we,
				 1);
			if (m_log_writer != null) {
			    we.printStackTrace (m_log_writer);
			}
			JRAException re = new JRAException(JRAException.JRA_WORK_ERROR, "NotifyWorkerThread(), "+
							   "Couldn't proceed Work", we.getMessage());
			throw re;
		    } 
		} 
	    }
	    
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer, "Reader"+Thread.currentThread().getName()+", notifyWorkerThread() ",2);
	}
	
	private void validateCaller() throws ResourceAllocationException {
	    // The check is skipped entirely unless caller validation is enabled. When enabled, the
	    // caller's system ID must match m_ra_system_ID exactly.
	    if (m_resource_adapter.m_caller_validation) {
		Attributes attr = getAttributes();
		if (!attr.getSystemID().equals(m_resource_adapter.m_ra_system_ID)) {
		    StringBuffer sb = new StringBuffer();
		    sb.append("RA configured for system ").append(
			((ManagedConnectionFactoryImpl)m_resource_adapter).getSystemID());
		    sb.append(", but the call came from system ").append(attr.getSystemID());
		    
		    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"handleRequest(), Caller is not validated, " + sb.toString(), 3);
		    
		    throw new ResourceAllocationException(sb.toString());
		} else {
		    ManagedConnectionFactoryImpl.writeLog(m_log_writer, "handleRequest(), Caller is validated", 3);
		}
	    }
	}

        protected static void testStfcConnection(JCO.Request     request,
                                          JCO.Response    response)
	{
	    //construct response to the STFC_CONNECTION
	    System.out.println("STFC_CONNECTION in non-Managed mode called");
	    System.out.println("RequestText was: "+request.getString("REQUTEXT"));
	    response.setValue(((JCO.Record)request).getString("REQUTEXT"), "ECHOTEXT");
	    response.setValue("This is a response from JRASERVER for STFC_CONNECTION call", "RESPTEXT");
	}

        protected static void testStfcPerformance(JCO.Request request, JCO.Response  response)
	{
	    System.out.println("STFC_PERFORMANCE in non-Managed mode called");
	    int rows = 0;
	    
	    MappedRecord synchrRequest = new MappedRecordImpl((JCO.Request)request);
	    MappedRecord synchrResponseTemplate = new MappedRecordImpl((JCO.Response)response);
	    
	    // LGIT1000 gives the row count. Row 3, for example, yields "ROW3,COLUMN1" in LINE1 and
	    // "ROW3,MN5" in LINE5.
	    rows = Integer.parseInt( synchrRequest.get("LGIT1000").toString() );
	    
	    System.out.println("fill table with "+rows+" lines");
	    ResultSet itab1000 = (ResultSet) synchrResponseTemplate.get("ITAB1000");
	    
	    synchrResponseTemplate.put("TEXT1000", rows+" lines will be set in the ITAB1000 table with dummi characters");
	    try {
		for (int irow = 0; irow < rows; irow++) {
		    String row = "ROW"+Integer.toString(irow)+",";
		    itab1000.moveToInsertRow();
		    itab1000.updateObject("LINE1", row+"COLUMN1");
		    itab1000.updateObject("LINE2", row+"OLUMN2");
		    itab1000.updateObject("LINE3", row+"LUMN3");
		    itab1000.updateObject("LINE4", row+"UMN4");
		    itab1000.updateObject("LINE5", row+"MN5");
		    itab1000.insertRow();
		};
	    } catch (java.lang.Exception ex) { ex.printStackTrace();}

	    try {
		System.out.println("retrieving data from the same object");
		do
		{
		    itab1000.next();
		    
		    // Prints columns 1 to 4 only.
		    for(int icol = 1; icol < 5; icol++) {
			System.out.print( itab1000.getString(icol)+", ");
		    }
		    System.out.println("");
		} while(! itab1000.isLast() );
		System.out.println("after retrieving data");
		
	    } catch (java.lang.Exception ex) { ex.printStackTrace();}
	    
	    
	    try {
		System.out.println("retrieving data from respone");
		itab1000 = (ResultSet) synchrResponseTemplate.get("ITAB1000");
		itab1000.beforeFirst();
		do
		{
		    itab1000.next();
		    
		    for(int icol = 1; icol < 5; icol++) {
			System.out.print( itab1000.getString(icol)+", ");
		    }
		    System.out.println("");
		} while(! itab1000.isLast() );
		System.out.println("after retrieving data");
		
	    } catch (java.lang.Exception ex) { ex.printStackTrace();}
	    
	    response.copyFrom((JCO.Response)((MappedRecordImpl)synchrResponseTemplate).getRecord());
	    
	    System.out.println("after copying MappedRecord to JCO.Response");
	    
	    try{
		response.writeXML(new PrintWriter(System.out,true));
	    }  catch (java.lang.Exception ex) { ex.printStackTrace();}

	}
	
      
        protected static void testStfcStructure(JCO.Request     request,
                                          JCO.Response    response)  {

	    System.out.println("STFC_STRUCTURE in non-Managed mode called");

	    // Request and response are cloned, so the mapped records work on copies. The results are
	    // copied back into response field by field below.
	    MappedRecord synchrRequest = new MappedRecordImpl((JCO.Request)((JCO.Record)request).clone());
	    MappedRecord synchrResponseTemplate = new MappedRecordImpl(
					(JCO.Response) ((JCO.Record)response).clone() );
	    
	    MappedRecord importstruct =(MappedRecord) synchrRequest.get("IMPORTSTRUCT");
	    MappedRecord echostruct =(MappedRecord) synchrResponseTemplate.get("ECHOSTRUCT");
	    echostruct.putAll(importstruct);
	    System.out.println("after echostruct.putAll(importstruct)");

	    ResultSet inrfctable =(ResultSet) synchrRequest.get("RFCTABLE");
	    
	    ResultSet outrfctable = (ResultSet) synchrResponseTemplate.get("RFCTABLE");
   
	    try {
		outrfctable.moveToInsertRow();
		outrfctable.updateString("RFCDATA1", "string for rfcdata1");
		outrfctable.updateString("RFCDATA2", "string for rfcdata2");
		outrfctable.insertRow();
	    } catch (java.lang.Exception ex) { ex.printStackTrace();}
	    
	    JCO.Response temp = (JCO.Response) ((MappedRecordImpl)synchrResponseTemplate).getRecord();
	    
	    
	    for(int j = 0; j < ((JCO.MetaData)response).getFieldCount(); j++) {
		Object o  = ((JCO.Record)temp).getValue(j);
		
		// Table fields are cleared and then refilled from the copy. Other fields are set by value
		// at the same index.
		if (o instanceof Table) {
		    response.getTable(j).clear();
		    response.getTable(j).copyFrom((JCO.Record)o);
		}  else {
		    response.setValue(o, j);
		}
	    }
	}

    private void testDirectLookupBean(JCO.Request  request, JCO.Response response) {
	System.out.print("In handleRequest Synchronous call function, non-Managed, direct lookup from RA for beans");
    }
    
    private void testNonManagedDirectToR3(String xmlRequest) {
    }
    
    private void testNonManagedUsingSimpleQueue(String xmlRequest, boolean localcall) {
	System.out.println("In handleRequest Asynchronous call function, used SimpleQueue ");
	// Only local calls are processed. A non-local call returns after the log line.
	if(!localcall) {
	    return;
	}       
	
	try {
	    FileOutputStream os = new FileOutputStream("_incomming_idoc.xml");
	    PrintStream ps = new PrintStream(os);
	    ps.print(xmlRequest);
	    ps.close();
	    os.close();
	} catch (java.lang.Exception ex) { ex.printStackTrace(); System.exit(1);	}

	IRepository  repository = getRepository();
	JCO.Request newRequest = repository.getFunctionTemplate("INBOUND_IDOC_PROCESS").getRequest();
	((JCO.Record)newRequest).fromXML( xmlRequest);
	
	try {
	    FileOutputStream os1 = new FileOutputStream(((JCO.MetaData)newRequest).getName()+"_reader_thread_idoc.xml");
	    PrintStream ps1 = new PrintStream(os1);
	    ps1.print(((JCO.Record)newRequest).toXML());
	    ps1.close();
	    os1.close();
	} catch (java.lang.Exception ex) { ex.printStackTrace(); }
	
	JCO.Client client = null;
	String tid = "";
	try {
	    client = JCO.getClient(getRepository().getName());
	    tid    = client.createTID();
	    
	    System.out.println("create tid in the Reader Thread ="+tid);
	    
	    client.execute(newRequest, tid);
	    // The TID is confirmed only after execute returns without exception.
	    client.confirmTID(tid);
	} catch  (JCO.Exception ex) {	ex.printStackTrace();System.exit(1);}
	
    }

	/**
	 * Accepts every TID. Storing it switches the following handleRequest to asynchronous
	 * forwarding.
	 */
	protected boolean onCheckTID(String tid) {
	    this.tid = tid;
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName() +", onCheckTID(), "+tid,3);
	    return true;
	}

	protected void onCommit(String tid) {
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName() +", onCommit(), "+tid,3);

        }

	protected void onRollback(String tid) {
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName() +", onRollback(), "+tid,3);
        }

	protected void onConfirmTID(String tid) {
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"Reader"+Thread.currentThread().getName()+", onConfirmTID(), "+
		     tid, 3);
	    // Clearing the TID returns the reader to synchronous handling for later calls.
	    this.tid = null;
	}
	
	public ReaderThread(String gwhost, String gwserv, String progid,
			    IRepository repository,
			    ResourceAdapterImpl ra) 
	{
	    super(gwhost, gwserv, progid);
	    setRepository(repository);
	    // setCallModel(1) is set before any properties are copied.
	    setCallModel(1);
	    m_resource_adapter = ra;
	    
  	    setProperty ("jco.server.unicode", (m_resource_adapter.isUnicode) ? "1" : "0");
	    setProperty ("jco.jra_conn", "true");

	    // take over the trace and SNC settings of the resource adapter
	    Properties ra_properties = ( (ConnectionPropertiesImpl) m_resource_adapter).m_properties;
	    for(Enumeration keys = ra_properties.keys();keys.hasMoreElements();) {
		String key = (String)keys.nextElement();
		// Any key containing "jco.server.trace" is copied unchanged. The match is by substring,
		// not prefix.
		if(key.indexOf("jco.server.trace") != -1) {
		    setProperty(key, ra_properties.getProperty(key));
		} else if(key.indexOf("jco.client.snc") != -1) {
		    // Only the snc_qop, snc_lib and snc_myname client keys are mapped to their jco.server
		    // equivalents. Other jco.client.snc keys are dropped.
		    if(key.equals("jco.client.snc_qop")) {
			setProperty("jco.server.snc_qop", ra_properties.getProperty(key));
		    } else if(key.equals("jco.client.snc_lib")) {
			setProperty("jco.server.snc_lib", ra_properties.getProperty(key));
		    } else if(key.equals("jco.client.snc_myname")) {
			setProperty("jco.server.snc_myname", ra_properties.getProperty(key));
		    }
		}	    
	    }

	    PrintWriter pw = null;
	    try {
		pw = ((ManagedConnectionFactoryImpl)m_resource_adapter).createPrintWriter("RT");
		if(pw != null) {
		    setLogWriter(pw);
		}
		ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread()",1);
	    } catch (ResourceException ex)  {
		// Failure to create the trace writer aborts construction with JRA_TRACE_ERROR.
		throw new JRAException(JRAException.JRA_TRACE_ERROR, 
				       "Couldn't write trace.", ex.getMessage()); 
	    }
	    
	}

    protected void printState(byte state) {
	System.out.println("saved_state="+saved_state+", state="+state);
	// Logs only on a change and only at trace level 6 or above.
	if (saved_state == state) {
	    return;
	}
	if (m_trace_level_JRA < 6) {
	    return;
	}
	StringBuffer sb = WorkMonitor.createStateChange(saved_state, state);
	// saved_state is OR-ed, not replaced, so it accumulates every bit seen so far.
	saved_state |= state;
	System.out.println("end printState");
	ManagedConnectionFactoryImpl.writeLog(m_log_writer, sb.toString(), 3);
    }

	public void run() 
	{
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.run(), gwhost="+getGWHost()+", gwserv="+getGWServ()+
		     ", progID="+getProgID(),0);
	    
	    setState((byte) 2);
	    if (m_trace_level_JRA >= 2) {
		ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.run(), before registering Work", 1);
	    }

	    try {			
		registerWork();
		
		ServerThreadMap.addServerThread(this);
		// Keeps listening until bit 1 of state is set. Each pass may first wait for the startup
		// delay and may then block while suspended.
		while ((state & 1) == 0) {
		    if(m_startup_delay > 0) {
			synchronized(m_semaphore) {
			    try {
				// m_startup_delay is in seconds, so 5 gives a wait of 5000 ms. The wait ends early
				// on notifyAll from stop() and also on interrupt, which is swallowed.
				m_semaphore.wait(m_startup_delay*1000);
			    } catch (InterruptedException ex) {
			    }
			}
		    }

		    if (m_trace_level_JRA >= 2) {
			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.run(), before listen()", 1);
		    }
		    listen();
		    if (m_trace_level_JRA >= 2) {
			ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.run(), after listen(), H" + getConnectionHandle(), 1);
		    }

		    // while suspended, wait until the flag is cleared
		    synchronized (m_semaphore) {
			if((state & 0x40) != 0) {
			    // While the 0x40 bit stays set, the loop waits on m_semaphore. The bit is cleared
			    // afterwards so the next pass through the outer loop listens again.
			    JRA.access$901(this, state & ~0x40, state);

                            while((state & 0x40) != 0) {
				try {
				    m_semaphore.wait();
				} catch (InterruptedException ex) {}
			    };
			    
			    setState ((byte)(state & (~0x40)));
			}
		    }
		}
    } 
			      catch (java.lang.Exception ex) {
				
				ManagedConnectionFactoryImpl.writeLog(m_log_writer, "ReaderThread.run(), "+getConnectionHandle(), 2);
				if (m_log_writer != null) {
				    ex.printStackTrace(m_log_writer);
				}
				((java.lang.Exception)ex).printStackTrace();
				// Any exception from the listen loop reaches the caller as JRA_WORK_ERROR,
				// carrying only the original message.
				throw new JRAException(JRAException.JRA_WORK_ERROR, "ReaderThread .",
						       ((java.lang.Exception)ex).getMessage());
			      }
		  finally {
			  // Runs on both normal exit and exception, so the Work registration and the
			  // ServerThreadMap entry are always removed together.
			  unregisterWork();
			  ServerThreadMap.removeServerThread();
		  
		      }
	    ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.run(), " + getConnectionHandle() ,2);
	}
	
    public synchronized void stop () {
	ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.stop()",0);

	try {

	    if (JRA.access$1001() > 0) JCO.fireTrace (1, "[JAV-LAYER] JCO.Server.stop() on ["+getConnectionHandle()+"]                     [enter]");

	    synchronized(m_semaphore) {
		// Wakes this reader from both the startup-delay wait and the suspend wait in run().
		m_semaphore.notifyAll();
	    }

	    // Clears only bit 8 of state. Bit 1, which ends the run() loop, is not touched here.
	    state &= ~8;

	} finally {
	    if (JRA.access$1101() > 0) JCO.fireTrace (1, "[JAV-LAYER] JCO.Server.stop() on ["+getConnectionHandle()+"]                     [leave]");
	}
	ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.stop()",2);
    }
    }

}
