package com.torronix.scan.plugin.internal.events.buildsrc;

import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;

/**
 * Context attachment that holds the id a buildSrc build's started event took; the finished event
 * reads it back.
 */
final class BuildSrcTimerKey extends IdRef<BuildSrcCacheKey> {

    BuildSrcTimerKey(BuildSrcCacheKey key, IdStore idStore) {
        super(idStore, key);
    }
}
