package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;

/**
 * What happens while partitions run: a partition starts, its tests start (file requests), print
 * (worker requests) and finish (test requests), the partition ends with a result; and the other
 * events of the execution, input file transfers among them.
 */
public interface ExecutorListener extends TransferListener {

    void onPartitionStart(TestExecution execution, PartitionStartEvent event);

    void onFileRequest(TestExecution execution, FileRequestMessage event);

    void onWorkerRequest(TestExecution execution, WorkerRequestMessage event);

    void onTestRequest(TestExecution execution, TestRequestMessage event);

    void onTestResult(TestExecution execution, TestExecutionResult event);

    void onExecutionEvent(ExecutionEvent event);

    @Override
    default void reportEvent(ExecutionEvent event) {
        onExecutionEvent(event);
    }

    @Override
    default void transferEvent(ExecutionEvent event) {
        onExecutionEvent(event);
    }

}
