/*
 * Immutable snapshot of sampled resource use that Jackson builds through its one constructor;
 * every list is stored as passed, and the series line up with timestamps only by position.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.resourceusage.ResourceUsageProcess_1_0;

import java.util.List;

/**
 * The machine's and the build's use of resources over the build, sampled about once a second.
 * Every series has one value per sample time: null where not sampled, -1 where sampling failed.
 * CPU values are percents of all processors, memory values bytes, rates bytes per second. The top
 * processes of each sample are indices into processes, with their values beside them.
 */
public class ResourceUsage_2_0 implements EventData {

    /**
     * Position i here is the sample time for position i of each per-sample series below and of the
     * four top-process lists.
     */
    public final List<Long> timestamps;
    /**
     * This is a single value for the whole build, not a series.
     */
    public final long totalMemory;
    public final List<Long> usedMemory;
    public final List<Long> systemCpu;
    public final List<Long> allProcessesCpu;
    public final List<Long> buildProcessCpu;
    public final List<Long> buildChildProcessesCpu;
    public final List<Long> buildProcessMemory;
    public final List<Long> buildChildProcessesMemory;
    public final List<Long> diskReadRate;
    public final List<Long> diskWriteRate;
    public final List<Long> networkReceiveRate;
    public final List<Long> networkSendRate;
    /**
     * This is the table that the top-process lists point into by index.
     */
    public final List<ResourceUsageProcess_1_0> processes;
    /**
     * For sample i this is a list of indices into processes, and topProcessesByCpuValues at i
     * holds the matching values in the same order; for example, indices [5, 0] with values [40,
     * 12] mean processes.get(5) used 40 and processes.get(0) used 12 percent at that sample.
     */
    public final List<List<Integer>> topProcessesByCpu;
    public final List<List<Long>> topProcessesByCpuValues;
    /**
     * This uses the same pairing as the CPU lists, but with memory values.
     */
    public final List<List<Integer>> topProcessesByMemory;
    public final List<List<Long>> topProcessesByMemoryValues;

    @JsonCreator
    public ResourceUsage_2_0(
        List<Long> timestamps,
        long totalMemory,
        List<Long> usedMemory,
        List<Long> systemCpu,
        List<Long> allProcessesCpu,
        List<Long> buildProcessCpu,
        List<Long> buildChildProcessesCpu,
        List<Long> buildProcessMemory,
        List<Long> buildChildProcessesMemory,
        List<Long> diskReadRate,
        List<Long> diskWriteRate,
        List<Long> networkReceiveRate,
        List<Long> networkSendRate,
        List<ResourceUsageProcess_1_0> processes,
        List<List<Integer>> topProcessesByCpu,
        List<List<Long>> topProcessesByCpuValues,
        List<List<Integer>> topProcessesByMemory,
        List<List<Long>> topProcessesByMemoryValues
    ) {
        // No check makes the series as long as timestamps, so their alignment rests on the code
        // that builds the event.
        this.timestamps = timestamps;
        this.totalMemory = totalMemory;
        this.usedMemory = usedMemory;
        this.systemCpu = systemCpu;
        this.allProcessesCpu = allProcessesCpu;
        this.buildProcessCpu = buildProcessCpu;
        this.buildChildProcessesCpu = buildChildProcessesCpu;
        this.buildProcessMemory = buildProcessMemory;
        this.buildChildProcessesMemory = buildChildProcessesMemory;
        this.diskReadRate = diskReadRate;
        this.diskWriteRate = diskWriteRate;
        this.networkReceiveRate = networkReceiveRate;
        this.networkSendRate = networkSendRate;
        this.processes = processes;
        this.topProcessesByCpu = topProcessesByCpu;
        this.topProcessesByCpuValues = topProcessesByCpuValues;
        this.topProcessesByMemory = topProcessesByMemory;
        this.topProcessesByMemoryValues = topProcessesByMemoryValues;
    }

    @Override
    public String toString() {
        // Prints only the sample and process counts, not the series; size() is called on
        // timestamps and processes, so both must be non-null here.
        return "ResourceUsage_2_0{samples=" + timestamps.size() + ", totalMemory=" + totalMemory + ", processes=" + processes.size() + '}';
    }
}
