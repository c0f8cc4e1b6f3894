package com.torronix.scan.agent.serialization.scan.serializer;

/**
 * The stream writer of the V1 (JSON) scan format.
 */
public final class HeaderFlags {

    public static final SerializerFactory JSON_FACTORY = JsonScanSerializer::new;

    private HeaderFlags() {
    }
}
