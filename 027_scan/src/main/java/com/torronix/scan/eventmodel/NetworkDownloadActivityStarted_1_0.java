/*
 * Event marking the start of a network download, storing id, location, content type and content
 * length exactly as given, without null checks. The field annotations limit contentType to plugin
 * versions 1.6 through 1.7, while contentLength has no upper plugin bound.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "3.5", until = "3.5")
@PluginVersion(since = "1.6", until = "1.16")
public class NetworkDownloadActivityStarted_1_0 implements EventData {

    public final long id;

    public final String location;

    @GradleVersion(since = "3.5", until = "3.5")
    @PluginVersion(since = "1.6", until = "1.7")
    public final String contentType;

    @GradleVersion(since = "3.5", until = "3.5")
    @PluginVersion(since = "1.6")
    public final long contentLength;

    @JsonCreator
    public NetworkDownloadActivityStarted_1_0(long id, String location, String contentType, long contentLength) {
        this.id = id;
        this.location = location;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

}
