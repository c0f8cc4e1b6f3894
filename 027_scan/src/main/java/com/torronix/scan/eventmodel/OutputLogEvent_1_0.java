/*
 * Log output event that combines shared output data, a message string and an optional exception
 * tree. common and message go through the non-null check, while failure may be null. Later
 * versions add an owner and replace the tree with a numeric failure id.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.12")
public class OutputLogEvent_1_0 implements EventData {

    public final OutputEventCommon_1_0 common;

    public final String message;

    @Nullable
    public final ExceptionTree_1_0 failure;

    @JsonCreator
    public OutputLogEvent_1_0(OutputEventCommon_1_0 common, String message, @Nullable ExceptionTree_1_0 failure) {
        this.common = Preconditions.checkNotNull(common);
        this.message = Preconditions.checkNotNull(message);
        this.failure = failure;
    }

}
