/*
 * Encodes a Boolean as a single value through Kryo's writeBoolean and reads it back with
 * readBoolean. The class only holds this shared instance.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Writes a boolean field.
 */
public final class BooleanCodec {

    public static final Codec<Boolean> INSTANCE = Codec.of(Boolean.class, (codecs, output, value) -> output.writeBoolean(value), (codecs, input) -> input.readBoolean());

    private BooleanCodec() {
    }
}
