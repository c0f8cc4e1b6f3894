package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * The outcome a test request reports for a test.
 */
public final class TestOutcome {

    public enum Outcome {
        PASSED,
        FAILED,
        SKIPPED
    }

    public static final Codec<TestOutcome> INSTANCE = Codec.of(TestOutcome.class, (codecs, output, outcome) -> codecs.writeObject(output, outcome.outcome),
        (codecs, input) -> new TestOutcome((Outcome) codecs.readObject(input)));

    private final Outcome outcome;

    private TestOutcome(Outcome outcome) {
        this.outcome = outcome;
    }

    public static TestOutcome create(Outcome outcome) {
        return new TestOutcome(outcome);
    }

    public Outcome getOutcome() {
        return outcome;
    }

    @Override
    public String toString() {
        return outcome.toString();
    }
}
