/*
 * Styled text output event that holds shared output data and a list of spans. Both go through the
 * non-null check. toString prints both, delegating to each object's own toString.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;
import com.torronix.scan.eventmodel.output.OutputSpan_1_0;

import java.util.List;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.12")
public class OutputStyledTextEvent_1_0 implements EventData {

    public final OutputEventCommon_1_0 common;

    /**
     * The wildcard element type accepts a list of any OutputSpan_1_0 subtype, but nothing can be
     * added through this reference.
     */
    public final List<? extends OutputSpan_1_0> spans;

    @JsonCreator
    public OutputStyledTextEvent_1_0(OutputEventCommon_1_0 common, List<? extends OutputSpan_1_0> spans) {
        this.common = Preconditions.checkNotNull(common);
        this.spans = Preconditions.checkNotNull(spans);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OutputStyledTextEvent_1_0");
        sb.append("{common=").append(common);
        sb.append(", spans=").append(spans);
        sb.append('}');
        return sb.toString();
    }

}
