package com.torronix.scan.plugin.internal.background;

import com.torronix.scan.plugin.internal.logging.BuildLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;

/**
 * Failures of background uploads: told to the build's output when there is one, and appended to
 * the failure log of the Gradle user home, which a later build reports.
 */
final class BackgroundUploadLog {

    static void logFailure(BuildLogger logger, File globalUploadFailureLog, String message) {
        logFailure(logger, globalUploadFailureLog, message, null);
    }

    static void logFailure(BuildLogger logger, File globalUploadFailureLog, String message, Throwable failure) {
        if (logger != null) {
            logger.warn("Background build scan upload: " + message + (failure == null ? "" : " (" + failure + ")"));
        }
        globalUploadFailureLog.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(globalUploadFailureLog, true))) {
            out.println(Instant.now() + " " + message);
            if (failure != null) {
                failure.printStackTrace(out);
            }
        } catch (IOException ignored) {
            // Nowhere left to report to.
        }
    }

    private BackgroundUploadLog() {
    }
}
