/*
 * Receives event data tagged with a timestamp; sendIfPresent lets callers pass a possibly null
 * payload, which is skipped.
 */
package com.torronix.scan.plugin.internal.event;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Receives timestamped event data.
 *
 */
public interface EventHandler {

    public void send(Timestamp timestamp, EventData data);

    public void sendIfPresent(Timestamp timestamp, @Nullable EventData data);

}
