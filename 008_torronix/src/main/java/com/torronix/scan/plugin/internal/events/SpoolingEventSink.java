/*
 * Turns events into ScanEvent records and hands them to a spooler, tagging each with an ordinal
 * from a per-instance counter. The ordinal is taken when an event is prepared or sent, not when it
 * is spooled, so a deferred commit keeps the number it got when it was prepared.
 */
package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.agent.serialization.scan.event.EventTypeResolver;
import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.events.spool.EventSpooler;

import java.io.Serializable;

public final class SpoolingEventSink implements BuildEventSink {

    private final EventSpooler spooler;
    private final EventTypeResolver versionedResolver;

    /**
     * This counter is not synchronized. Each prepare or send takes one value: prepareEvent gets 0
     * and a later send gets 1, even if the prepared event is committed after the send.
     */
    private int ordinalCounter;

    public SpoolingEventSink(EventSpooler spooler, EventTypeResolver versionedEventTypeResolver) {
        this.spooler = spooler;
        this.versionedResolver = versionedEventTypeResolver;
    }

    @Override
    public <T extends EventData> EventCommitHandle prepareEvent(Timestamp timestamp, T eventData) {
        int ordinal = nextOrdinal();
        return (EventCommitHandle & Serializable) () -> {
            spool(timestamp, ordinal, eventData);
        };
    }

    @Override
    public <T extends EventData> TypedEventHandle<T> prepareStream(Timestamp timestamp) {
        int ordinal = nextOrdinal();
        return (TypedEventHandle<T> & Serializable) (T data) -> {
            spool(timestamp, ordinal, data);
        };
    }

    @Override
    public void send(Timestamp timestamp, EventData eventData) {
        spool(timestamp, nextOrdinal(), eventData);
    }

    private int nextOrdinal() {
        return ordinalCounter++;
    }

    private void spool(Timestamp timestamp, int ordinal, EventData eventData) {
        // The event type is resolved from the data's runtime class, and only the wall-clock part
        // of the timestamp is used.
        spooler.spool(new ScanEvent<>(versionedResolver.resolve(eventData.getClass()), timestamp.wallClock, null, ordinal, eventData));
    }
}
