/*
 * Fans each listener callback out to a list of listeners, calling them one after another, in
 * registration order, on the calling thread. Listeners join through register, or through
 * registerWithClose, which also stores a cleanup action keyed by listener identity. close later
 * runs those stored actions for the listeners that have one. The list and the action map are the
 * only shared state, and neither is locked, so registration and dispatch are not coordinated with
 * each other here. Every event is passed on unchanged, with no filtering or reordering.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.common.function.Either;
import com.torronix.enterprise.common.io.Closeables;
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

import java.io.Serializable;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public final class CompositeListener
        implements ExecutionEventListener, AutoCloseable {

    /**
     * Registration order is both dispatch order and close order. Duplicates are kept: registering
     * one instance twice puts it here twice, so it then receives every event twice.
     */
    private final List<ExecutionEventListener> listeners = new ArrayList<>();
    /**
     * Keyed by identity rather than equals, so two distinct listeners that compare equal still
     * keep separate close actions. The value type is a wildcard because each entry may belong to a
     * different listener type.
     */
    private final Map<ExecutionEventListener, Consumer<?>> closeActions = new IdentityHashMap<>();

    /**
     * Returns the same instance, so a caller can build, register and keep a listener in one
     * expression. Nothing is checked: a null listener is accepted here and fails with
     * NullPointerException only when the first event is dispatched to it.
     */
    public <T extends ExecutionEventListener> T register(T listener) {
        listeners.add(listener);
        return listener;
    }

    /**
     * Stores the action before adding the listener, so the map entry already exists once the
     * listener is in the list. Calling this again for the same instance replaces the stored action
     * but adds the listener to the list a second time, so close would then run the newer action
     * once per occurrence.
     */
    public <T extends ExecutionEventListener> T registerWithClose(
            T listener,
            Consumer<? super T> onClose
    ) {
        closeActions.put(listener, onClose);
        return register(listener);
    }

    @Override
    public void onExecutionStarted(ExecutionStartedEvent e) {
        // Every dispatch method below follows this pattern. ArrayList.forEach visits the listeners
        // in order and stops at the first exception, which propagates to the caller, so later
        // listeners miss that event. Registering a listener from inside a callback changes the
        // list during the loop, which ends the loop with ConcurrentModificationException. The
        // intersection cast only makes the lambda also implement Serializable.
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutionStarted(e));
    }

    @Override
    public void onDiagnostic(DiagnosticEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onDiagnostic(e));
    }

    @Override
    public void onExecutionFinished(ExecutionFinishedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutionFinished(e));
    }

    @Override
    public void onLauncherMessage(LauncherMessage m, DeliveryId deliveryId) {
        // Both arguments are captured once and handed to every listener as they are, in
        // registration order. Nothing here checks the delivery id against the message.
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onLauncherMessage(m, deliveryId));
    }

    @Override
    public void onTestBatch(TestBatchEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onTestBatch(e));
    }

    @Override
    public void onSelectionResult(SelectionResultEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onSelectionResult(e));
    }

    @Override
    public void onSelectionRequest(SelectionRequestEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onSelectionRequest(e));
    }

    @Override
    public void onExecutorAssignment(ExecutorAssignmentEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorAssignment(e));
    }

    @Override
    public void onExecutorRequest(ExecutorRequestEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorRequest(e));
    }

    @Override
    public void onTick(Instant e) {
        // Ticks take the same path as events, so a listener that blocks here delays every later
        // listener for this tick, and also delays the caller that produced it.
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onTick(e));
    }

    @Override
    public void onExecutorConnecting(ExecutorConnectionEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorConnecting(e));
    }

    @Override
    public void onExecutorDisconnected(ExecutorDisconnectionEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorDisconnected(e));
    }

    @Override
    public void onExecutorConnected(ExecutorConnectionEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorConnected(e));
    }

    @Override
    public void onExecutionPlan(ExecutionPlanEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutionPlan(e));
    }

    @Override
    public void onExecutionPlanCompleted(ExecutionPlanCompletedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutionPlanCompleted(e));
    }

    @Override
    public void onTestBatchStarted(TestBatchStartedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onTestBatchStarted(e));
    }

    @Override
    public void onTestBatchFinished(TestBatchFinishedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onTestBatchFinished(e));
    }

    @Override
    public void onExecutionProgress(ExecutionProgressEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutionProgress(e));
    }

    @Override
    public void onExecutionSummary(ExecutionSummaryEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutionSummary(e));
    }

    @Override
    public void onLocalExecutorStarted(ExecutorStartedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onLocalExecutorStarted(e));
    }

    @Override
    public void onLocalExecutorProgress(ExecutorProgressEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onLocalExecutorProgress(e));
    }

    @Override
    public void onLocalExecutorStopped(ExecutorStoppedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onLocalExecutorStopped(e));
    }

    @Override
    public void onPartitionCreated(PartitionEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onPartitionCreated(e));
    }

    @Override
    public void onPartitionStarted(PartitionEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onPartitionStarted(e));
    }

    @Override
    public void onPartitionFinished(PartitionEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onPartitionFinished(e));
    }

    @Override
    public void onPartitionSummary(PartitionSummaryEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onPartitionSummary(e));
    }

    @Override
    public void onExecutorLog(ExecutionContext executionContext, ExecutorLogEvent event) {
        // The execution context travels alongside the log event, so every listener receives the
        // same context object for the same event.
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorLog(executionContext, event));
    }

    @Override
    public void onRemoteExecutorStarted(ExecutorStartedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onRemoteExecutorStarted(e));
    }

    @Override
    public void onRemoteExecutorProgress(ExecutorProgressEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onRemoteExecutorProgress(e));
    }

    @Override
    public void onRemoteExecutorStopped(ExecutorStoppedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onRemoteExecutorStopped(e));
    }

    @Override
    public void onTestStarted(ExecutionContext executionContext, TestStarted event) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onTestStarted(executionContext, event));
    }

    @Override
    public void onTestOutput(ExecutionContext executionContext, TestOutput event) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onTestOutput(executionContext, event));
    }

    @Override
    public void onTestFinished(ExecutionContext executionContext, TestFinished event) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onTestFinished(executionContext, event));
    }

    @Override
    public void onBrokerQueueBacklog(URI brokerUrl, long brokerQueueBacklog) {
        // The backlog count is passed through as given. No range is enforced here, so zero or
        // negative values reach listeners unchanged.
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onBrokerQueueBacklog(brokerUrl, brokerQueueBacklog));
    }

    @Override
    public void onBrokerConnectionFailure(
            URI brokerUrl,
            long attempt,
            Either<ConnectionFailure, Throwable> failure
    ) {
        // The attempt counter and the Either are forwarded unchanged. Checking which side of the
        // Either is set is left to each listener.
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onBrokerConnectionFailure(brokerUrl, attempt, failure));
    }

    @Override
    public void onBrokerConnected(URI brokerUrl) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onBrokerConnected(brokerUrl));
    }

    @Override
    public void onExecutorStarted(ExecutorContext executor, ExecutorStartedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorStarted(executor, e));
    }

    @Override
    public void onExecutorStopped(ExecutorContext executor, ExecutorStoppedEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorStopped(executor, e));
    }

    @Override
    public void onExecutorOutput(ExecutionContext executionContext, ExecutorOutputEvent event) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorOutput(executionContext, event));
    }

    @Override
    public void onExecutorShutdown(ExecutorShutdownEvent e) {
        listeners.forEach((Consumer<ExecutionEventListener> & Serializable) l -> l.onExecutorShutdown(e));
    }

    @Override
    public void close() {
        // Only listeners that have a stored action are included, in list order; listeners added
        // through plain register are skipped. A listener's own close method, if it has one, is not
        // called here; only its stored action runs. The stream is lazy, so the filter and the map
        // lookups happen as Closeables.closeAll consumes it. A listener present twice in the list
        // yields two adapters. Nothing clears the list or the map, so events dispatched after
        // close still reach every listener.
        Closeables.closeAll(listeners
                .stream()
                .filter((Predicate<ExecutionEventListener> & Serializable) closeActions::containsKey)
                .map((Function<ExecutionEventListener, AutoCloseable> & Serializable) l -> asCloseable(l, closeActions.get(l))));
    }

    /**
     * Wraps one listener and its stored action as an AutoCloseable, so the actions can be handed
     * to Closeables.closeAll. The raw cast holds because registerWithClose stored the action as
     * Consumer<? super T> under a key of type T. That action therefore accepts the very listener
     * it is keyed by. For example, a Consumer of ExecutionEventListener registered with a listener
     * of some subtype accepts that listener.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static AutoCloseable asCloseable(
            ExecutionEventListener l,
            Consumer<?> action
    ) {
        // Nothing runs until the adapter is closed. The action then receives the listener it was
        // registered with, and any exception the action throws leaves through close.
        return (AutoCloseable & Serializable) () -> {
            // the filter before this ensures that all the listeners we get here have an entry in the map
            Consumer<ExecutionEventListener> actionUnchecked = (Consumer) action;
            actionUnchecked.accept(l);
        };
    }

}
