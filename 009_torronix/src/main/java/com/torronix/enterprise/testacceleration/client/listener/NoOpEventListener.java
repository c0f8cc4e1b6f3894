/*
 * Gives each listener callback in this class an empty body, so a subclass overrides only the
 * events it handles and gets silent no-ops for the rest. The class is abstract even though none of
 * its methods is abstract, so it can only be used through a subclass. None of these methods reads
 * its arguments, keeps state or throws, so any event a subclass does not override is simply
 * dropped.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.common.result.Result;
import com.torronix.enterprise.testacceleration.client.report.ExecutionFinishedInfo;
import com.torronix.enterprise.testacceleration.client.session.ExecutionContext;
import com.torronix.enterprise.testacceleration.client.session.ExecutorHandle;
import com.torronix.enterprise.testacceleration.client.session.SessionHandle;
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
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorSetupEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorRunEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorRequestedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorQueuedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorConnectionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAssignmentEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestResultEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorStatisticsEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutorEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionCompletedEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionRequestedEvent;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnectionInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LocalOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LocalTestEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;

import java.net.URI;
import java.time.Instant;

/**
 * Convenience base class for ExecutionEventListeners that just want to ignore many of the events they receive.
 */
public abstract class NoOpEventListener implements ExecutionEventListener {
    @Override
    public void onExecutionStarted(ExecutionStartedEvent event) {

    }

    /**
     * Ignores both the server URI and the count of failed attempts.
     */
    @Override
    public void onConnectionFailed(URI serverUrl, long failedAttempts) {

    }

    /**
     * The Result passed with each attempt is never inspected, so neither its success value nor its
     * failure is read here.
     */
    @Override
    public void onConnectionAttempt(URI serverUrl, long attempt, Result<WebSocketConnectionInfo, Throwable> failure) {

    }

    /**
     * Nothing is recorded on connect; a subclass that tracks connection state needs to override
     * this together with the two attempt callbacks.
     */
    @Override
    public void onConnected(URI serverUrl) {

    }

    /**
     * Takes ExecutionFinishedInfo instead of an event type like its neighbours, but it is ignored
     * all the same.
     */
    @Override
    public void onExecutionFinished(ExecutionFinishedInfo event) {

    }

    @Override
    public void onExecutionSkipped(ExecutionSkippedEvent event) {

    }

    @Override
    public void onTestPlan(TestPlanEvent event) {

    }

    /**
     * Request and completion of selection are both ignored, so a subclass that times selection
     * must override the pair.
     */
    @Override
    public void onSelectionRequested(SelectionRequestedEvent event) {

    }

    @Override
    public void onSelectionCompleted(SelectionCompletedEvent event) {

    }

    @Override
    public void onExecutorFinished(ExecutorFinishedEvent event) {

    }

    @Override
    public void onExecutorStarted(ExecutorStartedEvent event) {

    }

    @Override
    public void onExecutionRetried(ExecutionRetriedEvent event) {

    }

    @Override
    public void onExecutionFailed(ExecutionFailedEvent event) {

    }

    /**
     * Generic hook that receives any ExecutionEvent; it is left empty like the specific callbacks.
     */
    @Override
    public void onExecutionEvent(ExecutionEvent event) {

    }

    /**
     * Executor callbacks that take an ExecutorHandle ignore the handle as well as the event.
     */
    @Override
    public void onExecutorRun(ExecutorHandle executor, ExecutorRunEvent event) {

    }

    @Override
    public void onExecutorShutdown(ExecutorHandle executor, ExecutorShutdownEvent event) {

    }

    /**
     * The run, setup and shutdown callbacks come in started and finished pairs; overriding only
     * one side of a pair leaves the other side a no-op.
     */
    @Override
    public void onExecutorRunStarted(ExecutorRunEvent event) {

    }

    @Override
    public void onExecutorSetupStarted(ExecutorSetupEvent event) {

    }

    @Override
    public void onExecutorShutdownStarted(ExecutorShutdownEvent event) {

    }

    @Override
    public void onExecutorRunFinished(ExecutorRunEvent event) {

    }

    @Override
    public void onExecutorSetupFinished(ExecutorSetupEvent event) {

    }

    @Override
    public void onExecutorShutdownFinished(ExecutorShutdownEvent event) {

    }

    /**
     * The three progress callbacks share one event type, and all of them do nothing.
     */
    @Override
    public void onProgressStarted(ExecutionProgressEvent event) {

    }

    @Override
    public void onProgressUpdated(ExecutionProgressEvent event) {

    }

    @Override
    public void onProgressFinished(ExecutionProgressEvent event) {

    }

    @Override
    public void onOutcome(ExecutionOutcome outcome) {

    }

    /**
     * Callbacks that take an ExecutionContext ignore it, so nothing here ties a message to a
     * particular execution.
     */
    @Override
    public void onTestExecutorEvent(ExecutionContext execution, TestExecutorEvent executorEvent) {

    }

    @Override
    public void onLocalTestEvent(ExecutionContext execution, LocalTestEventMessage localEvent) {

    }

    @Override
    public void onTestRequest(ExecutionContext execution, TestRequestMessage testRequest) {

    }

    @Override
    public void onLocalOutput(ExecutionContext execution, LocalOutputMessage localEvent) {

    }

    @Override
    public void onTestResult(ExecutionContext execution, TestResultEvent event) {

    }

    @Override
    public void onExecutorConnected(ExecutorConnectionEvent event) {

    }

    @Override
    public void onExecutorAssigned(ExecutorAssignmentEvent event) {

    }

    @Override
    public void onExecutorDisconnected(ExecutorConnectionEvent event) {

    }

    @Override
    public void onExecutorQueued(ExecutorQueuedEvent event) {

    }

    @Override
    public void onExecutorRequested(ExecutorRequestedEvent event) {

    }

    /**
     * The SessionHandle is not used, so nothing is sent back in reply.
     */
    @Override
    public void onSessionMessage(SessionMessage message, SessionHandle session) {

    }

    /**
     * The start Instant is dropped; nothing in this class stores a time.
     */
    @Override
    public void onExecutionStartTime(Instant started) {

    }

    @Override
    public void onPlanRestrictions(PlanRestrictions planRestrictions) {

    }

    /**
     * Statistics are discarded unless a subclass overrides this callback.
     */
    @Override
    public void onExecutorStatistics(ExecutorStatisticsEvent event) {

    }
}
