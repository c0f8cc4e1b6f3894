/*
 * Reports the end of a configuration resolution by id and result only. Unlike 1_0, it carries no
 * project path or configuration name, and the class is not declared final.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_2_0;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.3", until = "3.1")
public class ConfigurationResolutionFinished_2_0
    implements EventData {

    public final long id;
    public final ConfigurationResolutionResult_2_0 result;

    @JsonCreator
    public ConfigurationResolutionFinished_2_0(
        @HashId
        long id,
        ConfigurationResolutionResult_2_0 result
    ) {
        this.id = id;
        // Only the result is checked, since the id is a primitive long.
        this.result = checkNotNull(result);
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionFinished_2_0{"
            + "id=" + id
            + ", result=" + result
            + '}';
    }

}
