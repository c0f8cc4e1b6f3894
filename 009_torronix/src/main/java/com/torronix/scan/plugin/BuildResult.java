package com.torronix.scan.plugin;

/**
 * The outcome of the build, handed to the buildFinished actions.
 */
public interface BuildResult {

    /**
     * Null when the build succeeded.
     */
    Throwable getFailure();
}
