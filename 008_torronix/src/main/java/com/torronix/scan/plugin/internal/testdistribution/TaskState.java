package com.torronix.scan.plugin.internal.testdistribution;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.Restriction;
import com.torronix.scan.eventmodel.test.TestExecutorAssigned_1_0;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.test.TestExecutorReleased_1_0;
import com.torronix.scan.plugin.internal.capture.testdistribution.TestDescriptorId;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.ids.TestExecutorIdStore;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.events.transfer.FileTransferRecorder;
import com.torronix.scan.plugin.internal.events.transfer.TransferAccounting;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;

/**
 * What the distribution store keeps of one test task while its tests run: the executor
 * restriction of each class the test plan verification gave, the tests of rescheduled partitions,
 * the executors running the task's tests and the task's file transfers. A node named after its
 * class is the class's node, as in the test capture.
 */
final class TaskState {

    private final Restrictions restrictions = new Restrictions();
    private final AssignmentReasons assignmentReasons = new AssignmentReasons();
    private final Executors executors;
    private final FileTransferRecorder fileTransfers;

    /**
     * The file refs are not used yet: the transfers reach no scan event in this build.
     */
    TaskState(long taskId, BuildEventSink eventSink, TransferAccounting accounting, FileRefRoots fileRefs, TestExecutorIdStore<ExecutorDescriptor> executorIds) {
        this.executors = new Executors(taskId, eventSink, executorIds);
        this.fileTransfers = new FileTransferRecorder(accounting);
    }

    Restrictions restrictions() {
        return restrictions;
    }

    AssignmentReasons assignmentReasons() {
        return assignmentReasons;
    }

    Executors executors() {
        return executors;
    }

    FileTransferRecorder fileTransfers() {
        return fileTransfers;
    }

    private static boolean isClassNode(String className, String name) {
        return className != null && className.equals(name);
    }

    static final class Restrictions {
        private final Map<String, Restriction> byClassName = new HashMap<>();

        void register(Map<Restriction, Set<String>> classNamesByRestriction) {
            classNamesByRestriction.forEach((restriction, classNames) -> classNames.forEach(className -> byClassName.put(className, restriction)));
        }

        /**
         * A class's node gets its verified restriction (NONE when the plan gave it none); other
         * nodes none.
         */
        Restriction restrictionFor(String className, String name) {
            return isClassNode(className, name) ? byClassName.getOrDefault(className, Restriction.NONE) : null;
        }
    }

    static final class AssignmentReasons {
        private final Set<TestDescriptorId> rescheduled = new HashSet<>();

        void register(Set<TestDescriptorId> testDescriptorIds) {
            rescheduled.addAll(testDescriptorIds);
        }

        /**
         * A class's node ran where the task's tests run, unless its partition was rescheduled: the
         * scan format of this build has no reason for that, so such a node gets none; other nodes
         * none.
         */
        TestExecutorAssignmentReason_1 reasonFor(TestDescriptorInternal testDescriptor) {
            boolean wasRescheduled = rescheduled.contains(TestDescriptorId.of(String.valueOf(testDescriptor.getId())));
            return isClassNode(testDescriptor.getClassName(), testDescriptor.getName()) && !wasRescheduled ? TestExecutorAssignmentReason_1.DEFAULT : null;
        }
    }

    /**
     * The executors running the task's tests: one assigned event when an executor starts, and one
     * released event when the task finishes, at the last time the executor was seen finishing.
     */
    static final class Executors {
        private final long taskId;
        private final BuildEventSink eventSink;
        private final TestExecutorIdStore<ExecutorDescriptor> executorIds;
        /**
         * The running executors, each with the last time it was seen finishing (null: not yet).
         */
        private final Map<ExecutorDescriptor, Timestamp> running = new LinkedHashMap<>();

        Executors(long taskId, BuildEventSink eventSink, TestExecutorIdStore<ExecutorDescriptor> executorIds) {
            this.taskId = taskId;
            this.eventSink = eventSink;
            this.executorIds = executorIds;
        }

        void executorStarted(Timestamp timestamp, ExecutorDescriptor executor) {
            if (!running.containsKey(executor)) {
                running.put(executor, null);
                eventSink.emit(timestamp, new TestExecutorAssigned_1_0(taskId, executorIds.idOf(executor), executor.getName(), executor.getHostname(),
                    executor.getPoolId(), executor.isRemote()));
            }
        }

        void executorFinished(Timestamp timestamp, ExecutorDescriptor executor) {
            // Unlike computeIfPresent, replace also sets an entry whose value is still null.
            running.replace(executor, timestamp);
        }

        void taskFinished(Timestamp timestamp) {
            running.forEach((executor, last) -> eventSink.emit(Objects.requireNonNullElse(last, timestamp), new TestExecutorReleased_1_0(taskId, executorIds.idOf(executor))));
            running.clear();
        }
    }
}
