/*
 * Serializes an event object into a caller's Jackson generator, writing only public fields under
 * their field names.
 */
package com.torronix.scan.agent.serialization.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

/**
 * Writes the data of one event as JSON: its public fields, by name.
 */
public final class JsonEventWriter {

    /**
     * Getters and is-getters are off so only public fields are written; with FAIL_ON_EMPTY_BEANS
     * disabled, an event without public fields gives an empty object instead of an exception.
     */
    private final ObjectWriter writer = new ObjectMapper()
        .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY)
        .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
        .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
        .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
        .writer();

    public void write(Object event, JsonGenerator generator) throws IOException {
        // The writer is built once per instance and used for every event written through it.
        writer.writeValue(generator, event);
    }
}
