package com.torronix.scan.plugin.internal.store;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids start at 1 and are never reused within one store. A value that describes itself in a
 * DescriptorSpec is known by its spec, so equal descriptions share an id while either holds it.
 */
public final class ValueStores {

    public static <T> ValueStore<T> create() {
        return new ValueStore<T>() {
            private final Map<Object, Long> ids = new HashMap<>();
            private long lastId;

            @Override
            public synchronized long getId(T value) {
                return ids.computeIfAbsent(keyOf(value), key -> ++lastId);
            }

            @Override
            public synchronized void release(T value) {
                ids.remove(keyOf(value));
            }
        };
    }

    private static Object keyOf(Object value) {
        return value instanceof DescriptorSpec.Describable ? DescriptorSpec.of((DescriptorSpec.Describable) value) : value;
    }

    private ValueStores() {
    }
}
