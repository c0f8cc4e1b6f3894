package com.torronix.scan.plugin.internal.feedback;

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
}
