/*
 * Immutable holder of a task's id, build path, task path and four lists of long values. The
 * constructor stores each list as given, so the caller keeps the same list objects, and changes
 * made through them show in this event.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskEvent implements Reportable {

    public final long id;
    public final String buildPath;
    public final String taskPath;
    /**
     * The four List<Long> fields share one type and sit side by side in the constructor, so only
     * position tells them apart. toString prints them in this order.
     */
    public final List<Long> dependencies;
    public final List<Long> mustRunAfter;
    public final List<Long> shouldRunAfter;
    public final List<Long> finalizedBy;

    public TaskEvent(long id, String buildPath, String taskPath, List<Long> dependencies, List<Long> mustRunAfter, List<Long> shouldRunAfter, List<Long> finalizedBy) {
        this.id = id;
        this.buildPath = buildPath;
        this.taskPath = taskPath;
        this.dependencies = dependencies;
        this.mustRunAfter = mustRunAfter;
        this.shouldRunAfter = shouldRunAfter;
        this.finalizedBy = finalizedBy;
    }

    @Override
    public String toString() {
        return "TaskEvent{" + "id=" + id + ", buildPath=" + buildPath + ", taskPath=" + taskPath + ", dependencies=" + dependencies + ", mustRunAfter=" + mustRunAfter + ", shouldRunAfter=" + shouldRunAfter + ", finalizedBy=" + finalizedBy + "}";
    }
}
