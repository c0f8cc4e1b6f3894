package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Sends events to the sink it was last switched to, at first the one it was created with.
 */
public final class SwitchableEventSink implements EventSink {

    private volatile EventSink target;

    public SwitchableEventSink(EventSink target) {
        this.target = target;
    }

    public void switchTo(EventSink newTarget) {
        this.target = newTarget;
    }

    @Override
    public void emit(Timestamp timestamp, EventData data) {
        target.emit(timestamp, data);
    }
}
