/*
 * Discards every event. Handles it returns do nothing when committed or given data, and send
 * ignores its input, so it can stand wherever a sink is required.
 */
package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.io.Serializable;

/**
 * No-op implementation that discards all events.
 */
public final class NullEventSink implements BuildEventSink {

    /**
     * This is the only instance, because the constructor is private.
     */
    public static final NullEventSink INSTANCE = new NullEventSink();

    private NullEventSink() {
    }

    @Override
    public <T extends EventData> EventCommitHandle prepareEvent(Timestamp timestamp, T eventData) {
        return (EventCommitHandle & Serializable) () -> {};
    }

    @Override
    public <T extends EventData> TypedEventHandle<T> prepareStream(Timestamp timestamp) {
        return (TypedEventHandle<T> & Serializable) (T data) -> {};
    }

    @Override
    public void send(Timestamp timestamp, EventData eventData) {}
}
