package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ExecutionEvent implements Reportable {

    public final long annotationProcessor;
    public final long task;
    public final long duration;

    public ExecutionEvent(long annotationProcessor, long task, long duration) {
        this.annotationProcessor = annotationProcessor;
        this.task = task;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "ExecutionEvent{" + "annotationProcessor=" + annotationProcessor + ", task=" + task + ", duration=" + duration + "}";
    }
}
