package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskSelectionWithIdEvent implements Reportable {

    public final long _id;
    public final List<String> _requestedTaskPaths;
    public final List<String> _excludedTaskPaths;

    public TaskSelectionWithIdEvent(long _id, List<String> _requestedTaskPaths, List<String> _excludedTaskPaths) {
        this._id = _id;
        this._requestedTaskPaths = _requestedTaskPaths;
        this._excludedTaskPaths = _excludedTaskPaths;
    }

    @Override
    public String toString() {
        return "TaskSelectionWithIdEvent{" + "_id=" + _id + ", _requestedTaskPaths=" + _requestedTaskPaths + ", _excludedTaskPaths=" + _excludedTaskPaths + "}";
    }
}
