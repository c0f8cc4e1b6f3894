/*
 * Computes system-wide used memory as total minus available bytes. The memory is read on the
 * calling thread, while the write into the aggregates slot is handed to the update executor as a
 * task.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.scan.plugin.internal.dep.oshi.hardware.GlobalMemory;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;
import com.torronix.scan.plugin.internal.resourceusage.model.MetricValue;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public class MemorySampler extends BaseCollector {

    private final GlobalMemory memory;

    public MemorySampler(GlobalMemory memory, AggregateUpdateExecutor updateExecutor, AtomicBoolean collectingStopped) {
        super(updateExecutor, collectingStopped);
        this.memory = memory;
    }

    @Override
    protected void collect(Aggregates aggregates, int slot) {
        // Both values come from the same GlobalMemory. For example, 16000 total and 6000 available
        // store 10000.
        long usedMemory = memory.getTotal() - memory.getAvailable();
        updateExecutor.submitUpdate((Runnable & Serializable) () -> aggregates.usedMemory.set(slot, usedMemory));
    }

    @Override
    protected void recordFailure(Aggregates aggregates, int index) {
        // A failed sample leaves an explicit unavailable marker in the slot, so it does not hold a
        // number.
        aggregates.usedMemory.set(index, MetricValue.UNAVAILABLE);
    }

    @Override
    public String getName() {
        return "Memory";
    }
}
