package com.torronix.scan.plugin.internal.ids;

import com.torronix.scan.plugin.internal.spec.SpecBuilder;
import com.torronix.scan.plugin.internal.spec.SpecContributor;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids start at 1 and are never reused within one registry. A SpecContributor is known by its
 * spec, so two values with equal specs share the id while either is registered.
 */
public final class IdRegistries {

    public static <T> IdRegistry<T> create() {
        return new IdRegistry<T>() {
            private final Map<Object, Long> ids = new HashMap<>();
            private long lastId;

            @Override
            public long idFor(T value) {
                return ids.computeIfAbsent(keyOf(value), v -> ++lastId);
            }

            @Override
            public void remove(T value) {
                ids.remove(keyOf(value));
            }
        };
    }

    private static Object keyOf(Object value) {
        return value instanceof SpecContributor ? SpecBuilder.specOf((SpecContributor) value) : value;
    }

    private IdRegistries() {
    }
}
