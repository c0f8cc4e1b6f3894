package com.torronix.scan.plugin.internal.service;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.worker.Worker;

/**
 * What the capturers of one build are created with: the worker they run on, the sink of the
 * scan's events, Gradle's services and the build's environment.
 */
final class BuildContext {

    final Worker worker;
    final EventSink eventSink;
    final BuildServices gradleServices;
    final Environment environment;

    BuildContext(Worker worker, EventSink eventSink, BuildServices gradleServices, Environment environment) {
        this.worker = worker;
        this.eventSink = eventSink;
        this.gradleServices = gradleServices;
        this.environment = environment;
    }

    static final class Environment {
        final BuildAgentVersion gradleVersion;

        Environment(BuildAgentVersion gradleVersion) {
            this.gradleVersion = gradleVersion;
        }
    }
}
