/*
 * Evaluation finished event whose constructor takes the id first, passes the other three values to
 * the 1_2 parent in order, and keeps the id here.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Adds the id of the evaluation's started event.
 */
@GradleVersion(since = "2.0")
@PluginVersion(since = "3.0")
public class ProjectEvaluationFinished_1_3 extends ProjectEvaluationFinished_1_2 {

    public final long id;

    @JsonCreator
    public ProjectEvaluationFinished_1_3(@HashId long id, String buildPath, String projectPath, @Nullable @HashId Long failureId) {
        super(buildPath, projectPath, failureId);
        this.id = id;
    }
}
