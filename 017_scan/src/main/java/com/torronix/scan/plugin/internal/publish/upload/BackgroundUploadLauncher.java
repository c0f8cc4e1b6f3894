package com.torronix.scan.plugin.internal.publish.upload;

import com.torronix.scan.plugin.internal.Streams;
import com.torronix.scan.plugin.internal.logging.Logger;
import com.torronix.scan.plugin.internal.platform.os.OperatingSystem;
import com.torronix.scan.plugin.resources.PluginResources;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * This class launches the forked process by:
 *
 * <ol>
 *   <li>finding the current Java</li>
 *   <li>Extracting the background upload JAR resource</li>
 *   <li>Building a control process command line invoking the entrypoint in the JAR</li>
 *   <li>Launching the control process</li>
 *   <li>Writing the {@link UploadSpec} over stdin to the control process</li>
 *   <li>Waiting for a sentinel file to appear</li>
 * </ol>
 */
public final class BackgroundUploadLauncher {

    /**
     * Runs an external Java process which publishes the build scan.
     * <ol>
     *   <li>This method looks for the `java` executable in `java.home`.</li>
     *   <li>Then it creates a {@link ProcessBuilder} with appropriate setting and writes the upload spec
     *       to its standard input.</li>
     * </ol>
     *
     * The forked process is expected to create a sentinel file if it finished its work successfully.
     *
     * @return true if the build was able to launch an external build scan publishing process and it created the
     *         sentinel file in the configured time.
     */
    @SuppressFBWarnings(justification = "Forked process command is controlled")
    public static boolean launch(Logger logger, File dataDir, UploadSpec uploadSpec) {
        try {
            Optional<Path> javaPath = findJavaExecutable();
            if (!javaPath.isPresent()) {
                logger.warn("Cannot find path to java executable.");
                return false;
            }
            Optional<Path> backgroundUploadJar = unpackUploadJar(dataDir, logger);
            if (!backgroundUploadJar.isPresent()) {
                return false;
            }
            // Stderr is merged into stdout, and both go to the spec's log file. The child never
            // blocks on an unread pipe, and its output is kept in that file.
            Process process = new ProcessBuilder()
                    .command(buildJavaCommand(logger, javaPath.get(), backgroundUploadJar.get()))
                    .redirectErrorStream(true)
                    .redirectOutput(uploadSpec.files.logFile())
                    .start();

            // The spec can only be sent after start(), so the child reads it from stdin. Closing
            // the stream ends the child's input.
            try (ObjectOutputStream out = new ObjectOutputStream(process.getOutputStream())) {
                UploadSpec.write(out, uploadSpec);
            }

            return waitForSentinel(process, uploadSpec.files.sentinelFile());
        } catch (Exception e) {
            logger.warn("Problem forking build scan upload", e);
            return false;
        }
    }

    private static boolean waitForSentinel(Process process, File sentinelFile) {
        long start = System.nanoTime();
        // Defaults to 5000 ms and can be overridden with the
        // com.torronix.backgroundUpload.forkedProcessWaitMillis system property.
        Duration timeout = Duration.ofMillis(Long.getLong("com.torronix.backgroundUpload.forkedProcessWaitMillis", 5000L));
        Duration waitingFor = Duration.ZERO;

        // Polls every 100 ms, about 50 checks at the default timeout. Elapsed time uses nanoTime,
        // so wall-clock changes do not shift it.
        while (waitingFor.compareTo(timeout) < 0) {
            if (sentinelFile.exists()) {
                // The sentinel is removed once seen, so a later wait cannot be satisfied by this
                // run's file.
                sentinelFile.delete();

                return true;
            }
            // A child that exited without creating the sentinel counts as a failure straight away,
            // instead of waiting out the timeout.
            if (!process.isAlive()) {
                return false;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return true;
            }

            waitingFor = Duration.ofNanos(System.nanoTime() - start);
        }

        return false;
    }

    private static List<String> buildJavaCommand(Logger logger, Path javaPath, Path backgroundUploadJar) {
        List<String> commands = new ArrayList<>();
        commands.add(javaPath.toFile().getAbsolutePath());

        // The child starts suspended until a debugger attaches, so the launcher's wait can run out
        // first.
        if (Boolean.getBoolean("com.torronix.backgroundUpload.debug")) {
            logger.warn("Waiting for debugger to attach on port 5006");
            commands.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=*:5006");
        }

        // The child JVM does not inherit this JVM's system properties, so test switches are passed
        // on explicitly.
        if (Boolean.getBoolean("com.torronix.backgroundUpload.forkedProcessSyntheticError")) {
            commands.add("-Dcom.gradle.backgroundUpload.forkedProcessSyntheticError=true");
        }

        Long syntheticSleep = Long.getLong("com.torronix.backgroundUpload.forkedProcessSyntheticSleepMillis");
        if (syntheticSleep != null) {
            commands.add("-Dcom.gradle.backgroundUpload.forkedProcessSyntheticSleepMillis=" + syntheticSleep);
        }

        // JVM options must come before -jar. Anything after the JAR path would reach the program
        // as arguments.
        commands.add("-jar");
        commands.add(backgroundUploadJar.toFile().getAbsolutePath());

        return commands;
    }

    private static Optional<Path> findJavaExecutable() {
        String javaHome = System.getProperty("java.home");
        if (javaHome == null) {
            return Optional.empty();
        }

        String javaExecutable = OperatingSystem.current().isWindows()
                ? "java.exe"
                : "java";

        Path javaPath = Paths.get(javaHome, "bin", javaExecutable);
        // With no java binary under java.home, launch warns and returns false.
        if (!javaPath.toFile().exists()) {
            return Optional.empty();
        }

        return Optional.of(javaPath);
    }

    /**
     * Extracts the embedded background upload JAR into the data directory, unless it is already there.
     */
    @SuppressFBWarnings("PATH_TRAVERSAL_IN")
    private static Optional<Path> unpackUploadJar(File dataDir, Logger logger) {
        Path unpackedJar = new File(dataDir, "gradle-build-scan-background-upload.jar").toPath();

        // An existing JAR is reused as is. Its content is not checked.
        if (Files.exists(unpackedJar)) {
            return Optional.of(unpackedJar);
        }

        URL jarUrl = PluginResources.class.getResource("/com/torronix/scan/background-upload.jar.embed");
        if (jarUrl == null) {
            logger.warn("Could not find background upload JAR.");
            return Optional.empty();
        }

        // mkdirs() returns false when the directory already exists, hence the isDirectory()
        // fallback.
        if (!(dataDir.mkdirs() || dataDir.isDirectory())) {
            logger.warn("Could not create directory " + dataDir.getAbsolutePath() + ".");
            return Optional.empty();
        }

        // A random suffix gives each writer its own temp file. Concurrent builds never write into
        // the same file, and only a complete JAR is renamed into place.
        Path tmpUnpackedJar = new File(unpackedJar.toAbsolutePath() + "." + UUID.randomUUID().toString()).toPath();
        try (InputStream in = jarUrl.openStream()) {
            try (OutputStream out = Files.newOutputStream(tmpUnpackedJar)) {
                Streams.copy(in, out);
            }
        } catch (IOException e) {
            logger.warn("Failed to unpack background upload JAR", e);
            return Optional.empty();
        }

        // Move the unpacked JAR to the actual path (atomically)
        try {
            // A failed move is tolerated when the target exists, since another process has then
            // already placed the JAR.
            Files.move(tmpUnpackedJar, unpackedJar, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // Don't fail if the JAR already exists at the actual path
            if (!Files.exists(unpackedJar)) {
                logger.warn("Failed to move tmp background upload JAR", e);

                // Ensure the tmp jar is removed
                try {
                    Files.deleteIfExists(tmpUnpackedJar);
                } catch (IOException ex) {
                    logger.warn("Failed to delete tmp background upload JAR", ex);
                }
                return Optional.empty();
            }
        }

        return Optional.of(unpackedJar);
    }
}
