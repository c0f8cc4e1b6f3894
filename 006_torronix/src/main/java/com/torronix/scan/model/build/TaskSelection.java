package com.torronix.scan.model.build;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskSelection implements Reportable {

    public final List<String> requested;
    public final List<String> excluded;

    public TaskSelection(List<String> requested, List<String> excluded) {
        this.requested = requested;
        this.excluded = excluded;
    }

    @Override
    public String toString() {
        return "TaskSelection{" + "requested=" + requested + ", excluded=" + excluded + "}";
    }
}
