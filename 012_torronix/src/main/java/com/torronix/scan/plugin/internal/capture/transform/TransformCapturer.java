/*
 * Registers the artifact transform listeners on the operation registry, handing them the transform
 * state's event sink and execution store, so that capturers attached with the same state share one
 * sink and one store of step and execution ids.
 */
package com.torronix.scan.plugin.internal.capture.transform;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.artifacttransform.ArtifactTransformEvents;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The planned transform steps of the build's execution plan, each started and finished with its
 * outcome.
 */
public final class TransformCapturer {

    public static void attach(TransformState transformState, BuildOperationRegistry operations, ExceptionDataStore exceptionDataStore, BuildAgentVersion gradleVersion) {
        // This registration only adds listeners; it has to run before the registry starts
        // receiving Gradle's notifications.
        ArtifactTransformEvents.register(transformState.eventSink, operations, transformState.executionStore, exceptionDataStore, gradleVersion);
    }

    private TransformCapturer() {
    }
}
