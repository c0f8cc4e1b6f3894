/*
 * MessageLogger backed by a Gradle Logger and obtained through forGradle or create. The plain
 * levels pass straight through. errorWithCause either logs the full exception or, when stack
 * traces are off, joins the messages of the cause chain into one indented error text.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.gradleplugin.GradleEnterprisePlugin;

import java.util.ArrayList;

import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

public final class GradlePluginLogger implements MessageLogger {

    private final Logger logger;
    private final boolean printStacktrace;

    private GradlePluginLogger(Logger logger, boolean printStacktrace) {
        this.logger = logger;
        this.printStacktrace = printStacktrace;
    }

    @Override
    public void errorWithCause(String message, Exception failure) {
        if (printStacktrace) {
            logger.error(message, failure);
        } else {
            ArrayList<String> messages = new ArrayList<>();
            messages.add(message);
            // Walks the cause chain and stops at the first cause without a message. For "Upload
            // failed" with an IOException "timeout" caused by one saying "reset", the output is
            // "Upload failed", followed by tab-indented lines "timeout" and "reset".
            for (Throwable c = failure; c != null && c.getMessage() != null; c = c.getCause()) {
                messages.add(c.getMessage());
            }
            logger.error(String.join("\n\t", messages));
        }
    }

    @Override
    public void quiet(String message) {
        logger.quiet(message);
    }

    @Override
    public void lifecycle(String message) {
        logger.lifecycle(message);
    }

    @Override
    public void warn(String message) {
        logger.warn(message);
    }

    @Override
    public void error(String message) {
        logger.error(message);
    }

    public static GradlePluginLogger forGradle(Gradle gradle) {
        // Logs under the GradleEnterprisePlugin class name, whichever plugin is running.
        return create(gradle, Logging.getLogger(GradleEnterprisePlugin.class));
    }

    public static GradlePluginLogger create(Gradle gradle, Logger logger) {
        return new GradlePluginLogger(logger, shouldPrintStacktrace(gradle));
    }

    private static boolean shouldPrintStacktrace(Gradle gradle) {
        // Stack traces are printed for any show-stacktrace setting other than INTERNAL_EXCEPTIONS,
        // which is Gradle's setting when neither --stacktrace nor --full-stacktrace is given.
        return !gradle.getStartParameter().getShowStacktrace().name().equals("INTERNAL_EXCEPTIONS");
    }
}
