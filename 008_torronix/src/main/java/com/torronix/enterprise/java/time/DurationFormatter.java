package com.torronix.enterprise.java.time;

import java.time.Duration;

/**
 * Durations for people to read, largest unit first: {@code 1h 2m 3.456s}, {@code 45s}, {@code 120ms}.
 */
public final class DurationFormatter {

    public static String format(Duration duration) {
        if (duration.compareTo(Duration.ofSeconds(1)) < 0) {
            return duration.toMillis() + "ms";
        }
        StringBuilder result = new StringBuilder();
        if (duration.toHours() > 0) {
            result.append(duration.toHours()).append("h ");
        }
        if (duration.toMinutes() > 0) {
            result.append(duration.toMinutes() % 60).append("m ");
        }
        long millis = duration.toMillis() % 1000;
        result.append(duration.getSeconds() % 60);
        if (millis > 0) {
            result.append('.').append(String.format("%03d", millis).replaceAll("0+$", ""));
        }
        return result.append('s').toString();
    }

    private DurationFormatter() {
    }

}
