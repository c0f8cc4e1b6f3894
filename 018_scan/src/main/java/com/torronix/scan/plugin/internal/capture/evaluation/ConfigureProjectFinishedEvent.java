/*
 * Deferred action that, when the event handler executes it, sends a project-evaluation-finished
 * record for one configure-project build operation, stamped with that operation's finish time.
 */
package com.torronix.scan.plugin.internal.capture.evaluation;

import com.torronix.scan.eventmodel.ProjectEvaluationFinished_1_0;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.configuration.project.ConfigureProjectBuildOperationType;

class ConfigureProjectFinishedEvent implements EventAction {

    private EventTime state;
    private ConfigureProjectBuildOperationType.Details details;
    private Throwable error;

    ConfigureProjectFinishedEvent(EventTime state, ConfigureProjectBuildOperationType.Details details, Throwable error) {
        this.state = state;
        this.details = details;
        this.error = error;
    }

    @Override
    public void execute(EventHandler handler) {
        // The error comes from the operation callback, where it is marked nullable, and is passed
        // unchanged to FailureConverter.
        handler.send(state, new ProjectEvaluationFinished_1_0(
            details.getProjectPath(),
            FailureConverter.convert(error)));
    }
}
