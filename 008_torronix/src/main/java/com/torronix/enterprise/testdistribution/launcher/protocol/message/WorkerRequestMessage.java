/*
 * An immutable request that wraps a TestOutput together with the execution's test id it belongs
 * to. The codec writes the id and then the output, and reads them back in that order.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * What a running test of the partition printed.
 */
public final class WorkerRequestMessage implements RequestMessage {

    /**
     * The output is written as a nested object, so its own four fields follow the id on the wire.
     */
    public static final Codec<WorkerRequestMessage> INSTANCE = Codec.of(WorkerRequestMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.executionTestId);
        codecs.writeObject(output, message.output);
    }, (codecs, input) -> new WorkerRequestMessage((TestId) codecs.readObject(input), (TestOutput) codecs.readObject(input)));

    /**
     * The id of the execution's test the output belongs to. The output separately carries the id
     * of the test that printed it.
     */
    private final TestId executionTestId;
    private final TestOutput output;

    private WorkerRequestMessage(TestId executionTestId, TestOutput output) {
        this.executionTestId = executionTestId;
        this.output = output;
    }

    public static WorkerRequestMessage create(TestId executionTestId, TestOutput output) {
        return new WorkerRequestMessage(executionTestId, output);
    }

    public TestId getExecutionTestId() {
        return executionTestId;
    }

    public TestOutput getOutput() {
        return output;
    }

    @Override
    public String toString() {
        // Includes the TestOutput's full text, so a long output makes a long log line.
        return "WorkerRequestMessage{" + executionTestId + ", " + output + "}";
    }

}
