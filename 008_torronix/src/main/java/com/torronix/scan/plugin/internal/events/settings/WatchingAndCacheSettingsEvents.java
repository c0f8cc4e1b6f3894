package com.torronix.scan.plugin.internal.events.settings;

import com.torronix.scan.eventmodel.gradle.ConfigurationCacheSettings_1_0;
import com.torronix.scan.eventmodel.gradle.FileSystemWatchingSettings_1_0;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.registry.OperationProgressCallback;
import com.torronix.scan.plugin.internal.events.BuildEventSink;

import java.io.Serializable;

import org.gradle.internal.configurationcache.options.ConfigurationCacheSettingsFinalizedProgressDetails;
import org.gradle.internal.watch.options.FileSystemWatchingSettingsFinalizedProgressDetails;

/**
 * Forwards the finalized file-system-watching and configuration-cache settings as build events,
 * each carrying only the enabled flag.
 */
final class WatchingAndCacheSettingsEvents {

    static void register(BuildEventSink eventSink, BuildOperationRegistry operationRegistry) {
        // The intersection cast with Serializable makes each registered lambda serializable. Every
        // progress notification of either type posts exactly one settings event.
        operationRegistry.progress()
            .onProgress(FileSystemWatchingSettingsFinalizedProgressDetails.class, (OperationProgressCallback<Object, FileSystemWatchingSettingsFinalizedProgressDetails> & Serializable) (context, buildOperation, eventContext, details) ->
                eventSink.post(eventContext, new FileSystemWatchingSettings_1_0(details.isEnabled()))
            )
            .onProgress(ConfigurationCacheSettingsFinalizedProgressDetails.class, (OperationProgressCallback<Object, ConfigurationCacheSettingsFinalizedProgressDetails> & Serializable) (context, buildOperation, eventContext, details) ->
                eventSink.post(eventContext, new ConfigurationCacheSettings_1_0(details.isEnabled()))
            );
    }

    /**
     * Holds only static registration and is not meant to be instantiated.
     */
    private WatchingAndCacheSettingsEvents() {
    }

}
