package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Another name of SerializationHelper.
 */
public final class ValueWriter extends SerializationHelper {
}
