package com.torronix.scan.plugin.internal.logging;

/**
 * The messages of the build's own output.
 */
public interface BuildLogger {
    void info(String msg);

    void warn(String msg);
}
