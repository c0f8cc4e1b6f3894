/*
 * Immutable record of memory figures built by Jackson through the annotated constructor: a max
 * value, a list of per-pool peak snapshots and a GC time, all exposed as public final fields and
 * printed by toString.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;

import java.util.List;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BasicMemoryStats implements Reportable {
  public final long max;
  public final List<? extends MemoryPoolSnapshot_1_0> peakSnapshots;
  public final long gcTime;

  @JsonCreator
  public BasicMemoryStats(long max, List<? extends MemoryPoolSnapshot_1_0> peakSnapshots, long gcTime) {
    this.max = max;
    // The snapshot list goes through Preconditions2.copyList instead of being stored directly. The
    // wildcard field type lets elements be read as MemoryPoolSnapshot_1_0 but blocks adding
    // anything but null through the field.
    this.peakSnapshots = Preconditions2.copyList(peakSnapshots);
    this.gcTime = gcTime;
  }

  @Override
  public String toString() {
    return "MvnBasicMemoryStats_1_0{" +
        "max=" + max +
        ", peakSnapshots=" + peakSnapshots +
        ", gcTime=" + gcTime +
        '}';
  }
}
