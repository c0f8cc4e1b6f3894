package com.torronix.enterprise.version;

/**
 * A version that can be ordered and checked for validity.
 */
public interface Versioned<T extends Versioned<T>> extends Comparable<T> {

    boolean isValid();
}
