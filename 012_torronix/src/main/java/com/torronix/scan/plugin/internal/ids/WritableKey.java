package com.torronix.scan.plugin.internal.ids;

/**
 * A key that writes what identifies it, field by field.
 */
public interface WritableKey {
    void writeTo(KeyWriter spec);
}
