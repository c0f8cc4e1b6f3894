/*
 * Each add call reads the clock once, builds the matching action object, and gives that object's
 * execute method to the worker together with the event sink.
 */
package com.torronix.scan.plugin.internal.userdata;

import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.util.function.LongSupplier;

/**
 * Turns accepted user data into event actions on the worker, run against the event sink, each
 * stamped with the clock time of the add call.
 */
final class PublishingUserDataSink implements UserDataSink {

    private final Worker worker;
    private final EventSink sink;
    /**
     * Supplies the raw long passed to Timestamp.of.
     */
    private final LongSupplier clock;

    PublishingUserDataSink(Worker worker, EventSink sink, LongSupplier clock) {
        this.worker = worker;
        this.sink = sink;
        this.clock = clock;
    }

    @Override
    public final void addTag(String tag) {
        Timestamp eventTime = Timestamp.of(clock.getAsLong());
        // The method reference evaluates new UserTagAction(...) right away, so the tag and time
        // are fixed in the action now; only the execute call is left to the worker.
        worker.enqueue(sink, new UserTagAction(
                eventTime,
                tag
            )::execute);
    }

    @Override
    public final void addValue(String name, String value) {
        Timestamp eventTime = Timestamp.of(clock.getAsLong());
        // Same pattern as addTag; the value may be null here, because validation upstream checks
        // only the key.
        worker.enqueue(sink, new UserNamedValueAction(
                eventTime,
                name,
                value
            )::execute);
    }

    @Override
    public final void addLink(String label, String url) {
        Timestamp eventTime = Timestamp.of(clock.getAsLong());
        worker.enqueue(sink, new UserLinkAction(
                eventTime,
                label,
                url
            )::execute);
    }
}
