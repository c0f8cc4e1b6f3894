package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Takes the events of the build's scan, each with the time it happened.
 */
public interface EventSink {
    void emit(Timestamp timestamp, EventData data);

    default void send(Timestamp timestamp, EventData data) {
        emit(timestamp, data);
    }

    /**
     * Same as send, but does nothing when data is null.
     */
    default void sendIfPresent(Timestamp timestamp, EventData data) {
        if (data != null) {
            emit(timestamp, data);
        }
    }
}
