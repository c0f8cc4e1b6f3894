package com.torronix.scan.plugin.internal.event;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.core.time.EventTime;

/**
 * Receives timestamped event data.
 *
 */
public interface EventHandler {

    public void send(EventTime timestamp, EventData data);

    /**
     * Same as send, but does nothing when data is null.
     */
    public void sendIfPresent(EventTime timestamp, @Nullable EventData data);

}
