package com.torronix.scan.model.event.types;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskRef implements Reportable {

    public final TaskType type;
    public final String id;

    public TaskRef(TaskType type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return "TaskRef{" + "type=" + type + ", id=" + id + "}";
    }
}
