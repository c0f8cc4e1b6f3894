/*
 * Receives test selection and test distribution events as strings, numbers and collections,
 * converts them to the stores' types and hands each store update to the worker. Each handler
 * builds a TaskKey from build path, task path and task id, takes its timestamp on the calling
 * thread and submits exactly one serializable task. In this class, the stores are called only from
 * inside those submitted tasks. Selection events go to the predictive test selection store and
 * distribution events to the test distribution store. The four file transfer handlers derive their
 * timestamp from the event's own Instant as well as the clock.
 */
package com.torronix.scan.plugin.internal.testreporting;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.Restriction;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionProfile;
import com.torronix.enterprise.testacceleration.client.selection.SelectionErrorType;
import com.torronix.scan.plugin.internal.capture.predictiveselection.FailureOutcome;
import com.torronix.scan.plugin.internal.capture.predictiveselection.PredictiveTestSelectionDataStore;
import com.torronix.scan.plugin.internal.capture.predictiveselection.SelectionOutcome;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.testdistribution.TestDescriptorId;
import com.torronix.scan.plugin.internal.capture.testdistribution.TestDistributionDataStore;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.time.clock.Clock;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.io.Serializable;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TestEventDispatcher implements TestEventListener {

    private final PredictiveTestSelectionDataStore selectionStore;
    private final TestDistributionDataStore distributionStore;
    private final Clock clock;
    /**
     * Every store call in this class goes through this worker rather than being made on the
     * caller's thread.
     */
    private final Worker worker;

    public TestEventDispatcher(PredictiveTestSelectionDataStore predictiveTestSelectionDataStore, TestDistributionDataStore testDistributionDataStore, Clock clock, Worker worker) {
        this.selectionStore = predictiveTestSelectionDataStore;
        this.distributionStore = testDistributionDataStore;
        this.clock = clock;
        this.worker = worker;
    }

    @Override
    public void onTestSelectionStarted(String buildPath, String taskPath, long taskId, String selectionMode) {
        // The time is read before submitting, so it is the moment the event arrived, not the
        // moment the worker runs the task.
        Timestamp startTime = clock.now();
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        // Unlike the other conversions in this class, SelectionMode.of runs inside the submitted
        // task, so the mode string is converted on the worker.
        worker.submit((Runnable & Serializable) () -> selectionStore.selectionStarted(startTime, taskKey, PredictiveTestSelectionService.SelectionMode.of(selectionMode)));
    }

    @Override
    public void onTestSelectionFinishedSuccessfully(String buildPath, String taskPath, long taskId, Map<String, Integer> selectedTestClasses, Map<String, Integer> notSelectedTestClasses, Map<String, Duration> notSelectedTestClassDurations, Optional<String> selectionProfile) {
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        // Result.left carries a completed selection, and the failure handler uses Result.right.
        // Both paths then share dispatchSelectionOutcome.
        Result<SelectionOutcome, FailureOutcome> outcome = Result.left(new SelectionOutcome(selectedTestClasses, notSelectedTestClasses, notSelectedTestClassDurations));
        // An empty profile stays empty. A present one is converted with SelectionProfile.of before
        // submission.
        dispatchSelectionOutcome(taskKey, outcome, selectionProfile.map((Function<String, SelectionProfile> & Serializable) SelectionProfile::of));
    }

    @Override
    public void onTestSelectionFinishedWithFailure(String buildPath, String taskPath, long taskId, String failureType, Throwable failure, Optional<String> selectionProfile) {
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        // failureType is resolved with SelectionErrorType.valueOf on the calling thread, before
        // anything is submitted, so it must match a constant name exactly.
        Result<SelectionOutcome, FailureOutcome> outcome = Result.right(new FailureOutcome(SelectionErrorType.valueOf(failureType), failure));
        dispatchSelectionOutcome(taskKey, outcome, selectionProfile.map((Function<String, SelectionProfile> & Serializable) SelectionProfile::of));
    }

    private void dispatchSelectionOutcome(TaskKey taskKey, Result<SelectionOutcome, FailureOutcome> outcome, Optional<SelectionProfile> selectionProfile) {
        // The clock is read at dispatch, when the finished event arrived, and selectionFinished
        // receives that reading.
        Timestamp startTime = clock.now();
        worker.submit((Runnable & Serializable) () -> selectionStore.selectionFinished(startTime, taskKey, outcome, selectionProfile));
    }

    @Override
    public void onTestTaskConfiguration(String buildPath, String taskPath, long taskId, int maxParallelForks, int forkEvery) {
        Timestamp startTime = clock.now();
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        // maxParallelForks and forkEvery are passed on unchanged, with no range check here.
        worker.submit((Runnable & Serializable) () -> distributionStore.testTaskConfigured(startTime, taskKey, maxParallelForks, forkEvery));
    }

    @Override
    public void onTestDistributionConfigured(String buildPath, String taskPath, long taskId, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements) {
        Timestamp startTime = clock.now();
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        // maxRemoteExecutors is a boxed Integer, so it can be null, and it reaches the store as
        // received.
        worker.submit((Runnable & Serializable) () ->
            distributionStore.distributionConfigured(startTime, taskKey, maxLocalExecutors, maxRemoteExecutors, remoteExecutionPreferred, waitTimeout, retryInSameJvm, requirements)
        );
    }

    @Override
    public void onTestDiscoveryStarted(String buildPath, String taskPath, long taskId) {
        Timestamp startTime = clock.now();
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        // Discovery start and finish are separate events, each stamped with the clock when it
        // arrives.
        worker.submit((Runnable & Serializable) () -> distributionStore.discoveryStarted(startTime, taskKey));
    }

    @Override
    public void onTestDiscoveryFinished(String buildPath, String taskPath, long taskId) {
        Timestamp startTime = clock.now();
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        worker.submit((Runnable & Serializable) () -> distributionStore.discoveryFinished(startTime, taskKey));
    }

    @Override
    public void onExecutorAssigned(String buildPath, String taskPath, long taskId, String name, String hostname, String poolId, boolean isRemote) {
        Timestamp startTime = clock.now();
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        // The executor descriptor is built from its four parts before submitting. The output
        // transfer handlers build it the same way.
        ExecutorDescriptor executor = ExecutorDescriptor.of(name, hostname, poolId, isRemote);
        worker.submit((Runnable & Serializable) () -> distributionStore.executorStarted(startTime, taskKey, executor));
    }

    @Override
    public void onInputFileTransferStarted(String buildPath, String taskPath, long taskId, Instant instant, Path filePath) {
        // The Timestamp comes from clock.now() through at, given the event's Instant as epoch
        // milliseconds. toEpochMilli truncates, so an Instant 1.0025 seconds past the epoch
        // becomes 1002.
        Timestamp startTime = clock.now().at(instant.toEpochMilli());
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        worker.submit((Runnable & Serializable) () -> distributionStore.inputFileTransferStarted(startTime, taskKey, filePath));
    }

    @Override
    public void onInputFileTransferFinished(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, long size) {
        // The finish time is derived the same way, and the transferred size is passed through
        // unchanged.
        Timestamp finishTime = clock.now().at(instant.toEpochMilli());
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        worker.submit((Runnable & Serializable) () -> distributionStore.inputFileTransferFinished(finishTime, taskKey, filePath, size));
    }

    @Override
    public void onOutputFileTransferStarted(String buildPath,
                                            String taskPath,
                                            long taskId,
                                            Instant instant,
                                            Path filePath,
                                            String name,
                                            String hostname,
                                            String poolId,
                                            boolean isRemote) {
        Timestamp startTime = clock.now().at(instant.toEpochMilli());
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        // Output transfers also carry the executor, built from the same four fields as in
        // onExecutorAssigned.
        ExecutorDescriptor executor = ExecutorDescriptor.of(name, hostname, poolId, isRemote);
        worker.submit((Runnable & Serializable) () -> distributionStore.outputFileTransferStarted(startTime, taskKey, filePath, executor));
    }

    @Override
    public void onOutputFileTransferFinished(String buildPath,
                                             String taskPath,
                                             long taskId,
                                             Instant instant,
                                             Path filePath,
                                             long size,
                                             String name,
                                             String hostname,
                                             String poolId,
                                             boolean isRemote) {
        Timestamp finishTime = clock.now().at(instant.toEpochMilli());
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        ExecutorDescriptor executor = ExecutorDescriptor.of(name, hostname, poolId, isRemote);
        worker.submit((Runnable & Serializable) () -> distributionStore.outputFileTransferFinished(finishTime, taskKey, filePath, size, executor));
    }

    @Override
    public void onRemoteExecutorsRequested(String buildPath, String taskPath, long taskId, int compatibleExecutors) {
        Timestamp startTime = clock.now();
        TaskKey taskKey = TaskKey.of(buildPath, taskPath, taskId);
        // compatibleExecutors is forwarded as given, with no range check here.
        worker.submit((Runnable & Serializable) () -> distributionStore.remoteExecutorsRequested(startTime, taskKey, compatibleExecutors));
    }

    @Override
    public void onTestPlanVerificationFinished(String buildPath, String taskPath, long taskId, Map<String, Set<String>> classNamesByRestriction) {
        Timestamp finishTime = clock.now();
        TaskKey testTaskKey = TaskKey.of(buildPath, taskPath, taskId);
        // Restriction.of runs on the calling thread for each key. Collectors.toMap without a merge
        // function throws IllegalStateException if two keys convert to equal Restriction values,
        // and then nothing is submitted.
        Map<Restriction, Set<String>> restrictions = classNamesByRestriction.entrySet().stream()
            .collect(Collectors.toMap((Function<Map.Entry<String, Set<String>>, Restriction> & Serializable) entry -> Restriction.of(entry.getKey()),
                (Function<Map.Entry<String, Set<String>>, Set<String>> & Serializable) Map.Entry::getValue));
        worker.submit((Runnable & Serializable) () -> distributionStore.testPlanVerificationFinished(finishTime, testTaskKey, restrictions));
    }

    @Override
    public void onTestPartitionRescheduled(String buildPath, String taskPath, long taskId, Set<String> testDescriptorIds) {
        Timestamp timestamp = clock.now();
        TaskKey testTaskKey = TaskKey.of(buildPath, taskPath, taskId);
        // The ids are converted on the calling thread, and ids that are equal after conversion are
        // kept once in the set.
        Set<TestDescriptorId> ids = testDescriptorIds.stream().map((Function<String, TestDescriptorId> & Serializable) TestDescriptorId::of).collect(Collectors.toSet());
        worker.submit((Runnable & Serializable) () -> distributionStore.testPartitionRescheduled(timestamp, testTaskKey, ids));
    }

}
