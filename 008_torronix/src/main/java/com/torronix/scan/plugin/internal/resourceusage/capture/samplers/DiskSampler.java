/*
 * Supplies the disk-specific parts of a device rate collector: the list of disks, a key that
 * matches a disk between samples, its cumulative read and write byte counters, and the time of
 * that reading. updateRates receives the two rates and stores them in the disk read and write
 * series at the sample's slot.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.scan.plugin.internal.dep.oshi.hardware.HWDiskStore;
import com.torronix.scan.plugin.internal.dep.oshi.hardware.HardwareAbstractionLayer;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;
import com.torronix.scan.plugin.internal.resourceusage.model.MetricValue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Samples the bytes per second read from and written to all disks.
 */
public class DiskSampler extends DeviceRateCollector<HWDiskStore> {

    private final HardwareAbstractionLayer hardware;

    public DiskSampler(HardwareAbstractionLayer hardware, AggregateUpdateExecutor updateExecutor, AtomicBoolean collectingStopped) {
        super(updateExecutor, collectingStopped);
        this.hardware = hardware;
    }

    @Override
    List<HWDiskStore> listDevices() {
        // Each listing reads the disks' counters afresh.
        return hardware.getDiskStores();
    }

    @Override
    Object deviceKey(HWDiskStore disk) {
        // Disks are matched between samples by name, so two disks reporting the same name share
        // one key.
        return disk.getName();
    }

    @Override
    long readBytes(HWDiskStore disk) {
        return disk.getReadBytes();
    }

    @Override
    long writeBytes(HWDiskStore disk) {
        return disk.getWriteBytes();
    }

    @Override
    long timeMillis(HWDiskStore disk) {
        // The disk's own time of its counter reading, in milliseconds.
        return disk.getTimeStamp();
    }

    @Override
    void updateRates(long readRate, long writeRate, Aggregates aggregates, int index) {
        aggregates.diskReadRate.set(index, readRate);
        aggregates.diskWriteRate.set(index, writeRate);
    }

    @Override
    protected void recordFailure(Aggregates aggregates, int index) {
        // A failed sample marks both series unavailable at this slot rather than leaving the slot
        // as it was.
        aggregates.diskReadRate.set(index, MetricValue.UNAVAILABLE);
        aggregates.diskWriteRate.set(index, MetricValue.UNAVAILABLE);
    }

    @Override
    public String getName() {
        return "Disk";
    }
}
