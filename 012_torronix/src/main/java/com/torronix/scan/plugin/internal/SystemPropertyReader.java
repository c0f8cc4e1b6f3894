/*
 * Reads system properties through Gradle's Instrumented accessor and parses them, returning the
 * given default when a property is absent.
 */
package com.torronix.scan.plugin.internal;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Function;

import org.gradle.internal.classpath.Instrumented;

public class SystemPropertyReader {
    public static Boolean getBooleanProperty(String systemPropertyName) {
        return getBooleanPropertyOrDefault(systemPropertyName, false);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so any other text gives false.
     */
    public static Boolean getBooleanPropertyOrDefault(String systemPropertyName, Boolean defaultValue) {
        return Optional.ofNullable(Instrumented.systemProperty(systemPropertyName, "com.torronix.scan.plugin.internal.o"))
            .map((Function<String, Boolean> & Serializable) Boolean::parseBoolean)
            .orElse(defaultValue);
    }

    /**
     * Long.parseLong throws NumberFormatException for non-numeric text, such as "10s", rather than
     * returning the default.
     */
    public static Long getLongPropertyOrDefault(String systemPropertyName, Long defaultValue) {
        return Optional.ofNullable(Instrumented.systemProperty(systemPropertyName, "com.torronix.scan.plugin.internal.o"))
            .map((Function<String, Long> & Serializable) Long::parseLong)
            .orElse(defaultValue);
    }

}
