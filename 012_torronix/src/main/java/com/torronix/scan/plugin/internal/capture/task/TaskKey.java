package com.torronix.scan.plugin.internal.capture.task;

import java.util.Objects;

/**
 * A task by the build it is in, its path in that build and its unique id, as Gradle reports them
 * for the task's execution.
 */
public final class TaskKey implements TaskNodeId {

    public final String buildPath;
    public final String taskPath;
    public final long id;

    private TaskKey(String buildPath, String taskPath, long id) {
        this.buildPath = buildPath;
        this.taskPath = taskPath;
        this.id = id;
    }

    public static TaskKey of(String buildPath, String taskPath, long id) {
        return new TaskKey(buildPath, taskPath, id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TaskKey that = (TaskKey) o;
        return id == that.id && buildPath.equals(that.buildPath) && taskPath.equals(that.taskPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(buildPath, taskPath, id);
    }

    @Override
    public String toString() {
        return buildPath + " " + taskPath + " " + id;
    }
}
