package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

/**
 * Adds the evaluation's id, which its finished event repeats, and the operation it ran in.
 */
@GradleVersion(since = "2.0")
@PluginVersion(since = "3.0")
public class ProjectEvaluationStarted_1_2 extends ProjectEvaluationStarted_1_1 {

    public final long id;

    @Nullable
    public final ConfigurationParentRef_1_0 parent;

    @JsonCreator
    public ProjectEvaluationStarted_1_2(String buildPath, String projectPath, @HashId long id, @Nullable ConfigurationParentRef_1_0 parent) {
        super(buildPath, projectPath);
        this.id = id;
        this.parent = parent;
    }
}
