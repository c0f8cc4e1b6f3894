package com.torronix.scan.plugin.internal.store;

/**
 * The ids values have in the scan. A value gets its id when first asked and keeps it until it is
 * released; asked for again after that, it gets a new one.
 */
public interface ValueStore<T> {

    long getId(T value);

    void release(T value);
}
