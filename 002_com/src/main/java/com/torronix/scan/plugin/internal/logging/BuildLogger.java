/*
 * Declares a logging contract with info, error and debug levels plus a category-based log. The
 * defaults send warn to log with the Failure category and both lifecycle forms to info or log. An
 * implementation therefore needs only the abstract methods.
 */
package com.torronix.scan.plugin.internal.logging;

/**
 * The messages of the build's own output.
 */
public interface BuildLogger {
    void info(String msg);

    void info(String msg, Throwable t);

    void log(LogCategory category, String msg);

    void error(String msg);

    void error(String msg, Throwable t);

    void debug(String msg);

    void debug(String msg, Throwable t);

    boolean isDebugEnabled();

    /**
     * A warning is told as a failure.
     */
    default void warn(String msg) {
        log(LogCategory.Failure, msg);
    }

    default void lifecycle(String msg) {
        info(msg);
    }

    default void lifecycle(LogCategory category, String msg) {
        log(category, msg);
    }

    enum LogCategory {
        Normal, Failure
    }
}
