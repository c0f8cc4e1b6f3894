/*
 * Fans out each executor callback to a fixed list of listeners, so code that accepts one
 * ExecutorListener can feed several at once. Every notify method passes the same execution and
 * event objects to each listener in the order they were given to the constructor; the only state
 * kept is that list.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionLifecycleEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionStateEvent;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResultMessage;

import java.util.Arrays;
import java.util.List;

/**
 * Combines multiple {@link ExecutorListener} instances into a single listener.
 */
public class CompositeListener implements ExecutorListener {
    /**
     * Fixed-size list backed by the constructor's varargs array; its order is the delivery order.
     */
    private final List<ExecutorListener> listeners;

    /**
     * Package-private, so instances are made from within this package.
     */
    CompositeListener(ExecutorListener... listeners) {
        this.listeners = Arrays.asList(listeners);
    }

    @Override
    public void notifyEvent(TestExecution execution, ExecutionStateEvent event) {
        // Delivery is sequential on the calling thread; if one listener throws, the exception
        // propagates and the listeners after it are not notified of this event.
        listeners.forEach(listener -> listener.notifyEvent(execution, event));
    }
    @Override
    public void notifyTestEvent(TestExecution execution, TestEventMessage event) {
        listeners.forEach(listener -> listener.notifyTestEvent(execution, event));
    }
    @Override
    public void notifyTestResult(TestExecution execution, TestResultMessage event) {
        listeners.forEach(listener -> listener.notifyTestResult(execution, event));
    }

    @Override
    public void notifyTestOutput(TestExecution execution, TestOutputMessage event) {
        listeners.forEach(listener -> listener.notifyTestOutput(execution, event));
    }

    @Override
    public void notifyLifecycleEvent(TestExecution execution, ExecutionLifecycleEvent event) {
        listeners.forEach(listener -> listener.notifyLifecycleEvent(execution, event));
    }

    @Override
    public void notifyFinished(ExecutionFinishedEvent event) {
        listeners.forEach(listener -> listener.notifyFinished(event));
    }
}
