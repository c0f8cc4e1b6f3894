package com.torronix.scan.plugin.internal.ids;

import java.util.List;

/**
 * What a {@link WritableKey} writes its fields to.
 */
public interface KeyWriter {
    void writeString(String value);

    /**
     * The key may be null.
     */
    void writeKey(WritableKey key);

    void writeKeys(List<? extends WritableKey> keys);
}
