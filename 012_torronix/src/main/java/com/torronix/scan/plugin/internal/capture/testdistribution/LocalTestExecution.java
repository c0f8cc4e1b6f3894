package com.torronix.scan.plugin.internal.capture.testdistribution;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.plugin.internal.capture.pts.PtsDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.Map;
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
}
