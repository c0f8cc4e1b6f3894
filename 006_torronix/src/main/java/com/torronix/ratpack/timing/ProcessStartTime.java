package com.torronix.ratpack.timing;

import com.google.common.annotations.VisibleForTesting;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.time.Instant;

import javax.inject.Singleton;

/**
 * {@link StartTimeSource} which uses the JVM start time.
 *
 * <strong>Note</strong>: {@link RuntimeMXBean#getStartTime()} reports the start time of the virtual machine
 * in milliseconds since the epoch.
 */
@Singleton
public final class ProcessStartTime implements StartTimeSource {

    public final Instant startTime;

    public ProcessStartTime() {
        this(ManagementFactory.getRuntimeMXBean());
    }

    /**
     * Lets tests supply a bean with a fixed start time.
     */
    @VisibleForTesting
    ProcessStartTime(RuntimeMXBean runtimeMXBean) {
        // Read once at construction, so every call to getStartTime returns the same value; the
        // bean reports milliseconds since the epoch.
        this.startTime = Instant.ofEpochMilli(runtimeMXBean.getStartTime());
    }

    @Override
    public Instant getStartTime() {
        return startTime;
    }
}
