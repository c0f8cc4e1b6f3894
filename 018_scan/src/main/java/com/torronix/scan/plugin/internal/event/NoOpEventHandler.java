/*
 * Discards every event. The shared NO_OP instance is what the dispatcher and writer thread switch
 * to once writing has failed, so later sends do nothing.
 */
package com.torronix.scan.plugin.internal.event;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.core.time.EventTime;

/**
 * A disabled event handler.
 *
 */
public final class NoOpEventHandler implements EventHandler {

    static final EventHandler NO_OP = new NoOpEventHandler();

    private NoOpEventHandler() {
    }

    @Override
    public void send(EventTime t, EventData data) {
    }

    @Override
    public void sendIfPresent(EventTime t, @Nullable EventData data) {
    }

}
