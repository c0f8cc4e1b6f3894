/*
 * Event marking the end of loading a build, identified only by a long id that is stored as given.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0", except = "2.9")
@PluginVersion(since = "1.13")
public class LoadBuildFinished_1_0 implements EventData {

    public final long id;

    @JsonCreator
    public LoadBuildFinished_1_0(long id) {
        this.id = id;
    }

}
