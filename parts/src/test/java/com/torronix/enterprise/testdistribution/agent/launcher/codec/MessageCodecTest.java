/*
 * Round-trips launcher protocol messages through the shared MessageCodec: each message is encoded,
 * decoded, compared by class and by toString, then encoded again to prove the byte form is stable.
 * Fields that toString might not show are read back directly for one TestStarted and one
 * TestFinished. A second test sends a SerializedFailure inside a SessionOpenFailedMessage and
 * rebuilds it through a caller-supplied factory, checking that the cause chain survives the wire.
 */
package com.torronix.enterprise.testdistribution.agent.launcher.codec;

import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionCloseFailedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionClosedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionOpenFailedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionOpenedMessage;
import com.torronix.enterprise.testdistribution.jvmargs.CloseSessionMessage;
import com.torronix.enterprise.testdistribution.jvmargs.JvmTerminationMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionFailedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputChannel;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFinished;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutcome;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutput;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestStarted;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

class MessageCodecTest {

    /**
     * A single codec instance is used for every encode and decode in both tests.
     */
    private static final MessageCodec CODEC = MessageCodec.instance();
    /**
     * Nine fractional digits make the later getInstant equality fail if the codec dropped
     * sub-millisecond precision.
     */
    private static final Instant NOW = Instant.parse("2026-12-14T22:00:00.123456789Z");
    private static final TestId CLASS_ID = TestId.of("[engine:junit-jupiter]/[class:sample.SampleTest]");
    /**
     * METHOD_ID lies under CLASS_ID, and CLASS_ID is used as its parent id in the TestInfo below.
     */
    private static final TestId METHOD_ID = TestId.of("[engine:junit-jupiter]/[class:sample.SampleTest]/[method:fails()]");

    @Test
    void sessionAndTestEventMessagesSurviveARoundTrip() {
        // A three-level cause chain (AssertionError, UncheckedIOException, IOException) reused by
        // every message type that carries a failure.
        SerializedFailure failure = SerializedFailure.from(new AssertionError("expected 1", new UncheckedIOException(new IOException("disk"))));
        // The list spans session open and close, test start, output and finish, test requests,
        // execution failure, JVM output and termination; the first TestStarted has a null parent,
        // so an absent optional field is covered too.
        for (LauncherMessage message : List.of(
            SessionOpenedMessage.create(),
            SessionOpenFailedMessage.create(failure),
            TestStarted.create(NOW, CLASS_ID, TestInfo.create(TestInfo.Type.CONTAINER, "sample.SampleTest", "SampleTest", null), 0),
            TestStarted.create(NOW, METHOD_ID, TestInfo.create(TestInfo.Type.TEST, "fails()", "fails()", CLASS_ID), 17),
            TestOutput.create(NOW, METHOD_ID, JvmOutputChannel.Channel.STD_ERR, "about to fail\n"),
            TestFinished.create(NOW, METHOD_ID, TestResult.create(TestResult.Status.FAILED, TestFailure.create(failure))),
            TestFinished.create(NOW, CLASS_ID, TestResult.create(TestResult.Status.SUCCESSFUL)),
            TestRequestMessage.create(CLASS_ID, METHOD_ID, TestOutcome.create(TestOutcome.Outcome.SKIPPED)),
            ExecutionFailedMessage.create(failure, true),
            JvmOutputMessage.create(JvmOutputChannel.Channel.STD_OUT, "Listening for transport dt_socket"),
            JvmTerminationMessage.create("exit code 137"),
            CloseSessionMessage.create(),
            SessionClosedMessage.create(),
            SessionCloseFailedMessage.create(failure))) {
            byte[] bytes = CODEC.encode(message);
            LauncherMessage decoded = CODEC.decode(bytes);
            // Class and toString equality stand in for field equality, and identical bytes on
            // re-encoding catch a field that decodes to a different value or is lost.
            assertEquals(message.getClass(), decoded.getClass());
            assertEquals(message.toString(), decoded.toString());
            assertArrayEquals(bytes, CODEC.encode(decoded));
        }

        // Thread id 17 and the parent id are checked field by field after a round trip, in case
        // toString omits them.
        TestStarted started = (TestStarted) CODEC.decode(CODEC.encode(TestStarted.create(NOW, METHOD_ID, TestInfo.create(TestInfo.Type.TEST, "fails()", "fails()", CLASS_ID), 17)));
        assertEquals(NOW, started.getInstant());
        assertEquals(CLASS_ID, started.getTestInfo().getParentId());
        assertEquals(17, started.getThreadId());
        TestFinished finished = (TestFinished) CODEC.decode(CODEC.encode(TestFinished.create(NOW, CLASS_ID, TestResult.create(TestResult.Status.SKIPPED))));
        assertEquals(TestResult.Status.SKIPPED, finished.getTestResult().getStatus());
        // A result built without a failure must decode to an empty Optional rather than to some
        // default failure.
        assertEquals(false, finished.getTestResult().getFailure().isPresent());
    }

    @Test
    void aFailureComesBackThroughTheFactoryWithItsCauses() {
        // The failure is taken from the decoded message, so convert works on what came back from
        // the bytes, not on the original object.
        SerializedFailure sent = ((SessionOpenFailedMessage) CODEC.decode(CODEC.encode(SessionOpenFailedMessage.create(
            SerializedFailure.from(new IllegalStateException("no JVM", new IOException("fork failed"))))))).getFailure();

        // The factory receives the class name, message, stack trace and already converted cause;
        // putting the class name into each message lets the assertions tell which original
        // throwable each level came from.
        Throwable converted = sent.convert((className, message, stackTrace, cause) -> new RuntimeException(className + ": " + message, cause));

        assertEquals("java.lang.IllegalStateException: no JVM", converted.getMessage());
        assertInstanceOf(RuntimeException.class, converted.getCause());
        assertEquals("java.io.IOException: fork failed", converted.getCause().getMessage());
        // The chain ends after IOException, so convert adds no extra level.
        assertNull(converted.getCause().getCause());
    }
}
