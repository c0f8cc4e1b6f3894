package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.eventmodel.EventData;

/**
 * Takes the events of the build's scan, each with the time it happened.
 */
public interface EventSink {
    void emit(long timestamp, EventData data);
}
