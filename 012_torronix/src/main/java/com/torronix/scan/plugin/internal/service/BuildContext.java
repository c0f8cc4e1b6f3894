package com.torronix.scan.plugin.internal.service;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.plugin.info.PluginInfo;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.service.config.SettingsFinalization;
import com.torronix.scan.plugin.internal.worker.Worker;

/**
 * What the capturers of one build are created with: the worker they run on, the sink of the
 * scan's events, Gradle's services and the build's environment.
 */
final class BuildContext {

    final Worker worker;
    final BuildEventSink eventSink;
    final BuildServices gradleServices;
    final Environment environment;
    final CaptureState captureState;
    final SettingsFinalization settingsFinalization;

    BuildContext(Worker worker, BuildEventSink eventSink, BuildServices gradleServices, Environment environment,
                 CaptureState captureState, SettingsFinalization settingsFinalization) {
        this.worker = worker;
        this.eventSink = eventSink;
        this.gradleServices = gradleServices;
        this.environment = environment;
        this.captureState = captureState;
        this.settingsFinalization = settingsFinalization;
    }

    /**
     * What the capturers of one build share.
     */
    static final class CaptureState {
        final ExceptionDataStore exceptionDataStore;
        final PluginInfo pluginInfo;

        CaptureState(ExceptionDataStore exceptionDataStore, PluginInfo pluginInfo) {
            this.exceptionDataStore = exceptionDataStore;
            this.pluginInfo = pluginInfo;
        }
    }

    static final class Environment {
        final BuildAgentVersion gradleVersion;

        Environment(BuildAgentVersion gradleVersion) {
            this.gradleVersion = gradleVersion;
        }
    }
}
