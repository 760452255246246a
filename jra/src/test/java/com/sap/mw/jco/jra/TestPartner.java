package com.sap.mw.jco.jra;

import java.util.Properties;

import partner.PartnerSystem;

/**
 * The partner system the tests of this module share: started once on a free system number and
 * stopped when the JVM ends (the adapter's client pools outlive a test class).
 */
final class TestPartner {

	private static PartnerSystem partner;

	static synchronized PartnerSystem get() throws Exception {
		if (partner == null) {
			partner = PartnerSystem.startOnFreeSysnr();
			Runtime.getRuntime().addShutdownHook(new Thread(partner::stop));
		}
		return partner;
	}

	/** The logon properties of a target system on the partner. */
	static Properties logon() throws Exception {
		Properties props = new Properties();
		props.setProperty("ServerName", "localhost");
		props.setProperty("SystemNumber", get().getSysnr());
		props.setProperty("SAPClient", "000");
		props.setProperty("UserName", "JRA");
		props.setProperty("Password", "secret");
		props.setProperty("Language", "EN");
		return props;
	}
}
