/*
 * Adds a nullable owner reference to the log event. common, message and failure go to the parent
 * unchanged, so their null rules stay as in 1.0. The annotation limits it to plugin version 1.13.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;
import com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.13", until = "1.13")
public class OutputLogEvent_1_1 extends OutputLogEvent_1_0 {

    @Nullable
    public final OutputOwnerRef_1_0 owner;

    @JsonCreator
    public OutputLogEvent_1_1(OutputEventCommon_1_0 common, String message, @Nullable ExceptionTree_1_0 failure, @Nullable OutputOwnerRef_1_0 owner) {
        super(common, message, failure);
        this.owner = owner;
    }
}
