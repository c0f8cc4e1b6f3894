/*
 * Listens to Gradle's transform input snapshotting operation. Its start emits a started event at
 * once, while its finish queues a pending capture on the shared SnapshotCapturingState instead of
 * emitting. That pending capture carries the finish time, the event sink, an adapter over the
 * result (or null) and the failure. It also carries two serializable functions that later build
 * the finished event, one from a successful outcome and one from a failure. Both listeners skip
 * operations that CaptureEligibility rejects, and both take the transform execution id from the
 * context's ExecutionIdentity.
 */
package com.torronix.scan.plugin.internal.transforms.inputs;

import com.torronix.enterprise.util.Preconditions;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.TransformExecutionInputsSnapshottingFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionInputsSnapshottingStarted_1_0;
import com.torronix.scan.eventmodel.gradle.taskinputs.TaskInputsSnapshottingResult_1_0;
import com.torronix.scan.plugin.internal.capture.identity.ExecutionIdentity;
import com.torronix.scan.plugin.internal.capture.inputs.snapshotting.InputVisitors;
import com.torronix.scan.plugin.internal.capture.inputs.snapshotting.SnapshotCapturingState;
import com.torronix.scan.plugin.internal.capture.inputs.snapshotting.TransformInputsSnapshotResult;
import com.torronix.scan.plugin.internal.capture.work.execution.CaptureEligibility;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationListenerRegistry;
import com.torronix.scan.plugin.internal.operations.listener.StartListener;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.gradle.operations.dependencies.transforms.SnapshotTransformInputsBuildOperationType;

final class TransformInputsSnapshottingListener {

    /**
     * Registers one start and one finish listener for the snapshot operation type; nothing is
     * attached to the context between them.
     */
    static void register(EventSink eventSink, OperationListenerRegistry operations, SnapshotCapturingState nodeInputsSnapshottingCapturingState) {
        operations.forType(SnapshotTransformInputsBuildOperationType.class)
            .onStart((StartListener<SnapshotTransformInputsBuildOperationType.Details> & Serializable) (context, details) -> {
                // Eligibility is checked separately at start and at finish, on the operation's own
                // context each time.
                if (!CaptureEligibility.isEligible(context)) {
                    return;
                }
                final long externalTransformExecutionId = context.getData(ExecutionIdentity.class).id;
                eventSink.emit(context.startTime(), new TransformExecutionInputsSnapshottingStarted_1_0(externalTransformExecutionId));
            })
            .onFinish((FinishListener<SnapshotTransformInputsBuildOperationType.Details, SnapshotTransformInputsBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                if (!CaptureEligibility.isEligible(context)) {
                    return;
                }

                // Copied into a local so the deferred functions capture only this long and not the
                // context.
                final long externalTransformExecutionId = context.getData(ExecutionIdentity.class).id;

                // The first function builds a finished event with a result, failing through
                // checkNotNull if the implementation, action implementations or input values id is
                // missing. The second builds one with no result and the outcome's failure. A null
                // Gradle result becomes a null snapshot.
                nodeInputsSnapshottingCapturingState.add(
                    new SnapshotCapturingState.PendingCapture<>(
                        new TransformInputsSnapshotResult<>(
                            context.finishTime(),
                            eventSink,
                            result == null ? null : toInputsSnapshot(result),
                            failure),
                        (Function<SnapshotCapturingState.PendingCapture.Outcome, EventData> & Serializable) r -> new TransformExecutionInputsSnapshottingFinished_1_0(externalTransformExecutionId, new TaskInputsSnapshottingResult_1_0(
                            r.hash,
                            Preconditions.checkNotNull(r.implementationId),
                            Preconditions.checkNotNull(r.actionImplementationsId),
                            Preconditions.checkNotNull(r.inputValuesId),
                            r.inputFiles
                        ), null),
                        (Function<SnapshotCapturingState.PendingCapture.Outcome, EventData> & Serializable) r -> new TransformExecutionInputsSnapshottingFinished_1_0(externalTransformExecutionId, null, r.failure)
                    )
                );
            });
    }

    /**
     * Wraps the Gradle result in an anonymous adapter that reads from it on each call instead of
     * copying values up front. Action class loader hashes and action class names always come back
     * null.
     */
    private static TransformInputsSnapshotResult.InputsSnapshot toInputsSnapshot(SnapshotTransformInputsBuildOperationType.Result result) {
        return new TransformInputsSnapshotResult.InputsSnapshot() {
            @Override
            public byte[] hash() {
                return result.getHashBytes();
            }

            @Override
            public byte[] classLoaderHash() {
                return result.getClassLoaderHashBytes();
            }

            @Override
            public List<byte[]> actionClassLoaderHashes() {
                return null;
            }

            @Override
            public List<String> actionClassNames() {
                return null;
            }

            @Override
            public Map<String, byte[]> inputValueHashes() {
                return result.getInputValueHashesBytes();
            }

            @Override
            public void visitInputFileProperties(TransformInputsSnapshotResult.InputsSnapshot.InputPropertyVisitor visitor) {
                // The visitor is adapted to Gradle's visitor type by InputVisitors.adapt, and the
                // result drives it.
                result.visitInputFileProperties(InputVisitors.adapt(visitor));
            }

            @Override
            public List<String> outputPropertyNames() {
                return result.getOutputPropertyNames();
            }
        };
    }

    /**
     * Only the static register method is used; the class is not instantiated.
     */
    private TransformInputsSnapshottingListener() {
    }

}
