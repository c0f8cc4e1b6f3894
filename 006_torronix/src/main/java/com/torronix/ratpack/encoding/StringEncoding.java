/*
 * Encodes single strings for embedding in other formats: as a quoted, escaped JSON string literal
 * through a shared Jackson mapper, or as UTF-8 form-URL-encoded text.
 */
package com.torronix.ratpack.encoding;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.torronix.ratpack.config.ObjectMapperFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Utilities related to formatting and encoding arbitrary strings.
 */
public final class StringEncoding {

    /**
     * One mapper, built once and reused by every toJsonString call.
     */
    private static final ObjectMapper MAPPER = ObjectMapperFactory.objectMapper();

    private StringEncoding() {
    }

    public static String toJsonString(String string) {
        try {
            return MAPPER.writeValueAsString(string);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String urlEncode(String string) {
        try {
            // Null becomes the empty string first, so urlEncode(null) returns ""; spaces become
            // "+", so "a b" gives "a+b".
            return URLEncoder.encode(Strings.nullToEmpty(string), Charsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Cannot URL encode string: " + string, e);
        }
    }

}
