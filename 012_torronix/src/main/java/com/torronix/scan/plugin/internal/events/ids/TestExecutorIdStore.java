package com.torronix.scan.plugin.internal.events.ids;

import java.util.HashMap;
import java.util.Map;

/**
 * The ids test executors have in the scan, from 1, one per executor for the whole build.
 */
public final class TestExecutorIdStore<T> {

    private final Map<T, Long> ids = new HashMap<>();

    public synchronized Long idOf(T executor) {
        return executor == null ? null : ids.computeIfAbsent(executor, e -> (long) ids.size() + 1);
    }
}
