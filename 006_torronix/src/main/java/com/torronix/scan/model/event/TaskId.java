package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskId implements Reportable {

    public final long id;

    public TaskId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TaskId{" + "id=" + id + "}";
    }
}
