/*
 * Immutable holder with the same id, build path, path and class name as ProjectEvent, plus a
 * thread value. Every field is public final and is set only in the constructor.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class OperationStartedEvent implements Reportable {

    public final long id;
    public final String buildPath;
    public final String path;
    public final String className;
    /**
     * Boxed Long, so it may be null, and toString then prints thread=null.
     */
    public final Long thread;

    public OperationStartedEvent(long id, String buildPath, String path, String className, Long thread) {
        this.id = id;
        this.buildPath = buildPath;
        this.path = path;
        this.className = className;
        this.thread = thread;
    }

    @Override
    public String toString() {
        return "OperationStartedEvent{" + "id=" + id + ", buildPath=" + buildPath + ", path=" + path + ", className=" + className + ", thread=" + thread + "}";
    }
}
