package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskEvent2 implements Reportable {

    public final long id;
    public final String type;
    public final String name;
    public final Map<String, Object> properties;

    public TaskEvent2(long id, String type, String name, Map<String, Object> properties) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "TaskEvent2{" + "id=" + id + ", type=" + type + ", name=" + name + ", properties=" + properties + "}";
    }
}
