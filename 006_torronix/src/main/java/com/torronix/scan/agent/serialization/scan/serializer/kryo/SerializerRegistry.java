/*
 * Maps each constant of an event-type enum to its serializer in an EnumMap, which the subclass
 * fills once during construction.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiConsumer;

public abstract class SerializerRegistry<T extends Enum<T> & EventDataHolder> {

    private final Map<T, EventDataSerializer<?>> serializers;

    public SerializerRegistry(Class<T> vetClass) {
        serializers = new EnumMap<>(vetClass);
        // registerSerializers runs inside this constructor, before subclass field initializers, so
        // implementations must not rely on their own fields; a repeated key replaces the earlier
        // serializer.
        registerSerializers(serializers::put);
    }

    protected abstract void registerSerializers(BiConsumer<T, EventDataSerializer<?>> registrar);

    public <D> EventDataSerializer<D> serializerFor(EventDataHolder versionedEventType) {
        // Unchecked cast: D is not verified, and a type with no registration yields null.
        return (EventDataSerializer<D>) serializers.get(versionedEventType);
    }
}
