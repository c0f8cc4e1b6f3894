/*
 * Project evaluation listener, attached through EvaluationListeners on the pre-4.0 path. It
 * submits started and finished events timed by the writer's own clock.
 */
package com.torronix.scan.plugin.internal.capture.evaluation;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;

import org.gradle.api.Project;
import org.gradle.api.ProjectEvaluationListener;
import org.gradle.api.ProjectState;

final class EvaluationEventListener implements ProjectEvaluationListener {
    private final EventWriter sink;

    EvaluationEventListener(EventWriter sink) {
        this.sink = sink;
    }

    @Override
    public void beforeEvaluate(Project project) {
        // Once the writer is closed, callbacks are dropped silently instead of submitting to it.
        if (sink.isClosed()) {
            return;
        }
        EventTime now = sink.getClock().now();
        sink.submit(new EvaluationStartedEvent(now, project));
    }

    @Override
    public void afterEvaluate(Project project, ProjectState projectState) {
        if (sink.isClosed()) {
            return;
        }
        // Gradle reports a null failure when evaluation succeeded.
        Throwable exception = projectState.getFailure();
        EventTime now = sink.getClock().now();
        sink.submit(new EvaluationFinishedEvent(now, project, exception));
    }
}
