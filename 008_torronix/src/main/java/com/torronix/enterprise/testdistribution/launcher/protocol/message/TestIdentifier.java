package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;

/**
 * A test of a test plan by its JUnit Platform unique id, e.g.
 * "[engine:junit-jupiter]/[class:com.example.FooTest]". The last segment's value (here the class
 * name) is what selection and the logs name it by.
 */
public final class TestIdentifier implements Serializable {

    private final String value;

    private TestIdentifier(String value) {
        this.value = value;
    }

    public static TestIdentifier of(String uniqueId) {
        return new TestIdentifier(uniqueId);
    }

    public String getValue() {
        return value;
    }

    /**
     * The value of the last "[type:value]" segment; the whole id when it has no such segment.
     */
    public String getLastSegment() {
        int start = value.lastIndexOf("/[");
        String segment = start < 0 ? value : value.substring(start + 1);
        int colon = segment.indexOf(':');
        if (!segment.startsWith("[") || !segment.endsWith("]") || colon < 0) {
            return value;
        }
        return segment.substring(colon + 1, segment.length() - 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TestIdentifier && ((TestIdentifier) o).value.equals(value);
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
