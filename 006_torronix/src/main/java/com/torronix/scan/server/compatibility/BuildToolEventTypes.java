package com.torronix.scan.server.compatibility;

import com.torronix.scan.agent.serialization.scan.event.EventType;

import java.nio.charset.StandardCharsets;

/**
 * Unversioned event types, as the V1 (JSON) stream names them: an event type name such as
 * TASK_FINISHED, whose versions BuildToolVersionedEventTypes.forVersion tells apart.
 */
public final class BuildToolEventTypes {

    public static int maxTypeLength() {
        return BuildToolVersionedEventTypes.all().stream()
            .mapToInt(type -> type.getDescriptor().name.getBytes(StandardCharsets.UTF_8).length)
            .max()
            .orElse(0);
    }

    /**
     * The first versioned type of the given name stands for all its versions.
     */
    public static EventType<?> fromPayload(int length, byte[] name) {
        String typeName = new String(name, 0, length, StandardCharsets.UTF_8);
        return BuildToolVersionedEventTypes.all().stream()
            .filter(type -> type.getDescriptor().name.equals(typeName))
            .findFirst()
            .map(type -> type.getDescriptor().eventType)
            .orElseThrow(() -> new IllegalArgumentException("Unknown event type " + typeName));
    }

    private BuildToolEventTypes() {
    }
}
