/*
 * Starts a separate Java process that runs an upload JAR bundled as a resource, sends it an
 * UploadRequest over its standard input, and waits briefly for a sentinel file that signals the
 * child is ready. startUpload locates java under java.home, extracts the JAR into a cache
 * directory under a checksum-based name, builds the command line, starts the process with its
 * merged output sent to the request's output file, writes the request, then polls for the
 * sentinel. Every failure is recorded through UploadFailureLog and returned as false instead of
 * being thrown. After the first successful read the checksum is kept in a static field.
 */
package com.torronix.scan.plugin.internal.publish.background;

import com.torronix.scan.plugin.internal.ErrorMessages;
import com.torronix.scan.plugin.internal.logging.BuildLogger;
import com.torronix.scan.plugin.internal.support.os.OperatingSystem;
import com.torronix.scan.plugin.resources.ResourceAnchor;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.classpath.declarations.FileInterceptorsDeclaration;
import org.gradle.internal.classpath.declarations.NioFileInterceptors;

public final class BackgroundUploadProcess {

    /**
     * Checksum of the embedded upload JAR, read once and then cached.
     */
    private static String cachedChecksum;

    /**
     * Forks the background upload process and waits for it to signal readiness via the sentinel file.
     */
    @SuppressFBWarnings(justification = "Forked process command is controlled")
    public static boolean startUpload(BuildLogger logger, File globalUploadFailureLog, File uploadJarCacheDir, UploadRequest request) {
        // Any Exception thrown inside this block is recorded and turned into false below, so
        // callers only ever see the boolean.
        try {
            Optional<Path> java = findJavaExecutable();
            if (!java.isPresent()) {
                UploadFailureLog.record(logger, globalUploadFailureLog, "Cannot find path to java executable.");
                return false;
            }
            // ensureUploadJar records its own failure reasons, so nothing more is logged here when
            // it comes back empty.
            Optional<Path> uploadJar = ensureUploadJar(logger, globalUploadFailureLog, uploadJarCacheDir);
            if (!uploadJar.isPresent()) {
                return false;
            }

            List<String> command = buildCommand(logger, java.get(), uploadJar.get());
            // redirectErrorStream merges the child's stderr into stdout, and both are written to
            // request.files.output(), so the parent never reads the child's output.
            Process exec = Instrumented.start(
                new ProcessBuilder()
                    .command(command)
                    .redirectErrorStream(true)
                    .redirectOutput(request.files.output()),
                "com.torronix.scan.plugin.internal.publish.a.c"
            );

            // Closing the stream closes the child's standard input once the request is written.
            // The reader must expect the stream header that ObjectOutputStream writes on
            // construction, ahead of the fields.
            try (ObjectOutputStream out = new ObjectOutputStream(exec.getOutputStream())) {
                UploadRequest.write(out, request);
            }

            // The Process handle is not kept; when this returns, the child keeps running on its
            // own.
            return waitForSentinel(exec, request.files.sentinelFile());
        } catch (Exception e) {
            UploadFailureLog.recordError(logger, globalUploadFailureLog, "Problem forking build scan upload", e);
        }
        return false;
    }

    /**
     * Returns true if the sentinel file appears within the allowed wait period, or if interrupted while waiting.
     */
    private static boolean waitForSentinel(Process process, File uploadReadySentinel) {
        // nanoTime is monotonic, so changes to the wall clock cannot shorten or stretch the wait.
        long start = System.nanoTime();

        // Defaults to 5000 ms unless the property is set.
        Duration allowedWaitPeriod = Duration.ofMillis(Instrumented.getLong("com.torronix.backgroundUpload.forkedProcessWaitMillis", 5000L, "com.torronix.scan.plugin.internal.publish.a.c"));

        // ascertain sentinel existence with wait allowance
        Duration elapsed = Duration.ZERO;
        // Elapsed time is measured after each 100 ms sleep. With the default wait that allows
        // about fifty checks before giving up.
        while (elapsed.compareTo(allowedWaitPeriod) < 0) {
            // The sentinel is deleted once seen. The delete result is ignored, so a failed delete
            // still counts as ready.
            if (FileInterceptorsDeclaration.intercept_exists(uploadReadySentinel, "com.torronix.scan.plugin.internal.publish.a.c")) {
                //noinspection ResultOfMethodCallIgnored
                uploadReadySentinel.delete();
                return true;
            }

            // process exited before creating the sentinel file; it failed
            if (!process.isAlive()) {
                return false;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller. The upload is treated as started
                // rather than failed.
                Thread.currentThread().interrupt();
                return true;
            }

            elapsed = Duration.ofNanos(System.nanoTime() - start);
        }
        // Timed out. The child may still be alive, but startUpload reports false.
        return false;
    }

    /**
     * JVM options must come before -jar. The java launcher treats anything after the JAR path as
     * program arguments.
     */
    private static List<String> buildCommand(BuildLogger logger, Path java, Path uploadJar) {
        List<String> command = new ArrayList<>();
        command.add(java.toFile().getAbsolutePath());

        boolean debug = Instrumented.getBoolean("com.torronix.backgroundUpload.debug", "com.torronix.scan.plugin.internal.publish.a.c");
        if (debug) {
            // suspend=y makes the child block until a debugger attaches, so its sentinel cannot
            // appear before then. address=*:5006 listens on all interfaces.
            int port = 5006;
            logger.logNotice("Waiting for debugger to attach on port " + port);
            command.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=*:" + port);
        }

        // The parent reads com.torronix.backgroundUpload properties but forwards them to the child
        // under com.gradle.backgroundUpload names.
        if (Instrumented.getBoolean("com.torronix.backgroundUpload.forkedProcessSyntheticError", "com.torronix.scan.plugin.internal.publish.a.c")) {
            command.add("-Dcom.gradle.backgroundUpload.forkedProcessSyntheticError=true");
        }
        // Null when the property is unset, and then no option is added.
        Long syntheticSleepMillis = Instrumented.getLong("com.torronix.backgroundUpload.forkedProcessSyntheticSleepMillis", "com.torronix.scan.plugin.internal.publish.a.c");
        if (syntheticSleepMillis != null) {
            command.add("-Dcom.gradle.backgroundUpload.forkedProcessSyntheticSleepMillis=" + syntheticSleepMillis);
        }

        command.addAll(sslSystemProperties(Instrumented.systemProperties("com.torronix.scan.plugin.internal.publish.a.c")));
        command.add("-jar");
        command.add(uploadJar.toFile().getAbsolutePath());
        return command;
    }

    /**
     * Propagate any SSL related configuration from the system properties.
     */
    static Set<String> sslSystemProperties(Properties sysProperties) {
        // Only names starting with javax.net.ssl or javax.net.debug pass. For example,
        // javax.net.ssl.trustStore=/x becomes -Djavax.net.ssl.trustStore=/x. The values are not
        // quoted, but each set element is a single ProcessBuilder argument, so spaces do not split
        // them. Collecting into a Set leaves their order unspecified.
        return sysProperties.stringPropertyNames().stream()
            .filter((Predicate<String> & Serializable) name -> name.startsWith("javax.net.ssl") || name.startsWith("javax.net.debug"))
            .map((Function<String, String> & Serializable) name -> "-D" + name + "=" + sysProperties.get(name))
            .collect(Collectors.toSet());
    }

    private static Optional<Path> findJavaExecutable() {
        // Using java.home of the running JVM makes the child run on the same Java installation.
        String home = Instrumented.systemProperty("java.home", "com.torronix.scan.plugin.internal.publish.a.c");
        if (home == null) {
            return Optional.empty();
        }
        // On Windows the launcher file carries the .exe suffix, so the existence check needs the
        // full name.
        String name = OperatingSystem.current().isWindows() ? "java.exe" : "java";
        Path java = Paths.get(home, "bin", name);
        return FileInterceptorsDeclaration.intercept_exists(java.toFile(), "com.torronix.scan.plugin.internal.publish.a.c")
            ? Optional.of(java)
            : Optional.empty();
    }

    @SuppressFBWarnings("PATH_TRAVERSAL_IN")
    private static Optional<Path> ensureUploadJar(BuildLogger logger, File globalUploadFailureLog, File uploadJarCacheDir) {
        String checksum = loadChecksum(logger, globalUploadFailureLog);
        if (checksum == null) {
            return Optional.empty();
        }

        // The checksum in the name means a changed embedded JAR extracts to a new file. A file
        // already present under the same name is reused without further checks.
        String fileName = "gradle-build-scan-background-upload-" + checksum + ".jar";
        Path target = new File(uploadJarCacheDir, fileName).toPath();

        if (NioFileInterceptors.intercept_exists(target, new LinkOption[0], "com.torronix.scan.plugin.internal.publish.a.c")) {
            // already extracted
            return Optional.of(target);
        }

        URL uploadJar = resourceUrl("background-upload.jar.embed");
        if (uploadJar == null) {
            UploadFailureLog.record(logger, globalUploadFailureLog, "Could not find background upload JAR.");
            return Optional.empty();
        }
        // mkdirs returns false when the directory already exists, so failure is reported only if
        // the path is still not a directory afterwards.
        if (!uploadJarCacheDir.mkdirs() && !FileInterceptorsDeclaration.intercept_isDirectory(uploadJarCacheDir, "com.torronix.scan.plugin.internal.publish.a.c")) {
            UploadFailureLog.record(logger, globalUploadFailureLog, "Could not create directory " + uploadJarCacheDir.getAbsolutePath() + ".");
            return Optional.empty();
        }

        // make available atomically
        Path tmp = new File(target.toAbsolutePath() + "." + UUID.randomUUID()).toPath();
        try (InputStream in = uploadJar.openStream()) {
            try (OutputStream out = Files.newOutputStream(tmp)) {
                ErrorMessages.copy(in, out);
            }
        } catch (IOException e) {
            UploadFailureLog.recordError(logger, globalUploadFailureLog, "Failed to unpack background upload JAR", e);
            return Optional.empty();
        }

        // attempt atomic move
        try {
            // Other readers either see no file at the target or the complete JAR, never a partly
            // written one.
            Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // check if target file exists, if it does then assume another process extraced the jar
            if (!NioFileInterceptors.intercept_exists(target, new LinkOption[0], "com.torronix.scan.plugin.internal.publish.a.c")) {
                UploadFailureLog.recordError(logger, globalUploadFailureLog, "Failed to move tmp background upload JAR", e);
                try {
                    Files.deleteIfExists(tmp);
                } catch (IOException ex) {
                    UploadFailureLog.recordError(logger, globalUploadFailureLog, "Failed to delete tmp background upload JAR", ex);
                }
                return Optional.empty();
            }
        }
        return Optional.of(target);
    }

    /**
     * Returns null after recording a reason when the resource is missing, unreadable or blank.
     * Only a non-empty result is cached.
     */
    private static String loadChecksum(BuildLogger logger, File globalUploadFailureLog) {
        if (cachedChecksum != null) {
            return cachedChecksum;
        }

        URL checksumResource = resourceUrl("background-upload.jar.checksum");
        if (checksumResource == null) {
            UploadFailureLog.record(logger, globalUploadFailureLog, "Could not find background upload JAR checksum.");
            return null;
        }
        String checksum;
        try {
            // trim drops surrounding whitespace such as a trailing newline, which would otherwise
            // become part of the JAR file name.
            checksum = ErrorMessages.readString(checksumResource.openStream()).trim();
        } catch (IOException e) {
            UploadFailureLog.recordError(logger, globalUploadFailureLog, "Could not read background upload JAR checksum.", e);
            return null;
        }
        if (checksum.isEmpty()) {
            UploadFailureLog.record(logger, globalUploadFailureLog, "Background upload JAR checksum is empty.");
            return null;
        }
        cachedChecksum = checksum;
        return cachedChecksum;
    }

    private static URL resourceUrl(String name) {
        // The absolute path is resolved through ResourceAnchor's class loader. getResource returns
        // null when the resource is absent, which both callers check.
        return ResourceAnchor.class.getResource("/com/torronix/scan/" + name);
    }
}
