/*
 * Unchecked exception that the plugin throws to stop the build with a readable message, with or
 * without a cause.
 */
package com.torronix.scan.plugin;

public class BuildScanException extends RuntimeException {

    public BuildScanException(String message) {
        super(message);
    }

    public BuildScanException(String message, Throwable e) {
        super(message, e);
    }

}
