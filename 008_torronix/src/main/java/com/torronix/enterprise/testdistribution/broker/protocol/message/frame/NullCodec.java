/*
 * Writes and reads no bytes, and decoding always yields null. The value occupies nothing beyond
 * what the surrounding table adds.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Writes an absent value: its number alone.
 */
public final class NullCodec {

    public static final Codec<Void> INSTANCE = Codec.of(Void.class, (codecs, output, value) -> { }, (codecs, input) -> null);

    private NullCodec() {
    }
}
