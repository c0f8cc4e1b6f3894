/*
 * Start record for resolving one configuration. It holds a long id, a project path, a
 * configuration name, an optional description and two flags, visible and transitive. Jackson binds
 * the values by property name.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class ConfigurationResolutionStarted_1_0 implements EventData {

    public final long id;
    public final String projectPath;
    public final String configurationName;
    /**
     * Description is the only nullable field and is stored without checks, unlike projectPath and
     * configurationName, which go through Preconditions.checkNotNull.
     */
    @Nullable
    public final String description;
    public final boolean visible;
    public final boolean transitive;

    public ConfigurationResolutionStarted_1_0(
        @JsonProperty("id") long id,
        @JsonProperty("projectPath") String projectPath,
        @JsonProperty("configurationName") String configurationName,
        @JsonProperty("description") @Nullable String description,
        @JsonProperty("visible") boolean visible,
        @JsonProperty("transitive") boolean transitive) {
        this.id = id;
        this.projectPath = Preconditions.checkNotNull(projectPath);
        this.configurationName = Preconditions.checkNotNull(configurationName);
        this.description = description;
        this.visible = visible;
        this.transitive = transitive;
    }

    @Override
    public String toString() {
        // A null description prints as the four letters null between single quotes, the same
        // output as the literal text null. The id and both booleans print unquoted.
        return "ConfigurationResolutionStarted_1_0{" +
            "id=" + id +
            ", projectPath='" + projectPath + '\'' +
            ", configurationName='" + configurationName + '\'' +
            ", description='" + description + '\'' +
            ", visible=" + visible +
            ", transitive=" + transitive +
            '}';
    }
}
