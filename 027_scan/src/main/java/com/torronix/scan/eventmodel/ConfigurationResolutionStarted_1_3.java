package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

/**
 * Adds script classpath details to 1_2. These two fields are the only ones equals and hashCode
 * read.
 */
@GradleVersion(since = "5.0")
@PluginVersion(since = "2.4")
public class ConfigurationResolutionStarted_1_3 extends ConfigurationResolutionStarted_1_2 {

    @Nullable("when not a script classpath configuration, or when project has no build script")
    public final Long scriptApplicationId;

    public final boolean scriptlessProjectBuildScript;

    @JsonCreator
    public ConfigurationResolutionStarted_1_3(
        @HashId final long id,
        @Nullable final String buildPath,
        @Nullable final String projectPath,
        final String configurationName,
        @Nullable final String description,
        final boolean visible,
        final boolean transitive,
        @HashId final List<Long> repositoryIds,
        @Nullable @HashId final Long scriptApplicationId,
        final boolean scriptlessProjectBuildScript) {
        super(id, buildPath, projectPath, configurationName, description, visible, transitive, repositoryIds);
        this.scriptlessProjectBuildScript = scriptlessProjectBuildScript;
        // scriptApplicationId is stored unchecked because its annotation allows null, unlike
        // repositoryIds, which the parent requires.
        this.scriptApplicationId = scriptApplicationId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a 1_3
        // instance, even with the same fields.
        if (o == null || getClass() != o.getClass()) return false;

        final ConfigurationResolutionStarted_1_3 that = (ConfigurationResolutionStarted_1_3) o;

        if (scriptlessProjectBuildScript != that.scriptlessProjectBuildScript) return false;
        // Null-safe comparison: two null scriptApplicationIds count as equal.
        return scriptApplicationId != null ? scriptApplicationId.equals(that.scriptApplicationId) : that.scriptApplicationId == null;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals. Example: id 5 and scriptless true give 5*31+1 = 156; a
        // null id and true give 1.
        int result = scriptApplicationId != null ? scriptApplicationId.hashCode() : 0;
        result = 31 * result + (scriptlessProjectBuildScript ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionStarted_1_3{" +
            "scriptApplicationId=" + scriptApplicationId +
            ", scriptlessProjectBuildScript=" + scriptlessProjectBuildScript +
            ", repositoryIds=" + repositoryIds +
            ", buildPath='" + buildPath + '\'' +
            ", id=" + id +
            ", projectPath='" + projectPath + '\'' +
            ", configurationName='" + configurationName + '\'' +
            ", description='" + description + '\'' +
            ", visible=" + visible +
            ", transitive=" + transitive +
            '}';
    }

}
