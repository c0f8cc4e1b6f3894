package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.task.TaskOutcome;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskOutcomeEvent implements Reportable {

    public final long id;
    public final String path;
    public final TaskOutcome outcome;

    public TaskOutcomeEvent(long id, String path, TaskOutcome outcome) {
        this.id = id;
        this.path = path;
        this.outcome = outcome;
    }

    @Override
    public String toString() {
        return "TaskOutcomeEvent{" + "id=" + id + ", path=" + path + ", outcome=" + outcome + "}";
    }
}
