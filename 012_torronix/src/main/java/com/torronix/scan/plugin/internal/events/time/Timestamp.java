package com.torronix.scan.plugin.internal.events.time;

/**
 * When an event happened: the wall-clock time in milliseconds since the epoch, as the scan
 * stores it.
 */
public final class Timestamp {

    public final long wallClock;

    private Timestamp(long wallClock) {
        this.wallClock = wallClock;
    }

    public static Timestamp of(long wallClock) {
        return new Timestamp(wallClock);
    }

    @Override
    public String toString() {
        return Long.toString(wallClock);
    }
}
