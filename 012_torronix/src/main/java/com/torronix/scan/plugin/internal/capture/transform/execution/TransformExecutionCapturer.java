package com.torronix.scan.plugin.internal.capture.transform.execution;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.artifacttransform.tracking.DeferredTransformEvents;
import com.torronix.scan.plugin.internal.artifacttransform.tracking.TransformExecutionEvents;
import com.torronix.scan.plugin.internal.artifacttransform.tracking.TransformExecutionRecord;
import com.torronix.scan.plugin.internal.artifacttransform.tracking.TransformIdentificationStore;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.transform.TransformState;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import java.util.Set;

/**
 * The transform executions of the planned transform steps: requested, run with their actions, or
 * deferred and reused. The set of executions seen is shared by the two, so an execution that ran is
 * not reported as skipped.
 */
public final class TransformExecutionCapturer {

    public static void attach(TransformState transformState, BuildOperationRegistry operations, BuildAgentVersion gradleVersion, Set<TransformExecutionRecord> transformExecutions, ExceptionDataStore exceptionDataStore) {
        TransformExecutionEvents.register(transformState.eventSink, operations, transformState.executionStore, new TransformIdentificationStore(), exceptionDataStore, gradleVersion, transformExecutions);
        DeferredTransformEvents.register(transformState.eventSink, operations, transformState.executionStore, transformExecutions);
    }

    private TransformExecutionCapturer() {
    }
}
