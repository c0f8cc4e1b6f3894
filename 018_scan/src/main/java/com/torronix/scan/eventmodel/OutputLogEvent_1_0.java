/*
 * Carries one log message from build output together with the shared output event data and an
 * optional exception tree. The common data and the message are required, the failure may be null,
 * and toString prints all three.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class OutputLogEvent_1_0 implements EventData {
    public final OutputEventCommon_1_0 common;
    public final String message;
    @Nullable
    public final ExceptionTree_1_0 failure;

    public OutputLogEvent_1_0(@JsonProperty("common") OutputEventCommon_1_0 common,
                              @JsonProperty("message") String message,
                              @JsonProperty("failure") @Nullable ExceptionTree_1_0 failure) {
        this.common = Preconditions.checkNotNull(common);
        // An empty message passes, because only null is rejected.
        this.message = Preconditions.checkNotNull(message);
        this.failure = failure;
    }

    @Override
    public String toString() {
        // Single quotes around the message make leading or trailing spaces visible, and a null
        // failure prints as null.
        return "OutputLogEvent_1_0{" +
                "common=" + common +
                ", message='" + message + '\'' +
                ", failure=" + failure +
                '}';
    }
}
