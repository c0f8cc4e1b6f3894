/*
 * Encodes an Integer as a zigzag varint; the false flag makes small negative values as short as
 * small positive ones.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Writes an int field.
 */
public final class IntCodec {

    public static final Codec<Integer> INSTANCE = Codec.of(Integer.class, (codecs, output, value) -> output.writeVarInt(value, false), (codecs, input) -> input.readVarInt(false));

    private IntCodec() {
    }
}
