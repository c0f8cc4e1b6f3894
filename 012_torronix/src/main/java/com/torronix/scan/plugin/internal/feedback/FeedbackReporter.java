package com.torronix.scan.plugin.internal.feedback;

/**
 * Where the plugin's messages to the user go.
 */
public interface FeedbackReporter {
    void warn(String message);
}
