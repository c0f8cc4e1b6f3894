package com.torronix.scan.plugin.internal.capture.cache;

import com.torronix.scan.plugin.internal.cache.events.BuildCacheConfigurationEvents;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The build cache as each build of the build tree configures it. The local and remote cache
 * operations of 008 cache/events are not in the build yet (README).
 */
public final class CacheEventCapturer {

    public static void attach(EventSink eventSink, BuildOperationRegistry operations) {
        BuildCacheConfigurationEvents.register(eventSink, operations);
    }

    private CacheEventCapturer() {
    }
}
