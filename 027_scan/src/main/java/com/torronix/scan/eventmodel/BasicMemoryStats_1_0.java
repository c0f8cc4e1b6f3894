/*
 * Snapshot of three memory figures, free, total and max, stored as plain longs without validation.
 * Its PluginVersion range ends at 1.7, and BasicMemoryStats_1_1 extends this class from 1.8
 * onward.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.7")
public class BasicMemoryStats_1_0 implements EventData {

    public final long free;
    public final long total;
    public final long max;

    @JsonCreator
    public BasicMemoryStats_1_0(long free, long total, long max) {
        this.free = free;
        this.total = total;
        this.max = max;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        return "BasicMemoryStats_1_0{" +
                "free=" + free +
                ", total=" + total +
                ", max=" + max +
                '}';
    }

}
