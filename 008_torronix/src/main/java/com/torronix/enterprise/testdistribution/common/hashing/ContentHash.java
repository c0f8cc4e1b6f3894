package com.torronix.enterprise.testdistribution.common.hashing;

import java.io.Serializable;

/**
 * The hash of a file's content, by which the broker asks for an input file.
 */
public final class ContentHash implements Serializable {

    private final String value;

    private ContentHash(String value) {
        this.value = value;
    }

    public static ContentHash of(String value) {
        return new ContentHash(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentHash && ((ContentHash) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
