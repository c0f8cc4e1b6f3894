package com.torronix.scan.plugin.internal.id;

/**
 * Hash the value represented by {@code T}.
 */
public interface ValueHasher<T> {

    /**
     * Feed the parts of the value into the given {@link DigestSink}.
     */
    void hashInto(T t, DigestSink sink);
}
