/*
 * Listens for finished Java compile operations. For each annotation processor the compiler
 * reports, it records one execution linking the processor's id, the compiling task's node id and
 * the processor's time in milliseconds. Every record goes into the AnnotationProcessorCollector
 * passed to register.
 */
package com.torronix.scan.plugin.internal.annotations;

import com.torronix.scan.eventmodel.AnnotationProcessorExecution_1_0;
import com.torronix.scan.plugin.internal.graph.node.NodeEntry;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;

import java.io.Serializable;
import java.util.List;

import org.gradle.api.internal.tasks.compile.CompileJavaBuildOperationType;

public final class AnnotationProcessorReporter {

    private AnnotationProcessorReporter() {
    }

    public static void register(BuildOperationRegistry operations, AnnotationProcessorCollector store) {
        operations
            .forType(CompileJavaBuildOperationType.class)
            .onFinish((Serializable & FinishListener<CompileJavaBuildOperationType.Details, CompileJavaBuildOperationType.Result>) (context, details, result, failure) -> {
                // A compile operation that has no result records nothing, and neither does one
                // whose result carries no processor details.
                if (result == null) {
                    return;
                }
                List<CompileJavaBuildOperationType.Result.AnnotationProcessorDetails> resultAPDetails = result.getAnnotationProcessorDetails();
                if (resultAPDetails == null) {
                    return;
                }
                // The require call means the compile must run under a task node. The same task id
                // is used for every processor of this compilation.
                long taskId = context.require(NodeEntry.class).nodeId;
                for (CompileJavaBuildOperationType.Result.AnnotationProcessorDetails resultAPDetail : resultAPDetails) {
                    // The operation's end time is the timestamp passed for the processor's id.
                    long processorId = store.keyToId(AnnotationProcessorKey.from(resultAPDetail), context.endTime());
                    store.addExecution(new AnnotationProcessorExecution_1_0(processorId, taskId, resultAPDetail.getExecutionTimeInMillis()));
                }
            });
    }

}
