package com.torronix.scan.plugin.internal.capture.dependency;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.dependencies.DependencyResolutionEvents;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The build's configuration resolutions and their dependency graphs; a dependency's failure is
 * recorded with the build's other failures.
 */
public final class DependencyResolutionCapturer {

    public static void attach(EventSink eventSink, BuildOperationRegistry operations, BuildAgentVersion gradleVersion, ExceptionDataStore exceptionDataStore) {
        DependencyResolutionEvents.register(eventSink, operations, exceptionDataStore);
    }

    private DependencyResolutionCapturer() {
    }
}
