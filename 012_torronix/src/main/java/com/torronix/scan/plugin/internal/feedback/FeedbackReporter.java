package com.torronix.scan.plugin.internal.feedback;

import org.gradle.api.logging.Logging;

/**
 * Where the plugin's messages to the user go.
 */
public interface FeedbackReporter {
    void warn(String message);

    /**
     * A message on what the plugin does for the build (such as choosing another Edge).
     */
    default void report(String message) {
        warn(message);
    }

    /**
     * A detail of what the plugin found, logged at info level (shown with --info).
     */
    default void info(String message) {
        Logging.getLogger(FeedbackReporter.class).info(message);
    }

    default void debug(String message) {
        info(message);
    }

    default void error(String message, Throwable failure) {
        warn(message + ": " + failure);
    }
}
