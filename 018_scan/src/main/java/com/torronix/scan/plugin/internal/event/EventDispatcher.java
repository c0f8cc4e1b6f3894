/*
 * Turns each timestamped piece of event data into an Event and appends it to the owning writer's
 * spooler. A failed append disables further dispatch for that writer.
 */
package com.torronix.scan.plugin.internal.event;

import com.torronix.scan.eventmodel.Event;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.core.time.EventTime;

/**
 * The primary event handler that writes events to the stream spooler.
 *
 */
final class EventDispatcher implements EventHandler {

    private EventWriter writer;

    EventDispatcher(EventWriter writer) {
        this.writer = writer;
    }

    @Override
    public void send(EventTime t, EventData data) {
        try {
            writer.stream.append2(Event.create(t.timestamp, t.reference, t.sequence, data));
        } catch (Throwable t2) {
            // Only the first failure is kept. Swapping in the no-op listener makes later actions
            // on the writer thread drop their events.
            writer.failure.compareAndSet(null, t2);
            writer.listener = NoOpEventHandler.NO_OP;
        }
    }

    @Override
    public void sendIfPresent(EventTime timestamp, @Nullable EventData data) {
        if (data != null) {
            send(timestamp, data);
        }
    }

}
