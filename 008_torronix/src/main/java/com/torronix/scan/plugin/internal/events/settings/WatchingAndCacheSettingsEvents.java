/*
 * Emits file system watching and configuration cache settings events from their finalized progress
 * notifications. Each event carries only the enabled flag and the time of the notification that
 * produced it. Both listeners are chained on one progress registration and fire independently.
 */
package com.torronix.scan.plugin.internal.events.settings;

import com.torronix.scan.eventmodel.ConfigurationCacheSettings_1_0;
import com.torronix.scan.eventmodel.FileSystemWatchingSettings_1_0;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.ProgressListener;
import com.torronix.scan.plugin.internal.events.BuildEventSink;

import java.io.Serializable;

import org.gradle.internal.configurationcache.options.ConfigurationCacheSettingsFinalizedProgressDetails;
import org.gradle.internal.watch.options.FileSystemWatchingSettingsFinalizedProgressDetails;

public final class WatchingAndCacheSettingsEvents {

    /**
     * Each listener fires only for its own details class, so one kind of notification never
     * produces the other event.
     */
    public static void register(BuildEventSink eventSink, BuildOperationRegistry operationRegistry) {
        operationRegistry.progress()
            .onDetails(FileSystemWatchingSettingsFinalizedProgressDetails.class, (ProgressListener<Object, FileSystemWatchingSettingsFinalizedProgressDetails> & Serializable) (context, buildOperation, eventContext, details) ->
                eventSink.emit(eventContext, new FileSystemWatchingSettings_1_0(details.isEnabled()))
            )
            .onDetails(ConfigurationCacheSettingsFinalizedProgressDetails.class, (ProgressListener<Object, ConfigurationCacheSettingsFinalizedProgressDetails> & Serializable) (context, buildOperation, eventContext, details) ->
                eventSink.emit(eventContext, new ConfigurationCacheSettings_1_0(details.isEnabled()))
            );
    }

    private WatchingAndCacheSettingsEvents() {
    }

}
