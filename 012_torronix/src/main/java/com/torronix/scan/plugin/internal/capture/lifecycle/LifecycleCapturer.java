package com.torronix.scan.plugin.internal.capture.lifecycle;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.buildsrc.BuildSrcEvents;
import com.torronix.scan.plugin.internal.events.configurationcache.ConfigurationCacheEvents;
import com.torronix.scan.plugin.internal.events.configurationcache.ConfigurationCacheFingerprintEvents;
import com.torronix.scan.plugin.internal.lifecycle.BuildIdentifiedReporter;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.outputevents.DeferringEventRegistry;
import com.torronix.scan.plugin.internal.projectevents.ProjectEvaluationWiring;
import com.torronix.scan.plugin.internal.service.settings.SettingsFinalization;

import java.util.function.BooleanSupplier;

/**
 * The build's own events: the loading of its builds, settings and projects (008 lifecycle), its
 * buildSrc build (008 events/buildsrc), its configuration cache fingerprint check, store and
 * load (008 events/configurationcache), the configuration of its projects and the listeners
 * notified around it (008 projectevents), and its output lines, while build logging is on.
 */
public final class LifecycleCapturer {

    public static void attach(BuildEventSink eventSink, BuildOperationRegistry operations, ExceptionDataStore exceptionDataStore,
                              SettingsFinalization settingsFinalization, BooleanSupplier buildLogging, BuildAgentVersion gradleVersion) {
        BuildIdentifiedReporter.register(eventSink, operations);
        BuildSrcEvents.register(eventSink, operations);
        ConfigurationCacheEvents.register(gradleVersion, eventSink, operations, exceptionDataStore);
        ConfigurationCacheFingerprintEvents.register(eventSink, operations);
        ProjectEvaluationWiring.register(eventSink, operations, exceptionDataStore);
        DeferringEventRegistry.register(eventSink, operations, exceptionDataStore, settingsFinalization, buildLogging, gradleVersion);
    }

    private LifecycleCapturer() {
    }
}
