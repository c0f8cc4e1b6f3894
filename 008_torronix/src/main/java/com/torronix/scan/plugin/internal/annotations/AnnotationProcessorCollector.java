/*
 * Assigns numeric ids to annotation processors and gathers their executions for one report. The
 * ids come from an EventCollector whose consumer emits a Type event to the sink, carrying the
 * entry's id, class name and type. AnnotationProcessorReporter calls keyToId and then addExecution
 * for each processor, and toData packages the collected list.
 */
package com.torronix.scan.plugin.internal.annotations;

import com.torronix.scan.eventmodel.AnnotationProcessorExecutionData_1_0;
import com.torronix.scan.eventmodel.AnnotationProcessorExecution_1_0;
import com.torronix.scan.model.event.Type;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.ids.EventCollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class AnnotationProcessorCollector {

    private final EventCollector<AnnotationProcessorKey> processorCollector;
    private final List<AnnotationProcessorExecution_1_0> executions = new ArrayList<>();

    public AnnotationProcessorCollector(BuildEventSink eventSink) {
        this.processorCollector = EventCollector.create((Serializable & Consumer<EventCollector.Entry<AnnotationProcessorKey>>) id ->
            eventSink.emit(id.timestamp, new Type(id.id, id.key.className, id.key.type)));
    }

    long keyToId(AnnotationProcessorKey key, Timestamp timestamp) {
        return this.processorCollector.idFor(key, timestamp);
    }

    void addExecution(AnnotationProcessorExecution_1_0 execution) {
        this.executions.add(execution);
    }

    /**
     * Returns null rather than an empty data object when no execution was recorded, so callers
     * must handle null.
     */
    public AnnotationProcessorExecutionData_1_0 toData() {
        return this.executions.isEmpty()
            ? null
            : new AnnotationProcessorExecutionData_1_0(this.executions);
    }
}
