package com.torronix.scan.agent.serialization.scan.event;

import com.torronix.scan.eventmodel.EventData;

/**
 * The scan event type of an event data class; null when the scan format has none for it.
 */
public interface EventTypeResolver {
    VersionedEventType resolve(Class<? extends EventData> dataClass);
}
