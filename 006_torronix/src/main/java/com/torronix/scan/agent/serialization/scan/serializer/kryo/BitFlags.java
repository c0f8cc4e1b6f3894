package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Another name of BitPacker.
 */
public final class BitFlags extends BitPacker {
}
