package com.sap.mw.jco.support;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

/** Starts the partner system before the tests of a class, in a directory of their own, and stops it after them. */
abstract class AgainstPartner {

    @TempDir
    static Path dir;
    static Programs programs;

    @BeforeAll
    static void start() throws Exception {
        programs = new Programs(dir);
    }

    @AfterAll
    static void stop() {
        programs.close();
    }
}
