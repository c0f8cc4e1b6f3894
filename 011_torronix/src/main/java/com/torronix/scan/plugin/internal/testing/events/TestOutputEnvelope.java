package com.torronix.scan.plugin.internal.testing.events;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * An event held back, with the time it happened, until it is known whether it is sent.
 */
final class TestOutputEnvelope<T extends EventData> {

    final Timestamp timestamp;
    final T event;

    TestOutputEnvelope(Timestamp timestamp, T event) {
        this.timestamp = timestamp;
        this.event = event;
    }
}
