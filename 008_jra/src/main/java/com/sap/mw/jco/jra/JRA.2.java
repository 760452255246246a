package com.sap.mw.jco.jra;
import com.sap.mw.jco.JCO;
import java.lang.reflect.Method;
import java.sql.ResultSetMetaData;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResultSet;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.endpoint.UnavailableException;

public class JRA extends JCO {
  public interface MapMessageListener {
    public void onMessage(Map map);
  }

  public interface JmsMessageListener {
    public void onMessage(javax.jms.Message message);
  }

  static class JRAException extends JCO.Exception
  {
    public static final int JRA_MESSAGING_ERROR = 201;
    public static final int JRA_WORK_ERROR = 202;
    public static final int JRA_POOL_ERROR = 203;
    public static final int JRA_TRACE_ERROR = 204;
    public static final int JRA_PROXY_ERROR = 205;
    public static final int JRA_CONFIGURATION_ERROR = 206;

    public JRAException(int code, String method, String text) {
      super(code, method, text);
    }
  }

    /**
     * These four types add nothing to ActivationSpecImpl; they differ only by class.
     */
    public static class MapActivationSpec extends ActivationSpecImpl {}
    public static class JmsActivationSpec extends ActivationSpecImpl {}
    public static class AsynchronousActivationSpec extends ActivationSpecImpl {}
    public static class SynchronousActivationSpec extends ActivationSpecImpl {}

    protected static class ActivationSpecImpl implements javax.resource.spi.ActivationSpec, java.io.Serializable {
        /**
         * Fixed serial version, so serialized specs stay readable only while it is unchanged.
         */
        private static final long serialVersionUID = 1516042004;
        private ResourceAdapterImpl m_resource_adapter = null;

        /**
         * The endpoint factory is transient and is null after deserialization.
         */
        protected transient javax.resource.spi.endpoint.MessageEndpointFactory m_message_endpoint_factory = null;

        //ack_mode
        private String m_acknowledge_mode = "";
        //function name
        private String m_function_name = "";
        //sap listener type
        private String m_sap_listener_type = "";
        //durability
        private String m_durability = "";
        //message selector
        private String m_message_selector = "";
        //destination type
        private String m_dest_type = "";
        //destination
        private String m_destination = "";

        public javax.resource.spi.ResourceAdapter getResourceAdapter() {
            return m_resource_adapter;
        }

        public void setResourceAdapter(javax.resource.spi.ResourceAdapter ra)
        throws javax.resource.ResourceException
        {
            // A null adapter is rejected. Only the first non-null adapter is kept, and later calls
            // leave it unchanged but still log.
            if (ra == null) {
                throw new javax.resource.ResourceException("ResourceAdapter is not initialized");
            } else if (m_resource_adapter == null) {
                m_resource_adapter = (ResourceAdapterImpl)ra;
            }
            // The stored adapter is also cast to ManagedConnectionFactoryImpl to reach its log
            // writer, so it must be of both types.
            ManagedConnectionFactoryImpl.writeLog(((ManagedConnectionFactoryImpl)m_resource_adapter).m_log_writer, "ActivationSpecImpl.setResourceAdapter()", 3);
        }

        public void setFunctionName(String name) { m_function_name = name; }
        public String getFunctionName() { return m_function_name; }

        public void setSapListenerType(String name) { m_sap_listener_type = name; }
        public String getSapListenerType() { return m_sap_listener_type; }

        public void setAcknowledgeMode(String mode) { m_acknowledge_mode = mode; }
        public String getAcknowledgeMode() { return m_acknowledge_mode; }

        public void setSubscriptionDurability(String durability) { m_durability = durability; }
        public String getSubscriptionDurability() { return m_durability; }

        public void setMessageSelector(String ms) { m_message_selector = ms; }
        public String getMessageSelector() { return m_message_selector; }

        public void setDestinationType(String destType) { m_dest_type = destType; }
        public String getDestinationType() { return m_dest_type; }

        public void setDestination(String dest) { m_destination = dest; }
        public String getDestination() { return m_destination; }

        /**
         * Any property values are accepted, including the empty-string defaults.
         */
        public void validate() throws javax.resource.spi.InvalidPropertyException {
            return;
        }
    }

  // DefaultMessageEndpoint implements basic functionality of
  // MessageEndpoint
  //
  private static abstract class DefaultMessageEndpoint
                                                   implements MessageEndpoint
  {
    /**
     * Delivery hooks and release do nothing, matching factories that report delivery as never
     * transacted.
     */
    public void beforeDelivery(Method method)
    {
    }

    public void beforeDelivery() {
    }

    public void afterDelivery()
    {
    }

    public void release() { }
  }

    // MapMessageEndpoint

    private static class MapMessageEndpoint extends DefaultMessageEndpoint
                                         implements MapMessageListener
    {
        MapMessageEndpointFactory m_mef = null;

        public MapMessageEndpoint(javax.resource.spi.endpoint.MessageEndpointFactory mef){
            super();
            // The factory must be a MapMessageEndpointFactory, or this cast throws.
            m_mef = (MapMessageEndpointFactory)mef;
        }

        public void onMessage(Map async)
        {
            System.out.println("MapMessageEndpoint.onMessage");
            MappedRecord request = null;
            javax.resource.cci.Connection connection = null;
            ManagedConnectionFactory mcf = null;
            ConnectionFactory connectionfactory = null;

            String message = null;
            if (async.containsKey("JRA_MESSAGE"))
                message = (String)async.get("JRA_MESSAGE");

            System.out.println("message before convertings \n="+message);
            // The function name is whatever lies between the first character and the first ">".
            // For "<ABC>..." it is "ABC". The map must hold a JRA_MESSAGE string containing ">",
            // otherwise this line throws before any connection is opened.
            String functionName = message.substring(1, message.indexOf(">"));
            // Only these two function names get their port and partner fields exchanged; every
            // other message is forwarded as received.
            if (functionName.equals("IDOC_INBOUND_ASYNCHRONOUS") || functionName.equals("INBOUND_IDOC_PROCESS")){
               //swap receiver and sender
               message = Util.exchangeStrings(message, "RCVPOR", "SNDPOR");
               message = Util.exchangeStrings(message, "RCVPRN", "SNDPRN");
            }
            System.out.println("message after convertings \n="+message);

            try
            {
                // Every message builds a new connection factory from the endpoint factory's
                // properties. An endpoint made by the no-argument MapMessageEndpointFactory
                // constructor passes null here.
                mcf = new ManagedConnectionFactoryImpl(m_mef.m_properties);
                System.out.println("mcf server: "+((ManagedConnectionFactoryImpl)mcf).getServerName());
                connectionfactory = (ConnectionFactory)mcf.createConnectionFactory();
                RecordFactory recordfactory = connectionfactory.getRecordFactory();
         	    connection = connectionfactory.getConnection();
                Interaction interaction = connection.createInteraction();

                MappedRecord input = recordfactory.createMappedRecord("JRA_ASYNC");
                ((Map)input).put("JRA_MESSAGE",message);

                System.out.println("onMessage(Map async) before sending Message to R/3");
                // No interaction spec and no output record are passed, so nothing is returned from
                // the call.
                interaction.execute(null, input, null);
                System.out.println("onMessage(Map async) after sending Message to R/3");

                // This is reached only when execute succeeds; the connection is closed in the
                // finally block on both paths.
                interaction.close();
            }
            catch(java.lang.Exception ex)
            {
                ex.printStackTrace();
                // Any failure, including building the factory or connection, becomes a
                // JRA_MESSAGING_ERROR. Only the cause's message is kept, and its stack trace is
                // printed here.
                throw new JRAException(JRAException.JRA_MESSAGING_ERROR, "Couldn't send message to R/3.", ex.getMessage());
            }
            finally
            {
                // Close errors are discarded so they cannot replace the exception thrown above.
                if (connection != null)
                try { connection.close(); } catch(java.lang.Exception ignored) {}
            }
        }
    }

    private static class JmsMessageEndpoint extends DefaultMessageEndpoint
                                                 implements JmsMessageListener
    {
        private JmsMessageEndpoint()
        {
        }

        public void onMessage(javax.jms.Message msg)
        {
        }
    }

    private static class AsynchronousMessageEndpoint extends DefaultMessageEndpoint
                                         implements AsynchronousMessageListener
    {
        AsynchronousMessageEndpointFactory m_mef = null;

        public AsynchronousMessageEndpoint(javax.resource.spi.endpoint.MessageEndpointFactory mef){
            super();
            // The factory must be an AsynchronousMessageEndpointFactory, or this cast throws.
            m_mef = (AsynchronousMessageEndpointFactory)mef;
        }

        public void onMessage(MappedRecord message, Properties sys_attr)
        {
            // m_listener is set only by the AsynchronousMessageEndpointFactory(listener)
            // constructor. A factory built from Properties leaves it null here.
            m_mef.m_listener.onMessage(message, sys_attr);
        }

        public void onMessageTest(MappedRecord message, Properties sys_attr)
        {
            System.out.println("AsynchronousMessageEndpoint.onMessage");

            MappedRecord request = null;
            javax.resource.cci.Connection connection = null;
            ManagedConnectionFactory mcf = null;
            ConnectionFactory connectionfactory = null;

            System.out.println("Properties "+sys_attr);

            String functionName = ((javax.resource.cci.Record)message).getRecordName();
            if (functionName.equals("IDOC_INBOUND_ASYNCHRONOUS") || functionName.equals("INBOUND_IDOC_PROCESS")){
               System.out.println("message after convertings \n="+message);
               ResultSet rs = null;
               // The control table is IDOC_CONTROL_REC_40 for IDOC_INBOUND_ASYNCHRONOUS and
               // IDOC_CONTROL for INBOUND_IDOC_PROCESS. Only the current row of that table is
               // swapped.
               if (functionName.equals("IDOC_INBOUND_ASYNCHRONOUS"))
                   rs = (ResultSet)((Map)message).get("IDOC_CONTROL_REC_40");
               else
                   rs = (ResultSet)((Map)message).get("IDOC_CONTROL");
               // A failure while swapping is only printed, so the message is still sent below,
               // possibly with the fields half exchanged.
               try {
                   //swap receiver and sender
                   String rsv = ((java.sql.ResultSet)rs).getString("RCVPOR");
                   String snd = ((java.sql.ResultSet)rs).getString("SNDPOR");
                   ((java.sql.ResultSet)rs).updateString("RCVPOR",snd);
                   ((java.sql.ResultSet)rs).updateString("SNDPOR",rsv);

                   rsv = ((java.sql.ResultSet)rs).getString("RCVPRN");
                   snd = ((java.sql.ResultSet)rs).getString("SNDPRN");
                   ((java.sql.ResultSet)rs).updateString("RCVPRN",snd);
                   ((java.sql.ResultSet)rs).updateString("SNDPRN",rsv);
               }
               catch(java.lang.Exception ex)
               {
                  ex.printStackTrace();
               }
               System.out.println("message after convertings \n="+message);
            }

            try
            {
                mcf = new ManagedConnectionFactoryImpl(m_mef.m_properties);
                System.out.println("mcf server: "+((ManagedConnectionFactoryImpl)mcf).getServerName());
                connectionfactory = (ConnectionFactory)mcf.createConnectionFactory();
                RecordFactory recordfactory = connectionfactory.getRecordFactory();
         	    connection = connectionfactory.getConnection();
                Interaction interaction = connection.createInteraction();

                System.out.println("onMessage(MappedRecord message) just before sending Message to R/3");

                // The received record itself is sent, including any fields swapped in place above.
                interaction.execute(null, message, null);

                interaction.close();
            }
            catch(java.lang.Exception ex)
            {
                ex.printStackTrace();
                throw new JRAException(JRAException.JRA_MESSAGING_ERROR, "Couldn't send message to R/3.", ex.getMessage());
            }
            finally
            {
                // A close error is printed and not rethrown, so it cannot hide the exception from
                // the try block.
                if (connection != null) try { connection.close(); } catch(java.lang.Exception ex) {ex.printStackTrace();}
            }
        }
    }

    private static class SynchronousMessageEndpoint extends DefaultMessageEndpoint
                                              implements SynchronousMessageListener
    {
        SynchronousMessageListener m_listener = null;

        public MappedRecord onMessage(MappedRecord request,
                                      MappedRecord responseTemplate,
                                      Properties info)
        {
            return m_listener.onMessage(request, responseTemplate, info);
        }

        SynchronousMessageEndpoint(SynchronousMessageListener listener)
        {
            m_listener = listener;
        }

        public MappedRecord onMessageTest(MappedRecord request, MappedRecord responseTemplate, Properties info)
        {
            String name = ((javax.resource.cci.Record)request).getRecordName();

            try {
                   // Both records are cloned so the handlers write into copies, not the caller's
                   // records. If cloning throws, the error is only printed and the originals are
                   // used and modified.
                   request = (MappedRecord)((javax.resource.cci.Record)request).clone();
                   //prepare the mappedrecord from the template for output
                   responseTemplate = (MappedRecord)((javax.resource.cci.Record)responseTemplate).clone();
            }
            catch (java.lang.Exception ex) {
               ex.printStackTrace();
            }

            System.out.println("Properties "+info);

            // Dispatch uses the request's record name, read before cloning. An unrecognised name
            // returns the cloned template untouched.
            if (name.equals("STFC_CONNECTION")){
               internalStfcConnection(request, responseTemplate);
            }
            else if (name.equals("STFC_STRUCTURE")){
                 internalStfcStructure(request, responseTemplate);
            } else if (name.equals("STFC_PERFORMANCE")){
                 internalStfcPerformance(request, responseTemplate);
            } else if (name.equals("SBC_TEST_RAISE_EXC_TABLE")){
                 internalSbcTestRaiseExeTable(request, responseTemplate);
            } else if (name.equals("SCN_RETURN_INPUT")){
                 internalSncReturnInput(request, responseTemplate);
            }

            return responseTemplate;
        }

        // fills ten rows of the MEAT table
        private void internalSbcTestRaiseExeTable(MappedRecord request, MappedRecord response) {
           System.out.print("in internalSbcTestRaiseExeTable: passed function name is ");
           System.out.println(((javax.resource.cci.Record)response).getRecordName());

           ResultSet outrfctable = (ResultSet)((Map)response).get("MEAT");
           try  {
                // Appends ten rows whose BODY is "myString0" through "myString9".
                for (int i=0; i < 10; i++) {
                  ((java.sql.ResultSet)outrfctable).moveToInsertRow();

                  ((java.sql.ResultSet)outrfctable).updateString("BODY", "myString"+i);

                  ((java.sql.ResultSet)outrfctable).insertRow();

                } //end for i
            }
            catch(java.lang.Exception ex)
            {
               ex.printStackTrace();
               // Only the cause's message survives in the RuntimeException; its stack trace is
               // printed just before.
               throw new RuntimeException(ex.getMessage());
            }
        }

        // copies each input parameter to the output parameter whose name ends in "E" instead
        private void internalSncReturnInput(MappedRecord request, MappedRecord response) {
            Iterator i = ((java.util.Map)request).entrySet().iterator();
            String in_name = "";
            String out_name = "";
            while (i.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry)i.next();
                in_name = (String)entry.getKey();
                // The output name is the input name with its last character replaced by "E", so
                // "ABCI" becomes "ABCE". Every key must be at least one character long, or
                // substring(0,-1) throws.
                out_name = in_name.substring(0,in_name.length()-1)+"E";
                ((java.util.Map)response).put(out_name,((java.util.Map)request).get(in_name));
            }
        }

        // STFC_CONNECTION: sets RESPTEXT and echoes REQUTEXT as ECHOTEXT
        private void internalStfcConnection(MappedRecord request, MappedRecord response) {
           System.out.print("in internalStfcConnection: passed function name is ");
           System.out.println(((javax.resource.cci.Record)response).getRecordName());

           ((Map)response).put("RESPTEXT","This is a response from internalStfcConnection passed over JRASERVER for STFC_CONNECTION call");
           ((Map)response).put("ECHOTEXT",((Map)request).get("REQUTEXT"));
        }

        // left-pads the number with zeros up to the given length
        private String extendString(int original, int length) {
                   // Zeros are added only while the total stays below length. So extendString(42,
                   // 5) gives "00042", while extendString(123456, 4) gives "123456" unpadded. A
                   // negative number is padded in front of its sign: (-5, 5) gives "000-5".
                   String s = String.valueOf(original);
                   StringBuffer sb = new StringBuffer();
                   while (sb.length() < length-s.length())
                       sb.append("0");
                   sb.append(s);
                   return sb.toString();
        }

        private void fillResultSet(ResultSet itab, int rows) {
            StringBuffer sb = null;
            StringBuffer lsb = null;
            int length = 0;
            sb = new StringBuffer("Line Length: ");

            try  {
                ResultSetMetaData rsmd = ((java.sql.ResultSet)itab).getMetaData();

                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    length = length + rsmd.getColumnDisplaySize(i);
                }
                //create common content for each string in table
                sb.append(extendString(length, 4)).append("   Line No.: ");

                // A row count of zero or less inserts no rows.
                for (int irow = 1; irow <= rows; irow++) {
                     ((java.sql.ResultSet)itab).moveToInsertRow();
                     //first character string
                     lsb = new StringBuffer(sb.toString()).append(extendString(irow, 5));
                     // The shared prefix is always 35 characters: 13 for "Line Length: ", 4 for
                     // the length, 13 for "   Line No.: " and 5 for the row number. Spaces pad it
                     // to the first column's display size, but never past position 40. If that
                     // column is narrower than 35, the value is longer than the column.
                     for (int i = lsb.length(); i < rsmd.getColumnDisplaySize(1) && i < 40; i++)
                         lsb.append(' ');
                     // Filling restarts at position 40 whatever the current length, writing i%10
                     // so the tail reads 0123456789 repeatedly. For a first column of width 45
                     // this appends "01234". For widths between 35 and 40 nothing is appended.
                     for (int i = 40; i < rsmd.getColumnDisplaySize(1); i++)
                         lsb.append(i%10);
                     ((java.sql.ResultSet)itab).updateString(1, lsb.toString());
                     //next strings in a row
                     for (int i = 2; i <= rsmd.getColumnCount(); i++) {
                         lsb = new StringBuffer();
                         // Each further column is filled with 0123456789 repeated up to its
                         // display size.
                         for (int j = 0; j < rsmd.getColumnDisplaySize(i); j++)
                            lsb.append(j%10);
                         ((java.sql.ResultSet)itab).updateString(i, lsb.toString());
                     }
                     ((java.sql.ResultSet)itab).insertRow();
                }
            } catch(java.lang.Exception ex){
                ex.printStackTrace();
                throw new RuntimeException(ex.getMessage());
            }
        }

        private void showResultSet(ResultSet itab) {
           try {
                System.out.println("retrieving data from "+((javax.resource.cci.Record)itab).getRecordName());
                System.out.println("itab.getFetchSize()= "+((java.sql.ResultSet)itab).getFetchSize());
                int length = ((java.sql.ResultSet)itab).getMetaData().getColumnCount();
                ((java.sql.ResultSet)itab).beforeFirst();
                while(((java.sql.ResultSet)itab).next()) {
                    for (int icol=1; icol <= length; icol++) {
                         System.out.print(((java.sql.ResultSet)itab).getString(icol));
                    }
                    System.out.println("");
                }
                System.out.println("after retrieving data");
           }
           catch(java.lang.Exception ex)
           {
              ex.printStackTrace();
           }
        }

        // STFC_PERFORMANCE: fills ETAB0332 and ETAB1000 with the row counts given in LGET0332 and LGET1000
        private void internalStfcPerformance(MappedRecord request, MappedRecord response) {
           System.out.print("in internalStfcPerformance: passed function name is ");
           System.out.println(" "+((javax.resource.cci.Record)response).getRecordName());

           int rows = 0;
           // The count comes from the parameter's string form. A non-numeric value throws
           // NumberFormatException, which is not caught here.
           rows = (int)Integer.parseInt(((Map)request).get("LGET0332").toString());

           ResultSet itab = (ResultSet)((Map)response).get("ETAB0332");
           fillResultSet(itab, rows);

           rows = (int)Integer.parseInt(((Map)request).get("LGET1000").toString());

           itab = (ResultSet)((Map)response).get("ETAB1000");
           fillResultSet(itab, rows);
        }

        // STFC_STRUCTURE: echoes IMPORTSTRUCT as ECHOSTRUCT and fills five rows of RFCTABLE
        private void internalStfcStructure(MappedRecord request, MappedRecord response) {
           System.out.print("in internalStfcStructure: passed function name is ");
           System.out.println(((javax.resource.cci.Record)response).getRecordName());

           //put RESPTEXT in the export structure
           ((Map)response).put("RESPTEXT","This is a response from internalStfcStructure");

           MappedRecord importstruct = (MappedRecord)((Map)request).get("IMPORTSTRUCT");
           MappedRecord echostruct = (MappedRecord)((Map)response).get("ECHOSTRUCT");
           //map IMPORTSTRUCT to instance of ECHOSTRUCT (should have the same layout)
           ((Map)echostruct).putAll((Map)importstruct);

           ResultSet inrfctable = (ResultSet)((Map)request).get("RFCTABLE");
           ResultSet outrfctable = (ResultSet)((Map)response).get("RFCTABLE");
           try  {
                // Appends five rows; RFCINT2 holds the row index 0 to 4, and RFCTIME and RFCDATE
                // take the current clock.
                for (int i=0; i < 5; i++) {
                  ((java.sql.ResultSet)outrfctable).moveToInsertRow();

                  ((java.sql.ResultSet)outrfctable).updateFloat("RFCFLOAT", 1.6F);
                  ((java.sql.ResultSet)outrfctable).updateString("RFCCHAR1", "myString");
                  ((java.sql.ResultSet)outrfctable).updateInt("RFCINT2", i);
                  ((java.sql.ResultSet)outrfctable).updateShort("RFCINT1", (short)2);
                  ((java.sql.ResultSet)outrfctable).updateString("RFCCHAR4", "next String");
                  ((java.sql.ResultSet)outrfctable).updateLong("RFCINT4", 123456789L);
                  ((java.sql.ResultSet)outrfctable).updateBytes("RFCHEX3", new byte[5]);
                  ((java.sql.ResultSet)outrfctable).updateObject("RFCCHAR2", "ab");
                  ((java.sql.ResultSet)outrfctable).updateTime("RFCTIME", new java.sql.Time(System.currentTimeMillis()));
                  ((java.sql.ResultSet)outrfctable).updateDate("RFCDATE", new java.sql.Date(System.currentTimeMillis()));
                  ((java.sql.ResultSet)outrfctable).updateString("RFCDATA1", "string number " + i);
                  ((java.sql.ResultSet)outrfctable).updateString("RFCDATA2", "string number " + i);

                  ((java.sql.ResultSet)outrfctable).insertRow();
                } //end for i
           } catch(java.lang.Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex.getMessage());
           }
        }
    }

    // MapMessageEndpointFactory

    static class MapMessageEndpointFactory extends DefaultMessageEndpointFactory
    {
        Properties m_properties = null;

        public MapMessageEndpointFactory(){
            super();
        }

        public MapMessageEndpointFactory(Properties props){
            super();
            m_properties = props;
        }

        public MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource) throws UnavailableException {
            // Each call returns a new endpoint bound to this factory; the XA resource is not used.
            MessageEndpoint mep = new MapMessageEndpoint(this);
            return mep;
        }
    }

    static class JmsMessageEndpointFactory extends DefaultMessageEndpointFactory
    {
        JmsMessageEndpointFactory()
        {
        }

        public MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource)
        throws UnavailableException
        {
            return new JmsMessageEndpoint();
        }
    }

    // AsynchronousMessageEndpointFactory

    static class AsynchronousMessageEndpointFactory extends DefaultMessageEndpointFactory
    {
        Properties m_properties = null;
        AsynchronousMessageListener m_listener = null;

        public AsynchronousMessageEndpointFactory(Properties props) {
            super();
            m_properties = props;
        }

        public AsynchronousMessageEndpointFactory(AsynchronousMessageListener listener) {
            super();
            m_listener = listener;
        }

        public MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource) throws UnavailableException {
            MessageEndpoint mep = new AsynchronousMessageEndpoint(this);
            return mep;
        }
    }

    static class SynchronousMessageEndpointFactory extends DefaultMessageEndpointFactory
    {
        SynchronousMessageListener m_listener = null;

        public SynchronousMessageEndpointFactory(SynchronousMessageListener listener)
        {
            m_listener = listener;
        }

        public MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource)
        throws UnavailableException
        {
            // All endpoints from this factory share the same listener instance.
            return new SynchronousMessageEndpoint(m_listener);
        }
    }

    private static abstract class DefaultMessageEndpointFactory
    implements MessageEndpointFactory
    {
        /**
         * Delivery is never transacted, whatever the method.
         */
        public boolean isDeliveryTransacted(Method method)
        {
            return false;
        }

        public boolean isDeliveryTransacted() {
            return false;
        }

        public abstract MessageEndpoint createEndpoint(javax.transaction.xa.XAResource xaresource)
                throws UnavailableException;
    }
}
