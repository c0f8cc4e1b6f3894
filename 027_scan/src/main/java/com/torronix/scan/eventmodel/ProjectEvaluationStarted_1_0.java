/*
 * Immutable event naming the project whose evaluation started. Its one field, projectPath, goes
 * through Preconditions.checkNotNull, and ProjectEvaluationStarted_1_1 extends it with a build
 * path.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.10")
public class ProjectEvaluationStarted_1_0 implements EventData {
    public final String projectPath;

    @JsonCreator
    public ProjectEvaluationStarted_1_0(String projectPath) {
        this.projectPath = Preconditions.checkNotNull(projectPath);
    }

    @Override
    public String toString() {
        return "ProjectEvaluationStarted_1_0{" +
                "projectPath='" + projectPath + '\'' +
                '}';
    }
}
