/*
 * Immutable event holding one build path, which Jackson builds through the constructor.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * A build of the build tree was identified: its build path.
 */
@GradleVersion(since = "7.0")
@PluginVersion(since = "3.0")
public class BuildIdentified_1_0 implements EventData {

    public final String buildPath;

    @JsonCreator
    public BuildIdentified_1_0(final String buildPath) {
        // Unlike the other constructors shown, this one passes its value through checkNotNull
        // before keeping it.
        this.buildPath = checkNotNull(buildPath);
    }

    @Override
    public String toString() {
        return "BuildIdentified_1_0{" +
            "buildPath='" + buildPath + '\'' +
            '}';
    }
}
