/*
 * Deferred action that sends a project-evaluation-started record carrying a live Project's path
 * and the writer-clock time captured in beforeEvaluate.
 */
package com.torronix.scan.plugin.internal.capture.evaluation;

import com.torronix.scan.eventmodel.ProjectEvaluationStarted_1_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.api.Project;

class EvaluationStartedEvent implements EventAction {
    private EventTime state;
    private Project project;

    EvaluationStartedEvent(EventTime state, Project project) {
        this.state = state;
        this.project = project;
    }

    @Override
    public void execute(EventHandler handler) {
        handler.send(state, new ProjectEvaluationStarted_1_0(
            project.getPath()));
    }
}
