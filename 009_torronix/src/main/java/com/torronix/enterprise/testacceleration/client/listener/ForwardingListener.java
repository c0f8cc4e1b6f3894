/*
 * Passes every ExecutionEventListener callback unchanged to one delegate. A subclass can then
 * override only the events it needs and call super to keep the delegate informed of those too. The
 * class is abstract but declares no abstract methods. Its only state is the delegate, fixed at
 * construction. Each method makes a single call and adds no locking, filtering or exception
 * handling, so whatever the delegate throws reaches the caller.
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

abstract class ForwardingListener
        implements ExecutionEventListener {

    /**
     * Set once and never null-checked: a null delegate is accepted here and fails with
     * NullPointerException on the first forwarded event.
     */
    private final ExecutionEventListener delegate;

    /**
     * Package-private, so only classes in this package can extend this base.
     */
    ForwardingListener(ExecutionEventListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onExecutionStarted(ExecutionStartedEvent event) {
        // Forwards on the caller's thread and returns only after the delegate returns; every
        // method below behaves the same way.
        delegate.onExecutionStarted(event);
    }

    @Override
    public void onDiagnostic(DiagnosticEvent event) {
        delegate.onDiagnostic(event);
    }

    @Override
    public void onExecutionFinished(ExecutionFinishedEvent event) {
        delegate.onExecutionFinished(event);
    }

    @Override
    public void onLauncherMessage(LauncherMessage m, DeliveryId deliveryId) {
        // The message and its delivery id reach the delegate together. This class keeps no record
        // of which ids it has seen.
        delegate.onLauncherMessage(m, deliveryId);
    }

    @Override
    public void onTestBatch(TestBatchEvent event) {
        // DurationReportingListener overrides this and calls it before reading the batch's merged
        // ids, so the delegate receives the batch even while tracking is active.
        delegate.onTestBatch(event);
    }

    @Override
    public void onSelectionResult(SelectionResultEvent event) {
        delegate.onSelectionResult(event);
    }

    @Override
    public void onSelectionRequest(SelectionRequestEvent event) {
        delegate.onSelectionRequest(event);
    }

    @Override
    public void onExecutionPlan(ExecutionPlanEvent event) {
        delegate.onExecutionPlan(event);
    }

    @Override
    public void onExecutionPlanCompleted(ExecutionPlanCompletedEvent event) {
        delegate.onExecutionPlanCompleted(event);
    }

    @Override
    public void onTestBatchStarted(TestBatchStartedEvent event) {
        delegate.onTestBatchStarted(event);
    }

    @Override
    public void onTestBatchFinished(TestBatchFinishedEvent event) {
        delegate.onTestBatchFinished(event);
    }

    @Override
    public void onExecutionProgress(ExecutionProgressEvent event) {
        delegate.onExecutionProgress(event);
    }

    @Override
    public void onExecutorConnecting(ExecutorConnectionEvent event) {
        // Connecting and connected share the ExecutorConnectionEvent type but stay separate
        // callbacks here, so the delegate can tell the two stages apart.
        delegate.onExecutorConnecting(event);
    }

    @Override
    public void onExecutorDisconnected(ExecutorDisconnectionEvent event) {
        delegate.onExecutorDisconnected(event);
    }

    @Override
    public void onExecutorConnected(ExecutorConnectionEvent event) {
        delegate.onExecutorConnected(event);
    }

    @Override
    public void onLocalExecutorStarted(ExecutorStartedEvent event) {
        // Local and remote executor starts carry the same event type and are forwarded to separate
        // delegate methods; they are never merged into one.
        delegate.onLocalExecutorStarted(event);
    }

    @Override
    public void onLocalExecutorProgress(ExecutorProgressEvent event) {
        delegate.onLocalExecutorProgress(event);
    }

    @Override
    public void onLocalExecutorStopped(ExecutorStoppedEvent event) {
        delegate.onLocalExecutorStopped(event);
    }

    @Override
    public void onRemoteExecutorStarted(ExecutorStartedEvent event) {
        delegate.onRemoteExecutorStarted(event);
    }

    @Override
    public void onRemoteExecutorProgress(ExecutorProgressEvent event) {
        delegate.onRemoteExecutorProgress(event);
    }

    @Override
    public void onRemoteExecutorStopped(ExecutorStoppedEvent event) {
        delegate.onRemoteExecutorStopped(event);
    }

    @Override
    public void onBrokerQueueBacklog(URI brokerUrl, long brokerQueueBacklog) {
        // The backlog value is passed through without any range check.
        delegate.onBrokerQueueBacklog(brokerUrl, brokerQueueBacklog);
    }

    @Override
    public void onBrokerConnectionFailure(
            URI brokerUrl,
            long attempt,
            Either<ConnectionFailure, Throwable> failure
    ) {
        // The attempt count and the failure are passed through untouched; interpreting them is
        // left to the delegate.
        delegate.onBrokerConnectionFailure(brokerUrl, attempt, failure);
    }

    @Override
    public void onBrokerConnected(URI brokerUrl) {
        delegate.onBrokerConnected(brokerUrl);
    }

    @Override
    public void onExecutorStarted(ExecutorContext executor, ExecutorStartedEvent e) {
        delegate.onExecutorStarted(executor, e);
    }

    @Override
    public void onExecutorStopped(ExecutorContext executor, ExecutorStoppedEvent e) {
        delegate.onExecutorStopped(executor, e);
    }

    @Override
    public void onPartitionCreated(PartitionEvent e) {
        delegate.onPartitionCreated(e);
    }

    @Override
    public void onPartitionStarted(PartitionEvent e) {
        delegate.onPartitionStarted(e);
    }

    @Override
    public void onPartitionFinished(PartitionEvent e) {
        delegate.onPartitionFinished(e);
    }

    @Override
    public void onPartitionSummary(PartitionSummaryEvent e) {
        delegate.onPartitionSummary(e);
    }

    @Override
    public void onExecutorLog(ExecutionContext executionContext, ExecutorLogEvent event) {
        delegate.onExecutorLog(executionContext, event);
    }

    @Override
    public void onTestStarted(ExecutionContext executionContext, TestStarted event) {
        // DurationReportingListener forwards through this method first and records start times
        // only afterwards. If the delegate throws here, that record is skipped.
        delegate.onTestStarted(executionContext, event);
    }

    @Override
    public void onTestOutput(ExecutionContext executionContext, TestOutput event) {
        delegate.onTestOutput(executionContext, event);
    }

    @Override
    public void onTestFinished(ExecutionContext executionContext, TestFinished event) {
        // DurationReportingListener forwards here before it removes the start record, so the
        // delegate sees every finish event even when no duration is reported.
        delegate.onTestFinished(executionContext, event);
    }

    @Override
    public void onExecutorOutput(ExecutionContext executionContext, ExecutorOutputEvent event) {
        delegate.onExecutorOutput(executionContext, event);
    }

    @Override
    public void onExecutorAssignment(ExecutorAssignmentEvent e) {
        delegate.onExecutorAssignment(e);
    }

    @Override
    public void onExecutorRequest(ExecutorRequestEvent e) {
        delegate.onExecutorRequest(e);
    }

    @Override
    public void onTick(Instant e) {
        // The tick instant is forwarded as is; nothing here compares it with earlier ticks.
        delegate.onTick(e);
    }

    @Override
    public void onExecutionSummary(ExecutionSummaryEvent e) {
        delegate.onExecutionSummary(e);
    }

    @Override
    public void onExecutorShutdown(ExecutorShutdownEvent e) {
        // Shutdown is forwarded like any other event. This class holds nothing of its own to
        // release.
        delegate.onExecutorShutdown(e);
    }

}
