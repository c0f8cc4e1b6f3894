package com.torronix.scan.plugin.internal.keyed;

/**
 * Says what identifies a value of a type that does not say it itself.
 */
public interface SpecWriter<T> {
    void write(T value, SpecBuilder spec);
}
