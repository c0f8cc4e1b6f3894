package com.torronix.scan.plugin.internal.artifacttransform.tracking;

import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * The ids of the transforms identified in the build: one per transform, the same each time it is
 * identified again.
 */
public final class TransformIdentificationStore {
    private final IdStore ids = SpanIdGenerator.newIdStore();
    private final Map<TransformIdentityKey, Long> transforms = new HashMap<>();

    synchronized long register(TransformIdentityKey key, Timestamp timestamp) {
        return transforms.computeIfAbsent(key, k -> ids.allocate());
    }
}
