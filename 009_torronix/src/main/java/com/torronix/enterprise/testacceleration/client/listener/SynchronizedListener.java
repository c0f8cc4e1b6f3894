/*
 * Lets one listener be called from many threads by routing every callback through a method
 * synchronized on this wrapper, so the delegate never runs two callbacks at once. The same monitor
 * is released after one call and taken before the next. As a result, whatever one callback writes
 * is visible to the next one, whichever thread makes it. The lock is held for the whole delegate
 * call, so a slow callback holds back all other threads. Two threads that arrive together are
 * served in no guaranteed order.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.common.function.Either;
import com.torronix.enterprise.testacceleration.client.diagnostics.DiagnosticEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionPlanCompletedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionPlanEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionProgressEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionSummaryEvent;
import com.torronix.enterprise.testacceleration.client.execution.PartitionEvent;
import com.torronix.enterprise.testacceleration.client.execution.PartitionSummaryEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestBatchEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestBatchFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestBatchStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAssignmentEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorConnectionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorDisconnectionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorLogEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorOutputEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorProgressEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorRequestEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutorStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorStoppedEvent;
import com.torronix.enterprise.testacceleration.client.model.DeliveryId;
import com.torronix.enterprise.testacceleration.client.model.ExecutionContext;
import com.torronix.enterprise.testacceleration.client.model.ExecutorContext;
import com.torronix.enterprise.testacceleration.client.selection.SelectionRequestEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResultEvent;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFinished;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutput;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestStarted;

import java.net.URI;
import java.time.Instant;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * ThreadSafe and GuardedBy have no effect at run time; the locking comes only from the
 * synchronized modifiers. Any other code that synchronizes on this wrapper instance competes for
 * the same monitor.
 */
@ThreadSafe
public class SynchronizedListener implements ExecutionEventListener {

    /**
     * The field is final, so every thread sees the reference set by the constructor. GuardedBy
     * records that calls on the delegate happen only while this wrapper's monitor is held.
     */
    @GuardedBy("this")
    private final ExecutionEventListener delegate;

    /**
     * Each wrapper has its own monitor. Calls made through two different wrappers of one delegate
     * are therefore not serialized against each other.
     */
    public SynchronizedListener(ExecutionEventListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized void onExecutionStarted(ExecutionStartedEvent e) {
        // Monitors are reentrant, so a delegate that calls back into this wrapper on the same
        // thread proceeds. A delegate that waits for another thread which itself calls this
        // wrapper waits forever, because that thread cannot enter while this call holds the
        // monitor.
        delegate.onExecutionStarted(e);
    }

    @Override
    public synchronized void onDiagnostic(DiagnosticEvent e) {
        delegate.onDiagnostic(e);
    }

    @Override
    public synchronized void onExecutionFinished(ExecutionFinishedEvent e) {
        delegate.onExecutionFinished(e);
    }

    @Override
    public synchronized void onLauncherMessage(LauncherMessage m, DeliveryId deliveryId) {
        // Launcher messages queue behind whatever callback holds the lock. Their delivery order
        // follows lock acquisition, not the order in which different threads produced them.
        delegate.onLauncherMessage(m, deliveryId);
    }

    @Override
    public synchronized void onTestBatch(TestBatchEvent e) {
        delegate.onTestBatch(e);
    }

    @Override
    public synchronized void onSelectionResult(SelectionResultEvent e) {
        delegate.onSelectionResult(e);
    }

    @Override
    public synchronized void onSelectionRequest(SelectionRequestEvent e) {
        delegate.onSelectionRequest(e);
    }

    @Override
    public synchronized void onExecutionPlan(ExecutionPlanEvent e) {
        delegate.onExecutionPlan(e);
    }

    @Override
    public synchronized void onExecutionPlanCompleted(ExecutionPlanCompletedEvent e) {
        delegate.onExecutionPlanCompleted(e);
    }

    @Override
    public synchronized void onTestBatchStarted(TestBatchStartedEvent e) {
        delegate.onTestBatchStarted(e);
    }

    @Override
    public synchronized void onExecutionProgress(ExecutionProgressEvent e) {
        // Progress updates from several threads are delivered one at a time. A delegate that keeps
        // running totals therefore applies each update to the totals the previous update left.
        delegate.onExecutionProgress(e);
    }

    @Override
    public synchronized void onTestBatchFinished(TestBatchFinishedEvent e) {
        delegate.onTestBatchFinished(e);
    }

    @Override
    public synchronized void onExecutorAssignment(ExecutorAssignmentEvent e) {
        delegate.onExecutorAssignment(e);
    }

    @Override
    public synchronized void onExecutorRequest(ExecutorRequestEvent e) {
        delegate.onExecutorRequest(e);
    }

    @Override
    public synchronized void onTick(Instant e) {
        // A tick that arrives while another callback runs waits for it to finish, so ticks never
        // overlap test events inside the delegate.
        delegate.onTick(e);
    }

    @Override
    public synchronized void onExecutorConnecting(ExecutorConnectionEvent e) {
        delegate.onExecutorConnecting(e);
    }

    @Override
    public synchronized void onExecutorDisconnected(ExecutorDisconnectionEvent e) {
        delegate.onExecutorDisconnected(e);
    }

    @Override
    public synchronized void onExecutorConnected(ExecutorConnectionEvent e) {
        delegate.onExecutorConnected(e);
    }

    @Override
    public synchronized void onLocalExecutorStarted(ExecutorStartedEvent e) {
        delegate.onLocalExecutorStarted(e);
    }

    @Override
    public synchronized void onLocalExecutorProgress(ExecutorProgressEvent e) {
        delegate.onLocalExecutorProgress(e);
    }

    @Override
    public synchronized void onLocalExecutorStopped(ExecutorStoppedEvent e) {
        delegate.onLocalExecutorStopped(e);
    }

    @Override
    public synchronized void onPartitionCreated(PartitionEvent e) {
        delegate.onPartitionCreated(e);
    }

    @Override
    public synchronized void onPartitionStarted(PartitionEvent e) {
        delegate.onPartitionStarted(e);
    }

    @Override
    public synchronized void onPartitionFinished(PartitionEvent e) {
        delegate.onPartitionFinished(e);
    }

    @Override
    public synchronized void onPartitionSummary(PartitionSummaryEvent e) {
        delegate.onPartitionSummary(e);
    }

    @Override
    public synchronized void onExecutorLog(ExecutionContext executionContext, ExecutorLogEvent event) {
        delegate.onExecutorLog(executionContext, event);
    }

    @Override
    public synchronized void onRemoteExecutorStarted(ExecutorStartedEvent e) {
        delegate.onRemoteExecutorStarted(e);
    }

    @Override
    public synchronized void onRemoteExecutorProgress(ExecutorProgressEvent e) {
        delegate.onRemoteExecutorProgress(e);
    }

    @Override
    public synchronized void onRemoteExecutorStopped(ExecutorStoppedEvent e) {
        delegate.onRemoteExecutorStopped(e);
    }

    @Override
    public synchronized void onTestStarted(ExecutionContext executionContext, TestStarted event) {
        // A start and a finish reported on different threads are handed over one at a time. Which
        // of them enters first depends on which thread takes the lock first.
        delegate.onTestStarted(executionContext, event);
    }

    @Override
    public synchronized void onTestOutput(ExecutionContext executionContext, TestOutput event) {
        delegate.onTestOutput(executionContext, event);
    }

    @Override
    public synchronized void onTestFinished(ExecutionContext executionContext, TestFinished event) {
        delegate.onTestFinished(executionContext, event);
    }

    @Override
    public synchronized void onBrokerQueueBacklog(URI brokerUrl, long brokerQueueBacklog) {
        delegate.onBrokerQueueBacklog(brokerUrl, brokerQueueBacklog);
    }

    @Override
    public synchronized void onBrokerConnectionFailure(
            URI brokerUrl,
            long attempt, Either<ConnectionFailure, Throwable> failure
    ) {
        // The whole failure report is delivered in one locked call, so the delegate reads the
        // attempt and the failure with no other callback in between.
        delegate.onBrokerConnectionFailure(brokerUrl, attempt, failure);
    }

    @Override
    public synchronized void onBrokerConnected(URI brokerUrl) {
        delegate.onBrokerConnected(brokerUrl);
    }

    @Override
    public synchronized void onExecutorStarted(ExecutorContext executor, ExecutorStartedEvent e) {
        delegate.onExecutorStarted(executor, e);
    }

    @Override
    public synchronized void onExecutorStopped(ExecutorContext executor, ExecutorStoppedEvent e) {
        delegate.onExecutorStopped(executor, e);
    }

    @Override
    public synchronized void onExecutorOutput(ExecutionContext executionContext, ExecutorOutputEvent event) {
        delegate.onExecutorOutput(executionContext, event);
    }

    @Override
    public synchronized void onExecutionSummary(ExecutionSummaryEvent e) {
        delegate.onExecutionSummary(e);
    }

    @Override
    public synchronized void onExecutorShutdown(ExecutorShutdownEvent e) {
        // Shutdown is serialized like every other callback: it waits for any callback in progress
        // to return before it reaches the delegate.
        delegate.onExecutorShutdown(e);
    }

}
