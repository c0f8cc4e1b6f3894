/*
 * Immutable event record holding three booleans: goalInputFiles, buildLogging and testLogging. All
 * three are set directly by the @JsonCreator constructor.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.11")
public class MavenUserCaptureSettings implements Reportable {
    /**
     * The flags are primitives, so each always holds true or false, and none can be missing once
     * constructed.
     */
    public final boolean goalInputFiles;
    public final boolean buildLogging;
    public final boolean testLogging;

    @JsonCreator
    public MavenUserCaptureSettings(boolean goalInputFiles, boolean buildLogging, boolean testLogging) {
        this.goalInputFiles = goalInputFiles;
        this.buildLogging = buildLogging;
        this.testLogging = testLogging;
    }

    @Override
    public String toString() {
        return "MvnUserCaptureSettings_1_0{" +
            "goalInputFiles=" + goalInputFiles +
            ", buildLogging=" + buildLogging +
            ", testLogging=" + testLogging +
            '}';
    }
}
