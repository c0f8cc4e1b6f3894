/*
 * Immutable holder of a long id and three strings (build path, path and class name), taken as
 * given with no null checks.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectEvent implements Reportable {

    public final long id;
    public final String buildPath;
    public final String path;
    public final String className;

    /**
     * The three String parameters share a type, so only their position keeps them apart.
     */
    public ProjectEvent(long id, String buildPath, String path, String className) {
        this.id = id;
        this.buildPath = buildPath;
        this.path = path;
        this.className = className;
    }

    @Override
    public String toString() {
        return "ProjectEvent{" + "id=" + id + ", buildPath=" + buildPath + ", path=" + path + ", className=" + className + "}";
    }
}
