/*
 * Reports transform work that Gradle defers instead of executing, taken from
 * ExecuteDeferredWorkProgressDetails progress on any operation type. Only progress whose work type
 * is TRANSFORM and whose context passes TransformOperationFilter counts. The transformExecutions
 * set is shared with TransformExecutionEvents, which adds a record whenever transform work starts.
 * Each distinct record therefore produces at most one skipped event, and none if an equal record
 * was already added there.
 */
package com.torronix.scan.plugin.internal.artifacttransform.tracking;

import com.torronix.scan.eventmodel.TransformExecutionSkipped_1_0;
import com.torronix.scan.plugin.internal.artifacttransform.ArtifactTransformEventSink;
import com.torronix.scan.plugin.internal.graph.node.CacheKey;
import com.torronix.scan.plugin.internal.graph.node.ExecutionStore;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.OperationProgressCallback;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import org.gradle.operations.execution.ExecuteDeferredWorkProgressDetails;

public final class DeferredTransformEvents {

    public static void register(
            ArtifactTransformEventSink eventSink,
            BuildOperationRegistry operations,
            ExecutionStore executionStore,
            Set<TransformExecutionRecord> transformExecutions
    ) {
        operations.forAllTypes()
                  .onProgress(ExecuteDeferredWorkProgressDetails.class, (OperationProgressCallback<Object, ExecuteDeferredWorkProgressDetails> & Serializable) (ctx, ignored, timestamp, progressDetails) -> {
            if (!isDeferredTransform(progressDetails, ctx)) {
                return;
            }

            TransformExecutionRecord key = TransformExecutionRecord.from(progressDetails);
            // add returns false for a record already present, so repeated progress for the same
            // execution registers nothing and sends nothing.
            if (transformExecutions.add(key)) {
                long executionId = executionStore.registerExecution((CacheKey) key);
                // The origin fields are copied straight from the progress details, without the
                // Gradle version check that TransformExecutionEvents applies to the cache key
                // bytes.
                eventSink.send(timestamp, new TransformExecutionSkipped_1_0(executionId,
                        progressDetails.getOriginBuildInvocationId(),
                        progressDetails.getOriginBuildCacheKeyBytes(),
                        progressDetails.getOriginExecutionTime()));
            }
        });
    }

    private static boolean isDeferredTransform(ExecuteDeferredWorkProgressDetails progressDetails, OperationContext ctx) {
        return isTransformWork(progressDetails) && TransformOperationFilter.accepts(ctx);
    }

    private static boolean isTransformWork(ExecuteDeferredWorkProgressDetails progressDetails) {
        // Objects.equals makes a null work type simply not match, instead of throwing.
        return Objects.equals(progressDetails.getWorkType(), "TRANSFORM");
    }

    private DeferredTransformEvents() {}

}
