/*
 * Reports which Java toolchains each task used. On each toolchain usage progress event inside a
 * task, the toolchain's properties are mapped to an id through an EventCollector, whose consumer
 * emits a JavaToolchain_1_0 event. A JavaToolchainUsage_1_0 event is emitted only the first time a
 * given combination of task, tool name and toolchain id is seen. The collector and the set of seen
 * usages are captured by the listener and live as long as it does.
 */
package com.torronix.scan.plugin.internal.annotations;

import com.torronix.scan.eventmodel.java.JavaToolchainUsage_1_0;
import com.torronix.scan.eventmodel.java.JavaToolchain_1_0;
import com.torronix.scan.plugin.internal.graph.node.NodeEntry;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.ids.EventCollector;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.ProgressListener;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.gradle.jvm.toolchain.internal.operations.JavaToolchainUsageProgressDetails;

public final class JavaToolchainReporter {

    private JavaToolchainReporter() {
    }

    public static void register(BuildEventSink eventSink, BuildOperationRegistry operations) {
        EventCollector<JavaToolchainKey> toolchainCollector = EventCollector.create(
            (Serializable & Consumer<EventCollector.Entry<JavaToolchainKey>>) id ->
                eventSink.emit(id.timestamp, new JavaToolchain_1_0(
                    id.id,
                    id.key.javaVersion,
                    id.key.javaVendor,
                    id.key.runtimeName,
                    id.key.runtimeVersion,
                    id.key.jvmName,
                    id.key.jvmVersion,
                    id.key.jvmVendor,
                    id.key.architecture
                ))
        );
        // Every callback of this listener shares this set. It holds one key per emitted usage
        // event, so repeated uses of a tool within a task produce a single event.
        Set<ToolchainUsageKey> usages = new HashSet<>();
        operations.progress()
            .onDetails(
                JavaToolchainUsageProgressDetails.class,
                (Serializable & ProgressListener<Object, JavaToolchainUsageProgressDetails>) (context, operation, eventContext, details) -> {
                    NodeEntry taskNode = context.find(NodeEntry.class);
                    if (taskNode == null) {
                        // No task to attribute the usage to
                        return;
                    }
                    // The event context serves as the timestamp both for the toolchain id lookup
                    // and for the usage event.
                    long toolchainId = toolchainCollector.idFor(JavaToolchainKey.of(details.getToolchain()), eventContext);
                    long taskId = taskNode.nodeId;
                    String toolName = details.getToolName();
                    if (usages.add(new ToolchainUsageKey(taskId, toolName, toolchainId))) {
                        // If add() returns true, there was no usage with such parameters so far
                        eventSink.emit(eventContext, new JavaToolchainUsage_1_0(taskId, toolchainId, toolName));
                    }
                });
    }

    /**
     * A value key for removing duplicate usages. Both equals and hashCode cover all three fields,
     * which the HashSet relies on.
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
            // Two keys are equal when the task id, toolchain id and tool name all match. For
            // example, the same task reporting the same tool twice with one toolchain gives equal
            // keys.
            return taskId == that.taskId
                && toolchainId == that.toolchainId
                && toolName.equals(that.toolName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(taskId, toolName, toolchainId);
        }
    }
}
