package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * A test or container of a session, as the launcher names it.
 */
public final class TestId {

    public static final Codec<TestId> INSTANCE = Codec.of(TestId.class, (codecs, output, id) -> output.writeString(id.value), (codecs, input) -> new TestId(input.readString()));

    private final String value;

    private TestId(String value) {
        this.value = value;
    }

    public static TestId of(String value) {
        return new TestId(value);
    }

    public String getValue() {
        return value;
    }

    /**
     * The value of the id's last segment, read as {@link TestIdentifier} reads it.
     */
    public String getLastSegment() {
        return TestIdentifier.of(value).getLastSegment();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TestId && ((TestId) o).value.equals(value);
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
