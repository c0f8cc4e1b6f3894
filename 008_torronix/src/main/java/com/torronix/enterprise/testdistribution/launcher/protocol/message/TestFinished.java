/*
 * An immutable message stating that a test ended at an instant with a given result. The codec
 * writes instant, test id and result in that order, and the reader rebuilds the message in the
 * same order. getTestId lets callers handle it through the TestMessage interface.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

import java.time.Instant;

/**
 * A test of the session finished.
 */
public final class TestFinished implements TestMessage {

    /**
     * The order instant, testId, testResult is the wire format, and the reader's casts must follow
     * it exactly.
     */
    public static final Codec<TestFinished> INSTANCE = Codec.of(TestFinished.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.instant);
        codecs.writeObject(output, message.testId);
        codecs.writeObject(output, message.testResult);
    }, (codecs, input) -> new TestFinished((Instant) codecs.readObject(input), (TestId) codecs.readObject(input), (TestResult) codecs.readObject(input)));

    /**
     * The time the test ended, used as-is from create.
     */
    private final Instant instant;
    private final TestId testId;
    /**
     * Holds the status and, for a failure, its cause.
     */
    private final TestResult testResult;

    private TestFinished(Instant instant, TestId testId, TestResult testResult) {
        this.instant = instant;
        this.testId = testId;
        this.testResult = testResult;
    }

    public static TestFinished create(Instant instant, TestId testId, TestResult testResult) {
        return new TestFinished(instant, testId, testResult);
    }

    public Instant getInstant() {
        return instant;
    }

    public TestId getTestId() {
        return testId;
    }

    public TestResult getTestResult() {
        return testResult;
    }

    @Override
    public String toString() {
        // Prints, for example, "TestFinished{<instant>, <test id>, FAILED
        // (java.lang.AssertionError: boom)}", using TestResult's own text.
        return "TestFinished{" + instant + ", " + testId + ", " + testResult + "}";
    }
}
