/*
 * Fans each executor callback out to a fixed, ordered set of listeners, so one executor
 * subscription can feed several consumers. Every method forwards its arguments unchanged to each
 * listener in constructor order. A listener that throws stops the forwarding for that event, and
 * later listeners do not receive it.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;

import java.util.Arrays;
import java.util.List;

public class CompositeExecutionListener implements ExecutorListener {

    private final List<ExecutorListener> listeners;

    CompositeExecutionListener(ExecutorListener... listeners) {
        // Arrays.asList gives a fixed-size view over the varargs array, so the listener set and
        // its order are settled at construction.
        this.listeners = Arrays.asList(listeners);
    }

    @Override
    public void onPartitionStart(TestExecution execution, PartitionStartEvent event) {
        listeners.forEach(l -> l.onPartitionStart(execution, event));
    }

    @Override
    public void onFileRequest(TestExecution execution, FileRequestMessage event) {
        listeners.forEach(l -> l.onFileRequest(execution, event));
    }

    @Override
    public void onWorkerRequest(TestExecution execution, WorkerRequestMessage event) {
        listeners.forEach(l -> l.onWorkerRequest(execution, event));
    }

    @Override
    public void onTestRequest(TestExecution execution, TestRequestMessage event) {
        listeners.forEach(l -> l.onTestRequest(execution, event));
    }

    @Override
    public void onTestResult(TestExecution execution, TestExecutionResult event) {
        listeners.forEach(l -> l.onTestResult(execution, event));
    }

    @Override
    public void onExecutionEvent(ExecutionEvent event) {
        listeners.forEach(l -> l.onExecutionEvent(event));
    }

}
