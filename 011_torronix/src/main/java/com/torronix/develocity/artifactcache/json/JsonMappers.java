package com.torronix.develocity.artifactcache.json;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonInclude;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.DeserializationFeature;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.SerializationFeature;

public final class JsonMappers {

    /**
     * One mapper shared by all callers. createMapper builds a separate instance on each call, so
     * configuring that copy leaves this one untouched.
     */
    private static final ObjectMapper mapper = createMapper();

    public static ObjectMapper getMapper() {
        return mapper;
    }

    /**
     * Sorted keys make the same map always write the same text.
     */
    public static ObjectMapper createMapper() {
        return new ObjectMapper()
            // Only serialize properties that have a value
            .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)

            // Write JSON map keys in sorted order
            .enable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS)

            // Disable strict deserialization, allow unknown properties
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

}
