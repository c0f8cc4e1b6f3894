package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

import java.nio.ByteBuffer;

/**
 * Writes a chunk of a file's content: the remaining bytes of a buffer, read back as a buffer.
 */
public final class ChunkCodec {

    public static final Codec<ByteBuffer> INSTANCE = Codec.of(ByteBuffer.class, (codecs, output, value) -> {
        ByteBuffer chunk = value.duplicate();
        byte[] bytes = new byte[chunk.remaining()];
        chunk.get(bytes);
        output.writeVarInt(bytes.length, true);
        output.writeBytes(bytes);
    }, (codecs, input) -> ByteBuffer.wrap(input.readBytes(input.readVarInt(true))));

    private ChunkCodec() {
    }
}
