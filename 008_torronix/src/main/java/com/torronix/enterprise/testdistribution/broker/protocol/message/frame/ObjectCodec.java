/*
 * Encodes String values with Kryo's writeString and reads them back with readString. It is
 * registered for String.class, so it handles nothing else.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Writes a string field.
 */
public final class ObjectCodec {

    public static final Codec<String> INSTANCE = Codec.of(String.class,
        (codecs, output, value) -> output.writeString(value),
        (codecs, input) -> input.readString());

    private ObjectCodec() {
    }
}
