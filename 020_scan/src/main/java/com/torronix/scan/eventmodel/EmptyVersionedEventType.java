/*
 * Describes an event type using only its event data class, with no category (null) and an ordinal
 * of -1. The constructor parses the class's simple name once through
 * VersionedEventType.createClassNameMatcher, which requires a Name_major_minor pattern. The type
 * name and version getters read groups from that kept matcher. forEventClass builds one with id
 * -1.
 */
package com.torronix.scan.eventmodel;

import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.util.regex.Matcher;

public class EmptyVersionedEventType implements VersionedEventType {
    private final Class<? extends EventData> base;

    private final Matcher classNameMatcher;
    private final short id;

    public EmptyVersionedEventType(Class<? extends EventData> base, short id) {
        this.base = base;
        this.classNameMatcher = VersionedEventType.createClassNameMatcher(base);
        this.id = id;
    }

    @Override
    public int ordinal() {
        return -1;
    }

    @Override
    public String name() {
        // For DeprecatedUsage_1_1, group 1 is "DeprecatedUsage", so name() returns
        // "DEPRECATEDUSAGE".
        return getTypeName().toUpperCase();
    }

    @Override
    public BuildToolType getCategory() {
        return null;
    }

    @Override
    public short getId() {
        return id;
    }

    @Override
    public Class<? extends EventData> getBaseClass() {
        return base;
    }

    @Override
    public String getSimpleClassName() {
        return base.getSimpleName();
    }

    @Override
    public String getTypeName() {
        return classNameMatcher.group(1);
    }

    @Override
    public byte getMajorVersion() {
        // For DeprecatedUsage_1_1, groups 2 and 3 are "1" and "1". Byte.parseByte throws
        // NumberFormatException for a number above 127.
        return Byte.parseByte(classNameMatcher.group(2));
    }

    @Override
    public byte getMinorVersion() {
        return Byte.parseByte(classNameMatcher.group(3));
    }

    public static VersionedEventType forEventClass(Class<? extends EventData> eventClass) {
        return new EmptyVersionedEventType(eventClass, (short) -1);
    }
}
