package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0", except = "2.9")
@PluginVersion(since = "1.13")
public class EvaluateSettingsStarted_1_0 implements EventData {

    public final long id;
    public final String buildPath;

    @JsonCreator
    public EvaluateSettingsStarted_1_0(@HashId final long id, final String buildPath) {
        this.id = id;
        // buildPath is required here, unlike the nullable buildPath on
        // ConfigurationResolutionStarted_1_1. The id is stored unchecked.
        this.buildPath = checkNotNull(buildPath);
    }

    @Override
    public String toString() {
        return "EvaluateSettingsStarted_1_0{" +
            "id=" + id +
            ", buildPath='" + buildPath + '\'' +
            '}';
    }
}
