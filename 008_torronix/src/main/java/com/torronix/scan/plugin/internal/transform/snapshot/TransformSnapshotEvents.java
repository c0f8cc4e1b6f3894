/*
 * Reports input snapshotting of artifact transform executions, handling only operations inside a
 * transform context. Start dispatches a started event carrying the execution id at once. Finish
 * sends nothing itself; it queues a pending capture on the shared SnapshotCapturingState holding
 * the finish event context, both sinks, the adapted result or null, and the failure. Two
 * serializable builders go with it: one produces a finished event with a snapshot result built
 * from an Outcome's hash, ids and input files, and the other produces one with only the Outcome's
 * failure id.
 */
package com.torronix.scan.plugin.internal.transform.snapshot;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.TransformExecutionInputsSnapshottingFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionInputsSnapshottingStarted_1_0;
import com.torronix.scan.eventmodel.gradle.taskinputs.TaskInputsSnapshottingResult_1_0;
import com.torronix.scan.plugin.internal.capture.inputs.snapshot.InputPropertyVisitors;
import com.torronix.scan.plugin.internal.capture.inputs.snapshot.InputSnapshotContext;
import com.torronix.scan.plugin.internal.capture.inputs.snapshot.SnapshotCapturingState;
import com.torronix.scan.plugin.internal.graph.node.ExecutionRef;
import com.torronix.scan.plugin.internal.artifacttransform.ArtifactTransformEventSink;
import com.torronix.scan.plugin.internal.artifacttransform.tracking.TransformExecutionEvents;
import com.torronix.scan.plugin.internal.event.BuildEventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.gradle.operations.dependencies.transforms.SnapshotTransformInputsBuildOperationType;

import com.torronix.enterprise.java.BuildOperationIds;

final class TransformSnapshotEvents {
    static void register(
        BuildEventSink enabledEventSink, ArtifactTransformEventSink eventSink,
        BuildOperationRegistry operations, SnapshotCapturingState nodeInputsSnapshottingCapturingState
    ) {
        operations.forType(SnapshotTransformInputsBuildOperationType.class)
            .onStart((OperationStartCallback<SnapshotTransformInputsBuildOperationType.Details> & Serializable) (context, details) -> {
                // Operations outside a transform context get no started event.
                if (!TransformExecutionEvents.isTransformContext(context)) {
                    return;
                }

                // The execution id is read from the context's ExecutionRef and is the only payload
                // of the started event.
                long executionId = context.get(ExecutionRef.class).id;
                eventSink.dispatch(context.startEventContext(), new TransformExecutionInputsSnapshottingStarted_1_0(executionId));
            })
            .onFinish((FinishListener<SnapshotTransformInputsBuildOperationType.Details, SnapshotTransformInputsBuildOperationType.Result> & Serializable) (finishContext, details, result, failure) -> {
                // The same check is applied on finish, so only transform operations get a queued
                // capture.
                if (!TransformExecutionEvents.isTransformContext(finishContext)) {
                    return;
                }

                // Both builders run later and capture this value, so the id is read now from the
                // finishing context.
                long executionId = finishContext.get(ExecutionRef.class).id;
                // With no result, the snapshot is null and only the failure is passed on. Both
                // builders take the Outcome rather than the raw result, so the finished event is
                // built from what the capturing state derives.
                nodeInputsSnapshottingCapturingState.add(new SnapshotCapturingState.PendingCapture<>(new InputSnapshotContext<>(
                    finishContext.finishEventContext(),
                    enabledEventSink,
                    eventSink,
                    result == null ? null : snapshotOf(result),
                    failure
                ), (Function<SnapshotCapturingState.PendingCapture.Outcome, EventData> & Serializable) state ->
                    new TransformExecutionInputsSnapshottingFinished_1_0(
                        executionId,
                        new TaskInputsSnapshottingResult_1_0(
                            state.hash,
                            BuildOperationIds.require(state.classLoaderHashId),
                            BuildOperationIds.require(state.actionClassLoaderHashesId),
                            BuildOperationIds.require(state.inputValueHashesId),
                            state.inputFiles
                        ),
                        null
                    ), (Function<SnapshotCapturingState.PendingCapture.Outcome, EventData> & Serializable) state ->
                    new TransformExecutionInputsSnapshottingFinished_1_0(
                        executionId,
                        null,
                        state.failureId
                    )));
            });
    }

    /**
     * Presents the Gradle result as a Snapshot by forwarding each call to the result at the moment
     * it is made, rather than reading all values upfront.
     */
    private static InputSnapshotContext.Snapshot snapshotOf(SnapshotTransformInputsBuildOperationType.Result result) {
        return new InputSnapshotContext.Snapshot() {
            @Override
            public byte[] getHashBytes() {
                return result.getHashBytes();
            }

            @Override
            public byte[] getClassLoaderHashBytes() {
                return result.getClassLoaderHashBytes();
            }

            @Override
            public List<byte[]> getActionClassLoaderHashesBytes() {
                // No action class loader hashes are taken from the transform result, so this is
                // reported as null.
                return null;
            }

            @Override
            public List<String> getActionClassNames() {
                // Action class names are likewise reported as null for transforms.
                return null;
            }

            @Override
            public Map<String, byte[]> getInputValueHashesBytes() {
                return result.getInputValueHashesBytes();
            }

            @Override
            public void visitInputFileProperties(InputFilePropertyVisitor visitor) {
                // The snapshot visitor is converted through InputPropertyVisitors.adapt before
                // being handed to the result's own visit method.
                result.visitInputFileProperties(InputPropertyVisitors.adapt(visitor));
            }

            @Override
            public List<String> getOutputPropertyNames() {
                return result.getOutputPropertyNames();
            }
        };
    }

    /**
     * Only static members are used, so instances are prevented.
     */
    private TransformSnapshotEvents() {
    }
}
