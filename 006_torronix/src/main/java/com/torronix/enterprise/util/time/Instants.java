package com.torronix.enterprise.util.time;

import java.time.Instant;

/**
 * Comparisons of instants.
 */
public final class Instants {

    private Instants() {
    }

    public static Instant min(Instant a, Instant b) {
        return a.isBefore(b) ? a : b;
    }

    public static Instant max(Instant a, Instant b) {
        return a.isAfter(b) ? a : b;
    }
}
