/*
 * Builds a target system and puts the metadata for Z_GEN into its repository cache by hand, so the
 * record generator finds the function there. The generator writes Java source into a temporary
 * directory. The system compiler compiles that source on the test classpath and a URLClassLoader
 * over the same directory loads it. One test fills a generated record class with test values and
 * reads them back. The other checks that a generated server bean implements
 * AsynchronousMessageListener.
 */
package com.sap.mw.jco.jra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.jco.JCO;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Properties;

import javax.resource.cci.MappedRecord;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Record class generation: the generated source compiles and getRecordObject fills it; the server
 * bean is a message listener class that compiles.
 */
class RecordGeneratorTest {

	/** A target system whose repository knows Z_GEN (import TITLE, structure HEAD, table ROWS). */
	private static TargetSystem newTargetSystem() throws Exception {
		Properties props = new Properties();
		props.setProperty("ServerName", "localhost");
		props.setProperty("SystemNumber", "00");
		TargetSystem target = TargetSystem.createTargetSystem(props);

		// The addInfo arguments are name, type, length, offset, decimals, flags and nested
		// metadata. For example, ZROW is NAME at offset 0 with length 10 and COUNT at offset 10
		// with length 4. That gives 14, which matches the row length of ROWS.
		JCO.MetaData head = new JCO.MetaData("ZHEAD");
		head.addInfo("ID", JCO.TYPE_NUM, 4, 0, 0, 0, null);
		JCO.MetaData row = new JCO.MetaData("ZROW");
		row.addInfo("NAME", JCO.TYPE_CHAR, 10, 0, 0, 0, null);
		row.addInfo("COUNT", JCO.TYPE_INT, 4, 10, 0, 0, null);
		JCO.MetaData function = new JCO.MetaData("Z_GEN");
		function.addInfo("TITLE", JCO.TYPE_CHAR, 20, 0, 0, JCO.IMPORT_PARAMETER, null);
		function.addInfo("HEAD", JCO.TYPE_STRUCTURE, 4, 0, 0, JCO.IMPORT_PARAMETER, head);
		function.addInfo("ROWS", JCO.TYPE_TABLE, 14, 0, 0, 0, row);
		((JRA.RecordFactoryImpl) target.getConnectionFactory().getRecordFactory()).getRepository()
			.addFunctionInterfaceToCache(function);
		return target;
	}

	/**
	 * The class path lets the generated code see the adapter types. Without -d, javac writes the
	 * class file next to its source, where the loader finds it. A return code of 0 means success.
	 */
	private static void compile(File source) {
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
			"-cp", System.getProperty("java.class.path"), source.getPath());
		assertEquals(0, rc, "javac " + source);
	}

	@Test
	void generatedRecordClassCompilesAndIsFilled(@TempDir Path dir) throws Exception {
		RecordGenerator generator = newTargetSystem().getRecordGenerator();
		// Test parameters fill each field to its full length, for example 20 characters for TITLE,
		// "9999" for the NUM 4 field and Integer.MAX_VALUE for COUNT.
		generator.setTestParameters(true);
		// The generated file is named from the prefix and the function name, here
		// gen/RecZ_GEN.java.
		generator.createRecordClass(dir + File.separator, "gen", "Rec", "Z_GEN");
		compile(dir.resolve("gen/RecZ_GEN.java").toFile());

		// Using the test class loader as parent lets the loaded class link against the adapter's
		// types.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())) {
			MappedRecord record = generator.getRecordObject(loader.loadClass("gen.RecZ_GEN"));
			assertEquals("Z_GEN", record.getRecordName());
			assertEquals("01234567890ABCDEFGHI", record.get("TITLE"));
			assertEquals("9999", ((MappedRecord) record.get("HEAD")).get("ID"));
			java.sql.ResultSet rows = (java.sql.ResultSet) record.get("ROWS");
			assertTrue(rows.next());
			assertEquals("0123456789", rows.getString("NAME"));
			assertEquals(Integer.MAX_VALUE, rows.getInt("COUNT"));
		}
	}

	@Test
	void serverBeanIsAListenerClassThatCompiles(@TempDir Path dir) throws Exception {
		RecordGenerator generator = newTargetSystem().getRecordGenerator();
		File source = dir.resolve("gen/ZGenListener.java").toFile();
		// The source path is given directly, and the listener type selects which interface the
		// bean implements.
		generator.createServerBean(null, "Z_GEN", "ZGenListener", source.getPath(), "gen",
			RecordGenerator.ASYNCHRONOUS_MESSAGE_LISTENER);
		compile(source);
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())) {
			assertTrue(AsynchronousMessageListener.class.isAssignableFrom(loader.loadClass("gen.ZGenListener")));
		}
	}
}
