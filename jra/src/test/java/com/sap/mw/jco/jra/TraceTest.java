/*
 * Checks how TargetSystem.createTargetSystem applies trace properties: with TracePath and
 * TraceJRA, getting the connection factory writes one MCF trace file naming JRA.VERSION and the
 * factory call, and with Trace false both trace levels stay 0.
 */
package com.sap.mw.jco.jra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import com.sap.mw.jco.JCO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With TraceJRA and TracePath, creating the connection factory writes JRA&lt;date&gt;_MCF.trc.
 */
class TraceTest {

	@Test
	void connectionFactoryWritesItsTraceFile(@TempDir Path dir) throws Exception {
		Properties props = new Properties();
		// The JUnit temporary directory holds only this test's files, so the listing below sees
		// nothing but what the factory wrote.
		props.setProperty("TracePath", dir.toString());
		props.setProperty("TraceJRA", "3");
		try {
			TargetSystem.createTargetSystem(props).getConnectionFactory();
		} finally {
			// JRA's trace level and path are static; resetting them in finally, even when creation
			// throws, keeps later tests in this JVM from starting with tracing on.
			JRA.m_trace_level_JRA = 0;
			JRA.m_trace_path_JRA = ".";
		}
		File[] files = dir.toFile().listFiles((d, name) -> name.matches("JRA\\d{6}_\\d{9}_MCF\\.trc"));
		assertEquals(1, files.length);
		String trace = Files.readString(files[0].toPath());
		assertTrue(trace.contains(JRA.VERSION), trace);
		assertTrue(trace.contains("createConnectionFactory(ConnectionManager)"), trace);
	}

	@Test
	void traceSwitchedOffStaysOff() throws Exception {
		Properties props = new Properties();
		props.setProperty("Trace", "false");
		TargetSystem.createTargetSystem(props);
		assertEquals(0, JCO.getTraceLevel());
		assertEquals(0, JRA.m_trace_level_JRA);
	}
}
