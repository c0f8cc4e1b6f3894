/*
 * Attaches one EvaluationEventListener to the build so every project evaluation reports to the
 * given writer.
 */
package com.torronix.scan.plugin.internal.capture.evaluation;

import com.torronix.scan.plugin.internal.event.EventWriter;

import org.gradle.api.invocation.Gradle;

final class EvaluationListeners {

    private EvaluationListeners() {}

    static void register(EventWriter sink, Gradle gradle) {
        EvaluationEventListener evaluationEventListener = new EvaluationEventListener(sink);
        gradle.addProjectEvaluationListener(evaluationEventListener);
    }
}
