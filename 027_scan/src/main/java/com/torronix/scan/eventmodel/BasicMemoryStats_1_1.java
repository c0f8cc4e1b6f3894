/*
 * Extends the three memory figures of BasicMemoryStats_1_0 with a list of memory pool peak
 * snapshots and a GC time. The superclass constructor stores free, total and max first, then this
 * constructor fills the two added fields.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.8")
public class BasicMemoryStats_1_1 extends BasicMemoryStats_1_0 {

    public final List<? extends MemoryPoolSnapshot_1_0> peakSnapshots;
    public final long gcTime;

    @JsonCreator
    public BasicMemoryStats_1_1(long free, long total, long max, List<? extends MemoryPoolSnapshot_1_0> peakSnapshots, long gcTime) {
        super(free, total, max);
        // Only the element check is applied here, with no separate checkNotNull on the list as
        // AnnotationProcessorExecutionData_1_0 does.
        this.peakSnapshots = checkNonNullValues(peakSnapshots);
        this.gcTime = gcTime;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        // Added fields are printed before the inherited ones.
        return "BasicMemoryStats_1_1{" +
                "peakSnapshots=" + peakSnapshots +
                ", gcTime=" + gcTime +
                ", free=" + free +
                ", total=" + total +
                ", max=" + max +
                '}';
    }
}
