/*
 * Pairs a SUCCESSFUL, SKIPPED or FAILED status with an optional failure. The codec writes the
 * status and then the failure, and reads them back in that order. TestFinished carries it.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

import java.util.Optional;

/**
 * How a test ended, with its failure when it failed.
 */
public final class TestResult {

    public enum Status {
        SUCCESSFUL,
        SKIPPED,
        FAILED
    }

    /**
     * The failure field is written even when it is absent, so the reader always reads two values.
     */
    public static final Codec<TestResult> INSTANCE = Codec.of(TestResult.class, (codecs, output, result) -> {
        codecs.writeObject(output, result.status);
        codecs.writeObject(output, result.failure);
    }, (codecs, input) -> new TestResult((Status) codecs.readObject(input), (TestFailure) codecs.readObject(input)));

    private final Status status;
    private final TestFailure failure;

    private TestResult(Status status, TestFailure failure) {
        this.status = status;
        this.failure = failure;
    }

    public static TestResult create(Status status) {
        return new TestResult(status, null);
    }

    /**
     * Does not check that the status matches, so a failure can be attached to any status.
     */
    public static TestResult create(Status status, TestFailure failure) {
        return new TestResult(status, failure);
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Empty when no failure was given, whatever the status.
     */
    public Optional<TestFailure> getFailure() {
        return Optional.ofNullable(failure);
    }

    @Override
    public String toString() {
        // Gives "FAILED (java.lang.AssertionError: boom)" with a failure, or just "SUCCESSFUL"
        // without one.
        return failure == null ? status.toString() : status + " (" + failure + ")";
    }
}
