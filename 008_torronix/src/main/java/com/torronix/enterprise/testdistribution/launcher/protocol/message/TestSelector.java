package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.Objects;

/**
 * A JUnit Platform discovery selector in its string form (e.g. {@code method:a.BTest#c()}), used when a
 * retry names tests that have no unique id of their own yet, such as dynamic tests.
 */
public final class TestSelector {

    private final String value;

    private TestSelector(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    public static TestSelector of(String value) {
        return new TestSelector(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TestSelector && value.equals(((TestSelector) o).value);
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
