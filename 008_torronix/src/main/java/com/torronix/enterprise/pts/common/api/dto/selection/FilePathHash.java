package com.torronix.enterprise.pts.common.api.dto.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A 64-bit FNV-1a hash of a file path, so the server gets no names. Written as a
 * number; as a JSON object key, as its decimal text.
 */
public final class FilePathHash implements Serializable {

    private final long value;

    private FilePathHash(long value) {
        this.value = value;
    }

    @JsonCreator
    public static FilePathHash of(long value) {
        return new FilePathHash(value);
    }

    public static FilePathHash hashOf(String text) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hash ^= b & 0xff;
            hash *= 0x100000001b3L;
        }
        return of(hash);
    }

    @JsonValue
    public long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilePathHash && ((FilePathHash) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
