package com.torronix.scan.plugin.internal.id;

/**
 * A sink for digesting of values, and compressing
 * them into a single digest.
 */
public interface DigestSink {
    /**
     * Callers feed the parts of one value in a fixed order. Md5DigestSink's digest depends on that
     * order.
     */
    void putString(String s);
    void putInteger(Integer i);
    void putLong(Long l);
    void putBoolean(boolean b);
}
