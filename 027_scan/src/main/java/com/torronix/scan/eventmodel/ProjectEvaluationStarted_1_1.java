/*
 * Adds a buildPath to ProjectEvaluationStarted_1_0.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.11")
public class ProjectEvaluationStarted_1_1 extends ProjectEvaluationStarted_1_0 {
    public final String buildPath;

    /**
     * The parent stores projectPath first, and then buildPath goes through
     * Preconditions.checkNotNull, so both paths pass the same check. toString lists buildPath
     * before projectPath.
     */
    @JsonCreator
    public ProjectEvaluationStarted_1_1(String buildPath, String projectPath) {
        super(projectPath);
        this.buildPath = Preconditions.checkNotNull(buildPath);
    }

    @Override
    public String toString() {
        return "ProjectEvaluationStarted_1_1{" +
                "buildPath='" + buildPath + '\'' +
                ", projectPath='" + projectPath + '\'' +
                '}';
    }
}
