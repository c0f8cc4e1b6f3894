package com.torronix.enterprise.testdistribution.common.io;

import java.util.Arrays;

/**
 * Raw bytes a message carries as they are, e.g. a JDWP packet with its header.
 */
public final class MessageEncoder {

    private final byte[] bytes;

    private MessageEncoder(byte[] bytes) {
        this.bytes = bytes;
    }

    public static MessageEncoder of(byte[] bytes) {
        return new MessageEncoder(bytes.clone());
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public String toString() {
        return "MessageEncoder{" + bytes.length + " bytes: " + Arrays.toString(Arrays.copyOf(bytes, Math.min(bytes.length, 11))) + "}";
    }

}
