/*
 * Turns toolchain usage progress notifications into toolchain definition and usage events. Each
 * notification inside a task maps its toolchain to an id through an IdRegistry whose callback
 * emits a JavaToolchain_1_0 describing that toolchain. It then emits a usage event linking task
 * id, toolchain id and tool name, once per distinct combination. The registry and the seen set are
 * locals captured by the listener, so each register call keeps its own ids and deduplication
 * state.
 */
package com.torronix.scan.plugin.internal.javabuild;

import com.torronix.scan.eventmodel.gradle.java.JavaToolchainUsage_1_0;
import com.torronix.scan.eventmodel.gradle.java.JavaToolchain_1_0;
import com.torronix.scan.plugin.internal.capture.tasks.TaskRef;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.api.OperationProgressListener;
import com.torronix.scan.plugin.internal.operations.api.OperationRegistry;
import com.torronix.scan.plugin.internal.tracking.IdRegistry;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.function.Consumer;

import org.gradle.jvm.toolchain.internal.operations.JavaToolchainUsageProgressDetails;

public final class JavaToolchainUsageEvents {

    public static void register(EventSink eventSink, OperationRegistry operationRegistry) {
        IdRegistry<JavaToolchainKey> idRegistry = IdRegistry.create((Consumer<IdRegistry.Entry<JavaToolchainKey>> & Serializable) nvp ->
            eventSink.emit(nvp.timestamp, new JavaToolchain_1_0(
                nvp.id,
                nvp.key.javaVersion,
                nvp.key.javaVendor,
                nvp.key.runtimeName,
                nvp.key.runtimeVersion,
                nvp.key.jvmName,
                nvp.key.jvmVersion,
                nvp.key.jvmVendor,
                nvp.key.architecture
            ))
        );

        // Each usage of a toolchain by a tool within a task is reported only once.
        HashSet<ToolchainUsageKey> idsSeen = new HashSet<>();
        operationRegistry.progress().onProgress(JavaToolchainUsageProgressDetails.class, (OperationProgressListener<Object, JavaToolchainUsageProgressDetails> & Serializable) (ctx, operationDetails, timestamp, progressDetails) -> {
            TaskRef taskData = ctx.find(TaskRef.class);
            // Progress reported outside any task is ignored before an id is requested, so such
            // toolchains never reach the registry.
            if (taskData == null) {
                return;
            }

            // The id is requested before the duplicate check, so the registry sees every toolchain
            // used in a task, even on a repeated usage.
            long toolchainId = idRegistry.idFor(JavaToolchainKey.from(progressDetails.getToolchain()), timestamp);

            long taskId = taskData.id;
            String toolName = progressDetails.getToolName();
            // HashSet.add is false for a key already present. For example, javac in task 5 with
            // toolchain 2 reported twice emits one usage, while javadoc in the same task with the
            // same toolchain emits a second.
            if (idsSeen.add(new ToolchainUsageKey(taskId, toolName, toolchainId))) {
                eventSink.emit(timestamp, new JavaToolchainUsage_1_0(
                    taskId,
                    toolchainId,
                    toolName
                ));
            }
        });
    }

    /**
     * equals and hashCode cover the same three fields, which keeps the key consistent inside the
     * HashSet.
     */
    private static final class ToolchainUsageKey {

        private final long taskId;
        private final String toolName;
        private final long toolchainId;

        private ToolchainUsageKey(long taskId, String toolName, long toolchainId) {
            this.taskId = taskId;
            this.toolName = toolName;
            this.toolchainId = toolchainId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ToolchainUsageKey that = (ToolchainUsageKey) o;
            return taskId == that.taskId && toolchainId == that.toolchainId && toolName.equals(that.toolName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(taskId, toolName, toolchainId);
        }
    }

    private JavaToolchainUsageEvents() {
    }

}
