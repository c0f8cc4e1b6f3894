/*
 * Reports planned transform step operations as started and finished events, skipping any step that
 * runs beneath a task execution operation. Start registers the step as a node in the execution
 * store. It also attaches a NodeEntry, output references, an OutcomeAggregator and a
 * TransformRecordTracker to the operation context. The transform execution listeners in this
 * package look those types up while the step runs. Finish reads back the node id and the
 * aggregated outcome. Which outcome logic applies depends on the Gradle version and is chosen once
 * at registration.
 */
package com.torronix.scan.plugin.internal.artifacttransform;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.eventmodel.PlannedTransformStepFinished_1_1;
import com.torronix.scan.eventmodel.PlannedTransformStepStarted_1_0;
import com.torronix.scan.eventmodel.artifacttransforms.TransformOutcome_1;
import com.torronix.scan.eventmodel.output.OutputOwnerRefType_1;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.artifacttransform.tracking.OutcomeAggregator;
import com.torronix.scan.plugin.internal.artifacttransform.tracking.TransformRecordTracker;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.logging.OutputReferences;
import com.torronix.scan.plugin.internal.graph.node.ExecutionStore;
import com.torronix.scan.plugin.internal.graph.node.NodeEntry;
import com.torronix.scan.plugin.internal.graph.node.TransformStepKey;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;

import javax.annotation.Nullable;

import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.gradle.operations.dependencies.transforms.ExecutePlannedTransformStepBuildOperationType;

public final class ArtifactTransformEvents {

    public static void register(
            ArtifactTransformEventSink artifactTransformEventSink,
            BuildOperationRegistry operations,
            ExecutionStore executionStore,
            ExceptionDataStore exceptionDataStore,
            BuildAgentVersion gradleVersion
    ) {
        // Before PLANNED_TRANSFORM_OUTCOMES, the finished event carries only FAILED or null. From
        // that version on, the aggregated outcome of the step's executions is used.
        OutcomeResolver resolveOutcome = !gradleVersion.isAtLeast(GradleVersions.PLANNED_TRANSFORM_OUTCOMES)
            ? (OutcomeResolver & Serializable) (failure, outcomeAggregator) -> outcomeFromFailure(failure)
            : (OutcomeResolver & Serializable) ArtifactTransformEvents::resolveOutcome;

        operations
            .forType(ExecutePlannedTransformStepBuildOperationType.class)
            .onStart((OperationStartCallback<ExecutePlannedTransformStepBuildOperationType.Details> & Serializable) (ctx, details) -> {
                // Start and finish must apply the same filter, because finish requires the
                // NodeEntry and OutcomeAggregator that only start attaches.
                if (isExecuteTaskContext(ctx)) {
                    return;
                }

                Timestamp timestamp = ctx.startTime();

                TransformStepKey transformStepKey = TransformStepKey.fromIdentity(details.getPlannedTransformStepIdentity());
                long nodeId = executionStore.registerNode(transformStepKey, timestamp);
                ctx.attach(new NodeEntry(nodeId, transformStepKey));
                // Output logged under this step is attributed to it by its node id, written as a
                // decimal string.
                ctx.attach(OutputReferences.forOwner(OutputOwnerRefType_1.PLANNED_TRANSFORM_STEP, Long.toString(nodeId)));

                // A fresh aggregator and tracker are created for each step, so outcomes and
                // execution requests from one step never mix with another's.
                ctx.attach(new OutcomeAggregator());
                ctx.attach(new TransformRecordTracker());

                artifactTransformEventSink.send(timestamp, new PlannedTransformStepStarted_1_0(nodeId, details.getTransformActionClass().getName()));
            })
            .onFinish((FinishListener<ExecutePlannedTransformStepBuildOperationType.Details, ExecutePlannedTransformStepBuildOperationType.Result> & Serializable) (ctx, details, result, ex) -> {
                if (isExecuteTaskContext(ctx)) {
                    return;
                }

                // Sent through the enabled side of the sink, like the started event, so both are
                // held back or dropped together until settings are finalized.
                artifactTransformEventSink.send(ctx.endTime(), new PlannedTransformStepFinished_1_1(
                        ctx.require(NodeEntry.class).nodeId,
                        exceptionDataStore.record(ex),
                        resolveOutcome.getOutcome(ex, ctx.require(OutcomeAggregator.class))
                ));
            });
    }

    private static boolean isExecuteTaskContext(OperationContext ctx) {
        return ctx.hasAncestor(ExecuteTaskBuildOperationType.Details.class);
    }

    @Nullable
    private static TransformOutcome_1 outcomeFromFailure(@Nullable Throwable failure) {
        return failure != null ? TransformOutcome_1.FAILED : null;
    }

    private static TransformOutcome_1 resolveOutcome(
            @Nullable Throwable failure,
            OutcomeAggregator outcomeAggregator
    ) {
        // A failure of the step itself wins over anything the aggregator recorded.
        if (failure != null) {
            return TransformOutcome_1.FAILED;
        }
        // The aggregator keeps the outcome with the lowest priority value. For example, executions
        // recorded as UP_TO_DATE and then FROM_CACHE yield FROM_CACHE (3 < 4), and any FAILED
        // execution yields FAILED.
        TransformOutcome_1 outcome = outcomeAggregator.getOutcome();
        if (outcome != null) {
            return outcome;
        }
        // This is reached when no execution finish was recorded for the step; such a step is
        // reported as FROM_IDENTITY_CACHE.
        return TransformOutcome_1.FROM_IDENTITY_CACHE;
    }

    /**
     * Both implementations above are cast to Serializable, so the finish listener that captures
     * one stays serializable.
     */
    private interface OutcomeResolver {
        @Nullable
        TransformOutcome_1 getOutcome(
                @Nullable Throwable failure,
                OutcomeAggregator outcomeAggregator
        );
    }
}
