package com.torronix.scan.plugin.internal.events.ids;

import com.torronix.scan.plugin.internal.store.ValueStore;
import com.torronix.scan.plugin.internal.store.ValueStores;

/**
 * The ids test executors have in the scan, one per executor for the whole build.
 */
public final class TestExecutorIdStore<T> {

    private final ValueStore<T> ids = ValueStores.create();

    public Long idOf(T executor) {
        return executor == null ? null : ids.getId(executor);
    }
}
