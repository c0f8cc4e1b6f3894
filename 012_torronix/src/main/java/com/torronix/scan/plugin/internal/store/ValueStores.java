package com.torronix.scan.plugin.internal.store;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Ids start at 1 and are never reused within one store. A value that describes itself in a
 * DescriptorSpec is known by its spec, so equal descriptions share an id while either holds it.
 */
public final class ValueStores {

    public static <T> ValueStore<T> create() {
        return new ValueStore<T>() {
            private final Map<Object, Long> ids = new HashMap<>();
            private final Map<Object, Set<Object>> holders = new HashMap<>();
            private long lastId;

            @Override
            public synchronized long getId(T value) {
                Object key = keyOf(value);
                if (value instanceof DescriptorSpec.Describable) {
                    holders.computeIfAbsent(key, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(value);
                }
                return ids.computeIfAbsent(key, k -> ++lastId);
            }

            @Override
            public synchronized void release(T value) {
                Object key = keyOf(value);
                Set<Object> held = holders.get(key);
                if (held != null) {
                    held.remove(value);
                    if (!held.isEmpty()) {
                        return;
                    }
                    holders.remove(key);
                }
                ids.remove(key);
            }
        };
    }

    private static Object keyOf(Object value) {
        return value instanceof DescriptorSpec.Describable ? DescriptorSpec.of((DescriptorSpec.Describable) value) : value;
    }

    private ValueStores() {
    }
}
