package com.torronix.scan.plugin.internal.capture.cache;

import com.torronix.scan.plugin.internal.cache.events.BuildCacheEventSink;
import com.torronix.scan.plugin.internal.cache.events.BuildCacheLocalEvents;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The build cache operations of the build's executions: loads and stores, each with the execution
 * it runs in. Loads and stores each have their own id space.
 */
public final class CacheOperationCapturer {

    public static void attach(EventSink eventSink, BuildOperationRegistry operations, ExceptionDataStore exceptionDataStore) {
        BuildCacheEventSink buildCacheEventSink = new BuildCacheEventSink(eventSink);
        IdStore idLoadStore = SpanIdGenerator.newIdStore();
        IdStore idStoreStore = SpanIdGenerator.newIdStore();
        BuildCacheLocalEvents.register(buildCacheEventSink, operations, exceptionDataStore, idLoadStore, idStoreStore);
    }

    private CacheOperationCapturer() {
    }
}
