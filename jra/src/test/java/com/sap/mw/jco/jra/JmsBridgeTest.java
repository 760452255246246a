package com.sap.mw.jco.jra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.resource.cci.MappedRecord;

import org.junit.jupiter.api.Test;

import partner.PartnerSystem;

/**
 * The JMS bridge: with UseJmsQueue a tRFC goes as XML onto the queue of the embedded ActiveMQ
 * broker (found in its JNDI context, see jndi.properties) and a worker delivers it to the
 * asynchronous listener once.
 */
class JmsBridgeTest {

	@Test
	void transactionalCallsPassTheQueueOnce() throws Exception {
		PartnerSystem partner = TestPartner.get();
		String sysnr = partner.getSysnr();
		Properties props = TestPartner.logon();
		props.setProperty("MaxReaderThreadCount", "1");
		props.setProperty("ProgramID", "JRAJMS");
		props.setProperty("ServerGatewayServer", "localhost");
		props.setProperty("ServerGatewayService", sysnr);
		props.setProperty("UseJmsQueue", "true");
		TargetSystem target = TargetSystem.createTargetSystem(props);
		List<String> events = new CopyOnWriteArrayList<>();
		target.registerMessageListener(new AsynchronousMessageListener() {
			public void onMessage(MappedRecord input, String tid, Properties info) {
				events.add(((String) input.get("REQUTEXT")).trim());
			}
			public void onCommit(String tid) {}
			public void onRollback(String tid) {}
			public void onConfirm(String tid) {}
		}, "STFC_CONNECTION");
		InboundTest.adapter(target);
		// The embedded vm:// broker lives only while a connection to it is open, so this one keeps
		// it up, as a server's broker outlives the connections the adapter closes after each send.
		javax.jms.Connection broker = ((javax.jms.ConnectionFactory) new javax.naming.InitialContext()
				.lookup("jms/QueueConnectionFactory")).createConnection();

		target.start();
		try {
			InboundTest.await(() -> partner.getGateway().isRegistered("JRAJMS"));
			IRepository repository = ((JRA.RecordFactoryImpl) target.getConnectionFactory().getRecordFactory()).getRepository();
			JCO.Client client = InboundTest.caller(sysnr, "JRAJMS");
			client.connect();
			try {
				for (String text : new String[] { "first", "second" }) {
					JCO.Function function = repository.getFunctionTemplate("STFC_CONNECTION").getFunction();
					function.getImportParameterList().setValue(text, "REQUTEXT");
					String tid = client.createTID();
					client.execute(function, tid);
					client.confirmTID(tid);
					InboundTest.await(() -> events.contains(text));
				}
			} finally {
				client.disconnect();
			}
			Thread.sleep(1000);
			assertEquals(List.of("first", "second"), events);
		} finally {
			target.stop();
			broker.close();
		}
	}
}
