/*
 * An immutable message carrying text that a test wrote, with its time, test id and stream. The
 * codec writes instant, test id, stream and text in that order, and reads them back in that order.
 * WorkerRequestMessage wraps it to send test output.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

import java.time.Instant;

/**
 * A test wrote to standard output or error.
 */
public final class TestOutput implements TestMessage {

    /**
     * The four fields must be read back in this same order, because the reader's casts run left to
     * right.
     */
    public static final Codec<TestOutput> INSTANCE = Codec.of(TestOutput.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.instant);
        codecs.writeObject(output, message.testId);
        codecs.writeObject(output, message.destination);
        codecs.writeObject(output, message.message);
    }, (codecs, input) -> new TestOutput((Instant) codecs.readObject(input), (TestId) codecs.readObject(input), (JvmOutputChannel.Channel) codecs.readObject(input), (String) codecs.readObject(input)));

    private final Instant instant;
    private final TestId testId;
    /**
     * Which stream the text went to, standard output or standard error.
     */
    private final JvmOutputChannel.Channel destination;
    /**
     * The written text as given to create.
     */
    private final String message;

    private TestOutput(Instant instant, TestId testId, JvmOutputChannel.Channel destination, String message) {
        this.instant = instant;
        this.testId = testId;
        this.destination = destination;
        this.message = message;
    }

    public static TestOutput create(Instant instant, TestId testId, JvmOutputChannel.Channel destination, String message) {
        return new TestOutput(instant, testId, destination, message);
    }

    public Instant getInstant() {
        return instant;
    }

    public TestId getTestId() {
        return testId;
    }

    public JvmOutputChannel.Channel getDestination() {
        return destination;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Includes the stream and the full text, so a long output makes a long log line.
        return "TestOutput{" + instant + ", " + testId + ", " + destination + ", " + message + "}";
    }
}
