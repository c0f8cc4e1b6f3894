package com.torronix.scan.plugin.internal.capture.testdistribution;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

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
}
