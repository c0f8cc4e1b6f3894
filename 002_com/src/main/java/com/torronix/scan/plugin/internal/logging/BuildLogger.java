package com.torronix.scan.plugin.internal.logging;

/**
 * The messages of the build's own output.
 */
public interface BuildLogger {
    void info(String msg);

    void warn(String msg);

    default void lifecycle(String msg) {
        info(msg);
    }

    /**
     * A failure is told as a warning.
     */
    default void lifecycle(LogCategory category, String msg) {
        if (category == LogCategory.Failure) {
            warn(msg);
        } else {
            info(msg);
        }
    }

    enum LogCategory {
        Normal, Failure
    }
}
