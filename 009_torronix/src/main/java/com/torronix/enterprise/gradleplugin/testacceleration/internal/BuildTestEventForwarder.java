/*
 * Forwards test acceleration client events to a TestAccelerationConfig receiver, prefixing every
 * call with the build path, task path and task id of one TaskKey fixed at construction. Most
 * handlers copy event fields through unchanged. A few reshape them first: selection results become
 * maps keyed by a test's last segment, plan restrictions become sets of last segments per
 * restriction kind, and executor pool ids become plain strings or null. Every lambda is cast to an
 * intersection with Serializable so that it is serializable. The only state is the two final
 * fields.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.common.DuplicateKeys;
import com.torronix.enterprise.testacceleration.client.listener.TestAccelerationListenerAdapter;
import com.torronix.enterprise.testacceleration.client.runtime.TestExecutor;
import com.torronix.enterprise.testacceleration.client.execution.TestExecutionRequest;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestPlanEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionSkippedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestDistributionConfig;
import com.torronix.enterprise.testacceleration.client.execution.PlanRestriction;
import com.torronix.enterprise.testacceleration.client.execution.PlanRestrictions;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorMessageEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorTestsEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionResult;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionStartedEvent;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestBatch;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.scan.plugin.internal.operations.testacceleration.TestAccelerationConfig;
import com.torronix.scan.plugin.internal.operations.test.TestIdentifier;
import com.torronix.scan.plugin.internal.operations.task.TaskKey;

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

public class BuildTestEventForwarder extends TestAccelerationListenerAdapter {

    /**
     * Receives every forwarded call; each handler makes at most one call on it.
     */
    private final TestAccelerationConfig listener;
    /**
     * Supplies the three leading arguments shared by every forwarded call.
     */
    private final TaskKey taskKey;

    /**
     * Package-private, so instances are created from within this package.
     */
    BuildTestEventForwarder(TestAccelerationConfig listener, TaskKey taskKey) {
        this.listener = listener;
        this.taskKey = taskKey;
    }

    @Override
    public void onTestSelectionStarted(TestSelectionStartedEvent event) {
        listener.testSelectionStarted(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), event.getConfiguration());
    }

    @Override
    public void onExecutionStarted(ExecutionStartedEvent event) {
        TestExecutionRequest request = event.getRequest();
        TestDistributionConfig distributionConfig = request.getTestDistributionConfig();
        // With distribution disabled nothing is forwarded, so executionStarted reaches the
        // receiver only for runs with distribution enabled.
        if (distributionConfig.isEnabled()) {
            listener.executionStarted(
                taskKey.getBuildPath(),
                taskKey.getTaskPath(),
                taskKey.getTaskId(),
                distributionConfig.getMaxLocalExecutors(),
                distributionConfig.getMaxRemoteExecutors(),
                distributionConfig.isRemoteExecutionPreferred(),
                distributionConfig.getWaitTimeout().toMillis(),
                request.getRetryConfig().getRetryInSameJvm(),
                request.getBuildRequirements().stream()
                    .map((Function<BuildRequirement, String> & Serializable) BuildRequirement::getValue)
                    .collect(Collectors.toSet())
            );
        }
    }

    @Override
    public void onTestSelectionFinished(TestSelectionFinishedEvent event) {
        // A null error marks a successful selection, which must carry a result; requireNonNull
        // throws NullPointerException if it does not.
        if (event.getError() == null) {
            TestSelectionResult result = Objects.requireNonNull(event.getResult());
            Map<String, Integer> scheduledTests = countTestsByName(result.getScheduledTests());
            Map<String, Integer> preventedTests = countTestsByName(result.getPreventedTests());
            // Estimates are kept only for names present in preventedTests, so durations of
            // scheduled tests are dropped.
            Map<String, Duration> estimatedDurationsForPreventedTests = durationsByName(result, (Predicate<String> & Serializable) preventedTests::containsKey);
            listener.testSelectionFinished(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), scheduledTests, preventedTests, estimatedDurationsForPreventedTests, event.getDuration());
        } else {
            // A failed selection forwards the error, its details and the duration, with no test
            // counts.
            listener.testSelectionFailed(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), event.getError(), event.getErrorDetails(), event.getDuration());
        }
    }

    /**
     * Flattens a reason-to-tests map into last segment to reason code. Keys are only the last
     * segment, so two tests with the same last segment, or one test listed under two reasons,
     * collapse into one entry, and the later put wins. Which put is later depends on the input
     * map's iteration order. Example: {R1 (code 1): {a.B}, R2 (code 2): {c.B}} yields {"B": 1} or
     * {"B": 2}.
     */
    private static Map<String, Integer> countTestsByName(Map<? extends TestSelectionResult.Reason, Set<TestId>> selectedTestsByReason) {
        HashMap<String, Integer> result = new HashMap<>();
        selectedTestsByReason.forEach((BiConsumer<TestSelectionResult.Reason, Set<TestId>> & Serializable) (reason, tests) ->
            tests.forEach((Consumer<TestId> & Serializable) test ->
                result.put(test.getLastSegment(), reason.getCode())
            )
        );
        return result;
    }

    /**
     * Keeps the estimate entries whose last segment passes the filter, keyed by that last segment.
     * Without the merge function, toMap would throw IllegalStateException when two test ids share
     * a last segment.
     */
    private static Map<String, Duration> durationsByName(TestSelectionResult result, Predicate<String> filter) {
        return result.getEstimatedDurations().entrySet()
            .stream()
            .filter((Predicate<Map.Entry<TestId, Duration>> & Serializable) entry -> filter.test(entry.getKey().getLastSegment()))
            .collect(Collectors.toMap(
                (Function<Map.Entry<TestId, Duration>, String> & Serializable) entry -> entry.getKey().getLastSegment(),
                (Function<Map.Entry<TestId, Duration>, Duration> & Serializable) Map.Entry::getValue,
                (BinaryOperator<Duration> & Serializable) (o1, o2) -> {
                    // duplicate keys are reported, the first duration is kept
                    DuplicateKeys.report(o1, o2);
                    return o1;
                }));
    }

    @Override
    public void onTestDiscoveryStarted(ExecutionSkippedEvent event) {
        // Only the task key is forwarded; the event's content is not used.
        listener.testDiscoveryStarted(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId());
    }

    @Override
    public void onTestDiscoveryFinished(TestPlanEvent event) {
        // As with discovery start, the event's content is not passed on.
        listener.testDiscoveryFinished(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId());
    }

    @Override
    public void onExecutorStarted(ExecutorEvent event) {
        TestExecutor executor = event.getExecutor();
        // The pool id is optional; an executor without a pool is reported with null.
        listener.executorStarted(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), executor.getName(), executor.getKind(), executor.getPoolId().map((Function<PoolId, String> & Serializable) PoolId::getValue).orElse(null), executor.getId());
    }

    @Override
    public void onExecutorStopped(ExecutorEvent event) {
        TestExecutor executor = event.getExecutor();
        // Sends the same executor fields as onExecutorStarted, so a receiver can pair the two
        // calls.
        listener.executorStopped(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), executor.getName(), executor.getKind(), executor.getPoolId().map((Function<PoolId, String> & Serializable) PoolId::getValue).orElse(null), executor.getId());
    }

    @Override
    public void onExecutionFinished(ExecutionEvent event) {
        listener.executionFinished(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId());
    }

    @Override
    public void onFileUploadStarted(FileTransferStartedEvent event) {
        // Upload events carry no executor, unlike downloads below.
        listener.fileUploadStarted(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), event.getFileSize(), event.getPath());
    }

    @Override
    public void onFileUploadFinished(FileTransferFinishedEvent event) {
        listener.fileUploadFinished(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), event.getFileSize(), event.getPath(), event.getDuration());
    }

    @Override
    public void onFileDownloadStarted(TestExecutor testExecutorDescriptor, FileTransferStartedEvent event) {
        // For downloads the executor arrives as a separate argument rather than inside the event.
        // Its pool id is mapped to null when absent.
        listener.fileDownloadStarted(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), event.getFileSize(), event.getPath(), testExecutorDescriptor.getName(), testExecutorDescriptor.getKind(), testExecutorDescriptor.getPoolId().map((Function<PoolId, String> & Serializable) PoolId::getValue).orElse(null), testExecutorDescriptor.getId());
    }

    @Override
    public void onFileDownloadFinished(TestExecutor testExecutorDescriptor, FileTransferFinishedEvent event) {
        listener.fileDownloadFinished(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), event.getFileSize(), event.getPath(), event.getDuration(), testExecutorDescriptor.getName(), testExecutorDescriptor.getKind(), testExecutorDescriptor.getPoolId().map((Function<PoolId, String> & Serializable) PoolId::getValue).orElse(null), testExecutorDescriptor.getId());
    }

    @Override
    public void onExecutorMessage(ExecutorMessageEvent event) {
        listener.executorMessage(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), event.getMessage());
    }

    @Override
    public void onExecutorTests(ExecutorTestsEvent event) {
        // Test ids are converted to TestIdentifier and collected into a set, so duplicates are
        // sent once.
        listener.executorTests(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), event.getTestIds().stream().map((Function<TestId, TestIdentifier> & Serializable) TestIdentifier::from).collect(Collectors.toSet()));
    }

    @Override
    public void onPlanRestrictions(PlanRestrictions event) {
        listener.planRestrictions(taskKey.getBuildPath(), taskKey.getTaskPath(), taskKey.getTaskId(), testIdsByKey(event));
    }

    /**
     * For each restriction kind, merges the test ids of all its batches into one set of last
     * segments. Kinds are already unique map keys, so toMap never sees a duplicate. Example: kind
     * K with batches [[a.X, b.Y], [c.X]] gives {K: {X, Y}}.
     */
    private static Map<PlanRestriction.Kind, Set<String>> testIdsByKey(PlanRestrictions event) {
        return event.getRestrictedTests()
            .entrySet()
            .stream()
            .collect(Collectors.toMap(
                (Function<Map.Entry<PlanRestriction.Kind, List<TestBatch>>, PlanRestriction.Kind> & Serializable) Map.Entry::getKey,
                (Function<Map.Entry<PlanRestriction.Kind, List<TestBatch>>, Set<String>> & Serializable) entry -> entry.getValue().stream()
                    .flatMap((Function<TestBatch, Stream<String>> & Serializable) batch -> batch.getTestIds().stream().map((Function<TestId, String> & Serializable) TestId::getLastSegment))
                    .collect(Collectors.toSet())
            ));
    }

}
