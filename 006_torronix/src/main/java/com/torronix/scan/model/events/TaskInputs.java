package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskInputs implements Reportable {

    public final long id;
    public final List<String> valueInputs;
    public final List<String> fileInputs;
    public final List<String> outputs;

    public TaskInputs(long id, List<String> valueInputs, List<String> fileInputs, List<String> outputs) {
        this.id = id;
        this.valueInputs = valueInputs;
        this.fileInputs = fileInputs;
        this.outputs = outputs;
    }

    @Override
    public String toString() {
        return "TaskInputs{" + "id=" + id + ", valueInputs=" + valueInputs + ", fileInputs=" + fileInputs + ", outputs=" + outputs + "}";
    }
}
