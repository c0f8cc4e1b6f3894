/*
 * Immutable event pairing an id with a build path, with the same shape as
 * ProjectsEvaluatedExecutionStarted_1_0.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.9")
@PluginVersion(since = "1.14")
public class ProjectsLoadedExecutionStarted_1_0 implements EventData {
    public final long id;
    public final String buildPath;

    /**
     * buildPath goes through Preconditions.checkNotNull, and the primitive long id cannot be null.
     */
    @JsonCreator
    public ProjectsLoadedExecutionStarted_1_0(@HashId long id, String buildPath) {
        this.id = id;
        this.buildPath = Preconditions.checkNotNull(buildPath);
    }

    @Override
    public String toString() {
        return "ProjectsLoadedExecutionStarted_1_0{" +
                "id=" + id +
                ", buildPath='" + buildPath + '\'' +
                '}';
    }
}
