package com.sap.mw.jco.jra;
import com.sap.mw.jco.IServerThread;
import com.sap.mw.jco.JCO;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.resource.ResourceException;
import javax.resource.cci.MappedRecord;
import javax.resource.spi.ResourceAllocationException;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.endpoint.UnavailableException;
import javax.resource.spi.work.Work;

public
class JRA extends JCO
{
  /**
   * Shared by all readers and workers; a value of 2 or more turns on the per-message trace lines.
   */
  protected static int m_trace_level_JRA = 0;


static
  class JRAException extends JCO.Exception
  {
    /**
     * Error groups raised by this adapter, passed as the group of JCO.Exception.
     */
    public final static int JRA_MESSAGING_ERROR      = 201;
    public final static int JRA_WORK_ERROR           = 202;
    public final static int JRA_POOL_ERROR           = 203;
    public final static int JRA_TRACE_ERROR          = 204;
    public final static int JRA_PROXY_ERROR          = 205;
    public final static int JRA_CONFIGURATION_ERROR  = 206;

    public JRAException(int group, String key, String message) {
        super(group, key, message);
    }
  } // class JRAException

  public 
  static 
  class AsynchronousActivationSpec extends ActivationSpecImpl {
  } // class AsynchronousActivationSpec

  public 
  static 
  class SynchronousActivationSpec extends ActivationSpecImpl {
  } // class SynchronousActivationSpec

  static
  class WorkerThread
     implements Work
  {
    protected ResourceAdapterImpl m_resource_adapter = null;

    /**
     * State bits: 1 released, 2 running, 4 woken, 64 waiting on the semaphore.
     */
    private byte state = 1;
    QueueConnection m_jms_connection = null;
    QueueReceiver  m_message_consumer = null;
    QueueSession m_session = null;
    protected Object m_semaphore = new Object();

    protected void setState(byte state)
    {
      // Setting the current state again is a no-op, so no state change is logged for it.
      if(this.state == state) return;
      int old_state = this.state;
      this.state = state;
      if(m_resource_adapter.m_monitor_threads)
      {
        fireServerStateChangeOccurred(old_state,this.state);
      }
    }

    protected byte getState()
    {
      return state;
    }

    /*
     * Writes a state change of this thread to the log.
     */
    public void fireServerStateChangeOccurred(int old_state, int new_state)
    {
      StringBuffer sb = new StringBuffer("Writer");
      sb.append(Thread.currentThread().getName());
      sb.append(WorkMonitor.createStateChange(old_state,new_state));
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,sb.toString(),3);
    }


    public
    void release()
    {
      // Marks the worker released; run leaves its loop when it next tests bit 1.
      setState((byte) 1);
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.release()",
        1);
    } // WorkerThread.release

    private void sendToMdbFromWorkerThread(Message msg)
    {
      System.out.println("TextMessage is of type: " + msg.getClass().getName());
      MessageEndpointFactory endpointFactory = null;
      Object obj = null;
      // Holds the spec list's lock while scanning so the size read and the element lookups see the
      // same list.
      synchronized (m_resource_adapter.getActivationSpecs())
      {
        Vector list = m_resource_adapter.getActivationSpecs();
        int num_specs = list.size();
        for(int i=0; i < num_specs; i++ )
        {
          // The first asynchronous spec in list order supplies the endpoint factory.
          if ((list.elementAt(i) instanceof AsynchronousActivationSpec) ) 
          {
            endpointFactory = ((AsynchronousActivationSpec)list.elementAt(i)).m_message_endpoint_factory;
            System.out.println("Proper instance of AsynchronousActivationSpec was found");
            break;
          } 
        }
      } 

      try
      {
        // The endpoint is created without an XAResource.
        obj = endpointFactory.createEndpoint(null);
      } catch (UnavailableException ex) {
         throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
            "Endpoint couln't be created from given MessageEndpointFactory",ex.getMessage());
      }

      MessageListener endpoint = (MessageListener)obj;
      endpoint.onMessage(msg);

    } //sendToMdbFromWorkerThread


    public
    void run()
    {
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run()", 0);
      Message msg = null;

      setState((byte) 2);

      // Bit 1 of the state means released; it is checked only at the top of each pass, so a
      // release during delivery or waiting takes effect on the next pass.
      while ((state & 1)==0)
      {
        if (!m_resource_adapter.useJmsQueue)
        {
          if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), use SQ",1);
          synchronized (m_resource_adapter.m_simple_queue) {
            if (!m_resource_adapter.m_simple_queue.isEmpty()) 
            {
              Object hm = null;
              hm = m_resource_adapter.m_simple_queue.firstElement();
              if (hm != null) 
              {
                try 
                {
                  if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), before sending from SQ to MDB",1);
                  m_resource_adapter.sendToMdb(hm,null,m_log_writer);
                  // The message is removed only after sendToMdb returns, so a failed delivery
                  // leaves it at the head of the queue and the exception ends this worker. The
                  // whole delivery runs under the queue lock, so readers adding to the queue block
                  // until it finishes.
                  m_resource_adapter.m_simple_queue.remove(hm); 
                  if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), after consuming SQ size="+m_resource_adapter.m_simple_queue.size(),1);
                  // Skips the wait so the queue is drained one message per pass until it is empty.
                  continue;
                } catch (Throwable ex) {
                  throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
                    "Couldn't send message from SQ to MDB. ",ex.getMessage());
                }
              }
            }
          }
        }
        else // USE-JMS-QUEUE
        {
          if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), managed, useJmsQueue",1);
          if (m_message_consumer == null) 
          {
            try {
              m_jms_connection = m_resource_adapter.getJMSConnectionFactory().createQueueConnection();
            } catch (javax.jms.JMSException ex) {
              throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
                "Couldn't create JMS.Connection from JMS.ConnectionFactory. ",ex.getMessage());
            }

            try {
              // A transacted session; JMS ignores the acknowledge mode argument in that case.
              m_session = m_jms_connection.createQueueSession(true, 0);
            } catch (javax.jms.JMSException ex) {
              throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
                "Couldn't create jms.Session from JMS.Connection. ",ex.getMessage());
            }

            try {
              m_message_consumer = (QueueReceiver)m_session.createReceiver(m_resource_adapter.getJMSQueue());
            } catch (java.lang.Exception ex) {
              throw new JRAException(JRAException.JRA_MESSAGING_ERROR,
                "Couldn't create MessageConsumer.",ex.getMessage());
            }
          }

          try {
            // Starting the connection is required before the receiver delivers anything;
            // receiveNoWait returns null at once when the queue is empty.
            m_jms_connection.start();
            // Only TextMessages are expected here; any other message type fails this cast.
            msg = (TextMessage)m_message_consumer.receiveNoWait();
          } catch (javax.jms.JMSException ex) {
              JRAException re = new JRAException(JRAException.JRA_MESSAGING_ERROR,
                "Couldn't receive a message from queue. ",ex.getMessage());
              throw re;
          }

          if (msg!=null)
          {
            sendToMdbFromWorkerThread(msg);
            continue;
          }
        } // end USE-JMS-QUEUE

        // no more messages in the queue: release resources and wait to be notified
        if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run(), no more messages in Queue, release resources",1);    
        if (m_resource_adapter.useJmsQueue)
        {
          System.out.println("there were no more messages in the Queue");
          try
          {
            // The connection is closed after every drained batch, and the consumer is cleared only
            // when closing succeeds, so the next wake-up builds a fresh connection, session and
            // receiver.
            releaseJMSResources();
            m_message_consumer = null;
          } catch (ResourceAllocationException ex) {
            ManagedConnectionFactoryImpl.writeLog(m_log_writer,
              "Couldn't release JMS Resources. "+ex.getMessage(),2);
            if (m_log_writer!=null)
            {
              ex.printStackTrace(m_log_writer);
            }
            ex.printStackTrace();
            JRAException re = new JRAException(JRAException.JRA_MESSAGING_ERROR,
              "Couldn't release JMS Resources. ",ex.getMessage());
            throw re;
          }
        }

        // State 64 marks a worker idle on the semaphore; after it is notified the state becomes 4
        // and the loop polls again.
        setState((byte) 64);
        try
        {
          synchronized(m_semaphore)
          {
            // Blocks until another thread notifies this worker's semaphore.
            m_semaphore.wait();
          }
        } // try
        catch (java.lang.Exception ex)
        {
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "WorkerThread Synchronization failed. "+ex.getMessage(),2);
          if (m_log_writer!=null) {
            ex.printStackTrace(m_log_writer);
          }
          ex.printStackTrace();
          // An interrupted or failed wait ends the worker with a messaging error.
          JRAException re = new JRAException(JRAException.JRA_MESSAGING_ERROR,
            "WorkerThread Synchronization failed. ",ex.getMessage());
          throw re;

        } // catch
        setState((byte) 4);
      } // while ((state & 1)==0)

      ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread.run()", 2);


    }
    /*
     * Creates a new WorkerThread instance.
     */
    public WorkerThread(ResourceAdapterImpl ra)
    {
      super();
      m_resource_adapter = ra;

      PrintWriter pw = null;
      try
      {
        // The resource adapter must also be a ManagedConnectionFactoryImpl, or this cast fails.
        pw = ((ManagedConnectionFactoryImpl)m_resource_adapter).createPrintWriter("WT");
        // With no writer, logging goes to a null writer and no header is printed.
        if (pw != null)
        {
          setLogWriter(pw);
        }
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,"WorkerThread()",1);
      } catch (ResourceException ex) {
        throw new JRAException(JRAException.JRA_TRACE_ERROR,
          "Couldn't write trace.",ex.getMessage());
      }
    }
 
    private void releaseJMSResources() throws ResourceAllocationException
    {
      // close the jms connection and drop it
      try{
        m_jms_connection.close();
      } catch (javax.jms.JMSException ex) {
        ResourceAllocationException re = new ResourceAllocationException("Couldn't close JMS Connection to the queue. "
          +ex.getMessage());
        throw re;
      }
      // Cleared only when close succeeds, so a failed close leaves the old reference in place.
      m_jms_connection=null;
    } //releaseJMSResources

    protected PrintWriter m_log_writer = null;
    public PrintWriter getLogWriter() throws ResourceException 
    {
      return m_log_writer;
    }

    public void setLogWriter(PrintWriter out) throws ResourceException 
    {
      // Every new writer gets the adapter's header printed first.
      m_log_writer=out;
      ((ManagedConnectionFactoryImpl)m_resource_adapter).printHeader(m_log_writer);
    }

  } // class WorkerThread

  static
  class ReaderThread
         extends JCO.Server
         implements Work
  {
    protected PrintWriter m_log_writer = null;
    private String tid = null;
    protected ResourceAdapterImpl m_resource_adapter = null;
    private Object m_semaphore = new Object(); 
    private int m_startup_delay = 0;
    QueueConnection m_jms_connection = null;
    QueueSession m_session = null;
    QueueSender m_message_producer = null;
    Properties m_system_attributes = null;
    private byte saved_state = 1;

    /**
     * This server runs as a Work item, so a dedicated server thread can be neither read nor set.
     */
    public Thread getThread() {
        throw new JCO.Exception(0,null,"not allowed to call getThread from JRA.ReaderThread");
    }

    protected void setThread(IServerThread thread) {
        throw new JCO.Exception(0,null,"not allowed to call setThread from JRA.BasisServer");
    }

    public void release()
    {      
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,
        "ReaderThread.release()",0);
      // A stopped adapter stops the server for good; otherwise the server is only suspended.
      if (m_resource_adapter.isStopped) {
        stop();
      } else {
        suspend();
      }
      ManagedConnectionFactoryImpl.writeLog(m_log_writer,
        "ReaderThread.release()",2);
    } // ReaderThread.release

    /*
     * Removes this reader from the resource adapter's reader threads.
     */
    private void unregisterWork() {
      m_resource_adapter.reader_threads.remove(this);
    }

    /*
     * Adds this reader to the resource adapter's reader threads.
     */
    private void registerWork() {
      m_resource_adapter.reader_threads.add(this);
    }

    private Properties getSystemAttributes() 
    {
      if (m_system_attributes == null) 
      {
        m_system_attributes = new Properties();
        m_system_attributes.put("ProgramID", getProgID ());
        m_system_attributes.put("Destination", getProgID ());
      } //if 
      JCO.Attributes attributes = getAttributes();

      // Partner attributes are refreshed on every call, while ProgramID and Destination are set
      // once. The same Properties instance is always returned, so a holder of an earlier result
      // sees these overwrites.
      m_system_attributes.put("SystemID", attributes.getSystemID ());
      m_system_attributes.put("ServerName", attributes.getPartnerHost ());
      m_system_attributes.put("PortNumber", attributes.getSystemNumber ());
      m_system_attributes.put("SAPClient", attributes.getClient ());

      m_system_attributes.put("UserName", attributes.getUser ());
      m_system_attributes.put("Language", attributes.getLanguage ());

      return m_system_attributes;
    } 

    private void sendToJraQueue(String xmlRequest) throws ResourceException
    {
      Map msg = new HashMap();

      // These two keys make up the map that the simple queue carries to sendToMdb.
      msg.put("JRA_MESSAGE",xmlRequest);
      msg.put("JRA_PARTNER_SYSTEM_PROPERTIES",getSystemAttributes());

      m_resource_adapter.m_simple_queue.add(msg);
      if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.sendToJraQueue, added message to Simple Queue, size="+m_resource_adapter.m_simple_queue.size(),1);
      return;
    }
    private void sendToJmsQueue(String xmlRequest) throws ResourceException
    {
      TextMessage msg = null;
  
      System.out.println("In handleRequest Asynchronous call function, used JMS Queue " );
      try
      {
        // A new connection and session are created for every message sent.
        m_jms_connection = m_resource_adapter.getJMSConnectionFactory().createQueueConnection();
      } catch (javax.jms.JMSException ex) {
        System.out.println("Couldn't create JMS.Connection from JMS.ConnectionFactory. "
          +ex.getMessage());
        ResourceAllocationException re = new ResourceAllocationException("Couldn't create JMS.Connection from JMS.ConnectionFactory. "
          +ex.getMessage());
        throw re;
      }
      System.out.println("JMS Connection is created " );

      // JMSExceptions from the metadata and client ID lookups are reported under the
      // message-creation text.
      try
      {
        System.out.println("m_jms_connection.getMetaData().getJMSVersion()="+m_jms_connection.getMetaData().getJMSVersion());
        System.out.println("m_jms_connection.getClientID()="+m_jms_connection.getClientID());
        try {
          // Non-transacted with auto-acknowledge, so each send stands on its own.
          m_session = m_jms_connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        } catch (java.lang.Exception ex) {
          ResourceAllocationException re = new ResourceAllocationException("Couldn't create sesssion for jms connection. "
            +ex.getMessage());
          re.setLinkedException(ex);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "Couldn't create sesssion. "+ex.getMessage(),1);
          if (m_log_writer!=null)
          {
            ex.printStackTrace(m_log_writer);
          }
          throw re;
        }
        System.out.println("JMS Session is created " );
      } catch (javax.jms.JMSException ex) {
          ResourceAllocationException re = new ResourceAllocationException("Couldn't create new message from IDOC. "
            +ex.getMessage());
          re.setLinkedException(ex);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "Couldn't create new message from IDOC. "+ex.getMessage(),1);
          if (m_log_writer!=null)
          {
            ex.printStackTrace(m_log_writer);
          }
          throw re;
      }


      try
      {
        msg = m_session.createTextMessage();
        System.out.println("TextMessage is of type: " + msg.getClass().getName());
        msg.setText(xmlRequest);
        System.out.println("messageText="+msg.getText());

        msg.setJMSMessageID("ID"+tid);
        // The partner properties travel as their toString form, not as separate message
        // properties.
        msg.setStringProperty("JRA_PARTNER_SYSTEM_PROPERTIES",getSystemAttributes().toString());

      } catch (javax.jms.JMSException ex) {
          ResourceAllocationException re = new ResourceAllocationException("Couldn't create new message from IDOC. "
            +ex.getMessage());
          re.setLinkedException(ex);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "Couldn't create new message from IDOC. "+ex.getMessage(),1);
          if (m_log_writer!=null)
          {
            ex.printStackTrace(m_log_writer);
          }
          throw re;
      }

      try
      {
        m_message_producer = (QueueSender)m_session.createSender(m_resource_adapter.getJMSQueue());

        m_message_producer.send(msg);
        if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"ReaderThread.sendToJMSQueue, added message to JMS Queue",1);
      } catch (javax.jms.JMSException ex) {
          ResourceAllocationException re = new ResourceAllocationException("Couldn't send a message to the queue. "
            +ex.getMessage());
          re.setLinkedException(ex);
          ManagedConnectionFactoryImpl.writeLog(m_log_writer,
            "Couldn't send a message to the queue. "+ex.getMessage(),1);
          if (m_log_writer!=null)
          {
            ex.printStackTrace(m_log_writer);
          }
          throw re;
      }
      return;
    }


    private void sendSynchRequest(JCO.Request request, JCO.Response response ) throws ResourceException
    {
      MappedRecord synchrRequest =  new MappedRecordImpl(request);
      MappedRecord synchrResponseTemplate = new MappedRecordImpl(response);
      MappedRecord synchrResponse=null;
      MessageEndpointFactory endpointFactory = null;

      // An empty spec list is rejected here; a list with no matching spec is rejected below.
      if (m_resource_adapter.getActivationSpecs().size() == 0)
      {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,
          "No Endpoints configured for this Resource Adapter", 1);
        throw new ResourceException("No Endpoints configured for this Resource Adapter");
      }


      synchronized (m_resource_adapter.getActivationSpecs())
      {
        Vector list = m_resource_adapter.getActivationSpecs();
        int num_specs = list.size();
        for(int i=0; i < num_specs; i++ )
        {
          if ((list.elementAt(i) instanceof SynchronousActivationSpec) )
          {
            SynchronousActivationSpec sas = (SynchronousActivationSpec)list.elementAt(i);

            // a spec matches the called function by name or via "any"
            if (sas.getFunctionName().equals(((JCO.MetaData)request).getName()) || (sas.getFunctionName().equals("any"))) 
            {
              endpointFactory = sas.m_message_endpoint_factory;
              break; 
            }
          }
        }
      }
      MessageEndpoint  obj = null;
      if (endpointFactory == null)
      {
        ManagedConnectionFactoryImpl.writeLog(m_log_writer,
          "endpointFactory could'n be created", 1);
        throw new ResourceException("endpointFactory could'n be created");

      } 
      try
      {
        obj = endpointFactory.createEndpoint(null);
      } catch (UnavailableException ex) {
        throw new ResourceException("Endpoint couln't be created from given MessageEndpointFactory");
      }

      SynchronousMessageListener endpoint = (SynchronousMessageListener)obj;

      if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"sendSynchRequest(), send request to MDB ",1);
      synchrResponse = endpoint.onMessage(synchrRequest,synchrResponseTemplate,getSystemAttributes());
      // The endpoint is released only after a response has been returned.
      obj.release();

      if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"sendSynchRequest(), recieve response from MDB ",1);

      if (synchrResponse == null)
      {
        // A null response from the endpoint is treated as an error, not as an empty result.
        throw new ResourceException("Returned synchrResponse is null");
      } else 
      {
        JCO.Response jraresponse = (JCO.Response)((MappedRecordImpl)synchrResponse).getRecord();
        // Copies the endpoint's response into the caller's response by field index, so the
        // returned record must have the same field layout as the template.
        for (int i=0; i < ((JCO.MetaData)jraresponse).getFieldCount();i++ )
        {
          response.setValue((Object)jraresponse.getValue(i),i);
        } // for
      } // else
     return;
    } //void sendSynchRequest(JCO.Request request, JCO.Response response )


    private void sendAsynchRequest (JCO.Request request ) throws ResourceException
    {
      // The JMS path is used only when both the JMS flag and the managed flag are set; otherwise
      // the request is delivered to the endpoint synchronously on this reader's thread.
      if (m_resource_adapter.useJmsQueue && ((ManagedConnectionFactoryImpl)m_resource_adapter).isManaged)
      {
        if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"sendRequest(String), managed, useJmsQueue",1);

        // The request is queued as XML, and the worker is notified only after the send has
        // succeeded.
        sendToJmsQueue(((JCO.Record)request ).toXML());

        notifyWorkerThread();
      }
      else
      {
        if (m_trace_level_JRA >= 2) ManagedConnectionFactoryImpl.writeLog(m_log_writer,"sendRequest(String), send direct to MDB",1);
        m_resource_adapter.sendToMdb(request, getSystemAttributes(),m_log_writer);
      }
    } //private void sendAsynchRequest (JCO.Request request ) 
  }
}
