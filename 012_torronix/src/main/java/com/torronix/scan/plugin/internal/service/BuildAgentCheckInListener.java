/*
 * Turns each build agent check-in result into a BuildAgentCheckInFinished event. A failure, if
 * any, is stored in the exception data store to get an id, and an edge, if any, is copied into its
 * event form. The event itself is built and emitted inside a task submitted to the worker. accept
 * is the Consumer entry point and just calls onCheckInResult.
 */
package com.torronix.scan.plugin.internal.service;

import com.torronix.enterprise.agent.checkin.CheckInResult;
import com.torronix.enterprise.agent.checkin.response.edge.model.Edge;
import com.torronix.scan.eventmodel.gradle.servercallback.BuildAgentCheckInFinished_1_0;
import com.torronix.scan.eventmodel.gradle.servercallback.Edge_1_0;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.EventClock;
import com.torronix.scan.plugin.internal.events.time.EventTimestamp;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

class BuildAgentCheckInListener implements Consumer<CheckInResult> {

    private final EventClock eventClock;
    private final EventSink eventSink;
    private final ExceptionDataStore exceptionDataStore;
    private final Worker worker;

    BuildAgentCheckInListener(EventClock eventClock, EventSink eventSink, ExceptionDataStore exceptionDataStore, Worker worker) {
        this.eventClock = eventClock;
        this.eventSink = eventSink;
        this.exceptionDataStore = exceptionDataStore;
        this.worker = worker;
    }

    public void onCheckInResult(CheckInResult buildAgentCheckInResult) {
        // A null failure leaves exceptionId null instead of storing anything, and a null edge
        // likewise leaves edge null; the intersection casts only make the method references
        // serializable.
        Long exceptionId =
            Optional.ofNullable(buildAgentCheckInResult.getFailure())
                    .map((Serializable & Function<Throwable, Long>) exceptionDataStore::store)
                    .orElse(null);

        Edge_1_0 edge =
            Optional.ofNullable(buildAgentCheckInResult.getEdge())
                    .map((Serializable & Function<Edge, Edge_1_0>) BuildAgentCheckInListener::toEdge)
                    .orElse(null);

        // The time is read on the calling thread before submitting, so the event carries the time
        // of the callback, not the time the worker runs the task.
        EventTimestamp timestamp = eventClock.now();
        worker.submit((Serializable & Runnable) () -> {
            BuildAgentCheckInFinished_1_0 buildAgentCheckInFinished_1_0 = new BuildAgentCheckInFinished_1_0(edge, exceptionId);
            eventSink.emit(timestamp, buildAgentCheckInFinished_1_0);
        });
    }

    private static Edge_1_0 toEdge(Edge edge) {
        // The address is kept only in its toString form.
        return new Edge_1_0(edge.getId(), edge.getAddress().toString(), edge.getName());
    }

    @Override
    public void accept(CheckInResult buildAgentCheckInResult) {
        onCheckInResult(buildAgentCheckInResult);
    }

}
