/*
 * A callback taking no arguments and returning nothing, through one abstract method.
 */
package com.torronix.scan.plugin.internal;

public interface LifecycleHook {
    void run();
}
