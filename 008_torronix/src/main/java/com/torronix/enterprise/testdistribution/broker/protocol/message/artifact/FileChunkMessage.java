/*
 * Carries one piece of a file's content, together with the file's path and a flag that says
 * whether this is the final piece.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.artifact;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * A piece of an output file's content, in order; the last one ends the file.
 */
public final class FileChunkMessage implements BrokerMessage {

    /**
     * Fields are written in the order path, length, bytes, last flag. The decoder reads them in
     * that same order, relying on left-to-right evaluation of the constructor arguments. The
     * length prefix lets a chunk of zero bytes still carry a path and a last flag.
     */
    public static final Codec<FileChunkMessage> INSTANCE = Codec.of(FileChunkMessage.class, (codecs, output, chunk) -> {
        output.writeString(chunk.path);
        output.writeVarInt(chunk.data.length, true);
        output.writeBytes(chunk.data);
        output.writeBoolean(chunk.last);
    }, (codecs, input) -> new FileChunkMessage(input.readString(), input.readBytes(input.readVarInt(true)), input.readBoolean()));

    private final String path;
    private final byte[] data;
    private final boolean last;

    private FileChunkMessage(String path, byte[] data, boolean last) {
        this.path = path;
        // Keeps the caller's array as it is, and data() returns that same array. Changing the
        // array afterwards therefore changes what this chunk encodes.
        this.data = data;
        this.last = last;
    }

    public static FileChunkMessage of(String path, byte[] data, boolean last) {
        return new FileChunkMessage(path, data, last);
    }

    public String path() {
        return path;
    }

    public byte[] data() {
        return data;
    }

    public boolean isLast() {
        return last;
    }

    @Override
    public String toString() {
        return "FileChunkMessage{" + path + ", " + data.length + " bytes" + (last ? ", last" : "") + "}";
    }
}
