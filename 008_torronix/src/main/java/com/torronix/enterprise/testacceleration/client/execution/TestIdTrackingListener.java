package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutcome;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps track of the tests that have been started but not yet finished in a partition.
 * When a skipped test result is reported, each of these tests is first reported individually
 * as skipped before the result is passed on to the delegate.
 */
class TestIdTrackingListener implements ExecutorListener {

    private final ExecutorListener delegate;

    // The most recently started test comes first.
    private final Deque<TestId> startedTestIds = new ArrayDeque<>();

    TestIdTrackingListener(ExecutorListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPartitionStart(TestExecution execution, PartitionStartEvent event) {
        delegate.onPartitionStart(execution, event);
    }

    @Override
    public void onFileRequest(TestExecution execution, FileRequestMessage event) {
        delegate.onFileRequest(execution, event);
        // The delegate is notified before the ID is tracked. addFirst keeps the newest ID at the
        // head, so the skip loop below reports newest first.
        startedTestIds.addFirst(event.getTestId());
    }

    @Override
    public void onWorkerRequest(TestExecution execution, WorkerRequestMessage event) {
        delegate.onWorkerRequest(execution, event);
    }

    @Override
    public void onTestRequest(TestExecution execution, TestRequestMessage event) {
        delegate.onTestRequest(execution, event);
        // Removes only the first matching entry. An ID that was never tracked is ignored, and an
        // ID tracked twice needs two requests to disappear.
        startedTestIds.remove(event.getTestId());
    }

    @Override
    public void onTestResult(TestExecution execution, TestExecutionResult event) {
        if (event.outcome().isSkipped()) {
            TestOutcome skipResult = TestOutcome.create(com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutcome.Outcome.SKIPPED);
            // Each tracked test gets its own synthetic skipped request under the skipped result's
            // test ID, iterating newest first.
            startedTestIds.forEach(testId ->
                delegate.onTestRequest(execution, TestRequestMessage.create(execution.getTestId(), testId, skipResult))
            );
        }
        // The skipped result itself is always forwarded after the individual skips, and every
        // other result is forwarded unchanged.
        delegate.onTestResult(execution, event);
    }

    @Override
    public void onExecutionEvent(ExecutionEvent event) {
        delegate.onExecutionEvent(event);
    }

}
