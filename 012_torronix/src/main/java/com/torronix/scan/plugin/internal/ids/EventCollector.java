package com.torronix.scan.plugin.internal.ids;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Ids for keys, one per distinct key, starting at 1: a key seen for the first time gets a new id
 * and is handed to the callback with it and the time it was first seen, so its event is sent once.
 */
public final class EventCollector<K> {

    private final Map<K, Long> ids = new HashMap<>();
    private final Consumer<Entry<K>> onNewKey;

    private EventCollector(Consumer<Entry<K>> onNewKey) {
        this.onNewKey = onNewKey;
    }

    public static <K> EventCollector<K> create(Consumer<Entry<K>> onNewKey) {
        return new EventCollector<>(onNewKey);
    }

    public synchronized long idFor(K key, Timestamp timestamp) {
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
            onNewKey.accept(new Entry<>(id, key, timestamp));
        }
        return id;
    }

    public static final class Entry<K> {
        public final long id;
        public final K key;
        public final Timestamp timestamp;

        Entry(long id, K key, Timestamp timestamp) {
            this.id = id;
            this.key = key;
            this.timestamp = timestamp;
        }
    }
}
