/*
 * Resolves the serializer for a versioned event type in two steps: it finds the SerializerRegistry
 * for the event's build tool type, then asks that registry for the serializer. Each registry is
 * created by reflection the first time its tool type is asked for. It is then cached in one map
 * shared by every caller of this instance. That cache is the only state.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.eventmodel.EventData;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class BuildToolSerializerRegistry {
    /**
     * The synchronized wrapper runs computeIfAbsent under the map's lock, so concurrent first
     * lookups for one tool type build a single registry.
     */
    private final Map<com.torronix.enterprise.version.buildagent.BuildToolType, SerializerRegistry<?>> serializers = Collections.synchronizedMap(new EnumMap<com.torronix.enterprise.version.buildagent.BuildToolType, SerializerRegistry<?>>(com.torronix.enterprise.version.buildagent.BuildToolType.class));

    public <T> com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer<T> serializerFor(com.torronix.scan.agent.serialization.scan.event.EventDataHolder versionedEventType) {
        return registryFor(versionedEventType).serializerFor(versionedEventType);
    }

    /**
     * The serializer that also reads, as the server uses it.
     */
    public <T extends EventData> BaseEventSerializer<T> serializerFor2(com.torronix.scan.agent.serialization.scan.event.EventDataHolder versionedEventType) {
        // The cast is checked against BaseEventSerializer at runtime, so a registry that returns
        // some other EventDataSerializer raises ClassCastException here.
        return (BaseEventSerializer<T>) this.<T>serializerFor(versionedEventType);
    }

    private SerializerRegistry<?> registryFor(com.torronix.scan.agent.serialization.scan.event.EventDataHolder versionedEventType) {
        // If createRegistry throws, computeIfAbsent stores nothing and the exception propagates,
        // so the next lookup for that type tries again.
        return serializers.computeIfAbsent(versionedEventType.buildToolType(), BuildToolSerializerRegistry::createRegistry);
    }

    private static SerializerRegistry<?> createRegistry(com.torronix.enterprise.version.buildagent.BuildToolType buildToolType) {
        try {
            // Example: a suffix of X gives this package's name plus
            // ".KryoEventDataSerializerRegistryX". getConstructor() finds only a public
            // no-argument constructor.
            String className = BuildToolSerializerRegistry.class.getPackage().getName() + ".KryoEventDataSerializerRegistry" + buildToolType.classSuffix();
            return (SerializerRegistry<?>) Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            // Any reflective failure lands here, including a missing class, no public no-arg
            // constructor, a throwing constructor or a failed cast; the cause is kept and the
            // tool's display name is added.
            throw new IllegalStateException("Can't create event serializer registry for " + buildToolType.displayName(), e);
        }
    }
}
