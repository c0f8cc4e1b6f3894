/*
 * Records annotation processor executions from finished Java compile operations. Each processor
 * detail in a compile result is keyed by AnnotationProcessorKey and given an id by the collector's
 * IdRegistry. It is then stored as an execution linking the processor id, the owning task id and
 * the reported time in milliseconds; the collector later bundles these through buildData.
 */
package com.torronix.scan.plugin.internal.javabuild;

import com.torronix.scan.eventmodel.gradle.AnnotationProcessorExecution_1_0;
import com.torronix.scan.plugin.internal.capture.tasks.TaskRef;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.api.OperationFinishListener;
import com.torronix.scan.plugin.internal.operations.api.OperationRegistry;

import java.io.Serializable;
import java.util.List;

import org.gradle.api.internal.tasks.compile.CompileJavaBuildOperationType;

class AnnotationProcessorEvents {

    static void register(OperationRegistry operationRegistry, AnnotationProcessorCollector processorCollector) {
        operationRegistry.forType(CompileJavaBuildOperationType.class)
            .onFinish((OperationFinishListener<CompileJavaBuildOperationType.Details, CompileJavaBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                // A compile operation with no result or no processor details adds nothing and
                // leaves the collector untouched.
                if (result == null) {
                    return;
                }

                List<CompileJavaBuildOperationType.Result.AnnotationProcessorDetails> processorDetails = result.getAnnotationProcessorDetails();
                if (processorDetails == null) {
                    return;
                }

                // The compile operation is expected to run inside a task context; every execution
                // from this result shares this task id.
                long taskId = ctx.require(TaskRef.class).id;

                for (CompileJavaBuildOperationType.Result.AnnotationProcessorDetails detail : processorDetails) {
                    // All details of one result use the operation's finish time, which is passed
                    // to the registry alongside each processor key.
                    Timestamp timestamp = ctx.finishTime();
                    long processorId = processorCollector.getOrCreateId(AnnotationProcessorKey.from(detail), timestamp);
                    AnnotationProcessorExecution_1_0 execution = new AnnotationProcessorExecution_1_0(
                        processorId,
                        taskId,
                        detail.getExecutionTimeInMillis()
                    );
                    processorCollector.addExecution(execution);
                }
            });
    }

    private AnnotationProcessorEvents() {
    }

}
