package com.torronix.scan.plugin.internal.ids;

import com.torronix.scan.plugin.internal.store.ValueStore;
import com.torronix.scan.plugin.internal.store.ValueStores;

/**
 * Registries over the one id store (ValueStores): a SpecContributor is known by its spec.
 */
public final class IdRegistries {

    public static <T> IdRegistry<T> create() {
        ValueStore<T> store = ValueStores.create();
        return new IdRegistry<T>() {
            @Override
            public long idFor(T value) {
                return store.getId(value);
            }

            @Override
            public void remove(T value) {
                store.release(value);
            }
        };
    }

    private IdRegistries() {
    }
}
