/*
 * Builds the same timestamped, ordinal-numbered envelopes as the consuming emitter but passes each
 * one to an event spooler instead. Ordinals come from one counter shared by immediate and deferred
 * emission. They are fixed when emit or deferred is called, not when a deferred emission finally
 * runs.
 */
package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.agent.serialization.scan.eventtype.EventEnvelope;
import com.torronix.scan.agent.serialization.scan.eventtype.VersionedEventTypeResolver;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.spool.EventSpooler;
import com.torronix.scan.plugin.internal.events.time.EventTimestamp;

public final class SpoolingEventEmitter implements EventEmitter {
    private final EventSpooler spooler;
    private final VersionedEventTypeResolver versionedEventTypeResolver;
    private int sequence;

    public SpoolingEventEmitter(EventSpooler spooler, VersionedEventTypeResolver versionedEventTypeResolver) {
        this.spooler = spooler;
        this.versionedEventTypeResolver = versionedEventTypeResolver;
    }

    @Override
    public <T extends EventData> PendingEmission deferred(EventTimestamp timestamp, T data) {
        int ordinal = nextOrdinal();
        return () -> emit(timestamp, ordinal, data);
    }

    @Override
    public <T extends EventData> DataEmitter<T> deferred(EventTimestamp timestamp) {
        int ordinal = nextOrdinal();
        return data -> emit(timestamp, ordinal, data);
    }

    @Override
    public void emit(EventTimestamp timestamp, EventData data) {
        emit(timestamp, nextOrdinal(), data);
    }

    private int nextOrdinal() {
        return sequence++;
    }

    /**
     * Unlike the consuming emitter, nothing is caught here, so a failure resolving the event type
     * or spooling propagates to whoever triggered the emission, including whoever runs a deferred
     * lambda.
     */
    private void emit(EventTimestamp timestamp, int ordinal, EventData data) {
        spooler.spool(
            EventEnvelope.of(
                timestamp.millis,
                timestamp.nanos,
                ordinal,
                data,
                versionedEventTypeResolver.resolve(data.getClass())
            )
        );
    }
}
