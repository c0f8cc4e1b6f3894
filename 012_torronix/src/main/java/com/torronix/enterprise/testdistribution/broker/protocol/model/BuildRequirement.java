package com.torronix.enterprise.testdistribution.broker.protocol.model;

/**
 * A requirement a test task's executors must meet, as the build states it.
 */
public final class BuildRequirement {

    private final String value;

    private BuildRequirement(String value) {
        this.value = value;
    }

    public static BuildRequirement of(String value) {
        return new BuildRequirement(value);
    }

    public String asString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BuildRequirement && ((BuildRequirement) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
