package com.torronix.scan.plugin.internal.cache.events;

import com.torronix.scan.plugin.internal.operations.listener.OperationContext;

import java.util.function.Predicate;

import org.gradle.api.internal.artifacts.ResolveArtifactsBuildOperationType;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;

/**
 * The cache operations of a task's own outputs: those not made while resolving artifacts inside
 * the task (those belong to the transforms run for it, which have their own execution).
 */
final class OperationPredicate implements Predicate<OperationContext> {

    @Override
    public boolean test(OperationContext context) {
        return !(context.hasAncestor(ExecuteTaskBuildOperationType.Details.class) && context.hasAncestor(ResolveArtifactsBuildOperationType.Details.class));
    }
}
