/*
 * Extends ProjectEvaluationFinished_1_0 with a buildPath and keeps projectPath and failure from
 * the parent. toString prints all three under this class's own name.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.11", until = "1.13")
public class ProjectEvaluationFinished_1_1 extends ProjectEvaluationFinished_1_0 {
    public final String buildPath;

    /**
     * The parent constructor runs first and stores projectPath and failure. After that, buildPath
     * is checked through Preconditions.checkNotNull.
     */
    @JsonCreator
    public ProjectEvaluationFinished_1_1(String buildPath, String projectPath, @Nullable ExceptionTree_1_0 failure) {
        super(projectPath, failure);
        this.buildPath = Preconditions.checkNotNull(buildPath);
    }

    @Override
    public String toString() {
        return "ProjectEvaluationFinished_1_1{" +
                "buildPath='" + buildPath + '\'' +
                ", projectPath='" + projectPath + '\'' +
                ", failure=" + failure +
                '}';
    }
}
