/*
 * Holds one shared codec for every launcher message of a session: a table of numbered sub-codecs,
 * from plain values such as ints, strings and instants up to whole message types, built once when
 * the class loads. encode turns a message into a fresh byte array through a growing Kryo output
 * buffer, and decode reads such an array back into a message. The nested fields that message
 * codecs write with writeObject, such as failures and session ids, are among the registered types.
 */
package com.torronix.enterprise.testdistribution.agent.launcher.codec;

import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionCloseFailedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionClosedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionOpenFailedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionOpenedMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BooleanCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.EnumCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.IntCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.LongCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.NullCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ObjectCodec;
import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.common.protocol.CodecBuilder;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;
import com.torronix.enterprise.testdistribution.jvmargs.CloseJdwpMessage;
import com.torronix.enterprise.testdistribution.jvmargs.CloseSessionMessage;
import com.torronix.enterprise.testdistribution.jvmargs.ExecutePartitionMessage;
import com.torronix.enterprise.testdistribution.jvmargs.JdwpFailureMessage;
import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;
import com.torronix.enterprise.testdistribution.jvmargs.JvmTerminationMessage;
import com.torronix.enterprise.testdistribution.jvmargs.SessionOpenMessage;
import com.torronix.enterprise.testdistribution.jvmargs.StartJdwpProxyMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionFailedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionResultMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFinished;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutcome;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutput;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestStarted;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

import java.time.Instant;

/**
 * Encodes the launcher messages of a session to the bytes a broker envelope carries, and back.
 */
public final class MessageCodec {

    /**
     * Encodes an Instant as its epoch seconds in a zigzag varint, because seconds before the epoch
     * are negative. The nanosecond part follows as a positive-optimized varint, since getNano
     * always lies in 0..999,999,999. For 90 seconds and 500 nanoseconds past the epoch it writes
     * 90, then 500. The decoder reads the two values in the same order because Java evaluates the
     * arguments of ofEpochSecond left to right.
     */
    private static final Codec<Instant> INSTANT = Codec.of(Instant.class, (codecs, output, instant) -> {
        output.writeVarLong(instant.getEpochSecond(), false);
        output.writeVarInt(instant.getNano(), true);
    }, (codecs, input) -> Instant.ofEpochSecond(input.readVarLong(false), input.readVarInt(true)));

    /**
     * Registers each sub-codec under a fixed number for protocol version V2. The numbers mark what
     * follows in the encoded bytes, so changing or reusing a number alters the encoding. A new
     * type takes a number that is not used yet; 36 follows the last one.
     */
    private static final MessageCodec INSTANCE = new MessageCodec(CodecBuilder.of(LauncherMessage.class, ProtocolVersion.V2)
        .add(1, NullCodec.INSTANCE)
        .add(2, ObjectCodec.INSTANCE)
        .add(3, IntCodec.INSTANCE)
        .add(4, LongCodec.INSTANCE)
        .add(5, BooleanCodec.INSTANCE)
        .add(6, EnumCodec.INSTANCE)
        .add(7, INSTANT)
        .add(8, TestId.INSTANCE)
        .add(9, TestInfo.INSTANCE)
        .add(10, SerializedFailure.INSTANCE)
        .add(11, TestFailure.INSTANCE)
        .add(12, TestResult.INSTANCE)
        .add(13, TestStarted.INSTANCE)
        .add(14, TestOutput.INSTANCE)
        .add(15, TestFinished.INSTANCE)
        .add(16, JvmOutputMessage.INSTANCE)
        .add(17, JvmTerminationMessage.INSTANCE)
        .add(18, SessionOpenedMessage.INSTANCE)
        .add(19, SessionOpenFailedMessage.INSTANCE)
        .add(20, SessionClosedMessage.INSTANCE)
        .add(21, SessionCloseFailedMessage.INSTANCE)
        .add(22, CloseSessionMessage.INSTANCE)
        .add(23, TestOutcome.INSTANCE)
        .add(24, TestRequestMessage.INSTANCE)
        .add(25, ExecutionFailedMessage.INSTANCE)
        .add(26, SessionId.INSTANCE)
        .add(27, SessionOpenMessage.INSTANCE)
        .add(28, ExecutePartitionMessage.INSTANCE)
        .add(29, ExecutionResultMessage.INSTANCE)
        .add(30, FileRequestMessage.INSTANCE)
        .add(31, WorkerRequestMessage.INSTANCE)
        .add(32, StartJdwpProxyMessage.INSTANCE)
        .add(33, JdwpPacket.INSTANCE)
        .add(34, CloseJdwpMessage.INSTANCE)
        .add(35, JdwpFailureMessage.INSTANCE)
        .build());

    private final CodecBuilder<LauncherMessage> codec;

    private MessageCodec(CodecBuilder<LauncherMessage> codec) {
        this.codec = codec;
    }

    /**
     * Returns the single instance built when the class loads. The instance keeps no state between
     * calls, because each encode and decode creates its own Output or Input.
     */
    public static MessageCodec instance() {
        return INSTANCE;
    }

    public byte[] encode(LauncherMessage message) {
        // Starts with a 256-byte buffer. A maximum of -1 lets Kryo's Output grow as needed instead
        // of failing once 256 bytes are exceeded.
        Output output = new Output(256, -1);
        codec.encode(message, output);
        // toBytes returns a copy of only the bytes written so far, not the whole buffer.
        return output.toBytes();
    }

    public LauncherMessage decode(byte[] data) {
        // Reads from the start of the array. The array must be a whole, unmodified result of
        // encode with this same table.
        return codec.decode(new Input(data));
    }
}
