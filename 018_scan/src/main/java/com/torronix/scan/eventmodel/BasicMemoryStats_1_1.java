/*
 * Extends the three memory figures with a list of pool snapshots and a gcTime long. The superclass
 * constructor sets free, total and max, and Jackson binds all five values by property name.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@GradleVersion
@PluginVersion
public class BasicMemoryStats_1_1 extends BasicMemoryStats_1_0 {

    /**
     * The wildcard element type accepts a list of any MemoryPoolSnapshot_1_0 subtype. The list
     * reference is stored as given, with no null check.
     */
    public final List<? extends MemoryPoolSnapshot_1_0> peakSnapshots;
    public final long gcTime;

    public BasicMemoryStats_1_1(@JsonProperty("free") long free,
                                @JsonProperty("total") long total,
                                @JsonProperty("max") long max,
                                @JsonProperty("peakSnapshots") List<? extends MemoryPoolSnapshot_1_0> peakSnapshots,
                                @JsonProperty("gcTime") long gcTime) {
        super(free, total, max);
        this.peakSnapshots = peakSnapshots;
        this.gcTime = gcTime;
    }

}
