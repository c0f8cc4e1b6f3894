/*
 * Download-finished event that reports a failure through a nullable failureId rather than an
 * inline exception tree.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.14")
public class NetworkDownloadActivityFinished_1_2 extends NetworkDownloadActivityFinished_1_1 {

    @Nullable("if download was successful")
    public final Long failureId;

    @JsonCreator
    public NetworkDownloadActivityFinished_1_2(long id, long readContentLength, @Nullable Long failureId) {
        // Passes null as the inherited failure, so in this version that field is always null and
        // failureId is the only failure reference.
        super(id, readContentLength, null);
        this.failureId = failureId;
    }

}
