package com.torronix.scan.server.compatibility;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;

import com.torronix.scan.agent.serialization.scan.event.EventDescriptor;
import com.torronix.scan.agent.serialization.scan.event.EventType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The versioned event types of every build tool, found by stream id or by data class. Like the
 * serializer registries, each tool's event type enum is found by class name; a tool whose enum is
 * not on the class path has no event types.
 */
public final class BuildToolVersionedEventTypes {

    private static final String PACKAGE = "com.torronix.scan.agent.serialization.scan.";
    private static final Map<BuildToolType, String> ENUMS = new EnumMap<>(BuildToolType.class);
    private static final Map<Short, EventDataHolder> byId = new HashMap<>();
    private static final Map<Class<?>, EventDataHolder> byEventClass = new HashMap<>();

    static {
        ENUMS.put(BuildToolType.GRADLE, PACKAGE + "event.VersionedEventType");
        ENUMS.put(BuildToolType.MAVEN, PACKAGE + "types.MavenEventType");
        ENUMS.put(BuildToolType.BAZEL, PACKAGE + "types.BazelEventType");
        ENUMS.put(BuildToolType.SBT, PACKAGE + "event.SbtEventType");
        ENUMS.values().forEach(BuildToolVersionedEventTypes::index);
    }

    private static void index(String enumClassName) {
        Class<?> types;
        try {
            types = Class.forName(enumClassName);
        } catch (ClassNotFoundException e) {
            return;
        }
        for (Object constant : types.getEnumConstants()) {
            EventDataHolder type = (EventDataHolder) constant;
            byId.put(type.getId(), type);
            byEventClass.putIfAbsent(type.getDataClass(), type);
        }
    }

    public static EventDataHolder forId(short id) {
        EventDataHolder type = byId.get(id);
        if (type == null) {
            throw new IllegalArgumentException("Unknown event type id " + id);
        }
        return type;
    }

    public static Collection<EventDataHolder> all() {
        return byId.values();
    }

    /**
     * The type of the same tool and name as eventType, with the given version.
     */
    public static EventDataHolder forVersion(EventType<?> eventType, short majorVersion, short minorVersion) {
        EventDescriptor<?> family = eventType.getDescriptor();
        return byId.values().stream()
            .filter(type -> {
                EventDescriptor<?> d = type.getDescriptor();
                return d.buildToolType == family.buildToolType && d.name.equals(family.name)
                    && d.majorVersion == majorVersion && d.minorVersion == minorVersion;
            })
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("Unknown version " + majorVersion + "." + minorVersion + " of event type " + family.name));
    }

    public static EventDataHolder forEventClass(Class<?> eventClass) {
        EventDataHolder type = byEventClass.get(eventClass);
        if (type == null) {
            throw new IllegalArgumentException("No event type for " + eventClass.getName());
        }
        return type;
    }

    private BuildToolVersionedEventTypes() {
    }
}
