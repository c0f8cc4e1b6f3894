/*
 * Immutable holder of a test start: a long id, a path, a class name and a thread value, all taken
 * as given.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TestStartedEvent implements Reportable {

    public final long id;
    public final String path;
    public final String className;
    /**
     * Boxed Long, so it can be null, and toString then prints thread=null.
     */
    public final Long thread;

    public TestStartedEvent(long id, String path, String className, Long thread) {
        this.id = id;
        this.path = path;
        this.className = className;
        this.thread = thread;
    }

    @Override
    public String toString() {
        return "TestStartedEvent{" + "id=" + id + ", path=" + path + ", className=" + className + ", thread=" + thread + "}";
    }
}
