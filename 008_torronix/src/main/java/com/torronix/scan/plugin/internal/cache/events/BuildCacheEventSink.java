package com.torronix.scan.plugin.internal.cache.events;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.graph.node.ExecutionRef;
import com.torronix.scan.plugin.internal.ids.IdRef;

import java.util.function.Function;

/**
 * Where the build cache events of an execution go: the scan's event sink.
 */
public final class BuildCacheEventSink {

    private final EventSink eventSink;

    public BuildCacheEventSink(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    Dispatcher sinkFor(ExecutionRef execution) {
        return eventSink::emit;
    }

    Dispatcher sinkFor(IdRef<CacheOperationInfo> operation) {
        return sinkFor(operation.key.execution);
    }

    /**
     * The event is made for the execution (null outside one) when it is sent.
     */
    void dispatchFor(ExecutionRef execution, Timestamp timestamp, Function<ExecutionRef, EventData> event) {
        sinkFor(execution).dispatch(timestamp, event.apply(execution));
    }

    interface Dispatcher {
        void dispatch(Timestamp timestamp, EventData data);
    }
}
