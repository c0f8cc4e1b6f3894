/*
 * Persists an event stream under a timestamp and loads one back.
 */
package com.torronix.scan.plugin.internal.events.store;

import com.torronix.scan.plugin.internal.event.EventStream;

public interface EventStore {

    void save(long timestamp, EventStream eventStream);

    EventStream load();

}
