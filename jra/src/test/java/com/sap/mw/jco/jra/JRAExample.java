package com.sap.mw.jco.jra;

import java.util.Properties;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.MappedRecord;

/**
 * Calls STFC_CONNECTION through the adapter, without a container: the
 * TargetSystem comes from FactoryLoader's factory.
 * <pre>
 * java ... com.sap.mw.jco.jra.JRAExample [sysnr [host]]
 * </pre>
 * A partner system must run on host (default localhost) with that system
 * number (default 00).
 */
public class JRAExample {

	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		props.setProperty("ServerName", args.length > 1 ? args[1] : "localhost");
		props.setProperty("SystemNumber", args.length > 0 ? args[0] : "00");
		props.setProperty("SAPClient", "000");
		props.setProperty("UserName", "JRA");
		props.setProperty("Password", "secret");
		props.setProperty("Language", "EN");

		TargetSystem target = FactoryLoader.getTargetSystemFactory().createTargetSystem(props);
		ConnectionFactory cf = target.getConnectionFactory();
		System.out.println("Adapter " + cf.getMetaData().getAdapterName() + " " + cf.getMetaData().getAdapterVersion());

		Connection connection = cf.getConnection();
		try {
			MappedRecord input = cf.getRecordFactory().createMappedRecord("STFC_CONNECTION");
			input.put("REQUTEXT", "Hello from the resource adapter");
			Interaction interaction = connection.createInteraction();
			MappedRecord output = (MappedRecord) interaction.execute(null, input);
			interaction.close();
			System.out.println("ECHOTEXT: " + output.get("ECHOTEXT"));
			System.out.println("RESPTEXT: " + output.get("RESPTEXT"));
		} finally {
			connection.close();
		}
	}
}
