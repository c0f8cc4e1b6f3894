package com.torronix.scan.plugin.internal.id;

import com.torronix.scan.plugin.internal.store.ValueStore;

/**
 * A key and the store that gives it its id: the id its start event carries, which its finish
 * event names again.
 */
public class KeyedRef<K> {

    private final ValueStore<K> idStore;
    private final K key;

    public KeyedRef(ValueStore<K> idStore, K key) {
        this.idStore = idStore;
        this.key = key;
    }

    public K key() {
        return key;
    }

    public long startId() {
        return idStore.getId(key);
    }

    public long finishId() {
        return idStore.getId(key);
    }
}
