/*
 * Deferred action that sends a project-evaluation-finished record built from a live Project and
 * the failure reported for its evaluation.
 */
package com.torronix.scan.plugin.internal.capture.evaluation;

import com.torronix.scan.eventmodel.ProjectEvaluationFinished_1_0;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.api.Project;

class EvaluationFinishedEvent implements EventAction {

    private EventTime state;
    private Project project;
    private Throwable exception;

    EvaluationFinishedEvent(EventTime state, Project project, Throwable exception) {
        this.state = state;
        this.project = project;
        this.exception = exception;
    }

    @Override
    public void execute(EventHandler handler) {
        // The project path is taken from the live Project when the handler executes this action,
        // and the exception is converted only at that point.
        handler.send(state, new ProjectEvaluationFinished_1_0(
                project.getPath(),
                FailureConverter.convert(exception)));
    }
}
