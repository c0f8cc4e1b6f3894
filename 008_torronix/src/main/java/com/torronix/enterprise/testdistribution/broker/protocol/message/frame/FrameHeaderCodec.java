/*
 * Encodes a protocol version by its enum ordinal, written as a positive varint.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;

/**
 * Writes the frame header: the protocol version a side speaks.
 */
public final class FrameHeaderCodec {

    /**
     * Because the ordinal is written, reordering or inserting ProtocolVersion constants changes
     * every encoded header. A number beyond the known constants throws
     * ArrayIndexOutOfBoundsException on decode.
     */
    public static final Codec<ProtocolVersion> INSTANCE = Codec.of(ProtocolVersion.class,
        (codecs, output, value) -> output.writeVarInt(value.ordinal(), true),
        (codecs, input) -> ProtocolVersion.values()[input.readVarInt(true)]);

    private FrameHeaderCodec() {
    }
}
