package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Another name of BitPacker.
 */
public final class BitFlags extends BitPacker {

    /**
     * Unlike packBits, a true argument (field left out) gives a 1 bit: the callers pass isDefault
     * and isNull.
     */
    public static byte pack(boolean... omitted) {
        int head = 0;
        for (int i = 0; i < omitted.length; i++) {
            head |= (omitted[i] ? 1 : 0) << i;
        }
        return (byte) head;
    }
}
