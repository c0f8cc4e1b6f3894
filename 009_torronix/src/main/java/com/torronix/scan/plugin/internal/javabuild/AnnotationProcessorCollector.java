package com.torronix.scan.plugin.internal.javabuild;

import com.torronix.scan.eventmodel.gradle.AnnotationProcessorExecutionData_1_0;
import com.torronix.scan.eventmodel.gradle.AnnotationProcessorExecution_1_0;
import com.torronix.scan.eventmodel.gradle.AnnotationProcessor_1_0;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.tracking.IdRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Collects data related to annotation processing and produces events as output.
 * Collected executions are made available via the buildData method.
 * Information is collected from multiple compilation tasks using op-listeners started in other registrars.
 */
public final class AnnotationProcessorCollector {

    private final IdRegistry<AnnotationProcessorKey> idRegistry;
    /**
     * Executions accumulate across all compile tasks for the whole build.
     */
    private final List<AnnotationProcessorExecution_1_0> executions = new ArrayList<>();

    public AnnotationProcessorCollector(EventSink sink) {
        // The registry's consumer emits one AnnotationProcessor_1_0 event, carrying class name and
        // type, for each entry it reports.
        idRegistry = IdRegistry.create((Consumer<IdRegistry.Entry<AnnotationProcessorKey>> & Serializable) (nvp) -> sink.emit(nvp.timestamp, new AnnotationProcessor_1_0(nvp.id, nvp.key.className, nvp.key.type)));
    }

    long getOrCreateId(AnnotationProcessorKey impl, Timestamp timestamp) {
        return idRegistry.idFor(impl, timestamp);
    }

    void addExecution(AnnotationProcessorExecution_1_0 execution) {
        executions.add(execution);
    }

    /**
     * Returns null rather than empty data when no execution was recorded, so callers must handle
     * null.
     */
    public AnnotationProcessorExecutionData_1_0 buildData() {
        if (executions.isEmpty()) {
            return null;
        }

        return new AnnotationProcessorExecutionData_1_0(executions);
    }

}
