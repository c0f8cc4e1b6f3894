/*
 * Turns cumulative per-device read and write byte counters into aggregate bytes-per-second rates
 * for one sample. Each call sums the counters by device key and compares them with the sums from
 * the previous call. Keys that are new, gone, or whose counters went down are skipped. The byte
 * delta is divided by the time between the newest device timestamps of the two calls. Subclasses
 * supply devices, keys, counters and timestamps, and receive the rates through updateRates on the
 * update executor.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

/**
 * Common collector logic for device read/write rates.
 */
// "DEV" is the device type
public abstract class DeviceRateCollector<DEV> extends BaseCollector {

    private static class ByteCounts {
        private final long readBytes;
        private final long writeBytes;

        ByteCounts(long readBytes, long writeBytes) {
            this.readBytes = readBytes;
            this.writeBytes = writeBytes;
        }
    }

    /**
     * Summed counters from the latest call, per key. Devices that share a key are added together.
     */
    private final Map<Object, ByteCounts> lastByDevice = new HashMap<>();
    /**
     * Starts at 0. On the first call the previous map is empty, so both byte deltas are 0 and both
     * rates are 0.
     */
    private long lastTimeMillis;

    DeviceRateCollector(BaseCollector.AggregateUpdateExecutor executor, AtomicBoolean collectingStopped) {
        super(executor, collectingStopped);
    }

    abstract List<DEV> listDevices();

    // 'key' is used as a map key and must implement equals() and hashCode()
    abstract Object deviceKey(DEV dev);

    abstract long readBytes(DEV dev);

    abstract long writeBytes(DEV dev);

    abstract long timeMillis(DEV dev);

    abstract void updateRates(long readRate, long writeRate, Aggregates aggregates, int index);

    @Override
    protected void collect(Aggregates aggregates, int index) {
        // Stays 0 when there are no devices. The time delta is then zero or negative, so both
        // rates are 0.
        long currentTimeMillis = 0;
        List<DEV> devices = listDevices();

        long lastReadBytes = 0;
        long currentReadBytes = 0;
        long lastWriteBytes = 0;
        long currentWriteBytes = 0;

        // copy the previous counts, then refill the map with the current ones
        Map<Object, ByteCounts> lastByDevice = new HashMap<>(this.lastByDevice);
        this.lastByDevice.clear();
        for (DEV dev: devices) {
            Object key = deviceKey(dev);
            this.lastByDevice.compute(key, (BiFunction<Object, ByteCounts, ByteCounts> & Serializable) (k, v) -> {
                if (v == null) {
                    return new ByteCounts(readBytes(dev), writeBytes(dev));
                } else {
                    return new ByteCounts(readBytes(dev) + v.readBytes, writeBytes(dev) + v.writeBytes);
                }
            });
            currentTimeMillis = Math.max(currentTimeMillis, timeMillis(dev));
        }
        // count only devices that have not "reset" since the last measurement
        for (Map.Entry<Object, ByteCounts> entry : lastByDevice.entrySet()) {
            Object key = entry.getKey();
            ByteCounts lastCount = entry.getValue();
            ByteCounts counts = this.lastByDevice.get(key);
            if (counts != null) {
                // For example, 500 read bytes last time and 200 now means the counter went back,
                // so the device is excluded.
                if (lastCount.readBytes > counts.readBytes || lastCount.writeBytes > counts.writeBytes) {
                    // ignore this device - it has likely been reset
                    continue;
                }
                lastReadBytes += lastCount.readBytes;
                currentReadBytes += counts.readBytes;
                lastWriteBytes += lastCount.writeBytes;
                currentWriteBytes += counts.writeBytes;
            }
        }

        long deltaReadBytes = currentReadBytes - lastReadBytes;
        long deltaWriteBytes = currentWriteBytes - lastWriteBytes;
        long deltaTimeMillis = currentTimeMillis - lastTimeMillis;
        // For example, 3,000,000 more bytes over 1500 ms give 3,000,000 / 1.5 = 2,000,000 bytes
        // per second.
        long readRate = bytesPerSecond(deltaReadBytes, deltaTimeMillis);
        long writeRate = bytesPerSecond(deltaWriteBytes, deltaTimeMillis);

        lastTimeMillis = currentTimeMillis;

        // The rates are computed on the collector thread, but only written to the aggregates on
        // the update thread.
        updateExecutor.submitUpdate((Runnable & Serializable) () -> updateRates(readRate, writeRate, aggregates, index));
    }

    /**
     * The result is truncated toward zero. A non-positive interval, such as the same timestamp
     * twice, gives 0.
     */
    private static long bytesPerSecond(long deltaReadBytes, long deltaTimeMillis) {
        // can only report something if we have at least two data points to compare
        return deltaTimeMillis > 0 ? (long) (deltaReadBytes / (deltaTimeMillis / 1000d)) : 0;
    }


}
