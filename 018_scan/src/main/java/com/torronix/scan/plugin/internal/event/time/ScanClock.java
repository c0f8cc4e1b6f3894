/*
 * Takes the current time from Gradle's BuildScanClock and numbers each issued time from an atomic
 * counter, so sequences stay unique across threads without a lock.
 */
package com.torronix.scan.plugin.internal.event.time;

import java.util.concurrent.atomic.AtomicInteger;

import org.gradle.internal.scan.time.BuildScanClock;

import com.torronix.scan.plugin.internal.core.time.EventTime;

public final class ScanClock implements Clock {

    private final BuildScanClock clock;
    private final AtomicInteger sequence = new AtomicInteger();

    ScanClock(BuildScanClock clock) {
        this.clock = clock;
    }

    @Override
    public EventTime issueNow() {
        return new EventTime(clock.getCurrentTime(), sequence.getAndIncrement());
    }

    @Override
    public EventTime issueAt(long reference) {
        return new EventTime(clock.getCurrentTime(), reference, sequence.getAndIncrement());
    }

    @Override
    public EventTime issuePreInit(long timestamp) {
        // Unlike the locked clock, this passes pre-init timestamps through unchanged, with no
        // capping or ordering.
        return issueFixed(timestamp);
    }

    public EventTime issueFixed(long timestamp) {
        return new EventTime(timestamp, sequence.getAndIncrement());
    }

}
