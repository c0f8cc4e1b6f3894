/*
 * Detects the macOS product name and version by running /usr/bin/sw_vers once per value and
 * reading the first line of its output. detect tries this only when that path is executable. Any
 * failure from either run is logged at debug level and yields an empty Optional instead of
 * propagating.
 */
package com.torronix.scan.plugin.internal.osinfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class MacOsVersionProvider implements OsInfoProvider {

    private static final Logger log = LoggerFactory.getLogger(MacOsVersionProvider.class);

    private static final String swVersPath = "/usr/bin/sw_vers";

    @Override
    public Optional<OsInfo> detect(Properties systemProperties) {
        boolean hasSwVersExecutable = Files.isExecutable(Paths.get(swVersPath));

        // Gather some data useful from the sw_vers executable
        if (hasSwVersExecutable) {
            try {
                // These are two separate process runs; if the first throws, the second is never
                // started.
                String productName = readSwVers("productName");
                String productVersion = readSwVers("productVersion");

                return Optional.of(new OsInfo(
                    OsInfo.OsFamily.MAC,
                    new OsInfo.OsDetails("os x", productName, productVersion, systemProperties.getProperty("os.arch"))
                ));
            } catch (Exception e) {
                log.debug("Executing " + swVersPath + " failed", e);
            }
        }
        return Optional.empty();

    }

    @SuppressFBWarnings(value = "SECCI", justification = "The started process is under control")
    private static String readSwVers(String parameter) throws Exception {
        // Stderr is merged into stdout so that error text lands in the single stream read below
        // and appears in the failure message.
        Process process = new ProcessBuilder(swVersPath, "-" + parameter)
            .redirectErrorStream(true)
            .start();

        // Close stdin so the process doesn't wait for input
        process.getOutputStream().close();

        try {
            // Waits at most 5 seconds; on timeout the finally block kills the process while the
            // IllegalStateException still propagates.
            boolean finished = process.waitFor(5, TimeUnit.SECONDS);
            if (!finished) {
                try {
                    throw new IllegalStateException("process did not terminate in time");
                } finally {
                    process.destroyForcibly();
                }
            }

            try (InputStream inputStream = process.getInputStream()) {
                int exitCode = process.exitValue();
                if (exitCode != 0) {
                    // At most the first 4096 characters of output are attached to the message.
                    throw new IllegalStateException("process errored with " + exitCode + "result: " + readLimited(4096, inputStream));
                }

                try (Scanner scanner = new Scanner(inputStream, StandardCharsets.UTF_8.name())) {
                    if (scanner.hasNextLine()) {
                        return scanner.nextLine();
                    } else {
                        throw new RuntimeException("Unable to retrieve parameter '" + parameter + "' from the '" + swVersPath + "' executable");
                    }
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, since detect catches the exception
            // and would otherwise hide the interrupt.
            Thread.currentThread().interrupt();
            throw e;
        }
    }

    private static String readLimited(int limit, InputStream inputStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        CharBuffer buffer = CharBuffer.allocate(limit);
        // A single read fills at most limit characters and may return fewer; flip then bounds the
        // buffer to what was read, so toString yields only that text.
        reader.read(buffer);
        buffer.flip();
        return buffer.toString();
    }

}
