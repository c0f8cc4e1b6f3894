/*
 * Extends ProjectEvaluationFinished_1_1 and replaces the inherited failure tree with a nullable
 * failureId.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.14")
public class ProjectEvaluationFinished_1_2 extends ProjectEvaluationFinished_1_1 {
    @Nullable("if the project evaluation was successful")
    public final Long failureId;

    @JsonCreator
    public ProjectEvaluationFinished_1_2(String buildPath, String projectPath, @Nullable @HashId Long failureId) {
        // failure is fixed to null for this class, so a _1_2 event reports a failure through
        // failureId instead. toString still prints failure=null.
        super(buildPath, projectPath, null);
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "ProjectEvaluationFinished_1_2{" +
                "failureId=" + failureId +
                ", buildPath='" + buildPath + '\'' +
                ", projectPath='" + projectPath + '\'' +
                ", failure=" + failure +
                '}';
    }
}
