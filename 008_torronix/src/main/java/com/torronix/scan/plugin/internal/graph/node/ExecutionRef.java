package com.torronix.scan.plugin.internal.graph.node;

/**
 * The execution an operation runs in, attached to the execution's operation: a task's, or a
 * transform's (task false). The id is the one the execution's events carry.
 */
public final class ExecutionRef {

    public final long id;
    public final boolean task;

    public ExecutionRef(long id, boolean task) {
        this.id = id;
        this.task = task;
    }
}
