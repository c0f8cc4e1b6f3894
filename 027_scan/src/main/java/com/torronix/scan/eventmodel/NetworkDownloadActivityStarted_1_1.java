/*
 * Start-of-download event that replaces content type and length with a download type, which must
 * pass the non-null check.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.network.NetworkDownloadType_1;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.8")
public class NetworkDownloadActivityStarted_1_1 extends NetworkDownloadActivityStarted_1_0 {

    public final NetworkDownloadType_1 downloadType;

    @JsonCreator
    public NetworkDownloadActivityStarted_1_1(long id, String location, NetworkDownloadType_1 downloadType) {
        // The parent gets null for contentType and -1 for contentLength, so those inherited fields
        // hold these values on every 1.1 event.
        super(id, location, null, -1L);
        this.downloadType = Preconditions.checkNotNull(downloadType);
    }

}
