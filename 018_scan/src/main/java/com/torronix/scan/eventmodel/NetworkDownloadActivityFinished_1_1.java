/*
 * Adds the read content length to the finished download event, while the id and the failure stay
 * in the parent.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class NetworkDownloadActivityFinished_1_1 extends NetworkDownloadActivityFinished_1_0 {

    public final long readContentLength;

    /**
     * Here readContentLength sits between id and failure, unlike the parent constructor's
     * two-argument order.
     */
    public NetworkDownloadActivityFinished_1_1(
        @JsonProperty("id") long id,
        @JsonProperty("readContentLength") long readContentLength,
        @JsonProperty("failure") @Nullable ExceptionTree_1_0 failure
    ) {
        super(id, failure);
        // Stored unchecked, so a negative length is accepted.
        this.readContentLength = readContentLength;
    }

}
