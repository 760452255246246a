/*
 * Tests how SncAccess chooses its environment variable and what its error messages say, through an
 * anonymous subclass that replaces the environment, architecture and OS lookups, so results do not
 * depend on the machine running the test.
 */
package com.sap.mw.jco3.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SNC library path from SNC_LIB_64 (64-bit) or SNC_LIB, and the fallback on Windows.
 */
class SncAccessTest {

	/**
	 * Overriding the three package-visible lookups makes getSNCLibraryPath see only the given map,
	 * architecture and OS.
	 */
	private static SncAccess snc(String arch, String os, Map<String, String> environment) {
		return new SncAccess() {
			String getEnvironmentVariable(String name) {
				return environment.get(name);
			}

			String getOSArch() {
				return arch;
			}

			String getOS() {
				return os;
			}
		};
	}

	@Test
	void variableOfTheArchitectureNamesTheLibrary(@TempDir Path dir) throws Exception {
		// In each passing case the missing file is put in the other architecture's variable, so a
		// correct result shows that variable was not read.
		String library = Files.createFile(dir.resolve("libsapcrypto.so")).toString();
		String missing = dir.resolve("missing.so").toString();

		assertEquals(library, snc("x86_64", "linux", Map.of("SNC_LIB_64", library, "SNC_LIB", missing)).getSNCLibraryPath());
		assertEquals(library, snc("x86", "linux", Map.of("SNC_LIB", library, "SNC_LIB_64", missing)).getSNCLibraryPath());
		// aarch64 also reads SNC_LIB_64, and a named file that does not exist fails with a message
		// giving both the path and the variable.
		assertEquals("The SNC library " + missing + " named by environment variable SNC_LIB_64 does not exist.",
				assertThrows(IllegalStateException.class,
						() -> snc("aarch64", "linux", Map.of("SNC_LIB_64", missing)).getSNCLibraryPath()).getMessage());
	}

	@Test
	void withoutVariableOnlyWindowsHasADefault() {
		// On Linux a missing variable fails at once, because there is no default location.
		assertEquals("Environment variable SNC_LIB_64 is not defined; no default SNC library location is known for this platform.",
				assertThrows(IllegalStateException.class, () -> snc("x86_64", "linux", Map.of()).getSNCLibraryPath()).getMessage());
		String fallback = "C:\\Program Files\\SAP\\FrontEnd\\SecureLogin\\lib\\secgss.dll";
		// The Windows message is checked only where the default file is absent on this machine; if
		// it exists, the lookup finds the default and this message does not apply.
		if (!new File(fallback).exists()) {
			assertEquals("Environment variable SNC_LIB_64 is not defined and the SNC library is not at its default location " + fallback + ".",
					assertThrows(IllegalStateException.class, () -> snc("x86_64", "win32", Map.of()).getSNCLibraryPath()).getMessage());
		}
	}
}
