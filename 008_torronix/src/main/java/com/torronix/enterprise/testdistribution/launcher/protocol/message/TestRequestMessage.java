/*
 * An immutable request that reports the outcome of one test, run under an execution's test id. The
 * codec writes the execution test id, the test id and the outcome in that order, and reads them
 * back in that order. It implements RequestMessage.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * A test of the partition run under the given execution's test, with the outcome the launcher
 * reports for it.
 */
public final class TestRequestMessage implements RequestMessage {

    /**
     * Both ids are TestIds, so the order decides which one is which on read. Swapping the writes
     * would swap the ids without any error.
     */
    public static final Codec<TestRequestMessage> INSTANCE = Codec.of(TestRequestMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.executionTestId);
        codecs.writeObject(output, message.testId);
        codecs.writeObject(output, message.outcome);
    }, (codecs, input) -> new TestRequestMessage((TestId) codecs.readObject(input), (TestId) codecs.readObject(input), (TestOutcome) codecs.readObject(input)));

    /**
     * The id of the execution's test that this test ran under.
     */
    private final TestId executionTestId;
    /**
     * The id of the test the outcome is for.
     */
    private final TestId testId;
    private final TestOutcome outcome;

    private TestRequestMessage(TestId executionTestId, TestId testId, TestOutcome outcome) {
        this.executionTestId = executionTestId;
        this.testId = testId;
        this.outcome = outcome;
    }

    public static TestRequestMessage create(TestId executionTestId, TestId testId, TestOutcome outcome) {
        return new TestRequestMessage(executionTestId, testId, outcome);
    }

    public TestId getExecutionTestId() {
        return executionTestId;
    }

    public TestId getTestId() {
        return testId;
    }

    public TestOutcome getOutcome() {
        return outcome;
    }

    @Override
    public String toString() {
        // Prints, for example, "TestRequestMessage{<execution id>, <test id>, FAILED}", showing
        // only the outcome name.
        return "TestRequestMessage{" + executionTestId + ", " + testId + ", " + outcome + "}";
    }
}
