/*
 * Immutable event holding one id and no paths. ProjectsLoadedExecutionStarted_1_0 pairs an id with
 * a build path, and toString here prints the id alone.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.9")
@PluginVersion(since = "1.14")
public class ProjectsLoadedExecutionFinished_1_0 implements EventData {
    public final long id;

    @JsonCreator
    public ProjectsLoadedExecutionFinished_1_0(@HashId long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ProjectsLoadedExecutionFinished_1_0{" +
                "id=" + id +
                '}';
    }
}
