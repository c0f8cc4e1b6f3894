package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Adds an optional documentation link; all other fields and their checks come from 1_0.
 */
@GradleVersion(since = "4.10")
@PluginVersion(since = "3.3")
public class DeprecationNotice_1_1 extends DeprecationNotice_1_0 {

    @Nullable("for < Gradle 6.2 and when the deprecation notice does not include a documentation URL")
    public final String documentationUrl;

    @JsonCreator
    public DeprecationNotice_1_1(
        @HashId final long id,
        final String message,
        final String removalDetails,
        final String type,
        @Nullable final String advice,
        @Nullable final String documentationUrl) {
        super(id, message, removalDetails, type, advice);
        // Stored as given: null is allowed, and the string is not parsed or validated as a URL.
        this.documentationUrl = documentationUrl;
    }

    @Override
    public String toString() {
        return "DeprecationNotice_1_1{" +
            "id=" + id +
            ", message='" + message + '\'' +
            ", removalDetails='" + removalDetails + '\'' +
            ", type='" + type + '\'' +
            ", advice='" + advice + '\'' +
            ", documentationUrl='" + documentationUrl + '\'' +
            '}';
    }

}
