package com.torronix.scan.plugin.internal.store;

/**
 * The ids values have in the scan.
 */
public interface ValueStore<T> {

    long getId(T value);
}
