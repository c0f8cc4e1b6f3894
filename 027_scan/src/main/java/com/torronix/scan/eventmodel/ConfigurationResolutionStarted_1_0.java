/*
 * Reports the start of a configuration resolution: an id, the owning project path, the
 * configuration name, an optional description, and the visible and transitive flags. Only
 * configurationName is wrapped in checkNotNull; the project path and description may be null.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.10")
public class ConfigurationResolutionStarted_1_0 implements EventData {

    public final long id;
    /**
     * Per its annotation, this is null when the classpath being resolved is a script classpath
     * with no project; toString then shows 'null' inside the quotes.
     */
    @Nullable("When script classpath with no project")
    public final String projectPath;
    public final String configurationName;
    @Nullable
    public final String description;
    public final boolean visible;
    public final boolean transitive;

    @JsonCreator
    public ConfigurationResolutionStarted_1_0(
        @HashId
        long id,
        @Nullable String projectPath,
        String configurationName,
        @Nullable String description,
        boolean visible,
        boolean transitive
    ) {
        this.id = id;
        this.projectPath = projectPath;
        this.configurationName = checkNotNull(configurationName);
        this.description = description;
        this.visible = visible;
        this.transitive = transitive;
    }

    @Override
    public String toString() {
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
