package com.sap.mw.jco.support;

import partner.PartnerSystem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the programs the way their users do, each in a JVM of its own with the directory of a test
 * as working directory, against a partner system started in this JVM on a free system number.
 */
final class Programs implements AutoCloseable {

    /** What a program printed and its exit code. */
    static final class Result {
        final int code;
        final String out;

        Result(int code, String out) {
            this.code = code;
            this.out = out;
        }
    }

    final PartnerSystem partner;
    final Path dir;
    private final List<Process> started = new ArrayList<>();

    Programs(Path dir) throws IOException {
        this.dir = dir;
        partner = PartnerSystem.startOnFreeSysnr();
    }

    String sysnr() {
        return partner.getSysnr();
    }

    String gwserv() {
        return "sapgw" + sysnr();
    }

    /** Runs main of the class with the lines of input as its standard input until it ends. */
    Result run(Class<?> main, String input, String... args) throws Exception {
        Path out = Files.createTempFile(dir, main.getSimpleName(), ".out");
        Process p = launch(main, input, out, args);
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(main.getSimpleName() + " did not end:\n" + read(out));
        }
        return new Result(p.exitValue(), read(out));
    }

    /** Starts a server program and waits until its program ID is registered at the gateway. */
    Path start(Class<?> main, String input, String progid, String... args) throws Exception {
        Path out = dir.resolve(progid + ".out");
        Process p = launch(main, input, out, args);
        started.add(p);
        for (int i = 0; i < 300 && !partner.getGateway().isRegistered(progid); i++) {
            if (!p.isAlive()) {
                throw new AssertionError(main.getSimpleName() + " ended:\n" + read(out));
            }
            Thread.sleep(100);
        }
        if (!partner.getGateway().isRegistered(progid)) {
            throw new AssertionError(progid + " did not register:\n" + read(out));
        }
        return out;
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private Process launch(Class<?> main, String input, Path out, String... args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(out.toFile()).start();
        p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        return p;
    }

    @Override
    public void close() {
        for (Process p : started) {
            p.destroy();
        }
        partner.stop();
    }
}
