/*
 * Registers the transform input snapshotting listeners only when the Gradle version is at least
 * TRANSFORM_EXECUTION_OPERATIONS; on older versions it registers nothing.
 */
package com.torronix.scan.plugin.internal.transforms.inputs;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.capture.inputs.snapshotting.SnapshotCapturingState;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.OperationListenerRegistry;

public final class SnapshotTransformInputsRegistrar {

    /**
     * The capturing state is passed through so that finished snapshots are queued there rather
     * than emitted directly.
     */
    public static void register(EventSink eventSink, OperationListenerRegistry operations, BuildAgentVersion gradleVersion, SnapshotCapturingState nodeInputsSnapshottingCapturingState) {
        if (gradleVersion.isAtLeast(GradleVersions.TRANSFORM_EXECUTION_OPERATIONS)) {
            TransformInputsSnapshottingListener.register(eventSink, operations, nodeInputsSnapshottingCapturingState);
        }
    }

}
