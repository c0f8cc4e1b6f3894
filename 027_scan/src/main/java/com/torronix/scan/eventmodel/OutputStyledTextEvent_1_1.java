/*
 * Adds a nullable owner reference to the styled text event. common and spans go to the 1.0
 * constructor and keep its non-null checks. The inherited toString leaves out owner, so the
 * printed form looks the same as for 1.0.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;
import com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0;
import com.torronix.scan.eventmodel.output.OutputSpan_1_0;

import java.util.List;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.13")
public class OutputStyledTextEvent_1_1 extends OutputStyledTextEvent_1_0 {

    @Nullable
    public final OutputOwnerRef_1_0 owner;

    @JsonCreator
    public OutputStyledTextEvent_1_1(OutputEventCommon_1_0 common, List<? extends OutputSpan_1_0> spans, @Nullable OutputOwnerRef_1_0 owner) {
        super(common, spans);
        this.owner = owner;
    }

}
