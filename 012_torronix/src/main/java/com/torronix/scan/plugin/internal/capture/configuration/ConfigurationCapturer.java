package com.torronix.scan.plugin.internal.capture.configuration;

import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.settings.IsolatedProjectsSettingsEvents;
import com.torronix.scan.plugin.internal.events.settings.WatchingAndCacheSettingsEvents;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The build's configuration settings as Gradle finalizes them: file system watching, the
 * configuration cache and isolated projects.
 */
public final class ConfigurationCapturer {

    public static void attach(BuildEventSink eventSink, BuildOperationRegistry operations) {
        WatchingAndCacheSettingsEvents.register(eventSink, operations);
        IsolatedProjectsSettingsEvents.register(eventSink, operations);
    }

    private ConfigurationCapturer() {
    }
}
