/*
 * Remembers which pairs of transform id and execution id have been seen, so a caller can act only
 * on the first request of each pair. The set only grows.
 */
package com.torronix.scan.plugin.internal.artifacttransform.tracking;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The transform and execution pairs a planned transform step has requested.
 */
public final class TransformRecordTracker {
    private final Set<TransformRecordKey> requested = new HashSet<>();

    /**
     * True the first time the pair is tracked.
     */
    boolean track(TransformRecordKey key) {
        return requested.add(key);
    }

    static final class TransformRecordKey {
        private final long transformId;
        private final long executionId;

        TransformRecordKey(long transformId, long executionId) {
            this.transformId = transformId;
            this.executionId = executionId;
        }

        @Override
        public boolean equals(Object o) {
            // Keys are equal only when both ids match, so the same transform with another
            // execution counts as a new pair.
            return o instanceof TransformRecordKey && transformId == ((TransformRecordKey) o).transformId && executionId == ((TransformRecordKey) o).executionId;
        }

        @Override
        public int hashCode() {
            // Objects.hash boxes the two longs and gives a hash consistent with equals.
            return Objects.hash(transformId, executionId);
        }
    }
}
