/*
 * Frames web socket messages with their channel id for one protocol version: forVersion builds the
 * registry, writeChannelId must run before a body is written, and readChannelId must run before a
 * body is decoded.
 */
package com.torronix.enterprise.testdistribution.common.protocol;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * What every web socket message starts with under a protocol version: the channel it belongs to.
 */
public final class ProtocolRegistry {

    private final ProtocolVersion version;

    private ProtocolRegistry(ProtocolVersion version) {
        this.version = version;
    }

    public static ProtocolRegistry forVersion(ProtocolVersion version) {
        return new ProtocolRegistry(version);
    }

    public ProtocolVersion getVersion() {
        return version;
    }

    public void writeChannelId(ChannelId channelId, Output output) {
        // The id goes out as a Kryo varint optimized for positive values, so ids below 128 take a
        // single byte.
        output.writeVarInt(channelId.getValue(), true);
    }

    public ChannelId readChannelId(Input input) {
        return ChannelId.of(input.readVarInt(true));
    }
}
