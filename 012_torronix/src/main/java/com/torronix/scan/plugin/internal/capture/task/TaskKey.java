package com.torronix.scan.plugin.internal.capture.task;

import com.torronix.scan.plugin.internal.graph.node.NodeKey;
import com.torronix.scan.plugin.internal.ids.KeyWriter;

import java.util.Objects;

/**
 * A task by the build it is in, its path in that build and its unique id, as Gradle reports them
 * for the task's execution.
 */
public final class TaskKey implements TaskNodeId, NodeKey {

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

    public String buildPath() {
        return buildPath;
    }

    public String taskPath() {
        return taskPath;
    }

    public long taskId() {
        return id;
    }

    /**
     * A planned task's node key: the build path, the task path and the task's id.
     */
    @Override
    public void writeTo(KeyWriter spec) {
        spec.writeString(buildPath);
        spec.writeString(taskPath);
        spec.writeString(Long.toString(id));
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
