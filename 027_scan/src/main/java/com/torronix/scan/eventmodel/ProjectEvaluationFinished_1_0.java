/*
 * Immutable event naming the project whose evaluation finished, with an optional failure tree.
 * ProjectEvaluationFinished_1_1 and _1_2 extend it, so both inherit its fields.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.10")
public class ProjectEvaluationFinished_1_0 implements EventData {
    public final String projectPath;

    @Nullable
    public final ExceptionTree_1_0 failure;

    /**
     * Only projectPath goes through Preconditions.checkNotNull. A null failure is stored as is.
     */
    @JsonCreator
    public ProjectEvaluationFinished_1_0(String projectPath, @Nullable ExceptionTree_1_0 failure) {
        this.projectPath = Preconditions.checkNotNull(projectPath);
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "ProjectEvaluationFinished_1_0{" +
                "projectPath='" + projectPath + '\'' +
                ", failure=" + failure +
                '}';
    }
}
