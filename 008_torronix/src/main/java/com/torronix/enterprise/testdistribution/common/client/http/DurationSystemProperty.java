/*
 * Reads a java.time.Duration from a system property in ISO-8601 form, such as PT30S, and returns
 * the given default when the property is unset or does not parse; a parse failure is logged as an
 * error, not thrown.
 */
package com.torronix.enterprise.testdistribution.common.client.http;

import java.time.Duration;
import java.time.format.DateTimeParseException;

import org.gradle.internal.classpath.Instrumented;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DurationSystemProperty {
    private static final Logger logger = LoggerFactory.getLogger(DurationSystemProperty.class);

    private DurationSystemProperty() {
    }

    public static Duration getDuration(String key, Duration defaultValue) {
        String durationString = Instrumented.systemProperty(key, "com.torronix.enterprise.testdistribution.common.client.a.b");
        // An unset property comes back as null and goes straight to the default.
        if (durationString != null) {
            try {
                return Duration.parse(durationString);
            } catch (DateTimeParseException e) {
                logger.error(
                        "Failed to parse duration in system property '{}' with value: {} (falling back to default value of {})",
                        key, durationString, defaultValue);
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
