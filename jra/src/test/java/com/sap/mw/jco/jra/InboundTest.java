/*
 * Starts a target system with one reader thread registered at the partner's gateway under program
 * ID JRATEST, then sends it three kinds of inbound call from a plain JCO client. A call without a
 * TID reaches the synchronous listener for STFC_CONNECTION. The same function sent with a TID
 * reaches the asynchronous listener, whose message, commit and confirm hooks append to a shared
 * thread-safe event list. A different function sent with a TID reaches a map endpoint activated on
 * the resource adapter under the name "any". Delivery runs on reader threads, so each result is
 * polled with await, and after stop the test waits until no reader thread remains.
 */
package com.sap.mw.jco.jra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.resource.cci.MappedRecord;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

import org.junit.jupiter.api.Test;

import partner.PartnerSystem;

/**
 * Inbound: the reader threads register at the partner's gateway; a client call reaches the
 * synchronous listener, a tRFC the asynchronous listener (with its tid hooks) or a map listener.
 */
class InboundTest {

	/** A map listener endpoint, registered at the adapter for any other function. */
	static class MapEndpoint implements JRA.MapMessageListener, MessageEndpoint {
		/**
		 * The list is shared with the test thread. Each message adds "map " plus its JRA_MESSAGE
		 * entry, which the test expects to start with "<STFC_WRITE_TO_TCPIC" and to hold the table
		 * line's text.
		 */
		final List<String> events;
		MapEndpoint(List<String> events) { this.events = events; }
		public void onMessage(Map message) { events.add("map " + message.get("JRA_MESSAGE")); }
		public void beforeDelivery(Method method) {}
		public void afterDelivery() {}
		public void release() {}
	}

	/** The target system's resource adapter, taking calls from test clients (not the partner system). */
	static JRA.ResourceAdapterImpl adapter(TargetSystem target) throws Exception {
		// Reads the adapter from TargetSystem's private m_ra field by reflection, so renaming that
		// field breaks this helper.
		Field m_ra = TargetSystem.class.getDeclaredField("m_ra");
		m_ra.setAccessible(true);
		JRA.ResourceAdapterImpl ra = (JRA.ResourceAdapterImpl) m_ra.get(target);
		// Caller validation is switched off so that clients logging on as CALLER are accepted.
		// JmsBridgeTest calls this helper only for this side effect.
		ra.setCalerValidation(Boolean.FALSE);
		return ra;
	}

	/**
	 * The client connects through the gateway to the server registered under programID. For
	 * example, sysnr "00" gives the service "sapgw00".
	 */
	static JCO.Client caller(String sysnr, String programID) {
		Properties props = new Properties();
		props.setProperty("jco.client.gwhost", "localhost");
		props.setProperty("jco.client.gwserv", "sapgw" + sysnr);
		props.setProperty("jco.client.tpname", programID);
		props.setProperty("jco.client.client", "000");
		props.setProperty("jco.client.user", "CALLER");
		props.setProperty("jco.client.passwd", "secret");
		props.setProperty("jco.client.lang", "EN");
		return JCO.createClient(props);
	}

	/**
	 * Polls up to 100 times, 100 ms apart, so it waits about ten seconds. The final check runs
	 * once more, so a condition that becomes true on the last poll still passes.
	 */
	static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void readersServeSynchronousTransactionalAndMapCalls() throws Exception {
		PartnerSystem partner = TestPartner.get();
		String sysnr = partner.getSysnr();
		Properties props = TestPartner.logon();
		props.setProperty("MaxReaderThreadCount", "1");
		props.setProperty("ProgramID", "JRATEST");
		props.setProperty("ServerGatewayServer", "localhost");
		props.setProperty("ServerGatewayService", sysnr);
		TargetSystem target = TargetSystem.createTargetSystem(props);

		List<String> events = new CopyOnWriteArrayList<>();
		// The reply echoes REQUTEXT and names the ProgramID from the call's info, so the client
		// expects "served by JRATEST".
		target.registerMessageListener((SynchronousMessageListener) (request, reply, info) -> {
			reply.put("ECHOTEXT", request.get("REQUTEXT"));
			reply.put("RESPTEXT", "served by " + info.getProperty("ProgramID"));
			return reply;
		}, "STFC_CONNECTION");
		// Both listeners are registered for STFC_CONNECTION. The test shows that a call without a
		// TID goes to the synchronous one and a call with a TID goes to the asynchronous one.
		target.registerMessageListener(new AsynchronousMessageListener() {
			public void onMessage(MappedRecord input, String tid, Properties info) {
				events.add("message " + tid + " " + input.get("REQUTEXT"));
			}
			public void onCommit(String tid) { events.add("commit " + tid); }
			public void onRollback(String tid) { events.add("rollback " + tid); }
			public void onConfirm(String tid) { events.add("confirm " + tid); }
		}, "STFC_CONNECTION");
		JRA.ResourceAdapterImpl ra = adapter(target);
		// The function name "any" lets this endpoint take functions that have no listener of their
		// own, here STFC_WRITE_TO_TCPIC.
		JRA.MapActivationSpec mapSpec = new JRA.MapActivationSpec();
		mapSpec.setFunctionName("any");
		ra.endpointActivation(new MessageEndpointFactory() {
			public MessageEndpoint createEndpoint(XAResource xa) { return new MapEndpoint(events); }
			public boolean isDeliveryTransacted(Method method) { return false; }
		}, mapSpec);

		target.start();
		try {
			// The client is created only after the gateway lists JRATEST as registered.
			await(() -> partner.getGateway().isRegistered("JRATEST"));
			IRepository repository = ((JRA.RecordFactoryImpl) target.getConnectionFactory().getRecordFactory()).getRepository();
			JCO.Client client = caller(sysnr, "JRATEST");
			client.connect();
			try {
				JCO.Function function = repository.getFunctionTemplate("STFC_CONNECTION").getFunction();
				function.getImportParameterList().setValue("ping", "REQUTEXT");
				client.execute(function);
				// Trimmed because the export field may come back padded to its fixed length.
				assertEquals("ping", function.getExportParameterList().getString("ECHOTEXT").trim());
				assertEquals("served by JRATEST", function.getExportParameterList().getString("RESPTEXT").trim());

				String tid = client.createTID();
				function.getImportParameterList().setValue("queued", "REQUTEXT");
				client.execute(function, tid);
				client.confirmTID(tid);
				// The confirm event is the last one expected, so waiting for it guarantees that
				// all three events are in the list.
				await(() -> events.contains("confirm " + tid));
				assertEquals(List.of("message " + tid + " queued", "commit " + tid, "confirm " + tid), events);

				// another function goes to the map listener registered for any
				events.clear();
				JCO.Function write = repository.getFunctionTemplate("STFC_WRITE_TO_TCPIC").getFunction();
				JCO.Table lines = write.getTableParameterList().getTable("TCPICDAT");
				lines.appendRow();
				lines.setValue("a line", "LINE");
				String tid2 = client.createTID();
				client.execute(write, tid2);
				client.confirmTID(tid2);
				// The list was cleared beforehand, so exactly one event means only the map
				// endpoint received this call.
				await(() -> events.size() == 1);
				assertTrue(events.get(0).startsWith("map <STFC_WRITE_TO_TCPIC"), events.get(0));
				assertTrue(events.get(0).contains("a line"), events.get(0));
			} finally {
				client.disconnect();
			}
		} finally {
			// Stopping in finally ends the reader threads even when an assertion fails. The check
			// after this block relies on that.
			target.stop();
		}
		// the reader's Work ends
		await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> stack.length > 0
			&& java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("JRA$ReaderThread"))));
	}
}
