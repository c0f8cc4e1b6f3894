/*
 * Reports the executions behind transform steps, using three kinds of build operations.
 * Identification progress links the enclosing step's node to a registered transform identity and
 * execution, once per pair per step. Transform work operations register the execution, attach an
 * ExecutionRef, feed their result into the step's OutcomeAggregator, and emit started and finished
 * events with execution details. Transform action operations nested in that work emit started and
 * finished events for the same execution id, found through the ExecutionRef. Every event goes
 * through the enabled side of ArtifactTransformEventSink.
 */
package com.torronix.scan.plugin.internal.artifacttransform.tracking;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.eventmodel.TransformActionFinished_1_0;
import com.torronix.scan.eventmodel.TransformActionStarted_1_0;
import com.torronix.scan.eventmodel.TransformExecutionFinished_1_1;
import com.torronix.scan.eventmodel.TransformExecutionRequest_1_0;
import com.torronix.scan.eventmodel.TransformExecutionStarted_1_0;
import com.torronix.scan.eventmodel.artifacttransforms.TransformExecutionOutcome_1;
import com.torronix.scan.plugin.internal.artifacttransform.ArtifactTransformEventSink;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.graph.node.CacheKey;
import com.torronix.scan.plugin.internal.graph.node.ExecutionRef;
import com.torronix.scan.plugin.internal.graph.node.ExecutionStore;
import com.torronix.scan.plugin.internal.graph.node.NodeEntry;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationProgressCallback;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import org.gradle.operations.dependencies.transforms.ExecuteTransformActionBuildOperationType;
import org.gradle.operations.dependencies.transforms.IdentifyTransformExecutionProgressDetails;
import org.gradle.operations.execution.ExecuteWorkBuildOperationType;

public final class TransformExecutionEvents {

    public static void register(
            ArtifactTransformEventSink eventSink,
            BuildOperationRegistry operations,
            ExecutionStore executionStore,
            TransformIdentificationStore transformIdentificationStore,
            ExceptionDataStore exceptionDataStore,
            BuildAgentVersion gradleVersion,
            Set<TransformExecutionRecord> transformExecutions
    ) {
        operations.forAllTypes()
            .onProgress(IdentifyTransformExecutionProgressDetails.class, (OperationProgressCallback<Object, IdentifyTransformExecutionProgressDetails> & Serializable) (ctx, ignored, timestamp, progressDetails) -> {
                if (!TransformOperationFilter.accepts(ctx)) {
                    return;
                }

                TransformIdentityKey transformIdentificationKey = TransformIdentityKey.from(progressDetails);
                // Requires the NodeEntry attached when the planned transform step started, so
                // identification is expected only inside such a step.
                long nodeId = ctx.require(NodeEntry.class).nodeId;
                long transformId = transformIdentificationStore.register(transformIdentificationKey, timestamp);
                long executionId = executionStore.registerExecution(TransformExecutionRecord.from(progressDetails));

                // The per-step tracker returns false for a pair it has already seen. Repeated
                // identification of the same transform and execution within one step therefore
                // sends a single request.
                if (ctx.require(TransformRecordTracker.class).track(new TransformRecordTracker.TransformRecordKey(transformId, executionId))) {
                    eventSink.send(timestamp, new TransformExecutionRequest_1_0(nodeId, transformId, executionId));
                }
            });

        operations.forType(ExecuteWorkBuildOperationType.class)
                .onStart((OperationStartCallback<ExecuteWorkBuildOperationType.Details> & Serializable) (ctx, details) -> {
            if (!isTransformContext(ctx)) {
                return;
            }

            TransformExecutionRecord keyRecord = TransformExecutionRecord.from(details);
            // Recording the execution here makes DeferredTransformEvents ignore a later
            // deferred-work report for an equal record. The add result is unused, because a
            // started execution is always reported.
            transformExecutions.add(keyRecord);
            long executionId = executionStore.registerExecution((CacheKey) keyRecord);
            // Attached so that the finish listener and nested transform action operations can find
            // this execution's id.
            ctx.attach(new ExecutionRef(executionId, false));

            eventSink.send(ctx.startTime(), new TransformExecutionStarted_1_0(executionId));
        }).onFinish((FinishListener<ExecuteWorkBuildOperationType.Details, ExecuteWorkBuildOperationType.Result> & Serializable) (ctx, details, result, ex) -> {
            if (!isTransformContext(ctx)) {
                return;
            }
            // find may return null, for example when no planned transform step attached an
            // aggregator; the finished event is sent either way.
            OutcomeAggregator outcomeAggregator = ctx.find(OutcomeAggregator.class);
            if (outcomeAggregator != null) {
                // A missing result passes a null skip message, so with no exception the execution
                // counts as SUCCESS.
                outcomeAggregator.record(
                        ex != null,
                        result == null ? null : result.getSkipMessage()
                );
            }

            long executionId = ctx.require(ExecutionRef.class).id;
            // Without a result, only the id, the exception and the outcome are known, and the
            // outcome is FAILED or SUCCESS depending on ex.
            if (result == null) {
                eventSink.send(ctx.endTime(), new TransformExecutionFinished_1_1(
                        executionId,
                        exceptionDataStore.record(ex),
                        executionOutcome(ex != null, null),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null));
            } else {
                // Below ORIGIN_BUILD_CACHE_KEY_BYTES, null is sent and getOriginBuildCacheKeyBytes
                // is not called.
                byte[] originBuildCacheKeyBytes = gradleVersion.isAtLeast(GradleVersions.ORIGIN_BUILD_CACHE_KEY_BYTES)
                        ? result.getOriginBuildCacheKeyBytes()
                        : null;
                eventSink.send(ctx.endTime(), new TransformExecutionFinished_1_1(
                        executionId,
                        exceptionDataStore.record(ex),
                        executionOutcome(ex != null, result.getSkipMessage()),
                        result.getExecutionReasons(),
                        result.getCachingDisabledReasonCategory(),
                        result.getCachingDisabledReasonMessage(),
                        result.getOriginBuildInvocationId(),
                        originBuildCacheKeyBytes,
                        result.getOriginExecutionTime()));
            }
        });

        operations.forType(ExecuteTransformActionBuildOperationType.class)
                .onStart((OperationStartCallback<ExecuteTransformActionBuildOperationType.Details> & Serializable) (ctx, details) -> {
            if (!isTransformContext(ctx)) {
                return;
            }

            // The enclosing transform work operation attached this ref at its start, and
            // isTransformContext matched this action through that ancestor.
            long executionId = ctx.require(ExecutionRef.class).id;
            eventSink.send(ctx.startTime(), new TransformActionStarted_1_0(executionId));
        }).onFinish((FinishListener<ExecuteTransformActionBuildOperationType.Details, ExecuteTransformActionBuildOperationType.Result> & Serializable) (ctx, details, result, ex) -> {
            if (!isTransformContext(ctx)) {
                return;
            }

            long executionId = ctx.require(ExecutionRef.class).id;
            eventSink.send(ctx.endTime(), new TransformActionFinished_1_0(executionId));
        });
    }

    /**
     * True for a TRANSFORM work operation, or for any operation beneath one, when
     * TransformOperationFilter also accepts the context.
     */
    public static boolean isTransformContext(OperationContext ctx) {
        return isTransformWorkItem(ctx) && TransformOperationFilter.accepts(ctx);
    }

    private static boolean isTransformWorkItem(OperationContext ctx) {
        // The operation's own details are checked first, so a work operation is judged by its own
        // work type and not by an enclosing one.
        if (ctx.getDetails() instanceof ExecuteWorkBuildOperationType.Details) {
            return Objects.equals(((ExecuteWorkBuildOperationType.Details) ctx.getDetails()).getWorkType(), "TRANSFORM");
        } else if (ctx.hasAncestor(ExecuteWorkBuildOperationType.Details.class)) {
            return Objects.equals(ctx.getAncestor(ExecuteWorkBuildOperationType.Details.class).getWorkType(), "TRANSFORM");
        } else {
            return false;
        }
    }

    /**
     * Uses the same mapping as OutcomeAggregator, but into TransformExecutionOutcome_1. An
     * exception wins, and a null skip message means SUCCESS. For example, FROM-CACHE maps to
     * FROM_CACHE, while any other unrecognised message maps to AVOIDED_FOR_UNKNOWN_REASON.
     */
    private static TransformExecutionOutcome_1 executionOutcome(boolean failedExecution, @Nullable String skipMessage) {
        if (failedExecution) {
            return TransformExecutionOutcome_1.FAILED;
        }
        if (skipMessage == null) {
            return TransformExecutionOutcome_1.SUCCESS;
        }
        switch (skipMessage) {
            case "UP-TO-DATE":
                return TransformExecutionOutcome_1.UP_TO_DATE;
            case "FROM-CACHE":
                return TransformExecutionOutcome_1.FROM_CACHE;
            default:
                return TransformExecutionOutcome_1.AVOIDED_FOR_UNKNOWN_REASON;
        }
    }

    private TransformExecutionEvents() {}
}
