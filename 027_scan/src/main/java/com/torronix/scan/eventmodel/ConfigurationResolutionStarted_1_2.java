package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * Adds the list of repository ids; all other arguments pass straight through to the 1_1
 * constructor.
 */
@GradleVersion(since = "2.0")
@PluginVersion(since = "1.16", until = "2.3")
public class ConfigurationResolutionStarted_1_2 extends ConfigurationResolutionStarted_1_1 {

    @GradleVersion(since = "4.10")
    public final List<Long> repositoryIds;

    @JsonCreator
    public ConfigurationResolutionStarted_1_2(
        @HashId final long id,
        @Nullable final String buildPath,
        @Nullable final String projectPath,
        final String configurationName,
        @Nullable final String description,
        final boolean visible,
        final boolean transitive,
        @HashId final List<Long> repositoryIds) {
        super(id, buildPath, projectPath, configurationName, description, visible, transitive);
        // checkNotNull runs first, so only a non-null list reaches checkNonNullValues, which then
        // checks the elements.
        this.repositoryIds = checkNonNullValues(checkNotNull(repositoryIds));
    }

    @Override
    public String toString() {
        // repositoryIds prints through the list's own toString, so ids appear in list order.
        return "ConfigurationResolutionStarted_1_2{" +
            "repositoryIds=" + repositoryIds +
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
