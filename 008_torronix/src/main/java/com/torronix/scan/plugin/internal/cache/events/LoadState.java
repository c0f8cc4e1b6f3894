package com.torronix.scan.plugin.internal.cache.events;

import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;

/**
 * A load (or unpack) from the build cache, attached to its operation: the id its started and
 * finished events share.
 */
final class LoadState extends IdRef<CacheOperationInfo> {

    LoadState(IdStore idStore, CacheOperationInfo info) {
        super(idStore, info);
    }

    long getId() {
        return id();
    }
}
