package com.torronix.ratpack.support;

/**
 * Instances shared by the services of one process.
 */
public final class SharedInstances {
    private static final SharedInstances INSTANCE = new SharedInstances();

    private SharedInstances() {
    }

    public static SharedInstances get() {
        return INSTANCE;
    }
}
