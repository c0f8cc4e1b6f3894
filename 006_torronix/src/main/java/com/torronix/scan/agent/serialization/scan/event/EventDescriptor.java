/*
 * Parses the constants of one tool's event enum into descriptors holding stream id, bare name,
 * major and minor version, tool, category and the constant itself, and hands each back through
 * setDescriptor. EventDataHolder's default methods read id, tool, type and display name from that
 * descriptor, so register must run for an enum before any of them is called. A constant whose name
 * does not end in two numbers stops the loop with an exception, leaving earlier constants
 * registered and later ones not.
 */
package com.torronix.scan.agent.serialization.scan.event;

import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Identity of one versioned event type: its stream id, unversioned name and version, parsed from
 * constant names such as TASK_FINISHED_1_3. Ids are unique across tools: 1024 per tool, in
 * declaration order.
 */
public final class EventDescriptor<C> {

    /**
     * matches() anchors the whole name, and the greedy first group backtracks so the last two
     * digit runs are the version: TASK_FINISHED_1_3 gives name TASK_FINISHED, major 1, minor 3.
     */
    private static final Pattern VERSIONED_NAME = Pattern.compile("(.*)_(\\d+)_(\\d+)");
    private static final int IDS_PER_TOOL = 1024;

    public final short id;
    public final String name;
    public final short majorVersion;
    public final short minorVersion;
    public final BuildToolType buildToolType;
    public final Class<C> category;
    public final EventType<C> eventType;

    private EventDescriptor(short id, String name, short majorVersion, short minorVersion, BuildToolType buildToolType, Class<C> category, EventType<C> eventType) {
        this.id = id;
        this.name = name;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.buildToolType = buildToolType;
        this.category = category;
        this.eventType = eventType;
    }

    public static <C, E extends Enum<E> & EventType<C>> void register(Class<E> types, Class<C> category, BuildToolType buildToolType) {
        for (E type : types.getEnumConstants()) {
            Matcher m = VERSIONED_NAME.matcher(type.name());
            if (!m.matches()) {
                throw new IllegalStateException("Event type name has no version: " + type.name());
            }
            // Each tool gets its own block of 1024 ids by ordinal: tool ordinal 1 and constant
            // ordinal 5 give 1 * 1024 + 5 = 1029.
            short id = (short) (buildToolType.ordinal() * IDS_PER_TOOL + type.ordinal());
            type.setDescriptor(new EventDescriptor<>(id, m.group(1), Short.parseShort(m.group(2)), Short.parseShort(m.group(3)), buildToolType, category, type));
        }
    }

    @Override
    public String toString() {
        // For the example above this yields "TASK_FINISHED 1.3", which EventDataHolder.displayName
        // returns.
        return name + " " + majorVersion + "." + minorVersion;
    }
}
