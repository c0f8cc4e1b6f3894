package com.torronix.scan.plugin.internal.logging;

/**
 * The plain messages of the plugin's clients.
 */
public interface Logger {
    void info(String msg);
}
