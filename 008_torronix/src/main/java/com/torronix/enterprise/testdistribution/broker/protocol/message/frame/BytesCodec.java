/*
 * Encodes a byte array as a positive varint length followed by the raw bytes. Decoding reads
 * exactly that many bytes, so an empty array writes only a zero length.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Writes a byte array: its length, then its bytes.
 */
public final class BytesCodec {

    public static final Codec<byte[]> INSTANCE = Codec.of(byte[].class, (codecs, output, value) -> {
        output.writeVarInt(value.length, true);
        output.writeBytes(value);
    }, (codecs, input) -> input.readBytes(input.readVarInt(true)));

    private BytesCodec() {
    }
}
