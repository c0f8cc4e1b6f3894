package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Adds buildPath to the 1_0 event; every other field is still set by the parent constructor.
 */
@GradleVersion(since = "2.0")
@PluginVersion(since = "1.11", until = "1.15")
public class ConfigurationResolutionStarted_1_1 extends ConfigurationResolutionStarted_1_0 {

    @Nullable("when scriptApplicationId is not null")
    public final String buildPath;

    @JsonCreator
    public ConfigurationResolutionStarted_1_1(
        @HashId final long id,
        @Nullable final String buildPath,
        @Nullable final String projectPath,
        final String configurationName,
        @Nullable final String description,
        final boolean visible,
        final boolean transitive) {
        // The parent constructor takes no buildPath, so it is left out of this call and stored
        // below without a null check.
        super(id, projectPath, configurationName, description, visible, transitive);
        this.buildPath = buildPath;
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionStarted_1_1{" +
            "buildPath='" + buildPath + '\'' +
            ", id=" + id +
            ", projectPath='" + projectPath + '\'' +
            ", configurationName='" + configurationName + '\'' +
            ", description='" + description + '\'' +
            ", visible=" + visible +
            ", transitive=" + transitive +
            '}';
    }

}
