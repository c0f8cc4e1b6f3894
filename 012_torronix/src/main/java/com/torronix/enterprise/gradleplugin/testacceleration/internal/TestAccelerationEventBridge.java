/*
 * Translates test-acceleration client events into calls on a TestEventListener, and stamps every
 * call with the build path, task path and task id of one fixed TaskKey. Most handlers forward
 * event fields as they are. Others reshape them: missing executor pool ids become null, sets of
 * test ids become sets of strings, and selection and verification results become maps keyed by
 * each test's last segment. Events with no override here are handled by
 * TestAccelerationListenerAdapter.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.enterprise.testacceleration.client.descriptor.TestExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.execution.DistributionSettings;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep;
import com.torronix.enterprise.testacceleration.client.execution.TestDiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestDiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestExecutionConfiguredEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestExecutionSpec;
import com.torronix.enterprise.testacceleration.client.execution.TestPlanVerificationFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAssignedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestPartitionRescheduledEvent;
import com.torronix.enterprise.testacceleration.client.listener.TestAccelerationListenerAdapter;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionResult;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionStartedEvent;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestBatch;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.testreporting.TestEventListener;

import java.io.Serializable;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TestAccelerationEventBridge extends TestAccelerationListenerAdapter {

    /**
     * Receives every translated event. It is fixed at construction.
     */
    private final TestEventListener listener;
    /**
     * Supplies the three identity arguments that lead every listener call.
     */
    private final TaskKey taskKey;

    TestAccelerationEventBridge(TestEventListener listener, TaskKey taskKey) {
        this.listener = listener;
        this.taskKey = taskKey;
    }

    @Override
    public void onTestSelectionStarted(TestSelectionStartedEvent event) {
        this.listener.onTestSelectionStarted(
            taskKey.buildPath(),
            taskKey.taskPath(),
            taskKey.taskId(),
            event.mode().name()
        );
    }

    @Override
    public void onTestExecutionConfigured(TestExecutionConfiguredEvent event) {
        TestExecutionSpec testExecution = event.execution();
        DistributionSettings distributionDetails = testExecution.distributionSettings();
        // Nothing is reported for this event when distribution is disabled.
        if (distributionDetails.isEnabled()) {

            this.listener.onTestDistributionConfigured(
                taskKey.buildPath(),
                taskKey.taskPath(),
                taskKey.taskId(),
                distributionDetails.maxLocalExecutors(),
                distributionDetails.maxRemoteExecutors(),
                distributionDetails.isRemoteExecutionPreferred(),
                distributionDetails.waitTimeout().toMillis(),
                testExecution.retrySettings().getRetryInSameJvm(),
                testExecution.buildRequirements().stream().map((Function<BuildRequirement, String> & Serializable) BuildRequirement::asString).collect(Collectors.toSet())
            );
        }
    }

    @Override
    public void onTestSelectionFinished(TestSelectionFinishedEvent event) {
        // A null failure means success. The result must then be present, or requireNonNull throws
        // a NullPointerException.
        if (event.failure() == null) {
            TestSelectionResult result = Objects.requireNonNull(event.result());
            // This maps each test's last segment to a reason code for all tests in testsByReason.
            // The next line does the same for the selected tests only.
            Map<String, Integer> selectedTestsCount = toTestReasonCounts(result.testsByReason());
            Map<String, Integer> selectedTestsByReason = toTestReasonCounts(result.selectedTestsByReason());
            // Durations are kept only for tests present in the selected map. Example: selected
            // {"A"} with durations for A and B sends only A's duration.
            Map<String, Duration> selectedTestDurations = filterDurations(result, (Predicate<String> & Serializable) selectedTestsByReason::containsKey);
            this.listener.onTestSelectionFinishedSuccessfully(
                taskKey.buildPath(),
                taskKey.taskPath(),
                taskKey.taskId(),
                selectedTestsCount,
                selectedTestsByReason,
                selectedTestDurations,
                event.profile().map((Function<PredictiveTestSelectionService.SelectionProfile, String> & Serializable) Enum::name)
            );
        } else {
            // On failure no result is read, and only the failure's name, its message and the
            // profile are sent.
            this.listener.onTestSelectionFinishedWithFailure(
                taskKey.buildPath(),
                taskKey.taskPath(),
                taskKey.taskId(),
                event.failure().name(),
                event.failureMessage(),
                event.profile().map((Function<PredictiveTestSelectionService.SelectionProfile, String> & Serializable) Enum::name)
            );
        }
    }

    /**
     * Flattens reason-to-tests into test-to-reason-code, keyed by last segment. When one last
     * segment appears more than once, put overwrites the earlier entry, so the reason visited last
     * wins. Example: tests with last segment X under reasons R1 and then R2 end as {"X": code of
     * R2}.
     */
    private static Map<String, Integer> toTestReasonCounts(Map<? extends TestSelectionResult.Reason, Set<TestId>> selectedTestsByReason) {
        Map<String, Integer> testNameReason = new HashMap<>();
        selectedTestsByReason.forEach((BiConsumer<TestSelectionResult.Reason, Set<TestId>> & Serializable) (reason, tests) -> tests.forEach((Consumer<TestId> & Serializable) test -> testNameReason.put(test.getLastSegment(), reason.code())));
        return testNameReason;
    }

    /**
     * Keys durations by the test's last segment. Collectors.toMap would throw
     * IllegalStateException on a repeated key, so the merge function below handles the repeat
     * instead.
     */
    private static Map<String, Duration> filterDurations(TestSelectionResult result, Predicate<String> filter) {
        return result.testDurations().entrySet().stream()
            .filter((Predicate<Map.Entry<TestId, Duration>> & Serializable) e -> filter.test(e.getKey().getLastSegment()))
            .collect(Collectors.<Map.Entry<TestId, Duration>, String, Duration>toMap(
                (Function<Map.Entry<TestId, ?>, String> & Serializable) e -> e.getKey().getLastSegment(),
                (Function<Map.Entry<?, Duration>, Duration> & Serializable) Map.Entry::getValue,
                (BinaryOperator<Duration> & Serializable) (durationA, durationB) -> {
                    // Two tests sharing a last segment must have equal durations according to
                    // Preconditions.checkEquals, and the first one is kept.
                    Preconditions.checkEquals(durationA, durationB);
                    return durationA;
                })
            );
    }

    @Override
    public void onTestDiscoveryStarted(TestDiscoveryStartedEvent event) {
        this.listener.onTestDiscoveryStarted(
            taskKey.buildPath(),
            taskKey.taskPath(),
            taskKey.taskId()
        );
    }

    @Override
    public void onTestDiscoveryFinished(TestDiscoveryFinishedEvent event) {
        // Only the task identity is forwarded; the contents of the discovery event are not passed
        // on.
        this.listener.onTestDiscoveryFinished(taskKey.buildPath(), taskKey.taskPath(), taskKey.taskId());
    }

    @Override
    public void onExecutorAssigned(ExecutorAssignedEvent event) {
        TestExecutorDescriptor executor = event.executor();
        this.listener.onExecutorAssigned(
            taskKey.buildPath(),
            taskKey.taskPath(),
            taskKey.taskId(),
            executor.id(),
            executor.name(),
            executor.poolId().map((Function<PoolId, String> & Serializable) PoolId::getValue).orElse(null),
            executor.kind()
        );
    }

    @Override
    public void onInputFileTransferStarted(FileTransferStartedEvent event) {
        this.listener.onInputFileTransferStarted(
            this.taskKey.buildPath(),
            this.taskKey.taskPath(),
            this.taskKey.taskId(),
            event.fileId(),
            event.file()
        );
    }

    @Override
    public void onInputFileTransferFinished(FileTransferFinishedEvent event) {
        this.listener.onInputFileTransferFinished(
            this.taskKey.buildPath(),
            this.taskKey.taskPath(),
            this.taskKey.taskId(),
            event.fileId(),
            event.file(),
            event.size()
        );
    }

    @Override
    public void onOutputFileTransferStarted(TestExecutorDescriptor testExecutorDescriptor, FileTransferStartedEvent event) {
        // Executor details are flattened the same way as in onExecutorAssigned, with the pool id
        // mapped to its value or null.
        this.listener.onOutputFileTransferStarted(
            taskKey.buildPath(),
            taskKey.taskPath(),
            taskKey.taskId(),
            event.fileId(),
            event.file(),
            testExecutorDescriptor.id(),
            testExecutorDescriptor.name(),
            testExecutorDescriptor.poolId().map((Function<PoolId, String> & Serializable) PoolId::getValue).orElse(null),
            testExecutorDescriptor.kind()
        );
    }

    @Override
    public void onOutputFileTransferFinished(TestExecutorDescriptor testExecutorDescriptor, FileTransferFinishedEvent event) {
        // This matches the start event's arguments, plus the transferred size.
        this.listener.onOutputFileTransferFinished(
            taskKey.buildPath(),
            taskKey.taskPath(),
            taskKey.taskId(),
            event.fileId(),
            event.file(),
            event.size(),
            testExecutorDescriptor.id(),
            testExecutorDescriptor.name(),
            testExecutorDescriptor.poolId().map((Function<PoolId, String> & Serializable) PoolId::getValue).orElse(null),
            testExecutorDescriptor.kind()
        );

    }

    @Override
    public void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent event) {
        this.listener.onRemoteExecutorsRequested(
            taskKey.buildPath(),
            taskKey.taskPath(),
            taskKey.taskId(),
            event.requestedExecutors()
        );
    }

    @Override
    public void onTestPartitionRescheduled(TestPartitionRescheduledEvent event) {
        this.listener.onTestPartitionRescheduled(
            taskKey.buildPath(),
            taskKey.taskPath(),
            taskKey.taskId(),
            event.testIds().stream()
                .map((Function<TestId, String> & Serializable) TestId::getValue)
                .collect(Collectors.toSet())
        );
    }

    @Override
    public void onTestPlanVerificationFinished(TestPlanVerificationFinishedEvent event) {
        this.listener.onTestPlanVerificationFinished(
            taskKey.buildPath(),
            taskKey.taskPath(),
            taskKey.taskId(),
            toRestrictionTestIds(event)
        );
    }

    /**
     * Maps each restriction's name to the last segments of all tests across all of its batches,
     * merged into one set. Example: batches holding tests with last segments T1, T2 and T1 give
     * {"T1", "T2"}. With no merge function, two keys with the same name would make toMap throw
     * IllegalStateException.
     */
    private static Map<String, Set<String>> toRestrictionTestIds(TestPlanVerificationFinishedEvent event) {
        return event.testsByRestriction().entrySet().stream().collect(Collectors.toMap(
            (Function<Map.Entry<LocationAwareExecutionStep.Restriction, List<TestBatch>>, String> & Serializable) entry -> entry.getKey().name(),
            (Function<Map.Entry<?, List<TestBatch>>, Set<String>> & Serializable) entry -> entry
                .getValue()
                .stream()
                .flatMap((Function<TestBatch, Stream<String>> & Serializable) batch -> batch
                    .getTestIds()
                    .stream()
                    .map((Function<TestId, String> & Serializable) TestId::getLastSegment)
                )
                .collect(Collectors.toSet())
        ));
    }
}
