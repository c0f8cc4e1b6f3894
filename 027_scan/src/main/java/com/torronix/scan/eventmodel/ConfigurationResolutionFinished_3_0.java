/*
 * Reports the end of a configuration resolution with the same id-plus-result shape as 2_0, using
 * the newer ConfigurationResolutionResult_3_0 type.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_3_0;

@GradleVersion(since = "5.0")
@PluginVersion(since = "3.2")
public class ConfigurationResolutionFinished_3_0 implements EventData {
    public final long id;
    public final ConfigurationResolutionResult_3_0 result;

    @JsonCreator
    public ConfigurationResolutionFinished_3_0(
        @HashId
        long id,
        ConfigurationResolutionResult_3_0 result
    ) {
        this.id = id;
        // Stored as passed, with no checkNotNull call, unlike the 2_0 event; toString prints null
        // for a missing result.
        this.result = result;
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionFinished_3_0{" +
            "id=" + id +
            ", result=" + result +
        '}';
    }
}
