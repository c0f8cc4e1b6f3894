/*
 * Starts a download event that records a required download type instead of the content details.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.network.NetworkDownloadType_1;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class NetworkDownloadActivityStarted_1_1 extends NetworkDownloadActivityStarted_1_0 {

    public final NetworkDownloadType_1 downloadType;

    public NetworkDownloadActivityStarted_1_1(
        @JsonProperty("id") long id,
        @JsonProperty("location") String location,
        @JsonProperty("downloadType") NetworkDownloadType_1 downloadType) {
        // Passes null and -1 for the inherited content fields, so in this version contentType is
        // always null and contentLength is always -1.
        super(id, location, null, -1);
        this.downloadType = Preconditions.checkNotNull(downloadType);
    }

}
