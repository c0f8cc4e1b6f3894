/*
 * JSON encoding of events with Jackson. Reading parses the stream with a parser from the injected
 * mapper's factory and binds the result through an ObjectReader cached per target class. Writing
 * goes through a shared JsonEventWriter. A failure in either direction is wrapped in a
 * RuntimeException naming the event class.
 */
package com.torronix.scan.server.serialization.codec;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.cache.CacheFactory;
import com.torronix.scan.agent.serialization.json.JsonEventWriter;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.eventmodel.EventData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@Singleton
public class JsonEventSerializer implements EventSerializer {
    /**
     * One static writer shared by every instance and thread.
     */
    private static final JsonEventWriter serializationConfig = new JsonEventWriter();

    private final LoadingCache<Class<?>, ObjectReader> readerCache;

    private final JsonFactory jsonFactory;

    @Inject
    public JsonEventSerializer(ObjectMapper objectMapper, CacheFactory cacheFactory) {
        // Holds at most 1000 readers keyed by target class, each built on first use with
        // objectMapper.readerFor. Jackson ObjectReaders are immutable and can be shared across
        // threads.
        readerCache = cacheFactory.create(
                s -> s.named("jsonReaderForClass").ofType(JsonEventSerializer.class).maximumSize(1000L),
                objectMapper::readerFor
        );
        this.jsonFactory = objectMapper.getFactory();
    }

    private <T extends EventData> T readEvent(InputStream dataStream, Class<T> type) {
        // Try-with-resources closes the parser whether binding succeeds or fails.
        try (JsonParser parser = jsonFactory.createParser(dataStream)) {
            return readerCache.get(type).readValue(parser);
        } catch(Exception e) {
            throw new RuntimeException(String.format("Error while deserializing event of type %s.", type.getName()), e);
        }
    }

    @Override
    public <T extends EventData> T deserialize(InputStream dataStream, EventDataHolder eventDataHolder) {
        // The cast is unchecked: a caller expecting a type other than the holder's eventClass gets
        // a ClassCastException at its own assignment.
        return readEvent(dataStream, (Class<T>) eventDataHolder.eventClass());
    }

    @Override
    public <T extends EventData> byte[] serialize(T event) {
        // The in-memory stream grows to fit the event, so there is no size limit here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeEvent(event, out);
        return out.toByteArray();
    }

    @Override
    public <T extends EventData> void serialize(T event, EventDataHolder eventDataHolder, OutputStream out) {
        writeEvent(event, out);
    }

    private <T extends EventData> void writeEvent(T event, OutputStream out) {
        // Closing the generator at the end of the try flushes the written JSON into out.
        try (JsonGenerator generator = jsonFactory.createGenerator(out)) {
            serializationConfig.write(event, generator);
        } catch(Exception e) {
            throw new RuntimeException(String.format("Error while serializing event of type %s.", event.getClass().getName()), e);

        }
    }
}
