/*
 * Deferred action that sends a project-evaluation-started record, using the start time of a
 * configure-project operation and the project path from its details.
 */
package com.torronix.scan.plugin.internal.capture.evaluation;

import com.torronix.scan.eventmodel.ProjectEvaluationStarted_1_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.configuration.project.ConfigureProjectBuildOperationType;

class ConfigureProjectStartedEvent implements EventAction {
    private EventTime state;
    private ConfigureProjectBuildOperationType.Details details;

    ConfigureProjectStartedEvent(EventTime state, ConfigureProjectBuildOperationType.Details details) {
        this.state = state;
        this.details = details;
    }

    @Override
    public void execute(EventHandler handler) {
        // The path is read from the details object when the handler executes this action, not when
        // the operation started.
        handler.send(state, new ProjectEvaluationStarted_1_0(
            details.getProjectPath()));
    }
}
