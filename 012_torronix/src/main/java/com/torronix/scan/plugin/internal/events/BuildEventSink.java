package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * An event sink whose events may be prepared now, which fixes their place in the scan, and written
 * later.
 */
public interface BuildEventSink extends EventSink {

    <T extends EventData> EventCommitHandle prepareEvent(Timestamp timestamp, T eventData);

    <T extends EventData> TypedEventHandle<T> prepareStream(Timestamp timestamp);

    @Override
    void send(Timestamp timestamp, EventData eventData);

    @Override
    default void emit(Timestamp timestamp, EventData data) {
        send(timestamp, data);
    }

    /**
     * Writes the prepared event.
     */
    interface EventCommitHandle {
        void commit();
    }

    /**
     * Writes the data given, in the place prepared.
     */
    interface TypedEventHandle<T extends EventData> {
        void emit(T data);
    }
}
