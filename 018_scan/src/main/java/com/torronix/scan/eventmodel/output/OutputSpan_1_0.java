/*
 * Pairs a text fragment with a style string, read from the "text" and "style" properties. Only
 * toString is overridden, so equals and hashCode come from Object. Two spans with identical text
 * and style still compare unequal.
 */
package com.torronix.scan.eventmodel.output;

import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
public class OutputSpan_1_0  {

    public final String text;
    public final String style;

    public OutputSpan_1_0(@JsonProperty("text") String text, @JsonProperty("style") String style) {
        this.text = Preconditions.checkNotNull(text);
        this.style = Preconditions.checkNotNull(style);
    }

    @Override
    public String toString() {
        return "OutputSpan_1_0{" +
            "text='" + text + '\'' +
            ", style='" + style + '\'' +
            '}';
    }
}
