package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * A test of the partition run under the given execution's test has started; the client records it
 * (and, in a real launcher, answers with the files it needs).
 */
public final class FileRequestMessage implements RequestMessage {

    public static final Codec<FileRequestMessage> INSTANCE = Codec.of(FileRequestMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.executionTestId);
        codecs.writeObject(output, message.started);
    }, (codecs, input) -> new FileRequestMessage((TestId) codecs.readObject(input), (TestStarted) codecs.readObject(input)));

    private final TestId executionTestId;
    private final TestStarted started;

    private FileRequestMessage(TestId executionTestId, TestStarted started) {
        this.executionTestId = executionTestId;
        this.started = started;
    }

    public static FileRequestMessage create(TestId executionTestId, TestStarted started) {
        return new FileRequestMessage(executionTestId, started);
    }

    public TestId getExecutionTestId() {
        return executionTestId;
    }

    public TestId getTestId() {
        return started.getTestId();
    }

    public TestStarted getStarted() {
        return started;
    }

    @Override
    public String toString() {
        return "FileRequestMessage{" + executionTestId + ", " + started + "}";
    }

}
