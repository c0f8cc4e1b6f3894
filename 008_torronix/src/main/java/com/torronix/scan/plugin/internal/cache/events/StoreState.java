package com.torronix.scan.plugin.internal.cache.events;

import com.torronix.enterprise.agent.buildcache.store.ArtifactSizeStore;
import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;

/**
 * A store (or pack) into the build cache, attached to its operation: the id its started and
 * finished events share, and the remote cache's refusal of a too large entry when it came.
 */
final class StoreState extends IdRef<CacheOperationInfo> {

    ArtifactSizeStore artifactSizeStore;

    StoreState(IdStore idStore, CacheOperationInfo info) {
        super(idStore, info);
    }

    long getId() {
        return id();
    }
}
