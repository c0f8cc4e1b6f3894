package com.torronix.scan.plugin.internal.time.clock;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * The time now, on the clock of the build's events.
 */
public interface Clock {
    Timestamp now();

    default Timestamp currentTime() {
        return now();
    }
}
