/*
 * Completion record for a configuration resolution: a long id and a
 * ConfigurationResolutionResult_2_0 passed through Preconditions.checkNotNull, both bound by
 * Jackson. Unlike ConfigurationResolutionFinished_1_0 it is immutable and has no project path or
 * configuration name. ConfigurationResolutionStarted_1_0 carries those alongside a long id.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_2_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class ConfigurationResolutionFinished_2_0 implements EventData {

    public final long id;
    public final ConfigurationResolutionResult_2_0 result;

    public ConfigurationResolutionFinished_2_0(
        @JsonProperty("id") long id,
        @JsonProperty("result") ConfigurationResolutionResult_2_0 result) {
        this.id = id;
        this.result = Preconditions.checkNotNull(result);
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionFinished_2_0{" +
            "id=" + id +
            ", result=" + result +
            '}';
    }
}
