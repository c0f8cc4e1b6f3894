/*
 * Pairs a PASSED, FAILED or SKIPPED outcome with an optional failure. The codec writes the outcome
 * and then the failure, and reads them back in that order. The failed factory is the one that
 * attaches a failure.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

import java.util.Optional;

/**
 * The outcome a test request reports for a test, with the failure of a failed one.
 */
public final class TestOutcome {

    public enum Outcome {
        PASSED,
        FAILED,
        SKIPPED
    }

    /**
     * The failure is written even when it is absent, so the reader always consumes two values.
     */
    public static final Codec<TestOutcome> INSTANCE = Codec.of(TestOutcome.class, (codecs, output, outcome) -> {
        codecs.writeObject(output, outcome.outcome);
        codecs.writeObject(output, outcome.failure);
    }, (codecs, input) -> new TestOutcome((Outcome) codecs.readObject(input), (TestFailure) codecs.readObject(input)));

    private final Outcome outcome;
    private final TestFailure failure;

    private TestOutcome(Outcome outcome, TestFailure failure) {
        this.outcome = outcome;
        this.failure = failure;
    }

    /**
     * Never attaches a failure, even when FAILED is passed in. getFailure is then empty.
     */
    public static TestOutcome create(Outcome outcome) {
        return new TestOutcome(outcome, null);
    }

    /**
     * Always sets FAILED and keeps the given failure.
     */
    public static TestOutcome failed(TestFailure failure) {
        return new TestOutcome(Outcome.FAILED, failure);
    }

    /**
     * Empty whenever the outcome was built by create, so callers must handle a FAILED outcome that
     * has no failure.
     */
    public Optional<TestFailure> getFailure() {
        return Optional.ofNullable(failure);
    }

    public Outcome getOutcome() {
        return outcome;
    }

    @Override
    public String toString() {
        // Shows only the outcome name, never the failure.
        return outcome.toString();
    }
}
