/*
 * Reports the end of a network download keyed by id, with an optional exception tree for a
 * failure; neither value is checked.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class NetworkDownloadActivityFinished_1_0 implements EventData {

    /**
     * Any long is accepted, including zero and negative values.
     */
    public final long id;
    @Nullable
    public final ExceptionTree_1_0 failure;

    public NetworkDownloadActivityFinished_1_0(
        @JsonProperty("id") long id,
        @JsonProperty("failure") @Nullable ExceptionTree_1_0 failure
    ) {
        this.id = id;
        this.failure = failure;
    }

}
