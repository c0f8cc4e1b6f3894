/*
 * Feeds the counters of a fixed list of network interfaces into the shared device-rate collection,
 * with received bytes on the read side and sent bytes on the write side. Each device is keyed by
 * its interface name and timed by its own counter timestamp. Every listing first refreshes each
 * interface, so the counters read afterwards belong to this sample. The resulting rates, or
 * UNAVAILABLE on failure, land at the sample's index in the receive and send lists of Aggregates.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.scan.plugin.internal.dep.oshi.hardware.NetworkIF;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;
import com.torronix.scan.plugin.internal.resourceusage.model.MetricValue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Samples the bytes per second received and sent over all network interfaces.
 */
public class NetworkSampler extends DeviceRateCollector<NetworkIF> {

    private final List<NetworkIF> interfaces;

    public NetworkSampler(List<NetworkIF> interfaces, AggregateUpdateExecutor updateExecutor, AtomicBoolean collectingStopped) {
        super(updateExecutor, collectingStopped);
        this.interfaces = interfaces;
    }

    @Override
    List<NetworkIF> listDevices() {
        // The same interface objects are listed at every sample, so without this in-place refresh
        // each sample would see the counters of the previous update.
        interfaces.forEach(NetworkIF::updateAttributes);
        return interfaces;
    }

    @Override
    Object deviceKey(NetworkIF networkInterface) {
        // Two interfaces reporting the same name would share one device key.
        return networkInterface.getName();
    }

    @Override
    long readBytes(NetworkIF networkInterface) {
        return networkInterface.getBytesRecv();
    }

    @Override
    long writeBytes(NetworkIF networkInterface) {
        return networkInterface.getBytesSent();
    }

    @Override
    long timeMillis(NetworkIF networkInterface) {
        // The time the counters were last refreshed by updateAttributes, not the time of this
        // call.
        return networkInterface.getTimeStamp();
    }

    @Override
    void updateRates(long readRate, long writeRate, Aggregates aggregates, int index) {
        aggregates.networkReceiveRate.set(index, readRate);
        aggregates.networkSendRate.set(index, writeRate);
    }

    @Override
    protected void recordFailure(Aggregates aggregates, int index) {
        // UNAVAILABLE (-1) tells a failed sample apart from null, which means not sampled yet.
        // Both directions are set so neither slot stays null.
        aggregates.networkReceiveRate.set(index, MetricValue.UNAVAILABLE);
        aggregates.networkSendRate.set(index, MetricValue.UNAVAILABLE);
    }

    @Override
    public String getName() {
        return "Network";
    }
}
