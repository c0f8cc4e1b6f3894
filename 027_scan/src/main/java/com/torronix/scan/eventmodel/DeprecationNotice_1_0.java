package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * message, removalDetails and type are required, and advice may be null. The id is stored
 * unchecked.
 */
@GradleVersion(since = "4.10")
@PluginVersion(since = "1.16", until = "3.2")
public class DeprecationNotice_1_0 implements EventData {

    public final long id;
    public final String message;
    public final String removalDetails;
    public final String type;

    @Nullable
    public final String advice;

    @JsonCreator
    public DeprecationNotice_1_0(
        @HashId final long id,
        final String message,
        final String removalDetails,
        final String type,
        @Nullable final String advice) {
        this.id = id;
        // The three strings are checked one at a time in field order, so the first null among them
        // is the one that fails.
        this.message = checkNotNull(message);
        this.removalDetails = checkNotNull(removalDetails);
        this.type = checkNotNull(type);
        this.advice = advice;
    }

    @Override
    public String toString() {
        return "DeprecationNotice_1_0{" +
            "id=" + id +
            ", message='" + message + '\'' +
            ", removalDetails='" + removalDetails + '\'' +
            ", type='" + type + '\'' +
            ", advice='" + advice + '\'' +
            '}';
    }

}
