package com.torronix.scan.agent.serialization.scan.serializer;

/**
 * Writes the payload of one event type. The registries map each event type to one of these.
 */
public interface EventDataSerializer<T> {

    void serialize(T value, EventOutput out);
}
