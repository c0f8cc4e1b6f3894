package com.torronix.scan.plugin.internal.testdistribution;

import com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor;
import com.torronix.enterprise.java.errors.EnumErrors;
import com.torronix.enterprise.testacceleration.client.execution.ExecutorRestrictions;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.gradle.test.TestTaskConfiguration_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.eventmodel.gradle.testdistribution.RemoteTestExecutorsRequested_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDiscoveryFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDiscoveryStarted_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDistributionConfiguration_1_0;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.graph.node.NodeKey;
import com.torronix.scan.plugin.internal.graph.node.TaskKey;
import com.torronix.scan.plugin.internal.capture.testdistribution.transfer.DefaultTransferAccounting;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.context.EventContext;
import com.torronix.scan.plugin.internal.events.store.IdRegistry;
import com.torronix.scan.plugin.internal.events.transfer.FileTransferRecorder;
import com.torronix.scan.plugin.internal.events.transfer.TransferAccounting;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.ids.IdStore;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.tasks.testing.TestDescriptor;

/**
 * Keeps one TaskState per registered test task until the task finishes. It also remembers which
 * tasks had test distribution configured.
 */
public class DefaultTestDistributionService implements TestDistributionDataStore {

    private final Map<NodeKey, TaskState> taskStates = new HashMap<>();
    private final TransferAccounting taskAccounting = new DefaultTransferAccounting();
    private final Set<NodeKey> distributedTasks = new HashSet<>();

    private final BuildEventSink eventSink;
    private final IdStore<? super NodeKey> taskIdStore;
    private final FileRefRoots fileRefFactory;
    private final IdRegistry<ExecutorDescriptor> testExecutorIdStore;
    private final FeedbackReporter feedbackReporter;

    public DefaultTestDistributionService(
        BuildEventSink eventSink,
        IdStore<? super NodeKey> taskIdStore,
        FileRefRoots fileRefFactory,
        IdRegistry<ExecutorDescriptor> testExecutorIdStore,
        FeedbackReporter feedbackReporter
    ) {
        this.eventSink = eventSink;
        this.taskIdStore = taskIdStore;
        this.fileRefFactory = fileRefFactory;
        this.testExecutorIdStore = testExecutorIdStore;
        this.feedbackReporter = feedbackReporter;
    }

    /**
     * Throws NullPointerException if the task is not registered. A null restriction for the class
     * name and test name maps to null.
     */
    @Override
    public ExecutorRestriction_1 getExecutorRestriction(NodeKey taskKey, TestDescriptor testDescriptor) {
        TaskState taskState = taskStates.get(taskKey);
        return toExecutorRestriction(taskState.restrictions().restrictionFor(testDescriptor.getClassName(), testDescriptor.getName()));
    }

    @Override
    public TestExecutorAssignmentReason_1 getExecutorAssignmentReason(NodeKey taskKey, TestDescriptorInternal testDescriptor) {
        // The task must be registered; a missing entry throws NullPointerException.
        TaskState taskState = taskStates.get(taskKey);
        return taskState.assignmentReasons().reasonFor(testDescriptor);
    }

    @Override
    public void testTaskConfigured(
        EventContext timestamp,
        NodeKey taskKey,
        int maxParallelForks,
        int forkEvery
    ) {
        long taskId = taskId(taskKey);
        // Registration is idempotent, so this call and TestTaskState.start share one TaskState.
        registerTestTask(taskKey);

        eventSink.emit(
            timestamp,
            new TestTaskConfiguration_1_0(
                taskId,
                maxParallelForks,
                forkEvery
            )
        );
    }

    @Override
    public void registerTestTask(NodeKey taskKey) {
        // computeIfAbsent keeps an existing TaskState, so repeated registration never resets
        // collected restrictions, reasons or transfers.
        taskStates.computeIfAbsent(
            taskKey,
            (Function<NodeKey, TaskState> & Serializable) key -> new TaskState(
                taskId(taskKey),
                eventSink,
                taskAccounting,
                fileRefFactory,
                testExecutorIdStore
            )
        );
    }

    @Override
    public void testDiscoveryStarted(EventContext timestamp, NodeKey taskKey) {
        long taskId = taskId(taskKey);
        eventSink.emit(
            timestamp,
            new TestDiscoveryStarted_1_0(taskId)
        );
    }

    @Override
    public void testDiscoveryFinished(EventContext timestamp, NodeKey taskKey) {
        long taskId = taskId(taskKey);
        eventSink.emit(
            timestamp,
            new TestDiscoveryFinished_1_0(taskId)
        );
    }

    @Override
    public void testDistributionConfigured(
        EventContext timestamp,
        NodeKey taskKey,
        int maxLocalExecutors,
        Integer maxRemoteExecutors,
        boolean remoteExecutionPreferred,
        long waitTimeout,
        boolean retryInSameJvm,
        Set<String> requirements
    ) {
        // The task counts as distributed from here until testTaskFinished.
        distributedTasks.add(taskKey);
        eventSink.emit(timestamp,
            new TestDistributionConfiguration_1_0(
                taskId(taskKey),
                maxLocalExecutors,
                maxRemoteExecutors,
                remoteExecutionPreferred,
                waitTimeout,
                retryInSameJvm,
                requirements
            )
        );
    }

    @Override
    public void executorStarted(EventContext timestamp, NodeKey taskKey, ExecutorDescriptor executorDescriptor) {
        // Executor events for unknown or already finished tasks are ignored.
        Optional.ofNullable(taskStates.get(taskKey)).ifPresent(
            (Consumer<TaskState> & Serializable) taskState -> taskState.executors().executorStarted(timestamp, executorDescriptor)
        );
    }

    @Override
    public void executorFinished(EventContext timestamp, NodeKey taskKey, ExecutorDescriptor executorDescriptor) {
        Optional.ofNullable(taskStates.get(taskKey)).ifPresent(
            (Consumer<TaskState> & Serializable) taskState -> taskState.executors().executorFinished(timestamp, executorDescriptor)
        );
    }

    @Override
    public boolean isDistributed(NodeKey taskKey) {
        return distributedTasks.contains(taskKey);
    }

    @Override
    public void testTaskFinished(NodeKey taskKey, EventContext timestamp) {
        // The state is removed first, so late events for this task find nothing. Executors are
        // then finalized at the finish time and file transfers completed.
        Optional
            .ofNullable(taskStates.remove(taskKey))
            .ifPresent((Consumer<TaskState> & Serializable) taskState -> {
                taskState.executors().taskFinished(timestamp);
                taskState.fileTransfers().complete();
            });
        // Clearing the flag makes isDistributed false for the task from now on.
        distributedTasks.remove(taskKey);
    }

    @Override
    public void inputFileTransferStarted(EventContext timestamp, NodeKey taskKey, Path path) {
        transferRecorder(taskKey, "start of input-file transfer")
            .ifPresent((Consumer<FileTransferRecorder> & Serializable) recorder -> recorder.inputTransferStarted(path, timestamp));
    }

    @Override
    public void inputFileTransferFinished(EventContext timestamp, NodeKey taskKey, Path path, long size) {
        transferRecorder(taskKey, "finish of input-file transfer")
            .ifPresent((Consumer<FileTransferRecorder> & Serializable) recorder -> recorder.inputTransferFinished(path, timestamp, size));
    }

    @Override
    public void outputFileTransferStarted(EventContext timestamp, NodeKey taskKey, Path path, ExecutorDescriptor executorDescriptor) {
        transferRecorder(taskKey, "start of output-file transfer")
            .ifPresent((Consumer<FileTransferRecorder> & Serializable) recorder -> {
                // Both the start and the finish of an output transfer mark the executor finished.
                // The task state exists here because transferRecorder just found it.
                recorder.outputTransferStarted(path, timestamp, testExecutorIdStore.resolve(executorDescriptor));
                taskStates.get(taskKey).executors().executorFinished(timestamp, executorDescriptor);
            });
    }

    @Override
    public void outputFileTransferFinished(EventContext timestamp, NodeKey taskKey, Path path, long size, ExecutorDescriptor executorDescriptor) {
        transferRecorder(taskKey, "finish of output-file transfer")
            .ifPresent((Consumer<FileTransferRecorder> & Serializable) recorder -> {
                recorder.outputTransferFinished(path, timestamp, size, testExecutorIdStore.resolve(executorDescriptor));
                taskStates.get(taskKey).executors().executorFinished(timestamp, executorDescriptor);
            });
    }

    @Override
    public void remoteExecutorsRequested(EventContext timestamp, NodeKey taskKey, int compatibleExecutors) {
        eventSink.emit(timestamp, new RemoteTestExecutorsRequested_1_0(taskId(taskKey), compatibleExecutors));
    }

    @Override
    public void executorRestrictionsDetermined(EventContext timestamp, NodeKey taskKey, Map<ExecutorRestrictions.Restriction, Set<String>> classNamesByRestriction) {
        // The task must be registered; a missing entry throws NullPointerException.
        taskStates.get(taskKey).restrictions().register(classNamesByRestriction);
    }

    @Override
    public void testDescriptorIdsReceived(EventContext timestamp, NodeKey taskKey, Set<TestDescriptorId> testDescriptorIds) {
        // The task must be registered; a missing entry throws NullPointerException.
        taskStates.get(taskKey).assignmentReasons().register(testDescriptorIds);
    }

    private long taskId(NodeKey taskKey) {
        return taskIdStore.getId(taskKey);
    }

    /**
     * A null restriction maps to null; an unknown value throws.
     */
    private static ExecutorRestriction_1 toExecutorRestriction(ExecutorRestrictions.Restriction restriction) {
        if (restriction == null) {
            return null;
        } else {
            switch (restriction) {
                case REMOTE_ONLY:
                    return ExecutorRestriction_1.REMOTE_ONLY;
                case LOCAL_ONLY:
                    return ExecutorRestriction_1.LOCAL_ONLY;
                case NONE:
                    return ExecutorRestriction_1.NONE;
                default:
                    throw EnumErrors.unexpectedValue(restriction);
            }
        }
    }

    /**
     * Transfer events for a task with no state are dropped with a warning rather than failing.
     */
    private Optional<FileTransferRecorder> transferRecorder(NodeKey taskKey, String fileTransferType) {
        TaskState taskState = taskStates.get(taskKey);
        if (taskState != null) {
            return Optional.of(taskState.fileTransfers());
        } else {
            feedbackReporter.warn(String.format(
                "Ignoring event for %s, but test task %s has already finished",
                fileTransferType,
                describeNode(taskKey)
            ));
            return Optional.empty();
        }
    }

    /**
     * Task keys are described by their path; other keys by toString().
     */
    private static String describeNode(NodeKey nodeKey) {
        if (nodeKey instanceof TaskKey) {
            return ((TaskKey) nodeKey).getPath();
        } else {
            return nodeKey.toString();
        }
    }

}
