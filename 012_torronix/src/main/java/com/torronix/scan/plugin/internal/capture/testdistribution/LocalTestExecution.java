package com.torronix.scan.plugin.internal.capture.testdistribution;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.Restriction;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.plugin.internal.capture.pts.PtsDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;

/**
 * The test tasks of a build that has neither predictive test selection nor test distribution in
 * it: no task's tests are selected or distributed, so every test runs where Gradle runs it. The
 * local executors are not recorded here; their events come with test distribution.
 */
public final class LocalTestExecution implements PtsDataStore, TestDistributionDataStore {

    @Override
    public boolean isActive(TaskKey taskKey) {
        return false;
    }

    @Override
    public void collectCounts(TaskKey taskKey, Consumer<Map<String, Integer>> counts) {
    }

    @Override
    public void taskFinished(TaskKey taskKey) {
    }

    @Override
    public void taskStarted(TaskKey taskKey) {
    }

    @Override
    public void taskFinished(TaskKey taskKey, Timestamp finishTime) {
    }

    @Override
    public void executorStarted(Timestamp startTime, TaskKey taskKey, ExecutorDescriptor executor) {
    }

    @Override
    public void executorFinished(Timestamp finishTime, TaskKey taskKey, ExecutorDescriptor executor) {
    }

    /**
     * Asked only for distributed tests, which this build has none of.
     */
    @Override
    public TestExecutorAssignmentReason_1 assignmentReason(TaskKey taskKey, TestDescriptorInternal testDescriptor) {
        throw new IllegalStateException("No test of " + taskKey + " is distributed");
    }

    @Override
    public ExecutorRestriction_1 executorRestriction(TaskKey taskKey, TestDescriptorInternal testDescriptor) {
        throw new IllegalStateException("No test of " + taskKey + " is distributed");
    }

    // No test of the build is distributed through test acceleration's listener (the remote run
    // reports to the task's own test events), so none of its distribution reports come.

    @Override
    public void testTaskConfigured(Timestamp time, TaskKey taskKey, int maxParallelForks, int forkEvery) {
    }

    @Override
    public void distributionConfigured(Timestamp time, TaskKey taskKey, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements) {
    }

    @Override
    public void discoveryStarted(Timestamp time, TaskKey taskKey) {
    }

    @Override
    public void discoveryFinished(Timestamp time, TaskKey taskKey) {
    }

    @Override
    public void executorAssigned(Timestamp time, TaskKey taskKey, ExecutorDescriptor executor) {
    }

    @Override
    public void inputFileTransferStarted(Timestamp time, TaskKey taskKey, Path file) {
    }

    @Override
    public void inputFileTransferFinished(Timestamp time, TaskKey taskKey, Path file, long size) {
    }

    @Override
    public void outputFileTransferStarted(Timestamp time, TaskKey taskKey, Path file, ExecutorDescriptor executor) {
    }

    @Override
    public void outputFileTransferFinished(Timestamp time, TaskKey taskKey, Path file, long size, ExecutorDescriptor executor) {
    }

    @Override
    public void remoteExecutorsRequested(Timestamp time, TaskKey taskKey, int compatibleExecutors) {
    }

    @Override
    public void testPlanVerificationFinished(Timestamp time, TaskKey taskKey, Map<Restriction, Set<String>> classNamesByRestriction) {
    }

    @Override
    public void testPartitionRescheduled(Timestamp time, TaskKey taskKey, Set<TestDescriptorId> testDescriptorIds) {
    }
}
