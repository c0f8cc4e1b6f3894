/*
 * Forwards every test-execution event callback to a wrapped listener, making the Gradle build
 * operation that was current when the wrapper was built the current one for the length of each
 * callback. The constructor takes a snapshot of the current operation reference. Each override
 * puts its arguments, unchanged, into a serializable lambda, and runWithOperationRef runs that
 * lambda between a set and a clear of the shared holder. A wrapper must therefore be built at a
 * point where the intended parent operation is current. Callbacks then attribute the delegate's
 * work to that operation on whichever thread fires them.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.events;

import com.torronix.enterprise.util.result.Result;
import com.torronix.enterprise.testacceleration.client.listener.ExecutionEventListener;
import com.torronix.enterprise.testacceleration.client.session.ExecutionContext;
import com.torronix.enterprise.testacceleration.client.session.SessionHandle;
import com.torronix.enterprise.testacceleration.client.session.TestExecutor;
import com.torronix.enterprise.testacceleration.client.report.ExecutionFinishedInfo;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestPlanEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionSkippedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionFailedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionRetriedEvent;
import com.torronix.enterprise.testacceleration.client.execution.PlanRestrictions;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionOutcome;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionProgressEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutorStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutorFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorLostEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorBusyEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAvailableEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorRequestEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorRegistrationEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorRejectionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionStartedEvent;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnectionInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFinishedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestStartedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutputMessage;

import java.io.Serializable;
import java.net.URI;
import java.time.Instant;

import org.gradle.internal.operations.BuildOperationRef;
import org.gradle.internal.operations.CurrentBuildOperationRef;

/**
 * Wraps an ExecutionEventListener and runs each callback with the build operation that was
 * current when this listener was created, clearing it again afterwards.
 */
public class PropagatingListener implements ExecutionEventListener {
    /**
     * One holder shared by every instance. The get in the constructor reads it for the
     * constructing thread, while the set and clear below act on the thread that invokes the
     * callback.
     */
    private static final CurrentBuildOperationRef currentOperationRef = CurrentBuildOperationRef.instance();
    /**
     * Taken once and never refreshed, so callbacks that fire long after construction still use the
     * operation that was current back then.
     */
    private final BuildOperationRef operationRef;

    /**
     * Receives each callback with exactly the arguments this wrapper got. Any exception it throws
     * reaches the caller after the reference has been cleared.
     */
    private final ExecutionEventListener delegate;

    /**
     * Must be called while the parent operation is current, because the reference is read right
     * here and not at callback time.
     */
    public PropagatingListener(ExecutionEventListener delegate) {
        this.delegate = delegate;
        this.operationRef = currentOperationRef.get();
    }

    /**
     * Sets, runs, then clears in finally, so an exception from the delegate cannot leave the
     * captured operation current on the callback thread. Whatever reference that thread held
     * before the callback is not put back, and after return it holds none.
     */
    private void runWithOperationRef(Runnable body) {
        currentOperationRef.set(operationRef);
        try {
            // Runs synchronously on the calling thread. Work the delegate hands to another thread
            // does not see the reference set here.
            body.run();
        } finally {
            currentOperationRef.clear();
        }
    }

    @Override
    public void onExecutionStarted(ExecutionStartedEvent e) {
        // The intersection cast makes the lambda serializable. It captures the delegate and the
        // event, and every override below follows this same shape.
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutionStarted(e));
    }

    @Override
    public void onExecutionFinished(ExecutionFinishedInfo e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutionFinished(e));
    }

    @Override
    public void onExecutionSkipped(ExecutionSkippedEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutionSkipped(e));
    }

    @Override
    public void onSessionMessage(SessionMessage e, SessionHandle session) {
        // Two-argument callbacks capture both values, and the session handle is passed on exactly
        // as received.
        runWithOperationRef((Runnable & Serializable) () -> delegate.onSessionMessage(e, session));
    }

    @Override
    public void onTestPlan(TestPlanEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onTestPlan(e));
    }

    @Override
    public void onSelectionStarted(SelectionStartedEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onSelectionStarted(e));
    }

    @Override
    public void onSelectionFinished(SelectionFinishedEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onSelectionFinished(e));
    }

    @Override
    public void onExecutorFinished(ExecutorFinishedEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutorFinished(e));
    }

    @Override
    public void onExecutorStarted(ExecutorStartedEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutorStarted(e));
    }

    @Override
    public void onExecutionRetried(ExecutionRetriedEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutionRetried(e));
    }

    @Override
    public void onExecutionFailed(ExecutionFailedEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutionFailed(e));
    }

    @Override
    public void onExecution(ExecutionEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecution(e));
    }

    @Override
    public void onExecutorRequest(ExecutorRequestEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutorRequest(e));
    }

    @Override
    public void onExecutorAllocation(ExecutorAllocationEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutorAllocation(e));
    }

    @Override
    public void onInstant(Instant e) {
        // Even a bare timestamp is wrapped, so the delegate sees the same current operation
        // whatever the event kind.
        runWithOperationRef((Runnable & Serializable) () -> delegate.onInstant(e));
    }

    @Override
    public void onPlanRestrictions(PlanRestrictions e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onPlanRestrictions(e));
    }

    @Override
    public void onRemoteExecutorRegistration(ExecutorRegistrationEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onRemoteExecutorRegistration(e));
    }

    @Override
    public void onExecutorRejection(ExecutorRejectionEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutorRejection(e));
    }

    @Override
    public void onLocalExecutorRegistration(ExecutorRegistrationEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onLocalExecutorRegistration(e));
    }

    @Override
    public void onRemoteExecutorAvailable(ExecutorAvailableEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onRemoteExecutorAvailable(e));
    }

    @Override
    public void onRemoteExecutorBusy(ExecutorBusyEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onRemoteExecutorBusy(e));
    }

    @Override
    public void onRemoteExecutorLost(ExecutorLostEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onRemoteExecutorLost(e));
    }

    @Override
    public void onExecutionProgress(ExecutionProgressEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutionProgress(e));
    }

    @Override
    public void onRemoteExecutionProgress(ExecutionProgressEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onRemoteExecutionProgress(e));
    }

    @Override
    public void onLocalExecutionProgress(ExecutionProgressEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onLocalExecutionProgress(e));
    }

    @Override
    public void onExecutionOutcome(ExecutionOutcome e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutionOutcome(e));
    }

    @Override
    public void onPartitionStarted(ExecutionContext executionContext, PartitionStartedEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onPartitionStarted(executionContext, e));
    }

    @Override
    public void onLocalExecutorAvailable(ExecutorAvailableEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onLocalExecutorAvailable(e));
    }

    @Override
    public void onLocalExecutorBusy(ExecutorBusyEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onLocalExecutorBusy(e));

    }

    @Override
    public void onLocalExecutorLost(ExecutorLostEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onLocalExecutorLost(e));
    }

    @Override
    public void onTestStarted(ExecutionContext executionContext, TestStartedMessage event) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onTestStarted(executionContext, event));
    }

    @Override
    public void onTestOutput(ExecutionContext executionContext, TestOutputMessage msg) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onTestOutput(executionContext, msg));
    }

    @Override
    public void onTestFinished(ExecutionContext executionContext, TestFinishedMessage event) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onTestFinished(executionContext, event));
    }

    @Override
    public void onServerRetry(URI serverUrl, long failedAttempts) {
        // Primitive arguments such as the attempt count are captured by value when the lambda is
        // created, before the reference is set.
        runWithOperationRef((Runnable & Serializable) () -> delegate.onServerRetry(serverUrl, failedAttempts));
    }

    @Override
    public void onServerFailure(URI serverUrl, long attempt, Result<WebSocketConnectionInfo, Throwable> failure) {
        // The Result is forwarded untouched; this wrapper never inspects whether it holds a value
        // or an error.
        runWithOperationRef((Runnable & Serializable) () -> delegate.onServerFailure(serverUrl, attempt, failure));
    }

    @Override
    public void onServerUrl(URI serverUrl) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onServerUrl(serverUrl));
    }

    @Override
    public void onExecutorAvailable(TestExecutor executor, ExecutorAvailableEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutorAvailable(executor, e));
    }

    @Override
    public void onExecutorLost(TestExecutor executor, ExecutorLostEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutorLost(executor, e));
    }

    @Override
    public void onPartitionFinished(ExecutionContext executionContext, PartitionFinishedEvent e) {
        runWithOperationRef((Runnable & Serializable) () -> delegate.onPartitionFinished(executionContext, e));
    }

    @Override
    public void onExecutorShutdown(ExecutorShutdownEvent e) {
        // Shutdown is treated like any other event: the reference is set for it and cleared
        // afterwards, so nothing stays current once the callback returns.
        runWithOperationRef((Runnable & Serializable) () -> delegate.onExecutorShutdown(e));
    }
}
