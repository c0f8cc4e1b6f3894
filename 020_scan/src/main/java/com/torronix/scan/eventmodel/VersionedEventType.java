package com.torronix.scan.eventmodel;

import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface VersionedEventType {

    /**
     * TYPE_VERSION_BIT_COUNT plus AGENT_BIT_COUNT equals TYPE_BIT_COUNT (5 + 3 = 8).
     */
    byte TYPE_BIT_COUNT = 8;
    byte TYPE_VERSION_BIT_COUNT = 5;
    byte AGENT_BIT_COUNT = 3;

    String name();

    int ordinal();

    /**
     * Get the category of this event type
     *
     * @return the category, or {@code null} if there is none
     */
    BuildToolType getCategory();

    /**
     * Get the event data class of this event type.
     *
     * @return the base class of this event type
     */
    Class<? extends EventData> getBaseClass();

    /**
     * Get the simple name of the base class of this event type.
     *
     * @return the base class simple name of this event type
     */
    default String getSimpleClassName() {
        return getBaseClass().getSimpleName();
    }

    /**
     * Get the name of this event type, the class name without its version suffix.
     *
     * @return the name of this event type
     */
    String getTypeName();

    byte getMajorVersion();

    byte getMinorVersion();

    short getId();

    // Matches class names of the form Name_major_minor
    static Matcher createClassNameMatcher(Class<? extends EventData> eventDataClass) {
        String classSimpleName = eventDataClass.getSimpleName();
        // find() accepts a match anywhere in the name, so "My2Event_1_0" passes with type name
        // "Event", and "Foo_1_0Bar" passes as Foo, 1, 0.
        Matcher matcher = Pattern.compile("([a-zA-Z]+)_(\\d+)_(\\d+)").matcher(classSimpleName);
        Preconditions.checkArgument(matcher.find(), () -> classSimpleName + " has invalid format!");
        // Returned only after a successful find, so groups 1 to 3 can be read directly.
        return matcher;
    }
}
