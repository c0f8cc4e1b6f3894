/*
 * Exercises MessageRegistry's two codec families, the frame messages per ProtocolVersion and the
 * artifact messages, by encoding each message into a Kryo Output, decoding it from an Input and
 * comparing class, toString and re-encoded bytes. The frame codec is also checked to be cached per
 * version. The last test shows what a codec refuses: bytes of the other family, a type with no
 * registered codec, and two codecs registered under the same number.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.transfer;

import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerEnvelope;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.FileChunkMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.OutputFileRequest;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.AgentEstimationMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ExecutorStartMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ExecutorStopMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.RequestFileCommand;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;
import com.torronix.enterprise.testdistribution.common.payload.PayloadCodec;
import com.torronix.enterprise.testdistribution.common.protocol.CodecBuilder;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessageRegistryTest {

    private static final SubscriptionId SUBSCRIPTION = SubscriptionId.of("task-1");

    @Test
    void frameMessagesSurviveARoundTripUnderEachVersion() {
        // Every version is covered, so a message that encodes under one version but not another
        // fails here.
        for (ProtocolVersion version : ProtocolVersion.values()) {
            CodecBuilder<BrokerMessage> codec = MessageRegistry.frameCodec(version);
            // frameCodec returns the same instance on repeated calls for a version, which is why
            // assertSame holds.
            assertSame(codec, MessageRegistry.frameCodec(version));

            // The list mixes messages with a channel id, a content hash and a plain count.
            for (BrokerMessage message : List.of(
                ExecutorStartMessage.of(SUBSCRIPTION, "executor-1", MessageRegistry.ONE, "agent-a"),
                ExecutorStopMessage.of(SUBSCRIPTION, "executor-1"),
                RequestFileCommand.of(SUBSCRIPTION, ContentHash.of("abc123"), "upload/abc123"),
                AgentEstimationMessage.of(SUBSCRIPTION, 3))) {
                byte[] bytes = encode(codec, message);
                BrokerMessage decoded = codec.decode(new Input(bytes));
                assertEquals(message.getClass(), decoded.getClass());
                assertEquals(message.toString(), decoded.toString());
                assertArrayEquals(bytes, encode(codec, decoded));
            }
        }
        // The spot checks on the subscription id, channel id and content hash only use V2; the
        // loop above already covers the other versions by toString and bytes.
        ExecutorStartMessage start = (ExecutorStartMessage) roundTrip(MessageRegistry.frameCodec(ProtocolVersion.V2), ExecutorStartMessage.of(SUBSCRIPTION, "e", MessageRegistry.ONE, "a"));
        assertEquals(SUBSCRIPTION, start.getSubscriptionId());
        assertEquals(MessageRegistry.ONE, start.getChannelId());
        RequestFileCommand request = (RequestFileCommand) roundTrip(MessageRegistry.frameCodec(ProtocolVersion.V2), RequestFileCommand.of(SUBSCRIPTION, ContentHash.of("abc"), "t"));
        assertEquals(ContentHash.of("abc"), request.getContentHash());
    }

    @Test
    void artifactMessagesSurviveARoundTrip() {
        // Written out in full because the imported BrokerMessage belongs to the frame family and a
        // different type of the same simple name is the artifact family's base.
        CodecBuilder<com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerMessage> codec = MessageRegistry.artifactCodec(ProtocolVersion.V2);

        // The payload goes in as UTF-8 bytes wrapped by PayloadCodec and is compared as text after
        // decoding.
        BrokerEnvelope envelope = (BrokerEnvelope) roundTrip(codec, BrokerEnvelope.of(PayloadCodec.wrap("launcher message".getBytes(StandardCharsets.UTF_8))));
        assertEquals("launcher message", new String(envelope.payload().data(), StandardCharsets.UTF_8));
        OutputFileRequest request = (OutputFileRequest) roundTrip(codec, OutputFileRequest.of("coverage.exec", 12345L));
        assertEquals("coverage.exec", request.path());
        assertEquals(12345L, request.fileSize());
        FileChunkMessage chunk = (FileChunkMessage) roundTrip(codec, FileChunkMessage.of("coverage.exec", new byte[]{1, 2, 3}, true));
        assertArrayEquals(new byte[]{1, 2, 3}, chunk.data());
        assertTrue(chunk.isLast());
        // WorkerReadyMessage is compared by class only, since the shown test reads no fields from
        // it.
        assertEquals(WorkerReadyMessage.class, roundTrip(codec, WorkerReadyMessage.create()).getClass());
    }

    @Test
    void aMessageOfTheOtherFamilyOrAnUnknownNumberIsRefused() {
        // A builder with no registered types, so nothing it builds can encode a String.
        CodecBuilder<Object> raw = CodecBuilder.of(Object.class, ProtocolVersion.V2);
        CodecBuilder<com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerMessage> artifacts = MessageRegistry.artifactCodec(ProtocolVersion.V2);
        byte[] frame = encode(MessageRegistry.frameCodec(ProtocolVersion.V2), ExecutorStopMessage.of(SUBSCRIPTION, "executor-1"));

        // Frame-family bytes carry a number the artifact codec has no entry for, and decoding
        // fails with IllegalArgumentException instead of returning a wrong message.
        assertThrows(IllegalArgumentException.class, () -> artifacts.decode(new Input(frame)));
        assertThrows(IllegalArgumentException.class, () -> encode(raw.build(), "no codec for this"));
        // The second registration under number 1 throws while the builder is being assembled.
        assertThrows(IllegalArgumentException.class, () -> CodecBuilder.of(Object.class, ProtocolVersion.V1).add(1, WorkerReadyMessage.INSTANCE).add(1, BrokerEnvelope.INSTANCE));
    }

    /**
     * Encodes then decodes with the same codec, so the caller only sees the decoded copy.
     */
    private static <T> T roundTrip(CodecBuilder<T> codec, T message) {
        return codec.decode(new Input(encode(codec, message)));
    }

    private static <T> byte[] encode(CodecBuilder<T> codec, T message) {
        // A 256-byte initial buffer with a maximum of -1, which lets a Kryo Output grow without
        // limit, so large messages do not overflow.
        Output output = new Output(256, -1);
        codec.encode(message, output);
        // toBytes returns only the bytes written so far, not the whole buffer.
        return output.toBytes();
    }
}
