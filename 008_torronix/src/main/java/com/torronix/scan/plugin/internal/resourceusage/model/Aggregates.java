package com.torronix.scan.plugin.internal.resourceusage.model;

import com.torronix.scan.plugin.internal.resourceusage.data.ProcessLoad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The samples of the build, one slot per sample time in every list. A slot holds null until its
 * sampler wrote it, or MetricValue.UNAVAILABLE when the sampler failed. Written only on the
 * capturer's scheduler thread.
 */
public final class Aggregates {

    public static final List<ProcessLoad<Long>> NO_PROCESSES = Collections.emptyList();

    public final List<Long> timestamps = new ArrayList<>();
    public long totalMemory;
    public final List<Long> usedMemory = new ArrayList<>();
    public final List<Long> systemCpu = new ArrayList<>();
    public final List<Long> allCpu = new ArrayList<>();
    public final List<Long> selfCpu = new ArrayList<>();
    public final List<Long> descendantCpu = new ArrayList<>();
    public final List<Long> selfRss = new ArrayList<>();
    public final List<Long> descendantRss = new ArrayList<>();
    public final List<Long> diskReadRate = new ArrayList<>();
    public final List<Long> diskWriteRate = new ArrayList<>();
    public final List<Long> networkReceiveRate = new ArrayList<>();
    public final List<Long> networkSendRate = new ArrayList<>();
    public final List<List<ProcessLoad<Long>>> topByCpu = new ArrayList<>();
    public final List<List<ProcessLoad<Long>>> topByMemory = new ArrayList<>();

    /**
     * Opens the slot of a new sample time, every value not sampled yet.
     */
    public int indexFor(long timestampMillis) {
        int index = timestamps.size();
        timestamps.add(timestampMillis);
        for (List<Long> values : metrics()) {
            values.add(null);
        }
        topByCpu.add(NO_PROCESSES);
        topByMemory.add(NO_PROCESSES);
        return index;
    }

    public void setTopProcesses(int index, List<ProcessLoad<Long>> byCpu, List<ProcessLoad<Long>> byMemory) {
        topByCpu.set(index, byCpu);
        topByMemory.set(index, byMemory);
    }

    private List<List<Long>> metrics() {
        List<List<Long>> metrics = new ArrayList<>();
        Collections.addAll(metrics, usedMemory, systemCpu, allCpu, selfCpu, descendantCpu, selfRss, descendantRss,
            diskReadRate, diskWriteRate, networkReceiveRate, networkSendRate);
        return metrics;
    }
}
