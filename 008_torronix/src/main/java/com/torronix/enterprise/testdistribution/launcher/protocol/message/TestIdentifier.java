package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.Objects;

/**
 * The unique id of a test as the JUnit Platform gives it, e.g. {@code [engine:junit-jupiter]/[class:a.BTest]/[method:c()]}.
 */
public final class TestIdentifier {

    private final String value;

    private TestIdentifier(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    public static TestIdentifier of(String value) {
        return new TestIdentifier(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TestIdentifier && value.equals(((TestIdentifier) o).value);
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
