/*
 * Keeps per-task test distribution state and turns test-task lifecycle calls into build events.
 * taskStarted, also reached through testTaskConfigured, creates one TaskState per task key, and
 * every TaskState gets the same accounting object, event sink, file-ref roots and executor id
 * store. Later executor, file-transfer, restriction and rescheduling calls go to that state, and
 * taskFinished removes it and completes its transfers. Tasks marked by distributionConfigured are
 * reported active until taskFinished. Discovery, configuration and remote-executor requests are
 * emitted directly with the task's id from the id store and need no task state.
 */
package com.torronix.scan.plugin.internal.testdistribution;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.java.errors.EnumErrors;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.Restriction;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.test.TestTaskConfiguration_1_0;
import com.torronix.scan.eventmodel.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.eventmodel.testdistribution.RemoteTestExecutorsRequested_1_0;
import com.torronix.scan.eventmodel.testdistribution.TestDiscoveryFinished_1_0;
import com.torronix.scan.eventmodel.testdistribution.TestDiscoveryStarted_1_0;
import com.torronix.scan.eventmodel.testdistribution.TestDistributionConfiguration_1_0;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.graph.node.NodeKey;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskNodeId;
import com.torronix.scan.plugin.internal.capture.testdistribution.TestDescriptorId;
import com.torronix.scan.plugin.internal.capture.testdistribution.TestDistributionDataStore;
import com.torronix.scan.plugin.internal.capture.testdistribution.transfer.DefaultTransferAccounting;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.ids.TestExecutorIdStore;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.events.transfer.FileTransferRecorder;
import com.torronix.scan.plugin.internal.events.transfer.TransferAccounting;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.store.ValueStore;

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

public class DefaultTestDistributionService implements TestDistributionDataStore {

    /**
     * State for each task, present from taskStarted until taskFinished. A lookup for an absent key
     * gives null, so methods that dereference it need that window, while executor and transfer
     * callbacks check for null and skip.
     */
    private final Map<NodeKey, TaskState> taskStates = new HashMap<>();
    /**
     * A single instance handed to every TaskState created by this service.
     */
    private final TransferAccounting taskAccounting = new DefaultTransferAccounting();
    /**
     * Tasks for which distribution was configured; it backs isActive and is cleared in
     * taskFinished.
     */
    private final Set<NodeKey> distributedTasks = new HashSet<>();

    private final BuildEventSink eventSink;
    private final ValueStore<? super TaskNodeId> taskIdStore;
    private final FileRefRoots fileRefFactory;
    private final TestExecutorIdStore<ExecutorDescriptor> testExecutorIdStore;
    private final FeedbackReporter feedbackReporter;

    public DefaultTestDistributionService(
        BuildEventSink eventSink,
        ValueStore<? super TaskNodeId> taskIdStore,
        FileRefRoots fileRefFactory,
        TestExecutorIdStore<ExecutorDescriptor> testExecutorIdStore,
        FeedbackReporter feedbackReporter
    ) {
        this.eventSink = eventSink;
        this.taskIdStore = taskIdStore;
        this.fileRefFactory = fileRefFactory;
        this.testExecutorIdStore = testExecutorIdStore;
        this.feedbackReporter = feedbackReporter;
    }

    @Override
    public ExecutorRestriction_1 executorRestriction(TaskKey taskKey, TestDescriptorInternal testDescriptor) {
        // The state is null if the task was never started or has already finished, and then the
        // next line throws NullPointerException. The restriction is looked up by the descriptor's
        // class name together with its name.
        TaskState taskState = taskStates.get(taskKey);
        return toExecutorRestriction(taskState.restrictions().restrictionFor(testDescriptor.getClassName(), testDescriptor.getName()));
    }

    @Override
    public TestExecutorAssignmentReason_1 assignmentReason(TaskKey taskKey, TestDescriptorInternal testDescriptor) {
        // Same precondition as executorRestriction: without live task state this throws
        // NullPointerException.
        TaskState taskState = taskStates.get(taskKey);
        return taskState.assignmentReasons().reasonFor(testDescriptor);
    }

    @Override
    public void testTaskConfigured(
        Timestamp timestamp,
        TaskKey taskKey,
        int maxParallelForks,
        int forkEvery
    ) {
        long taskId = taskId(taskKey);
        // Makes sure task state exists before the configuration event, so configuring a task is
        // enough to start tracking it.
        taskStarted(taskKey);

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
    public void taskStarted(TaskKey taskKey) {
        // computeIfAbsent keeps the first TaskState for a key, so a repeated start does not reset
        // its executors, transfers or restrictions. The intersection cast makes the lambda
        // Serializable.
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
    public void discoveryStarted(Timestamp timestamp, TaskKey taskKey) {
        long taskId = taskId(taskKey);
        eventSink.emit(
            timestamp,
            new TestDiscoveryStarted_1_0(taskId)
        );
    }

    @Override
    public void discoveryFinished(Timestamp timestamp, TaskKey taskKey) {
        long taskId = taskId(taskKey);
        eventSink.emit(
            timestamp,
            new TestDiscoveryFinished_1_0(taskId)
        );
    }

    @Override
    public void distributionConfigured(
        Timestamp timestamp,
        TaskKey taskKey,
        int maxLocalExecutors,
        Integer maxRemoteExecutors,
        boolean remoteExecutionPreferred,
        long waitTimeout,
        boolean retryInSameJvm,
        Set<String> requirements
    ) {
        // Because this is a set, configuring a task twice leaves it marked once, though an event
        // is emitted for each call.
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
    public void executorStarted(Timestamp timestamp, TaskKey taskKey, ExecutorDescriptor executorDescriptor) {
        // Executor events for a task with no state are dropped silently, unlike file-transfer
        // events, which log a warning.
        Optional.ofNullable(taskStates.get(taskKey)).ifPresent(
            (Consumer<TaskState> & Serializable) taskState -> taskState.executors().executorStarted(timestamp, executorDescriptor)
        );
    }

    @Override
    public void executorFinished(Timestamp timestamp, TaskKey taskKey, ExecutorDescriptor executorDescriptor) {
        Optional.ofNullable(taskStates.get(taskKey)).ifPresent(
            (Consumer<TaskState> & Serializable) taskState -> taskState.executors().executorFinished(timestamp, executorDescriptor)
        );
    }

    @Override
    public boolean isActive(TaskKey taskKey) {
        // True only between distributionConfigured and taskFinished for the key.
        return distributedTasks.contains(taskKey);
    }

    @Override
    public void taskFinished(TaskKey taskKey, Timestamp timestamp) {
        // The state is removed first, so transfer events that arrive afterwards find no state and
        // are warned about and ignored by transferRecorder.
        Optional
            .ofNullable(taskStates.remove(taskKey))
            .ifPresent((Consumer<TaskState> & Serializable) taskState -> {
                // Executors are told the task finished at this timestamp before the transfer
                // recorder is completed.
                taskState.executors().taskFinished(timestamp);
                taskState.fileTransfers().complete();
            });
        // This runs even when no state existed, so a task that was configured but never started
        // also stops being active.
        distributedTasks.remove(taskKey);
    }

    @Override
    public void inputFileTransferStarted(Timestamp timestamp, TaskKey taskKey, Path path) {
        transferRecorder(taskKey, "start of input-file transfer")
            .ifPresent((Consumer<FileTransferRecorder> & Serializable) recorder -> recorder.inputTransferStarted(path, timestamp));
    }

    @Override
    public void inputFileTransferFinished(Timestamp timestamp, TaskKey taskKey, Path path, long size) {
        transferRecorder(taskKey, "finish of input-file transfer")
            .ifPresent((Consumer<FileTransferRecorder> & Serializable) recorder -> recorder.inputTransferFinished(path, timestamp, size));
    }

    @Override
    public void outputFileTransferStarted(Timestamp timestamp, TaskKey taskKey, Path path, ExecutorDescriptor executorDescriptor) {
        transferRecorder(taskKey, "start of output-file transfer")
            .ifPresent((Consumer<FileTransferRecorder> & Serializable) recorder -> {
                // The executor is turned into its numeric id through the shared id store for the
                // transfer record.
                recorder.outputTransferStarted(path, timestamp, testExecutorIdStore.idOf(executorDescriptor));
                // After recording the transfer start, the executor is also reported finished at
                // this transfer's timestamp. The lookup finds the same state that transferRecorder
                // just returned for this key.
                taskStates.get(taskKey).executors().executorFinished(timestamp, executorDescriptor);
            });
    }

    @Override
    public void outputFileTransferFinished(Timestamp timestamp, TaskKey taskKey, Path path, long size, ExecutorDescriptor executorDescriptor) {
        transferRecorder(taskKey, "finish of output-file transfer")
            .ifPresent((Consumer<FileTransferRecorder> & Serializable) recorder -> {
                recorder.outputTransferFinished(path, timestamp, size, testExecutorIdStore.idOf(executorDescriptor));
                // As at the start of an output transfer, the executor is reported finished again,
                // now with the timestamp of the transfer's end.
                taskStates.get(taskKey).executors().executorFinished(timestamp, executorDescriptor);
            });
    }

    @Override
    public void remoteExecutorsRequested(Timestamp timestamp, TaskKey taskKey, int compatibleExecutors) {
        eventSink.emit(timestamp, new RemoteTestExecutorsRequested_1_0(taskId(taskKey), compatibleExecutors));
    }

    @Override
    public void testPlanVerificationFinished(Timestamp timestamp, TaskKey taskKey, Map<Restriction, Set<String>> classNamesByRestriction) {
        // Needs live task state, and the timestamp is not used. The class-name sets registered
        // here are what executorRestriction later consults for each descriptor.
        taskStates.get(taskKey).restrictions().register(classNamesByRestriction);
    }

    @Override
    public void testPartitionRescheduled(Timestamp timestamp, TaskKey taskKey, Set<TestDescriptorId> testDescriptorIds) {
        // Needs live task state. The rescheduled descriptor ids are registered so that
        // assignmentReason can report on them.
        taskStates.get(taskKey).assignmentReasons().register(testDescriptorIds);
    }

    private long taskId(TaskKey taskKey) {
        // Every event emitted by this service identifies its task by the id the store returns for
        // the task key.
        return taskIdStore.getId(taskKey);
    }

    private static ExecutorRestriction_1 toExecutorRestriction(Restriction restriction) {
        // A test with no recorded restriction maps to a null field in the event rather than to
        // NONE.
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
                    // Any other constant fails at once with the exception that EnumErrors builds.
                    throw EnumErrors.unexpectedValue(restriction);
            }
        }
    }

    private Optional<FileTransferRecorder> transferRecorder(TaskKey taskKey, String fileTransferType) {
        TaskState taskState = taskStates.get(taskKey);
        if (taskState != null) {
            return Optional.of(taskState.fileTransfers());
        } else {
            // Example: an output transfer that starts after taskFinished logs "Ignoring event for
            // start of output-file transfer, but test task :test has already finished", and the
            // caller's callback never runs.
            feedbackReporter.warn(String.format(
                "Ignoring event for %s, but test task %s has already finished",
                fileTransferType,
                describeNode(taskKey)
            ));
            return Optional.empty();
        }
    }

    private static String describeNode(NodeKey nodeKey) {
        if (nodeKey instanceof TaskKey) {
            // Task keys print their task path; other node keys fall back to toString.
            return ((TaskKey) nodeKey).taskPath();
        } else {
            return nodeKey.toString();
        }
    }

}
