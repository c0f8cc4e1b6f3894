package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskPair implements Reportable {

    public final long id;
    public final long taskId;

    public TaskPair(long id, long taskId) {
        this.id = id;
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "TaskPair{" + "id=" + id + ", taskId=" + taskId + "}";
    }
}
