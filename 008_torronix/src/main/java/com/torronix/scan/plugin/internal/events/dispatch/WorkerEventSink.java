/*
 * Wraps another EventSink so that each tag, value and link emission is not carried out
 * immediately. Instead it is submitted to the given Worker as a task that forwards the same
 * arguments to the delegate. When the delegate actually runs is therefore up to the Worker.
 */
package com.torronix.scan.plugin.internal.events.dispatch;

import com.torronix.scan.plugin.internal.sink.context.EventContext;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.io.Serializable;

final class WorkerEventSink implements EventSink {
    private final Worker worker;
    private final EventSink delegate;

    WorkerEventSink(Worker worker, EventSink delegate) {
        this.worker = worker;
        this.delegate = delegate;
    }

    @Override
    public void emitTag(EventContext timestamp, Tag tag) {
        // The lambda holds references to the context and tag, so the delegate sees them as they
        // are when the task runs.
        worker.submit((Runnable & Serializable) () -> delegate.emitTag(timestamp, tag));
    }

    @Override
    public void emitValue(EventContext timestamp, Value value) {
        worker.submit((Runnable & Serializable) () -> delegate.emitValue(timestamp, value));
    }

    @Override
    public void emitLink(EventContext timestamp, Link link) {
        worker.submit((Runnable & Serializable) () -> delegate.emitLink(timestamp, link));
    }

}
