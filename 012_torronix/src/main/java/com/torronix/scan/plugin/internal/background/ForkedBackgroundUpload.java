/*
 * Starts a separate JVM that performs the build scan upload in the background, and reports whether
 * that process signalled that it started. forkUpload finds the java executable under java.home and
 * gets the upload JAR, either reusing one in dataDir named after the embedded checksum or
 * unpacking the embedded copy. It then builds the command line, streams the serialized ForkSpec to
 * the child's standard input and polls for the spec's sentinel file. Failures are logged through
 * BackgroundUploadLog and become a false result rather than an exception. The checksum read from
 * the classpath is cached in a static field shared by all calls.
 */
package com.torronix.scan.plugin.internal.background;

import com.torronix.scan.plugin.internal.Exceptions;
import com.torronix.scan.plugin.internal.SystemPropertyReader;
import com.torronix.scan.plugin.internal.common.system.BuildEnvironment;
import com.torronix.scan.plugin.internal.logging.BuildLogger;
import com.torronix.scan.plugin.resources.PluginResources;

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

public final class ForkedBackgroundUpload {

    /**
     * Holds the trimmed checksum after the first successful read and stays null while reads fail,
     * so a later call tries again.
     */
    private static String checksumCache;

    /**
     * Returns true only when the child creates its sentinel file within the wait budget. A missing
     * executable or JAR, or any exception while starting or feeding the process, is logged to
     * globalUploadFailureLog and yields false.
     */
    @SuppressFBWarnings(justification = "Forked process command is controlled")
    public static boolean forkUpload(BuildLogger logger, File globalUploadFailureLog, File dataDir, ForkSpec forkSpec) {
        try {
            Optional<Path> java = findJavaExecutable();
            if (!java.isPresent()) {
                BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Cannot find path to java executable.");
                return false;
            }
            Optional<Path> backgroundUploadJar = locateOrExtractJar(logger, globalUploadFailureLog, dataDir);
            if (!backgroundUploadJar.isPresent()) {
                return false;
            }
            // Standard error is merged into standard output and both are written to the upload's
            // output file, so the child's diagnostics end up in one file instead of a pipe that
            // nothing here reads.
            Process forked = Instrumented.start(new ProcessBuilder()
                .command(buildCommand(logger, java.get(), backgroundUploadJar.get()))
                .redirectErrorStream(true)
                .redirectOutput(forkSpec.upload.getOutputFile()), "com.torronix.scan.plugin.internal.m.a.c");
            // The spec travels over the child's standard input; closing the stream at the end of
            // the try block marks the end of the data for the reader on the other side.
            try (ObjectOutputStream oos = new ObjectOutputStream(forked.getOutputStream())) {
                ForkSpec.write(oos, forkSpec);
            }
            return awaitSentinel(forked, forkSpec.upload.getSentinelFile());
        } catch (Exception e) {
            BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Problem forking build scan upload", e);
            return false;
        }
    }

    /**
     * Polls every 100 ms until the sentinel appears, the child exits or the budget runs out; with
     * the default budget of 5000 ms that is about 50 checks. The sentinel is deleted once it has
     * been seen. An interrupt restores the thread's flag and counts as failure.
     */
    private static boolean awaitSentinel(Process forked, File sentinelFile) {
        long start = System.nanoTime();
        Duration budget =
            Duration.ofMillis(SystemPropertyReader.getLongPropertyOrDefault("develocity.backgroundUpload.forkedProcessWaitMillis", 5000L));
        Duration elapsed = Duration.ZERO;

        while (elapsed.compareTo(budget) < 0) {
            if (FileInterceptorsDeclaration.intercept_exists(sentinelFile, "com.torronix.scan.plugin.internal.m.a.c")) {
                sentinelFile.delete();
                return true;
            }
            // A child that has exited without writing the sentinel can no longer write it, so
            // waiting longer cannot change the result.
            if (!forked.isAlive()) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                return false;
            }
            // Elapsed time comes from nanoTime differences, which are monotonic and not affected
            // by wall-clock changes.
            elapsed = Duration.ofNanos(System.nanoTime() - start);
        }
        /*
         * If we get here we didn't receive a sentinel file within the budget and the process was
         * still alive.
         */
        return false;
    }

    /**
     * The command is the absolute java path, then optional debug, synthetic error and synthetic
     * sleep flags, then any SSL-related system properties of this JVM, then -jar with the JAR
     * path. JVM options have to come before -jar to apply to the child.
     */
    private static List<String> buildCommand(BuildLogger logger, Path java, Path backgroundUploadJar) {
        List<String> command = new ArrayList<>();
        command.add(java.toFile().getAbsolutePath());
        if (SystemPropertyReader.getBooleanProperty("develocity.backgroundUpload.debug")) {
            logger.info("Waiting for debugger to attach on port 5006");
            // With suspend=y the child waits until a debugger attaches on port 5006 before it runs
            // any code.
            command.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=*:5006");
        }
        if (SystemPropertyReader.getBooleanProperty("develocity.backgroundUpload.forkedProcessSyntheticError")) {
            command.add("-Ddevelocity.backgroundUpload.forkedProcessSyntheticError=true");
        }
        // A null default means the flag is added only when the property is actually set; a value
        // of 250 becomes -Ddevelocity.backgroundUpload.forkedProcessSyntheticSleepMillis=250.
        Long syntheticSleep =
            SystemPropertyReader.getLongPropertyOrDefault("develocity.backgroundUpload.forkedProcessSyntheticSleepMillis", null);
        if (syntheticSleep != null) {
            command.add("-Ddevelocity.backgroundUpload.forkedProcessSyntheticSleepMillis=" + syntheticSleep);
        }
        command.addAll(sslSystemPropertyFlags(Instrumented.systemProperties("com.torronix.scan.plugin.internal.m.a.c")));
        command.add("-jar");
        command.add(backgroundUploadJar.toFile().getAbsolutePath());
        return command;
    }

    /**
     * Translate the properties starting with {@code javax.net.ssl} or {@code javax.net.debug} into {@code -D} flags
     * for the forked JVM.
     */
    static Set<String> sslSystemPropertyFlags(Properties systemProperties) {
        // A property javax.net.ssl.trustStoreType with value PKCS12 becomes
        // -Djavax.net.ssl.trustStoreType=PKCS12. The values are not quoted, since each flag is its
        // own element of the command list, and as a Set the flags have no defined order.
        return systemProperties
            .stringPropertyNames()
            .stream()
            .filter((Predicate<String> & Serializable) s -> s.startsWith("javax.net.ssl") || s.startsWith("javax.net.debug"))
            .map((Function<String, String> & Serializable) s -> "-D" + s + "=" + systemProperties.get(s))
            .collect(Collectors.toSet());
    }

    /**
     * Resolves java.home/bin/java, or java.exe on Windows, so the child runs on the Java
     * installation named by this process's java.home; the result is empty if the property is unset
     * or the file does not exist.
     */
    private static Optional<Path> findJavaExecutable() {
        String javaHome = Instrumented.systemProperty("java.home", "com.torronix.scan.plugin.internal.m.a.c");
        if (javaHome == null) {
            return Optional.empty();
        }

        String executableName = BuildEnvironment.getInstance().isWindows() ? "java.exe" : "java";
        Path pathToJava = Paths.get(javaHome, "bin", executableName);
        if (!FileInterceptorsDeclaration.intercept_exists(pathToJava.toFile(), "com.torronix.scan.plugin.internal.m.a.c")) {
            return Optional.empty();
        }
        return Optional.of(pathToJava);
    }

    @SuppressFBWarnings("PATH_TRAVERSAL_IN")
    private static Optional<Path> locateOrExtractJar(BuildLogger logger, File globalUploadFailureLog, File dataDir) {
        String checksum = readChecksum(logger, globalUploadFailureLog);
        if (checksum == null) {
            return Optional.empty();
        }

        String backgroundUploadFile = "gradle-build-scan-background-upload-" + checksum + ".jar";
        Path backgroundUploadJar = new File(dataDir, backgroundUploadFile).toPath();
        if (NioFileInterceptors.intercept_exists(backgroundUploadJar, new LinkOption[] {}, "com.torronix.scan.plugin.internal.m.a.c")) {
            return Optional.of(backgroundUploadJar);
        }

        URL resource = findResource("background-upload.jar.embed");
        if (resource == null) {
            BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Could not find background upload JAR.");
            return Optional.empty();
        }

        // mkdirs returns false when the directory already exists, so the isDirectory check keeps
        // that case from counting as a failure.
        if (!dataDir.mkdirs() && !FileInterceptorsDeclaration.intercept_isDirectory(dataDir, "com.torronix.scan.plugin.internal.m.a.c")) {
            BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Could not create directory " + dataDir.getAbsolutePath() + ".");
            return Optional.empty();
        }

        // Unpacking goes to a sibling file with a random suffix first, so concurrent builds never
        // write into the same file, and the final name only appears through the atomic rename.
        Path tmpJar = new File(backgroundUploadJar.toAbsolutePath() + "." + UUID.randomUUID()).toPath();
        try (InputStream in = resource.openStream(); OutputStream out = Files.newOutputStream(tmpJar)) {
            Exceptions.copy(in, out);
        } catch (IOException e) {
            BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Failed to unpack background upload JAR", e);
            return Optional.empty();
        }

        /*
         * If the move fails but a JAR with the same checksum already exists, that JAR is used.
         */
        try {
            Files.move(tmpJar, backgroundUploadJar, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // Only an absent target makes the failed move an error; the temporary file is then
            // deleted, and a failed delete is logged without being propagated.
            if (!NioFileInterceptors.intercept_exists(backgroundUploadJar, new LinkOption[] {}, "com.torronix.scan.plugin.internal.m.a.c")) {
                BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Failed to move tmp background upload JAR", e);
                try {
                    Files.deleteIfExists(tmpJar);
                } catch (IOException ex) {
                    BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Failed to delete tmp background upload JAR", ex);
                }
                return Optional.empty();
            }
        }

        return Optional.of(backgroundUploadJar);
    }

    /**
     * After one successful read, later calls return the cached string without touching the
     * classpath. A missing or unreadable resource, or one that is empty after trimming, is logged
     * and returns null, which locateOrExtractJar treats as no JAR.
     */
    private static String readChecksum(BuildLogger logger, File globalUploadFailureLog) {
        if (checksumCache != null) {
            return checksumCache;
        }

        URL resource = findResource("background-upload.jar.checksum");
        if (resource == null) {
            BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Could not find background upload JAR checksum.");
            return null;
        }

        String checksum;
        try {
            checksum = Exceptions.readText(resource.openStream()).trim();
        } catch (IOException e) {
            BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Could not read background upload JAR checksum.", e);
            return null;
        }
        if (checksum.isEmpty()) {
            BackgroundUploadLog.logFailure(logger, globalUploadFailureLog, "Background upload JAR checksum is empty.");
            return null;
        }
        checksumCache = checksum;
        return checksum;
    }

    /**
     * The leading slash makes the path absolute, so the lookup goes through PluginResources' class
     * loader under /com/torronix/scan/ regardless of that class's own package.
     */
    private static URL findResource(String resource) {
        return PluginResources.class.getResource("/com/torronix/scan/" + resource);
    }

}
