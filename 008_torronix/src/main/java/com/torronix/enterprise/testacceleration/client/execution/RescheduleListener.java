/*
 * Watches the execution of a single partition. When the partition's result reports failed
 * retryable tests or retry selectors, it passes the partition and both collections to a
 * RetryScheduler. Every other callback is empty, so this listener can sit alongside others that
 * handle the remaining events.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;

/**
 * Prepares the retry of a partition whose result names failed tests that may be retried.
 */
final class RescheduleListener implements ExecutorListener {

    /**
     * The partition this listener was created for; results are always attributed to it, whatever
     * execution reports them.
     */
    private final TestPartition partition;
    private final RetryScheduler rescheduler;

    RescheduleListener(TestPartition partition, RetryScheduler rescheduler) {
        this.partition = partition;
        this.rescheduler = rescheduler;
    }

    @Override
    public void onTestResult(TestExecution execution, TestExecutionResult event) {
        // Either non-empty collection is enough, and both are passed even when one of them is
        // empty. A result with neither triggers no call.
        if (!event.getFailedRetryableTests().isEmpty() || !event.getRetrySelectors().isEmpty()) {
            rescheduler.reschedule(partition, event.getFailedRetryableTests(), event.getRetrySelectors());
        }
    }

    @Override
    public void onPartitionStart(TestExecution execution, PartitionStartEvent event) {
    }

    @Override
    public void onFileRequest(TestExecution execution, FileRequestMessage event) {
    }

    @Override
    public void onWorkerRequest(TestExecution execution, WorkerRequestMessage event) {
    }

    @Override
    public void onTestRequest(TestExecution execution, TestRequestMessage event) {
    }

    @Override
    public void onExecutionEvent(ExecutionEvent event) {
    }

}
