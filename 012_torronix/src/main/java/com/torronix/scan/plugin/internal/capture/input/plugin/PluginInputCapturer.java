/*
 * Unpacks a PluginInfo into the arguments of PluginApplicationEvents.registerPluginEvents, so the
 * capture setup passes one object and nothing is kept here.
 */
package com.torronix.scan.plugin.internal.capture.input.plugin;

import com.torronix.scan.plugin.internal.callbacks.plugins.PluginApplicationEvents;
import com.torronix.scan.plugin.internal.capture.plugin.info.PluginInfo;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The plugins applied in the build, each with what is known of it.
 */
public final class PluginInputCapturer {

    public static void attach(EventSink eventSink, BuildOperationRegistry operations, PluginInfo pluginInfo) {
        // All six PluginInfo fields are passed on as they are, in this order, so a field added to
        // PluginInfo reaches plugin capture only if it is added here too.
        PluginApplicationEvents.registerPluginEvents(eventSink, operations, pluginInfo.gradleVersion, pluginInfo.gradle, pluginInfo.projectDir,
            pluginInfo.pluginApplicationListener, pluginInfo.userCodeContext, pluginInfo.eligibleForMultiApplication);
    }

    private PluginInputCapturer() {
    }
}
