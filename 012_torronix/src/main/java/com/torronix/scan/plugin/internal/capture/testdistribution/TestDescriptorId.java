package com.torronix.scan.plugin.internal.capture.testdistribution;

/**
 * A test of a distributed test task, by the id its executor gave it.
 */
public final class TestDescriptorId {

    private final String value;

    private TestDescriptorId(String value) {
        this.value = value;
    }

    public static TestDescriptorId of(String value) {
        return new TestDescriptorId(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TestDescriptorId && ((TestDescriptorId) o).value.equals(value);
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
