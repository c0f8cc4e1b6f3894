/*
 * Carries a category and a log level string, both checked through Preconditions.checkNotNull and
 * read from the "category" and "logLevel" properties. Only toString is overridden, so equality
 * stays identity-based: two instances holding the same strings are not equal.
 */
package com.torronix.scan.eventmodel.output;

import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
public class OutputEventCommon_1_0  {

    public final String category;
    public final String logLevel;

    public OutputEventCommon_1_0(@JsonProperty("category") String category, @JsonProperty("logLevel") String logLevel) {
        this.category = Preconditions.checkNotNull(category);
        this.logLevel = Preconditions.checkNotNull(logLevel);
    }

    @Override
    public String toString() {
        return "OutputEventCommon_1_0{" +
            "category='" + category + '\'' +
            ", logLevel='" + logLevel + '\'' +
            '}';
    }
}
