package com.torronix.scan.plugin.internal.events.spool;

import com.torronix.scan.plugin.internal.event.EventStream;

import java.util.List;

/**
 * A result of spooling a stream of events to a file.
 *
 * A result is one of the following:
 *
 * - a {@link EventStream} representing the successfully spooled stream [getSource]
 * - a {@link Throwable} representing an error that occurred while spooling [getThrowable]
 * - a list of {@link Throwable}s representing several errors [getThrowables]
 *
 */
public final class SpoolResult {

    /**
     * Each factory sets exactly one field. The getters for the other two return null.
     */
    private final Throwable throwable;
    private final List<? extends Throwable> throwables;
    private final EventStream source;

    private SpoolResult(Throwable throwable, List<? extends Throwable> throwables, EventStream source) {
        this.throwable = throwable;
        this.throwables = throwables;
        this.source = source;
    }

    public static SpoolResult ofStream(EventStream createdStream) {
        return new SpoolResult(null, null, createdStream);
    }

    public static SpoolResult ofThrowable(Throwable t) {
        return new SpoolResult(t, null, null);
    }

    /**
     * The list is stored as given. Later changes to it show through getThrowables.
     */
    public static SpoolResult ofThrowables(List<? extends Throwable> t) {
        return new SpoolResult(null, t, null);
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public List<? extends Throwable> getThrowables() {
        return throwables;
    }

    public EventStream getSource() {
        return source;
    }
}
