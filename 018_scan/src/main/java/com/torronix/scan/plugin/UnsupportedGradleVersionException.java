/*
 * Thrown when the running Gradle is older than the plugin supports.
 */
package com.torronix.scan.plugin;

public class UnsupportedGradleVersionException extends BuildScanException {

    public UnsupportedGradleVersionException(String message) {
        super(message);
    }

}
