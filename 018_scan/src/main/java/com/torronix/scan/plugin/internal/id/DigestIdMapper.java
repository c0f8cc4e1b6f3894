package com.torronix.scan.plugin.internal.id;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Consistently assigns IDs to associated values.
 *
 * Generates a digest of a value and assigns it as an ID; on collision with an
 * already assigned ID, the next unused ID is taken instead.
 *
 * @param <T> The ID mapper value type
 */
public final class DigestIdMapper<T> implements IdMapper<T, Long> {
    private final ValueHasher<T> hasher;
    private final Map<T, Long> idsByValue = new HashMap<T, Long>();
    private final Set<Long> assignedIds = new HashSet<Long>();
    /**
     * One digester and plain HashMap/HashSet are shared by all calls. Concurrent use needs a
     * wrapper such as SynchronizedIdMapper.
     */
    private final Md5DigestSink digester = new Md5DigestSink();

    private DigestIdMapper(ValueHasher<T> hasher) {
        this.hasher = hasher;
    }

    public static <T> IdMapper<T, Long> create(ValueHasher<T> hasher) {
        return new DigestIdMapper<T>(hasher);
    }

    private Long generateId(T value) {
        hasher.hashInto(value, digester);
        Long id = digester.digest();
        // Resets the digester so the next value's digest does not include this value's bytes.
        digester.reset();

        // If we generated a colliding ID, assign the value an unused ID.
        while (assignedIds.contains(id)) {
            // Linear probing, wrapping from Long.MAX_VALUE to Long.MIN_VALUE. E.g. digest 42 with
            // 42 and 43 taken yields 44.
            id = id == Long.MAX_VALUE ? Long.MIN_VALUE : id + 1;
        }

        idsByValue.put(value, id);
        assignedIds.add(id);
        return id;
    }

    @Override
    public Map<T, Long> asMap() {
        return Collections.unmodifiableMap(idsByValue);
    }

    @Override
    public Long remove(T value) {
        Long id = idsByValue.remove(value);
        // Assertions fire only with -ea. Otherwise an unknown value returns null.
        assert id != null : "Attempt to dispose ID for " + value + " without previously assigning ID";
        return id;
    }

    @Override
    public Long get(T value) {
        Long id = idsByValue.get(value);
        assert id != null : "Attempt to retrieve ID for " + value + " without previously assigning ID";
        return id;
    }

    @Override
    public Long getOrAssign(T value) {
        Long existing = idsByValue.get(value);
        if (existing == null) {
            // Generate ID for the first time
            return generateId(value);
        } else {
            // We've seen this value before: do NOT generate a new ID,
            // simply return the cached ID for the value.
            return existing;
        }
    }

    @Override
    public Long assign(T value) {
        Long existing = idsByValue.get(value);
        // With assertions disabled, a known value gets a fresh ID: its own digest is already
        // taken, so probing moves past it.
        assert existing == null : "Overlapping ID assignment for " + value + " (prev: " + existing + ")";
        return generateId(value);
    }
}
