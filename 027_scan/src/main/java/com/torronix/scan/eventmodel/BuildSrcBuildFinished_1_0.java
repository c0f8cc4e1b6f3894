/*
 * Marks a finished buildSrc build, identified only by a long id marked @HashId; it has no other
 * state.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.3")
@PluginVersion(since = "1.14")
public class BuildSrcBuildFinished_1_0 implements EventData {
    public final long id;

    @JsonCreator
    public BuildSrcBuildFinished_1_0( @HashId long id ) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "BuildSrcBuildFinished_1_0{"
            + "id=" + id +
            '}';
    }
}
