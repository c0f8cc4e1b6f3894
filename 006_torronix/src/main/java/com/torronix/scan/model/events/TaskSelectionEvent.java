package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskSelectionEvent implements Reportable {

    public final List<String> _requestedTaskPaths;
    public final List<String> _excludedTaskPaths;

    public TaskSelectionEvent(List<String> _requestedTaskPaths, List<String> _excludedTaskPaths) {
        this._requestedTaskPaths = _requestedTaskPaths;
        this._excludedTaskPaths = _excludedTaskPaths;
    }

    @Override
    public String toString() {
        return "TaskSelectionEvent{" + "_requestedTaskPaths=" + _requestedTaskPaths + ", _excludedTaskPaths=" + _excludedTaskPaths + "}";
    }
}
