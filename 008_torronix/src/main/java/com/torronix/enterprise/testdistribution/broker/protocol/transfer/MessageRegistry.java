/*
 * Hands out per-protocol-version codec builders for two message families: frame messages typed by
 * frame.BrokerMessage, and artifact messages typed by artifact.BrokerMessage. Each builder is
 * assembled once, on the first request for its version, by chaining integer-keyed registrations
 * onto CodecBuilder.of and calling build. Later requests return the cached instance from a static
 * ConcurrentHashMap, so every caller in the JVM shares one builder per version and family. No
 * setup or call order is required, and any version may be requested first.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.transfer;

import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.RequestFileCommand;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.FrameHeaderCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BooleanCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.IntCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ObjectCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.EnumCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.NullCodec;
import com.torronix.enterprise.testdistribution.common.protocol.ChannelId;
import com.torronix.enterprise.testdistribution.common.protocol.CodecBuilder;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Registry of payload codecs.
 *
 */
public class MessageRegistry {

    /**
     * Shared ChannelId constants for channel numbers 0 and 1.
     */
    public static final ChannelId ZERO = ChannelId.of(0);
    public static final ChannelId ONE = ChannelId.of(1);

    /**
     * Caches keyed by ProtocolVersion, sized for one entry per version constant because each
     * version maps to at most one builder.
     */
    private static final Map<ProtocolVersion, CodecBuilder<Object>> objectCodecs = new ConcurrentHashMap<>(ProtocolVersion.values().length);
    private static final Map<ProtocolVersion, CodecBuilder<BrokerMessage>> messageCodecs = new ConcurrentHashMap<>(ProtocolVersion.values().length);

    public static CodecBuilder<BrokerMessage> frameCodec(ProtocolVersion s) {
        // ConcurrentHashMap.computeIfAbsent runs the chain atomically for a missing version, so
        // concurrent first calls for the same version build once. The lambda uses s, which equals
        // key, and the intersection cast makes it a serializable lambda. Registrations use
        // consecutive integers 1 through 16 and mix add with addTagged; entry 7 passes a class
        // rather than an instance.
        return messageCodecs.computeIfAbsent(s, (Function<ProtocolVersion, CodecBuilder<BrokerMessage>> & Serializable) key ->
            CodecBuilder.of(com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage.class, s)
                .add(1, FrameHeaderCodec.INSTANCE)
                .addTagged(2, com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId.INSTANCE)
                .add(3, com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BytesCodec.INSTANCE)
                .add(4, com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ChunkCodec.INSTANCE)
                .addTagged(5, com.torronix.enterprise.testdistribution.broker.protocol.message.tag.ProtocolTagHolder.ZERO)
                .add(6, com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ExecutorStartMessage.INSTANCE)
                .addTagged(7, ChannelId.class)
                .add(8, EnumCodec.INSTANCE)
                .add(9, NullCodec.INSTANCE)
                .add(10, com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ExecutorStopMessage.INSTANCE)
                .add(11, IntCodec.INSTANCE)
                .add(12, com.torronix.enterprise.testdistribution.broker.protocol.message.frame.LongCodec.INSTANCE)
                .add(13, BooleanCodec.INSTANCE)
                .add(14, RequestFileCommand.INSTANCE)
                .add(15, ObjectCodec.INSTANCE)
                .add(16, com.torronix.enterprise.testdistribution.broker.protocol.message.frame.AgentEstimationMessage.INSTANCE)
                .build()
        );
    }

    /**
     * Separate cache for the artifact family, so one ProtocolVersion yields independent frame and
     * artifact builders.
     */
    private static final Map<ProtocolVersion, CodecBuilder<com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerMessage>> artifactCodecs = new ConcurrentHashMap<>(ProtocolVersion.values().length);

    public static CodecBuilder<com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerMessage> artifactCodec(ProtocolVersion s) {
        // Follows the same once-per-version pattern as frameCodec, registering four artifact
        // codecs under keys 1 through 4. The fully qualified artifact.BrokerMessage is a different
        // type from the imported frame BrokerMessage.
        return artifactCodecs.computeIfAbsent(s, (Function<ProtocolVersion, CodecBuilder<com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerMessage>> & Serializable) key ->
            CodecBuilder.of(com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerMessage.class, s)
                .add(1, com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerEnvelope.INSTANCE)
                .add(2, com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.OutputFileRequest.INSTANCE)
                .add(3, com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.FileChunkMessage.INSTANCE)
                .add(4, WorkerReadyMessage.INSTANCE)
                .build()
        );
    }


}
