package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ExecutionsEvent implements Reportable {

    public final List<ExecutionEvent> executions;

    public ExecutionsEvent(List<ExecutionEvent> executions) {
        this.executions = executions;
    }

    @Override
    public String toString() {
        return "ExecutionsEvent{" + "executions=" + executions + "}";
    }
}
