/*
 * Checks that FactoryLoader hands out a TargetSystemFactoryImpl and a fixed version, that JRAIDoc
 * and the About report carry JRA.VERSION, and that the factory throws NotSupportedException for a
 * callback connection factory and for a four-argument connection spec.
 */
package com.sap.mw.jco.jra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.jco.jra.idoc.JRAIDoc;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.resource.NotSupportedException;

import org.junit.jupiter.api.Test;

/**
 * FactoryLoader's factory, JRAIDoc and the adapter's About report the versions.
 */
class VersionsTest {

	@Test
	void factoryLoaderJraIDocAndAboutReportTheVersions() throws Exception {
		TargetSystemFactory factory = FactoryLoader.getTargetSystemFactory();
		assertInstanceOf(TargetSystemFactoryImpl.class, factory);
		// A fixed literal: changing the version FactoryLoader reports means changing this line and
		// the version-number check on the About report below.
		assertEquals("7.31.17 (2015-02-25)", FactoryLoader.getVersion());
		assertEquals(JRA.VERSION, JRAIDoc.getVersion());

		StringWriter text = new StringWriter();
		// About's report is collected in a StringWriter and must name both the adapter's version
		// and the factory's version number.
		new About().printTo(new PrintWriter(text, true));
		assertTrue(text.toString().contains(JRA.VERSION), text.toString());
		assertTrue(text.toString().contains("7.31.17"), text.toString());
	}

	@Test
	void factoryRejectsWhatTheAdapterHasNot() {
		TargetSystemFactory factory = FactoryLoader.getTargetSystemFactory();
		assertThrows(NotSupportedException.class, factory::createCallbackConnectionFactory);
		assertThrows(NotSupportedException.class, () -> factory.createConnectionSpec("DEST", "pw", "user", "MIIB..."));
	}
}
