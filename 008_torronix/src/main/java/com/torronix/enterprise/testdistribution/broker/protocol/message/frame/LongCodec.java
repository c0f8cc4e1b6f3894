/*
 * Encodes a Long as a zigzag varint; the false flag makes small negative values as short as small
 * positive ones.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Writes a long field.
 */
public final class LongCodec {

    public static final Codec<Long> INSTANCE = Codec.of(Long.class, (codecs, output, value) -> output.writeVarLong(value, false), (codecs, input) -> input.readVarLong(false));

    private LongCodec() {
    }
}
