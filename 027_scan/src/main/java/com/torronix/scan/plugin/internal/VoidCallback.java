/*
 * Callback that takes no arguments and returns nothing.
 */
package com.torronix.scan.plugin.internal;

public interface VoidCallback {
    void execute();
}
