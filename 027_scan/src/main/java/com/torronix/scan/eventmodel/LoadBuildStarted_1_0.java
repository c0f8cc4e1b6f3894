/*
 * Event marking the start of loading a build, with its id and a build path that must pass the
 * non-null check; the annotation limits it to plugin versions 1.13 through 1.15.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0", except = "2.9")
@PluginVersion(since = "1.13", until = "1.15")
public class LoadBuildStarted_1_0 implements EventData {

    public final long id;

    public final String buildPath;

    @JsonCreator
    public LoadBuildStarted_1_0(long id, String buildPath) {
        this.id = id;
        this.buildPath = Preconditions.checkNotNull(buildPath);
    }

}
