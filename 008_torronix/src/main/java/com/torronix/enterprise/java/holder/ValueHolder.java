package com.torronix.enterprise.java.holder;

/**
 * Holds one value that may be absent.
 */
public interface ValueHolder<T> {

    void set(T value);

    T get();

    boolean isPresent();
}
