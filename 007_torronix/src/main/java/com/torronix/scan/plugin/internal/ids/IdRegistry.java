package com.torronix.scan.plugin.internal.ids;

/**
 * Hands out ids for values while they are registered: the same value gets the same id until it
 * is removed, and a value registered again afterwards gets a new id.
 */
public interface IdRegistry<T> {

    long idFor(T value);

    void remove(T value);
}
