/*
 * Issues event times from a monotonic, nanosecond-based millisecond timer with a shared sequence
 * counter, under a lock so concurrent callers get distinct sequences.
 */
package com.torronix.scan.plugin.internal.event.time;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.torronix.scan.plugin.internal.core.time.EventTime;

final class LockedClock implements Clock {

    private final BuildClockFactory timer;
    private final Lock lock = new ReentrantLock();

    private int sequence;
    private boolean initialized;
    /**
     * Starting at Long.MIN_VALUE lets the first pre-init timestamp pass the comparison below.
     */
    private long lastTimestamp = Long.MIN_VALUE;;

    LockedClock(ClockOrigin clockOrigin) {
        timer = new BuildClockFactory(clockOrigin);
    }

    @Override
    public EventTime issueNow() {
        lock.lock();
        try {
            initialized = true;
            return new EventTime(timer.elapsedMillis(), sequence++);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public EventTime issueAt(long reference) {
        lock.lock();
        try {
            initialized = true;
            return new EventTime(timer.elapsedMillis(), reference, sequence++);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public EventTime issuePreInit(long timestamp) {
        lock.lock();
        try {
            // issueNow and issueAt set initialized, so with assertions enabled this checks that
            // every pre-init call comes first.
            assert !initialized : "Cannot issue pre init timestamp after issuing post init timestamp";

            int sequence = this.sequence++;

            long startTimestamp = timer.startMillis;

            // Pre-init times are capped at the timer start and never move backwards. With a start
            // of 1000, inputs 900, 1200 and 800 yield 900, 1000 and 1000.
            if (timestamp >= lastTimestamp) {
                if (timestamp <= startTimestamp) {
                    lastTimestamp = timestamp;
                    return new EventTime(timestamp, sequence);
                } else {
                    lastTimestamp = startTimestamp;
                    return new EventTime(startTimestamp, sequence);
                }
            } else {
                return new EventTime(lastTimestamp, sequence);
            }
        } finally {
            lock.unlock();
        }
    }

}
