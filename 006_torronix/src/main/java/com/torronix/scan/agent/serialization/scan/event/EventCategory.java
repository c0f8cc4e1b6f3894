package com.torronix.scan.agent.serialization.scan.event;

/**
 * Category tag of the Gradle event types.
 */
public final class EventCategory {
    private EventCategory() {
    }
}
