/*
 * Turns event data into envelopes and hands each one straight to an event consumer. Each envelope
 * carries a timestamp, a per-emitter ordinal and the resolved versioned event type. Immediate and
 * deferred emission share one counter, and the ordinal is taken when emit or deferred is called,
 * so a deferred emission keeps its place in the sequence however late it runs. Closing the emitter
 * closes the consumer.
 */
package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.agent.serialization.scan.eventtype.EventConsumer;
import com.torronix.scan.agent.serialization.scan.eventtype.EventEnvelope;
import com.torronix.scan.agent.serialization.scan.eventtype.VersionedEventTypeResolver;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.Exceptions;
import com.torronix.scan.plugin.internal.events.time.EventTimestamp;
import com.torronix.scan.plugin.internal.logging.LoggingController;

public final class ConsumingEventEmitter implements EventEmitter, AutoCloseable {
    private final VersionedEventTypeResolver versionedEventTypeResolver;
    private final EventConsumer eventConsumer;
    private final LoggingController loggingController;

    /**
     * Next ordinal to hand out, starting at 0 and incremented once per emit or deferred call.
     */
    private int sequence;

    public ConsumingEventEmitter(
        VersionedEventTypeResolver versionedEventTypeResolver,
        EventConsumer eventConsumer,
        LoggingController loggingController
    ) {
        this.versionedEventTypeResolver = versionedEventTypeResolver;
        this.eventConsumer = eventConsumer;
        this.loggingController = loggingController;
    }

    @Override
    public <T extends EventData> PendingEmission deferred(EventTimestamp timestamp, T data) {
        // The ordinal is reserved here rather than inside the lambda. For example, deferred takes
        // 0 and a later emit takes 1, and running the pending emission afterwards still sends
        // ordinal 0.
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

    @Override
    public void close() {
        try {
            eventConsumer.close();
        } catch (Exception e) {
            throw Exceptions.propagate(e);
        }

    }

    private void emit(EventTimestamp timestamp, int ordinal, EventData data) {
        try {
            EventEnvelope eventEnvelope = EventEnvelope.of(
                timestamp.millis,
                timestamp.nanos,
                ordinal,
                data,
                versionedEventTypeResolver.resolve(data.getClass())
            );

            eventConsumer.accept(eventEnvelope);
        } catch (Throwable throwable) {
            // Any failure in type resolution or in the consumer is logged and swallowed, so
            // emitting never throws to the caller.
            loggingController.error(throwable.getMessage());
        }
    }

    private int nextOrdinal() {
        return sequence++;
    }
}
