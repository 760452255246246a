/*
 * Runs outbound CCI calls against the test partner without a container. STFC_CONNECTION goes
 * through a private helper that builds the input record, takes its interaction spec from
 * FactoryLoader's factory and closes the interaction after each call. The first test uses
 * FactoryLoader's target system with a connection spec for another user. The second counts calls
 * through the connection's throughput to show how auto-commit and local transactions add commit
 * and rollback calls.
 */
package com.sap.mw.jco.jra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.MappedRecord;

import org.junit.jupiter.api.Test;

/**
 * Outbound CCI without a container, against the partner system: STFC_CONNECTION, auto-commit and
 * local transactions.
 */
class OutboundTest {

	private static MappedRecord stfcConnection(ConnectionFactory cf, Connection connection, String text) throws ResourceException {
		MappedRecord input = cf.getRecordFactory().createMappedRecord("STFC_CONNECTION");
		input.put("REQUTEXT", text);
		Interaction interaction = connection.createInteraction();
		MappedRecord output = (MappedRecord) interaction.execute(
			FactoryLoader.getTargetSystemFactory().createInteractionSpec("STFC_CONNECTION"), input);
		interaction.close();
		return output;
	}

	@Test
	void stfcConnectionThroughFactoryLoadersTargetSystem() throws Exception {
		TargetSystem target = FactoryLoader.getTargetSystemFactory().createTargetSystem(TestPartner.logon());
		ConnectionFactory cf = target.getConnectionFactory();
		// The spec's user OTHER replaces the user from the logon properties, as the later check of
		// getUserName shows.
		Connection connection = cf.getConnection(TargetSystem.createConnectionSpec("000", "OTHER", "pw", "EN"));
		try {
			MappedRecord output = stfcConnection(cf, connection, "Hello adapter");
			assertEquals("Hello adapter", ((String) output.get("ECHOTEXT")).trim());
			assertEquals("OTHER", connection.getMetaData().getUserName());
			// Creating a record for an unknown function fails at once with a ResourceException.
			assertThrows(ResourceException.class, () -> cf.getRecordFactory().createMappedRecord("Z_NOT_THERE"));
		} finally {
			connection.close();
		}
	}

	@Test
	void autoCommitAndLocalTransactions() throws Exception {
		Properties props = TestPartner.logon();
		// Turns on throughput counting. The test reads the "calls: N" part before the first comma
		// of its string form.
		props.setProperty("ActivateThroughput", "2");
		ConnectionFactory cf = TargetSystem.createTargetSystem(props).getConnectionFactory();
		JRA.ConnectionImpl connection = (JRA.ConnectionImpl) cf.getConnection();
		try {
			// Without a transaction, each call is followed by its own commit, so one call counts
			// as 2.
			stfcConnection(cf, connection, "auto");       // the call and its commit
			assertEquals("calls: 2", connection.getThroughput().toString().split(",")[0]);

			LocalTransaction tx = connection.getLocalTransaction();
			tx.begin();
			stfcConnection(cf, connection, "one");
			stfcConnection(cf, connection, "two");
			tx.commit();                                  // two calls, one commit
			// Two calls plus one commit raise the count from 2 to 5.
			assertEquals("calls: 5", connection.getThroughput().toString().split(",")[0]);

			tx.begin();
			stfcConnection(cf, connection, "undone");
			tx.rollback();
			// One call plus the rollback raise the count from 5 to 7. With no transaction begun
			// afterwards, commit fails.
			assertEquals("calls: 7", connection.getThroughput().toString().split(",")[0]);
			assertThrows(ResourceException.class, tx::commit);
		} finally {
			connection.close();
		}
	}
}
