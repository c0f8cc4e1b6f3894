/*
 * Declares the calls through which test capture and test acceleration tell a store about a
 * distributed test task, each keyed by TaskKey and most with a Timestamp. Task and executor starts
 * and finishes bracket a task's run. The two per-test queries return the assignment reason and
 * executor restriction to record for a test descriptor.
 */
package com.torronix.scan.plugin.internal.capture.testdistribution;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.Restriction;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;

/**
 * What test distribution knows of a test task while its tests run: whether they are distributed,
 * on which executors they run, and why.
 */
public interface TestDistributionDataStore {

    boolean isActive(TaskKey taskKey);

    void taskStarted(TaskKey taskKey);

    void taskFinished(TaskKey taskKey, Timestamp finishTime);

    void executorStarted(Timestamp startTime, TaskKey taskKey, ExecutorDescriptor executor);

    void executorFinished(Timestamp finishTime, TaskKey taskKey, ExecutorDescriptor executor);

    TestExecutorAssignmentReason_1 assignmentReason(TaskKey taskKey, TestDescriptorInternal testDescriptor);

    ExecutorRestriction_1 executorRestriction(TaskKey taskKey, TestDescriptorInternal testDescriptor);

    // What test acceleration reports of a task as it runs (TestEventDispatcher).

    void testTaskConfigured(Timestamp time, TaskKey taskKey, int maxParallelForks, int forkEvery);

    /**
     * maxRemoteExecutors is the only boxed count, so unlike maxLocalExecutors it can be null.
     */
    void distributionConfigured(Timestamp time, TaskKey taskKey, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements);

    void discoveryStarted(Timestamp time, TaskKey taskKey);

    void discoveryFinished(Timestamp time, TaskKey taskKey);

    void inputFileTransferStarted(Timestamp time, TaskKey taskKey, Path file);

    /**
     * The finished calls add the transferred size, and output transfers also name the executor.
     */
    void inputFileTransferFinished(Timestamp time, TaskKey taskKey, Path file, long size);

    void outputFileTransferStarted(Timestamp time, TaskKey taskKey, Path file, ExecutorDescriptor executor);

    void outputFileTransferFinished(Timestamp time, TaskKey taskKey, Path file, long size, ExecutorDescriptor executor);

    void remoteExecutorsRequested(Timestamp time, TaskKey taskKey, int compatibleExecutors);

    /**
     * Test class names grouped by the restriction that applies to them.
     */
    void testPlanVerificationFinished(Timestamp time, TaskKey taskKey, Map<Restriction, Set<String>> classNamesByRestriction);

    /**
     * Rescheduled tests are given as TestDescriptorIds, the executor-given ids, not as
     * TestDescriptorInternal as in the per-test queries.
     */
    void testPartitionRescheduled(Timestamp time, TaskKey taskKey, Set<TestDescriptorId> testDescriptorIds);
}
