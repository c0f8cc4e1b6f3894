/*
 * Carries styled output as the shared output event data plus a list of spans. Both are required,
 * and toString prints the two together.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;
import com.torronix.scan.eventmodel.output.OutputSpan_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@PluginVersion
@GradleVersion
public class OutputStyledTextEvent_1_0 implements EventData {

    public final OutputEventCommon_1_0 common;

    /**
     * The wildcard lets a list of any span subtype be stored; elements are not null-checked, and
     * the list reference is kept as passed.
     */
    public final List<? extends OutputSpan_1_0> spans;

    public OutputStyledTextEvent_1_0(@JsonProperty("common") OutputEventCommon_1_0 common,
                                     @JsonProperty("spans") List<? extends OutputSpan_1_0> spans) {
        this.common = Preconditions.checkNotNull(common);
        this.spans = Preconditions.checkNotNull(spans);
    }

    @Override
    public String toString() {
        return "OutputStyledTextEvent_1_0{" +
                "common=" + common +
                ", spans=" + spans +
                '}';
    }

}
