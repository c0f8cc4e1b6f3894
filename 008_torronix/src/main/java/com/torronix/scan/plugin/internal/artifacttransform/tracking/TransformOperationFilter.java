package com.torronix.scan.plugin.internal.artifacttransform.tracking;

import com.torronix.scan.plugin.internal.operations.listener.OperationContext;

import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.gradle.operations.dependencies.transforms.ExecutePlannedTransformStepBuildOperationType;

/**
 * The transform operations captured: those within a planned transform step that does not run
 * within a task's execution, the steps whose state ArtifactTransformEvents attaches.
 */
final class TransformOperationFilter {

    static boolean accepts(OperationContext ctx) {
        return ctx.hasDetails(ExecutePlannedTransformStepBuildOperationType.Details.class)
            && !ctx.hasDetails(ExecuteTaskBuildOperationType.Details.class);
    }

    private TransformOperationFilter() {
    }
}
