package com.torronix.scan.plugin.internal.cache.events;

import com.torronix.scan.plugin.internal.operations.listener.OperationContext;

import java.util.function.Predicate;

import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.gradle.operations.dependencies.transforms.ExecutePlannedTransformStepBuildOperationType;

/**
 * The cache operations run within a task's or a planned transform step's execution (as 009
 * buildcache/BuildCacheOperationListener's TaskOrTransformPredicate).
 */
final class OperationPredicate implements Predicate<OperationContext> {

    @Override
    public boolean test(OperationContext context) {
        return context.hasAncestor(ExecuteTaskBuildOperationType.Details.class)
            || context.hasAncestor(ExecutePlannedTransformStepBuildOperationType.Details.class);
    }
}
