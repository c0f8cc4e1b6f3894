package com.torronix.ratpack.timing;

import com.google.inject.ImplementedBy;

import java.time.Instant;

/**
 * Component which provides the start time of the Ratpack service instance.
 */
@ImplementedBy(ProcessStartTime.class)
public interface StartTimeSource {

    /**
     * {@link Instant} indicating when the JVM was started.
     *
     * @return time the JVM was started
     */
    Instant getStartTime();
}
