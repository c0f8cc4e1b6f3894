/*
 * Identifies macOS by running /usr/bin/sw_vers twice, once for the product name and once for the
 * version. It packs both, with the JVM's os.arch, into an OperatingSystem2 of family MAC. detect
 * returns empty when the tool is not executable or either run fails. runSwVers starts one process
 * per parameter, waits at most five seconds and returns the first output line; readLimited adds a
 * bounded excerpt of output to the error for a non-zero exit.
 */
package com.torronix.scan.plugin.internal.os;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.gradle.internal.classpath.Instrumented;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class MacOsProbe implements OsProbe {

    private static final Logger LOG = LoggerFactory.getLogger(MacOsProbe.class);

    @Override
    public Optional<OperatingSystem2> detect(Properties systemProperties) {
        Path executable = Paths.get("/usr/bin/sw_vers");
        // Without an executable sw_vers the probe returns empty, and OperatingSystem2 falls back
        // to the JVM system properties.
        if (Files.isExecutable(executable)) {
            try {
                String name = runSwVers("productName");
                String version = runSwVers("productVersion");

                // The family name is fixed to "os x", the same value OperatingSystem2 derives from
                // a Mac os.name; name and version are the raw first lines printed by sw_vers.
                return Optional.of(new OperatingSystem2(
                    OperatingSystem2.OsFamily.MAC,
                    new OperatingSystem2.OsIdentifiers(
                        "os x",
                        name,
                        version,
                        systemProperties.getProperty("os.arch"))));
            } catch (Exception e) {
                // Any failure, including timeout, non-zero exit, empty output or interruption, is
                // logged only at debug and yields empty; after an interruption the thread's
                // interrupt flag stays set.
                LOG.debug("Executing /usr/bin/sw_vers failed", e);
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    @SuppressFBWarnings(value = "SECCI", justification = "The started process is under control")
    private static String runSwVers(String parameter) throws Exception {
        String executable = "/usr/bin/sw_vers";
        // Merging stderr into stdout means the error message for a non-zero exit also shows what
        // the tool wrote to stderr.
        ProcessBuilder pb = new ProcessBuilder(executable, "-" + parameter).redirectErrorStream(true);
        Process process = Instrumented.start(pb, "com.torronix.scan.plugin.internal.c.x.a");
        // Closing stdin at once gives the child immediate end-of-input.
        process.getOutputStream().close();
        try {
            // On timeout the finally block kills the process, and then the IllegalStateException
            // propagates.
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                try {
                    throw new IllegalStateException("process did not terminate in time");
                } finally {
                    process.destroyForcibly();
                }
            }
            try (InputStream stdout = process.getInputStream()) {
                int exitValue = process.exitValue();
                if (exitValue == 0) {
                    try (Scanner s = new Scanner(stdout, StandardCharsets.UTF_8.name())) {
                        // Only the first line counts; a successful exit with no output is treated
                        // as an error.
                        if (s.hasNextLine()) {
                            return s.nextLine();
                        } else {
                            throw new RuntimeException("Unable to retrieve parameter '" + parameter + "' from the '" + executable + "' executable");
                        }
                    }
                } else {
                    throw new IllegalStateException("process errored with " + exitValue + "result: " + readLimited(4096, stdout));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw e;
        }
    }

    /**
     * Returns what one read delivers, at most cap characters (4096 from the caller).
     */
    private static String readLimited(int cap, InputStream input) throws IOException {
        Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
        CharBuffer buf = CharBuffer.allocate(cap);
        // a single read of at most cap characters; the result may be partial
        reader.read(buf);
        // flip switches the buffer from filling to draining, so toString returns only the
        // characters actually read.
        buf.flip();
        return buf.toString();
    }
}
