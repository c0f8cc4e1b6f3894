package com.torronix.enterprise.pts.common.api.dto.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A 64-bit FNV-1a hash of a class name, so the server gets no names. Written as a
 * number; as a JSON object key, as its decimal text.
 */
public final class ClassNameHash implements Serializable {

    private final long value;

    private ClassNameHash(long value) {
        this.value = value;
    }

    @JsonCreator
    public static ClassNameHash of(long value) {
        return new ClassNameHash(value);
    }

    public static ClassNameHash hashOf(String text) {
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
        return o instanceof ClassNameHash && ((ClassNameHash) o).value == value;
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
