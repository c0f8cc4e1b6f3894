/*
 * Log event that drops the inline exception tree in favour of a nullable failureId.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;
import com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.14")
public class OutputLogEvent_1_2 extends OutputLogEvent_1_1 {

    @Nullable("if the log message contains no exception")
    public final Long failureId;

    @JsonCreator
    public OutputLogEvent_1_2(OutputEventCommon_1_0 common, String message, @Nullable OutputOwnerRef_1_0 owner, @Nullable Long failureId) {
        // Passes null up as failure, so the inherited failure field is always null here, while
        // owner still reaches the 1.1 field.
        super(common, message, null, owner);
        this.failureId = failureId;
    }

}
