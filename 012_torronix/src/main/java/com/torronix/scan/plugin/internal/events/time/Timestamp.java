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

    public static Timestamp now() {
        return of(System.currentTimeMillis());
    }

    /**
     * The time of an instant given in milliseconds since the epoch, such as one read from a
     * report, on the same clock as this timestamp.
     */
    public Timestamp at(long epochMillis) {
        return of(epochMillis);
    }

    /**
     * The earliest time after this one, for an event that must come after one at this time.
     */
    public Timestamp next() {
        return of(wallClock + 1);
    }

    @Override
    public String toString() {
        return Long.toString(wallClock);
    }
}
