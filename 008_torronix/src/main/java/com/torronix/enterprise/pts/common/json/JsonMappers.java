package com.torronix.enterprise.pts.common.json;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.DeserializationFeature;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;

/**
 * The mappers of the selection protocol: Smile for requests and answers, JSON for problem
 * answers. Properties a reader does not know are skipped.
 */
public final class JsonMappers {

    private JsonMappers() {
    }

    public static SmileMapper smileMapper() {
        return SmileMapper.builder().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).build();
    }

    public static ObjectMapper jsonMapper() {
        return new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }
}
