package com.torronix.scan.plugin.internal.keyed;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Writes each distinct value once: the first time a value is written it gets the next id and its
 * entry goes to the consumer; a value with the same key gets the same id and is not written again.
 */
public final class EventWriter {

    private final SpecWriter<Object> specWriter;
    private final Consumer<Entry> consumer;
    private final Map<List<Object>, Long> ids = new HashMap<>();

    private EventWriter(SpecWriter<Object> specWriter, Consumer<Entry> consumer) {
        this.specWriter = specWriter;
        this.consumer = consumer;
    }

    /**
     * For values that are {@link KeySpec}s.
     */
    public static EventWriter create(Consumer<Entry> consumer) {
        return new EventWriter((value, spec) -> ((KeySpec) value).writeTo(spec), consumer);
    }

    @SuppressWarnings("unchecked")
    public static <T> EventWriter createWithSpec(SpecWriter<T> specWriter, Consumer<Entry> consumer) {
        return new EventWriter((SpecWriter<Object>) specWriter, consumer);
    }

    public synchronized long write(Object value, Timestamp timestamp) {
        SpecBuilder spec = new SpecBuilder();
        specWriter.write(value, spec);
        Long id = ids.get(spec.values());
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(spec.values(), id);
            consumer.accept(new Entry(timestamp, id, value));
        }
        return id;
    }

    public static final class Entry {
        public final Timestamp timestamp;
        public final long id;
        public final Object value;

        Entry(Timestamp timestamp, long id, Object value) {
            this.timestamp = timestamp;
            this.id = id;
            this.value = value;
        }
    }
}
