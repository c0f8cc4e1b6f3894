/*
 * Immutable event pairing an id with a build path and a project path. Its shape matches
 * ProjectAfterEvaluateExecutionStarted_1_0, and the finished counterpart carries only an id.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.9")
@PluginVersion(since = "1.14")
public class ProjectBeforeEvaluateExecutionStarted_1_0 implements EventData {
    public final long id;
    public final String buildPath;
    public final String projectPath;

    /**
     * The primitive id needs no null check. buildPath and projectPath each pass through
     * Preconditions.checkNotNull first.
     */
    @JsonCreator
    public ProjectBeforeEvaluateExecutionStarted_1_0(
            @HashId long id,
            String buildPath,
            String projectPath
    ) {
        this.id = id;
        this.buildPath = Preconditions.checkNotNull(buildPath);
        this.projectPath = Preconditions.checkNotNull(projectPath);
    }

    @Override
    public String toString() {
        return "ProjectBeforeEvaluateExecutionStarted_1_0{" +
                "id=" + id +
                ", buildPath='" + buildPath + '\'' +
                ", projectPath='" + projectPath + '\'' +
                '}';
    }
}
