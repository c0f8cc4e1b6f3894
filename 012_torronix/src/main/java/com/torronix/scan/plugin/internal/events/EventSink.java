package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Takes the events of the build's scan, each with the time it happened; the event actions of the
 * build-start capture send to it as their handler.
 */
public interface EventSink extends EventHandler {
    void emit(Timestamp timestamp, EventData data);

    @Override
    default void send(Timestamp timestamp, EventData data) {
        emit(timestamp, data);
    }

    @Override
    default void sendIfPresent(Timestamp timestamp, EventData data) {
        if (data != null) {
            emit(timestamp, data);
        }
    }
}
