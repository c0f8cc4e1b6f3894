package com.torronix.enterprise.util.time;

import java.time.Duration;

/**
 * Comparisons and arithmetic on durations.
 */
public final class DurationMath {

    private DurationMath() {
    }

    /**
     * Whether the first duration is longer than the second.
     */
    public static boolean exceeds(Duration duration, Duration limit) {
        return duration.compareTo(limit) > 0;
    }

    /**
     * Whether the whole splits into a whole number of parts; a zero part never does.
     */
    public static boolean isWholeMultiple(Duration whole, Duration part) {
        return !part.isZero() && whole.toNanos() % part.toNanos() == 0;
    }
}
