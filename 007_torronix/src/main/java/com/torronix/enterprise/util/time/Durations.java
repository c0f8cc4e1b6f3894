package com.torronix.enterprise.util.time;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

/**
 * Durations as the scan records them: in whole milliseconds.
 */
public final class Durations {

    public static Duration normalize(Duration duration) {
        return duration.truncatedTo(ChronoUnit.MILLIS);
    }

    public static boolean isShorterThan(Duration duration, Duration other) {
        return duration.compareTo(other) < 0;
    }

    private Durations() {
    }
}
