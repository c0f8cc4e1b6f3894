/*
 * Immutable record of one result: its id and success flag, a list of output groups, a list of
 * action ids, a failure id and an aspect string, all public, final and set once by the
 * constructor.
 */
package com.torronix.scan.bzl.target;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskResult implements Reportable {

    public final long id;
    public final boolean success;
    public final List<BzlTargetCompletedOutputGroup> outputGroups;
    public final List<Long> actions;
    /**
     * A boxed Long, unlike the primitive id, so it may be null, which toString prints as null; the
     * two lists are the caller's objects, not copies.
     */
    public final Long failureId;
    public final String aspect;

    public TaskResult(long id, boolean success, List<BzlTargetCompletedOutputGroup> outputGroups, List<Long> actions, Long failureId, String aspect) {
        this.id = id;
        this.success = success;
        this.outputGroups = outputGroups;
        this.actions = actions;
        this.failureId = failureId;
        this.aspect = aspect;
    }

    @Override
    public String toString() {
        return "TaskResult{" + "id=" + id + ", success=" + success + ", outputGroups=" + outputGroups + ", actions=" + actions + ", failureId=" + failureId + ", aspect=" + aspect + "}";
    }
}
