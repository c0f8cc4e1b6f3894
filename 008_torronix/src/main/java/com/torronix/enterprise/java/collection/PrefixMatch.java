package com.torronix.enterprise.java.collection;

import java.io.Serializable;

/**
 * A key found by its prefix, with the value it goes with.
 */
public final class PrefixMatch<K, V> implements Serializable {

    private final K key;
    private final V value;

    private PrefixMatch(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> PrefixMatch<K, V> of(K key, V value) {
        return new PrefixMatch<>(key, value);
    }

    public K key() {
        return key;
    }

    public V value() {
        return value;
    }
}
