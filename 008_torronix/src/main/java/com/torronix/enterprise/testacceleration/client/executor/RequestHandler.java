/*
 * Binds one TestExecution to an ExecutorListener and forwards each partition event or request
 * message to the matching listener method, adding that execution. Callers that hold only the
 * message therefore need not track which execution it belongs to. Overloads pick the target by
 * argument type: the two onEvent forms cover partition start and result, and the three handle
 * forms cover file, worker and test requests.
 */
package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;

/**
 * Hands what one partition's execution reports to its listener, with the execution.
 */
public final class RequestHandler {

    /**
     * Fixed for the handler's life; every forwarded call carries it.
     */
    private final TestExecution execution;
    private final ExecutorListener listener;

    public RequestHandler(TestExecution execution, ExecutorListener listener) {
        this.execution = execution;
        this.listener = listener;
    }

    public void onEvent(PartitionStartEvent event) {
        listener.onPartitionStart(execution, event);
    }

    public void onEvent(TestExecutionResult result) {
        listener.onTestResult(execution, result);
    }

    public void handle(FileRequestMessage request) {
        listener.onFileRequest(execution, request);
    }

    public void handle(WorkerRequestMessage request) {
        listener.onWorkerRequest(execution, request);
    }

    public void handle(TestRequestMessage request) {
        listener.onTestRequest(execution, request);
    }

}
