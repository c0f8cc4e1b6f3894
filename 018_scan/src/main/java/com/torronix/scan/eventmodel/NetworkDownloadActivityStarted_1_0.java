/*
 * Reports the start of a network download keyed by id, with its location, content type and content
 * length. No argument is checked, so location and contentType may be null.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class NetworkDownloadActivityStarted_1_0 implements EventData {

    public final long id;
    public final String location;

    /**
     * Both content fields also carry the version annotations at field level, so reflection can
     * find them on the fields as well as on the class.
     */
    @PluginVersion
    @GradleVersion
    public final String contentType;
    @PluginVersion
    @GradleVersion
    public final long contentLength;

    public NetworkDownloadActivityStarted_1_0(
        @JsonProperty("id") long id,
        @JsonProperty("location") String location,
        @JsonProperty("contentType") String contentType,
        @JsonProperty("contentLength") long contentLength
    ) {
        this.id = id;
        this.location = location;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

}
