/*
 * Picks the earlier or later of two instants, and gives an instant's calendar date in UTC.
 */
package com.torronix.enterprise.util.time;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * Comparisons of instants, and their UTC dates.
 */
public final class Instants {

    private Instants() {
    }

    public static Instant min(Instant a, Instant b) {
        // For equal instants isBefore is false, so b is returned; max likewise returns b on a tie.
        return a.isBefore(b) ? a : b;
    }

    public static Instant max(Instant a, Instant b) {
        return a.isAfter(b) ? a : b;
    }

    public static LocalDate toLocalDate(Instant instant) {
        return instant.atZone(ZoneOffset.UTC).toLocalDate();
    }
}
