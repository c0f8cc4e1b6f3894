package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskSelection implements Reportable {

    public final List<String> requestedTaskPaths;
    public final List<String> excludedTaskPaths;

    public TaskSelection(List<String> requestedTaskPaths, List<String> excludedTaskPaths) {
        this.requestedTaskPaths = requestedTaskPaths;
        this.excludedTaskPaths = excludedTaskPaths;
    }

    @Override
    public String toString() {
        return "TaskSelection{" + "requestedTaskPaths=" + requestedTaskPaths + ", excludedTaskPaths=" + excludedTaskPaths + "}";
    }
}
