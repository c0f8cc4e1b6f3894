/*
 * Builds two static lookup tables once, when the class initializes, from the enum values of four
 * event type sets. It answers lookups by stream id, by data class, and by tool, name and version.
 * Every lookup that finds nothing throws IllegalArgumentException instead of returning null. The
 * maps are written only in the static block, so after initialization they are only read.
 */
package com.torronix.scan.server.compatibility;

import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.agent.serialization.scan.event.EventDescriptor;
import com.torronix.scan.agent.serialization.scan.event.EventType;
import com.torronix.scan.agent.serialization.scan.event.SbtEventType;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.agent.serialization.scan.types.BazelEventType;
import com.torronix.scan.agent.serialization.scan.types.MavenEventType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The versioned event types of every build tool (Gradle, Maven, Bazel and sbt), found by stream id
 * or by data class.
 */
public final class BuildToolVersionedEventTypes {

    /**
     * Keyed by boxed Short: the short argument of forId autoboxes to Short, so lookups match the
     * stored keys.
     */
    private static final Map<Short, EventDataHolder> byId = new HashMap<>();
    private static final Map<Class<?>, EventDataHolder> byEventClass = new HashMap<>();

    static {
        // The order matters. byId.put lets a later type replace an earlier one with the same id,
        // while byEventClass.putIfAbsent keeps the first type indexed for a shared data class.
        index(VersionedEventType.values());
        index(MavenEventType.values());
        index(BazelEventType.values());
        index(SbtEventType.values());
    }

    private static void index(EventDataHolder[] types) {
        for (EventDataHolder type : types) {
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
        // Returns a view backed by byId, not a copy, and it iterates in HashMap order, not enum
        // order.
        return byId.values();
    }

    /**
     * The type of the same tool and name as eventType, with the given version.
     */
    public static EventDataHolder forVersion(EventType<?> eventType, short majorVersion, short minorVersion) {
        EventDescriptor<?> family = eventType.getDescriptor();
        // findFirst over HashMap values has no defined order, so the result is determined only
        // when exactly one type matches. When none matches, it throws.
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
