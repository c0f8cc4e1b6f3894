/*
 * Wraps a SerializedFailure as the reason a test failed. Its codec delegates entirely to that
 * failure's own encoding.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Why a test failed.
 */
public final class TestFailure {

    /**
     * The single field is written as a nested object, so the wire form is just the
     * SerializedFailure's layout.
     */
    public static final Codec<TestFailure> INSTANCE = Codec.of(TestFailure.class, (codecs, output, failure) -> codecs.writeObject(output, failure.failure),
        (codecs, input) -> new TestFailure((SerializedFailure) codecs.readObject(input)));

    private final SerializedFailure failure;

    private TestFailure(SerializedFailure failure) {
        this.failure = failure;
    }

    public static TestFailure create(SerializedFailure failure) {
        return new TestFailure(failure);
    }

    public SerializedFailure getFailure() {
        return failure;
    }

    @Override
    public String toString() {
        // Shows the failure as "class: message", for example "java.lang.AssertionError: expected
        // 1".
        return failure.toString();
    }
}
