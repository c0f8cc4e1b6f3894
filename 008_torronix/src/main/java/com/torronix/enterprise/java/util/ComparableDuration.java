/*
 * Wraps a Duration so that a comparison reads as a sentence.
 */
package com.torronix.enterprise.java.util;

import java.time.Duration;

/**
 * A duration read as a comparison: {@code ComparableDuration.of(idle).isLongerThan(timeout)}.
 */
public final class ComparableDuration {

    private final Duration duration;

    private ComparableDuration(Duration duration) {
        this.duration = duration;
    }

    public static ComparableDuration of(Duration duration) {
        return new ComparableDuration(duration);
    }

    public boolean isLongerThan(Duration other) {
        // Strictly longer: equal durations give false, e.g. 5s against 5s.
        return duration.compareTo(other) > 0;
    }

}
