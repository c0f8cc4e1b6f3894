/*
 * Holds three memory figures named free, total and max as immutable longs, which Jackson builds
 * from the matching JSON properties.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BasicMemoryStats_1_0 implements EventData {

    public final long free;
    public final long total;
    public final long max;

    /**
     * Nothing is checked here, so any long, including zero or a negative value, is stored exactly
     * as passed.
     */
    public BasicMemoryStats_1_0(@JsonProperty("free") long free,
                                @JsonProperty("total") long total,
                                @JsonProperty("max") long max) {
        this.free = free;
        this.total = total;
        this.max = max;
    }

}
