/*
 * Picks milliseconds, seconds or minutes with seconds, depending on size.
 */
package com.torronix.enterprise.java.format;

import java.time.Duration;

/**
 * Formats durations for messages, e.g. "1.5s", "250ms" or "2m 5s".
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static String format(Duration duration) {
        long millis = duration.toMillis();
        if (millis < 1000) {
            return millis + "ms";
        }
        if (millis < 60_000) {
            return (millis % 1000 == 0 ? String.valueOf(millis / 1000) : String.valueOf(millis / 1000.0)) + "s";
        }
        // Leftover milliseconds are dropped: 125999 ms gives 2 minutes and 5 seconds, "2m 5s".
        return (millis / 60_000) + "m " + (millis % 60_000) / 1000 + "s";
    }
}
