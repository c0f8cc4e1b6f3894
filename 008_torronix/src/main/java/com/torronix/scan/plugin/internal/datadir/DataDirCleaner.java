package com.torronix.scan.plugin.internal.datadir;

import com.torronix.scan.plugin.internal.logging.BuildLogger;
import com.torronix.scan.plugin.internal.resourceusage.capture.ExecutorFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.gradle.internal.classpath.declarations.NioFileInterceptors;

/**
 * Deletes old files and old empty directories under the provided directory.
 */
public final class DataDirCleaner {

    /**
     * Files are deleted once unmodified for more than 30 days. Directories use a shorter one-day
     * age, but only when they are also empty.
     */
    private static final Duration OLD_FILE_AGE = Duration.ofDays(30);
    private static final Duration OLD_DIR_AGE = Duration.ofDays(1);

    /**
     * @param dir the directory to clean
     * @param now supply a fixed value to use as the current timestamp
     * @return an object that can be used to block until the cleanup has completed, and report results
     */
    public static CleanupResult cleanAsync(File dir, Instant now) {
        ExecutorService executorService = ExecutorFactory.newSingleThread("gradle-enterprise-data-dir-cleaner");
        Future<List<CleanupFailure>> futureFailures = executorService.submit(
            (Callable<List<CleanupFailure>> & Serializable) () -> {
                // Besides errors, this list also holds informational "Deleting ..." entries with a
                // null cause. Only the walking task writes to it, and the caller reads it through
                // the Future.
                List<CleanupFailure> failures = new ArrayList<>();
                cleanDirectory(dir.toPath(), now, failures);
                return failures;
            }
        );
        // Shutdown still runs the task submitted above but accepts no further tasks, so the
        // executor is not left waiting for more work.
        executorService.shutdown();
        // await never throws. Any exception from get, whether an interruption or a failure inside
        // the task, becomes a single failure entry.
        return (CleanupResult & Serializable) () -> {
            try {
                return futureFailures.get();
            } catch (Exception e) {
                return Collections.singletonList(new CleanupFailure("Data dir clean failed", e));
            }
        };
    }

    private static void cleanDirectory(Path dir, Instant now, List<CleanupFailure> failures) {
        try {
            Files.walkFileTree(dir, new FileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    try {
                        // For example, a file modified 31 days before now is deleted. One modified
                        // exactly 30 days before is kept, because the comparison is strict.
                        if (isExpired(now, attrs.lastModifiedTime().toInstant(), OLD_FILE_AGE)) {
                            // The message is recorded before the delete, so it is logged even when
                            // the delete succeeds. A failed delete adds a second entry below.
                            failures.add(new CleanupFailure("Deleting old file " + file, null));
                            Files.delete(file);
                        }
                    } catch (Exception e) {
                        failures.add(new CleanupFailure("Failed to test or delete file " + file, e));
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                    failures.add(new CleanupFailure("Failed to visit file " + file, exc));
                    // continue visit
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
                    try {
                        // Removing an entry usually updates a directory's modification time. A
                        // directory emptied during this same walk therefore is not yet a day old,
                        // and a later run removes it.
                        if (isExpired(now, Files.getLastModifiedTime(dir).toInstant(), OLD_DIR_AGE)) {
                            if (isEmptyDir(dir)) {
                                failures.add(new CleanupFailure("Deleting old dir " + dir, null));
                                Files.delete(dir);
                            }
                        }
                    } catch (Exception e) {
                        failures.add(new CleanupFailure("Failed to test or delete dir " + dir, e));
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            failures.add(new CleanupFailure("File tree walk failed", e));
        }
    }

    private static boolean isExpired(Instant now, Instant instant, Duration fileRetentionPeriod) {
        // The period is added to the timestamp, and the result must be strictly before now.
        return instant.plus(fileRetentionPeriod).isBefore(now); // instant < now - retentionPeriod
    }

    private static boolean isEmptyDir(Path directory) throws IOException {
        try (DirectoryStream<Path> directoryStream = NioFileInterceptors.intercept_newDirectoryStream(directory,
                "com.torronix.scan.plugin.internal.e.a")) {
            // Only the first entry is checked, so a large directory is never fully listed. The
            // stream is closed by the try block.
            return !directoryStream.iterator().hasNext();
        }
    }

    /**
     * The result of a {@link #cleanAsync(File, Instant) clean operation}.
     */
    public interface CleanupResult {
        /**
         * Blocks until the clean operation has completed.
         *
         * @return a list of messages and errors recorded during the clean operation, if any
         */
        List<CleanupFailure> await();

        /**
         * Reports the {@link #await() result} of the clean operation via the supplied {@link BuildLogger}.
         *
         * @param logging where to write results to
         */
        default void report(BuildLogger logging) {
            for (CleanupFailure failure : await()) {
                // A null cause marks an informational entry rather than an error.
                if (failure.cause == null) {
                    logging.debug(failure.message);
                } else {
                    logging.debug(failure.message, failure.cause);
                }
            }
        }
    }

    /**
     * A message, with an optional cause, recorded during the clean operation.
     */
    public static final class CleanupFailure {
        public final String message;
        public final Throwable cause;

        CleanupFailure(String message, Throwable cause) {
            this.message = message;
            this.cause = cause;
        }
    }

}
