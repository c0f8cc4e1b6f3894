/*
 * Passes each partition event it receives, unchanged and on the calling thread, to one
 * ExecutionEventListener, so that listener can be used where an ExecutorListener is expected.
 * Every callback forwards to the method of the same name with the same arguments; nothing is
 * filtered, buffered or reordered. The transfer and report callbacks that ExecutorListener
 * inherits reach onExecutionEvent through its defaults, so they arrive here as well.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;

/**
 * Hands a partition's events to the execution's listener.
 */
final class ListenerAdapter implements ExecutorListener {

    /**
     * The single target of every forwarded call, set once at construction.
     */
    private final ExecutionEventListener listener;

    ListenerAdapter(ExecutionEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPartitionStart(TestExecution execution, PartitionStartEvent event) {
        listener.onPartitionStart(execution, event);
    }

    @Override
    public void onFileRequest(TestExecution execution, FileRequestMessage event) {
        listener.onFileRequest(execution, event);
    }

    @Override
    public void onWorkerRequest(TestExecution execution, WorkerRequestMessage event) {
        listener.onWorkerRequest(execution, event);
    }

    @Override
    public void onTestRequest(TestExecution execution, TestRequestMessage event) {
        listener.onTestRequest(execution, event);
    }

    @Override
    public void onTestResult(TestExecution execution, TestExecutionResult event) {
        listener.onTestResult(execution, event);
    }

    /**
     * ExecutorListener's reportEvent and transferEvent defaults also call this method, so file
     * transfer events end up here too.
     */
    @Override
    public void onExecutionEvent(ExecutionEvent event) {
        listener.onExecutionEvent(event);
    }

}
