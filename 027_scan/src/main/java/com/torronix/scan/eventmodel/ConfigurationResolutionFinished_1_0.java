/*
 * Reports the end of one configuration resolution by id, with its project path, configuration name
 * and result. The class is final and its fields are final. All three object fields pass through
 * checkNotNull in the constructor.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_1_0;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.2")
public final class ConfigurationResolutionFinished_1_0 implements EventData {

    public final long id;
    public final String projectPath;
    public final String configurationName;
    public final ConfigurationResolutionResult_1_0 result;

    @JsonCreator
    public ConfigurationResolutionFinished_1_0(
        @HashId
        long id,
        String projectPath,
        String configurationName,
        ConfigurationResolutionResult_1_0 result
    ) {
        // The id is a primitive long, so it needs no null check; the three references are checked
        // in the order they are declared.
        this.id = id;
        this.projectPath = checkNotNull(projectPath);
        this.configurationName = checkNotNull(configurationName);
        this.result = checkNotNull(result);
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionFinished_1_0{"
            + "id=" + id
            + ", projectPath='" + projectPath + '\''
            + ", configurationName='" + configurationName + '\''
            + ", result=" + result
            + '}';
    }

}
