/*
 * Older completion record for a configuration resolution. Its public fields are mutable and it has
 * no explicit constructor, so whoever creates it fills id, projectPath, configurationName and
 * result afterwards. toString wraps the two strings in quotes.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_1_0;

@GradleVersion
@PluginVersion
public final class ConfigurationResolutionFinished_1_0 implements EventData {

    /**
     * Until assigned, id stays 0 and the reference fields stay null.
     */
    public long id;
    public String projectPath;
    public String configurationName;
    public ConfigurationResolutionResult_1_0 result;

    @Override
    public final String toString() {
        return "ConfigurationResolutionFinished_1_0{" +
            "id=" + id +
            ", projectPath='" + projectPath + '\'' +
            ", configurationName='" + configurationName + '\'' +
            ", result=" + result +
            '}';
    }

}
