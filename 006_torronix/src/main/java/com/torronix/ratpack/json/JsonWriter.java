package com.torronix.ratpack.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A Jackson converter from a Java bean to a JSON document.  For example, to convert a list of POJOs to JSON:
 *
 * <code>
 * new JsonWriter(objectMapper, new TypeReference&lt;List&lt;MyPOJO&gt;&gt;() {}).toJson(myPojoList)
 * </code>
 *
 * @param <T> the Java bean type
 */
public final class JsonWriter<T> {

    /**
     * Built once from the mapper for the declared type, so generic element types given through a
     * TypeReference are kept when serializing.
     */
    private final ObjectWriter writer;

    public JsonWriter(ObjectMapper objectMapper, Class<T> type) {
        this.writer = objectMapper.writerFor(type);
    }

    public JsonWriter(ObjectMapper objectMapper, TypeReference<T> type) {
        this.writer = objectMapper.writerFor(type);
    }

    /**
     * Writes the Java bean to UTF-8 bytes.
     *
     * @param value the Java bean
     * @return the UTF-8 encoded bytes
     */
    public byte[] toBytes(T value) {
        try {
            return writer.writeValueAsBytes(value);
        } catch (IOException e) {
            // Serialization failures are rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public String toJson(T value) {
        try {
            return writer.writeValueAsString(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
