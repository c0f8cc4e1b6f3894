package com.torronix.scan.plugin.internal.common;

/**
 * Takes the parts of a value, in a fixed order, into one hash.
 */
public interface HashSpec {

    void putString(String value);

}
