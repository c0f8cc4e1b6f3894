/*
 * Marks the end of evaluating the project at the given path, with an optional exception tree for a
 * failure.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class ProjectEvaluationFinished_1_0 implements EventData {

    public final String projectPath;
    @Nullable
    public final ExceptionTree_1_0 failure;

    public ProjectEvaluationFinished_1_0(
        @JsonProperty("projectPath") String projectPath,
        @JsonProperty("failure") @Nullable ExceptionTree_1_0 failure
    ) {
        // Only the path is required; a null failure is accepted as it is.
        this.projectPath = Preconditions.checkNotNull(projectPath);
        this.failure = failure;
    }

}
