/*
 * Marks the start of evaluating one project, identified by a required path string; a null path
 * throws NullPointerException.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class ProjectEvaluationStarted_1_0 implements EventData {

    public final String projectPath;

    public ProjectEvaluationStarted_1_0(@JsonProperty("projectPath") String projectPath) {
        this.projectPath = Preconditions.checkNotNull(projectPath);
    }

}
