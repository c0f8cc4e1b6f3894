package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Another name of SerializationHelper.
 */
public final class ValueWriters extends SerializationHelper {
}
