package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TestDescriptorEvent implements Reportable {

    public final long task;
    public final long id;
    public final Long parent;
    public final String name;
    public final String className;
    public final boolean suite;

    public TestDescriptorEvent(long task, long id, Long parent, String name, String className, boolean suite) {
        this.task = task;
        this.id = id;
        this.parent = parent;
        this.name = name;
        this.className = className;
        this.suite = suite;
    }

    @Override
    public String toString() {
        return "TestDescriptorEvent{" + "task=" + task + ", id=" + id + ", parent=" + parent + ", name=" + name + ", className=" + className + ", suite=" + suite + "}";
    }
}
