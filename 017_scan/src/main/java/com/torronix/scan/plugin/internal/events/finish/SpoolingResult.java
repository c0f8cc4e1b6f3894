package com.torronix.scan.plugin.internal.events.finish;

import com.torronix.scan.plugin.internal.events.EventStream;

/**
 * What spooling a build's events left: the stream, or null when the events could not be gathered.
 */
public final class SpoolingResult {

    private final EventStream events;

    public SpoolingResult(EventStream events) {
        this.events = events;
    }

    public EventStream getEvents() {
        return events;
    }
}
