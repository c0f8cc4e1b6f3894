/*
 * Marks a started buildSrc build with a long id and the build path.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.3")
@PluginVersion(since = "1.14")
public class BuildSrcBuildStarted_1_0 implements EventData {
    public final long id;
    /**
     * Per its annotation this is null for older Gradle versions, so readers must handle a null
     * path; toString then prints it as 'null' inside quotes.
     */
    @Nullable( "for Gradle < 4.6")
    public final String buildPath;

    @JsonCreator
    public BuildSrcBuildStarted_1_0( @HashId long id, @Nullable String buildPath ) {
        this.id = id;
        this.buildPath = buildPath;
    }

    @Override
    public String toString() {
        return "BuildSrcBuildStarted_1_0{" +
            "id=" + id +
            ", buildPath='" + buildPath + '\'' +
            '}';
    }
}
