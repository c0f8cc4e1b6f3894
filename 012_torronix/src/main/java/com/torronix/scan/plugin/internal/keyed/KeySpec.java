package com.torronix.scan.plugin.internal.keyed;

/**
 * A value that says what identifies it.
 */
public interface KeySpec {
    void writeTo(SpecBuilder spec);
}
