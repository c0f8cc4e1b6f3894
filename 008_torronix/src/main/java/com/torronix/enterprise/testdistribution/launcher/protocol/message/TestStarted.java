/*
 * An immutable message stating that a test began at an instant, with its TestInfo and the id of
 * the thread it ran on. The codec writes instant, test id, info and thread id in that order, and
 * reads them back in that order. FileRequestMessage carries it.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

import java.time.Instant;

/**
 * A test of the session started, on the given thread of the test JVM.
 */
public final class TestStarted implements TestMessage {

    /**
     * The thread id is boxed to a Long for writeObject. It is read back as a Long and unboxed by
     * the constructor call.
     */
    public static final Codec<TestStarted> INSTANCE = Codec.of(TestStarted.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.instant);
        codecs.writeObject(output, message.testId);
        codecs.writeObject(output, message.testInfo);
        codecs.writeObject(output, message.threadId);
    }, (codecs, input) -> new TestStarted((Instant) codecs.readObject(input), (TestId) codecs.readObject(input), (TestInfo) codecs.readObject(input), (Long) codecs.readObject(input)));

    private final Instant instant;
    private final TestId testId;
    private final TestInfo testInfo;
    /**
     * The id of the test JVM thread the test started on, stored as given.
     */
    private final long threadId;

    private TestStarted(Instant instant, TestId testId, TestInfo testInfo, long threadId) {
        this.instant = instant;
        this.testId = testId;
        this.testInfo = testInfo;
        this.threadId = threadId;
    }

    public static TestStarted create(Instant instant, TestId testId, TestInfo testInfo, long threadId) {
        return new TestStarted(instant, testId, testInfo, threadId);
    }

    public Instant getInstant() {
        return instant;
    }

    public TestId getTestId() {
        return testId;
    }

    public TestInfo getTestInfo() {
        return testInfo;
    }

    public long getThreadId() {
        return threadId;
    }

    @Override
    public String toString() {
        // Prints, for example, "TestStarted{<instant>, <test id>, TEST shouldAdd() in <parent>,
        // 1}", using TestInfo's summary.
        return "TestStarted{" + instant + ", " + testId + ", " + testInfo + ", " + threadId + "}";
    }
}
