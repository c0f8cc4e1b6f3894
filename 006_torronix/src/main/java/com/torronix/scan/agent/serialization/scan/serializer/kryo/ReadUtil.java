package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Another name of ValueReader.
 */
public final class ReadUtil extends ValueReader {
}
