package com.torronix.scan.agent.serialization.scan.serializer;

/**
 * The stream writer of each scan format.
 */
public final class SerializerFactories {

    public static final SerializerFactory KRYO_FACTORY = ScanSerializer.factory;

    private SerializerFactories() {
    }
}
