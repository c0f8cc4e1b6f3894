package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

/**
 * A node of the execution plan (a task or a transform step) by its id, with the ids of the nodes
 * it depends on; only tasks carry the must run after, should run after and finalized by lists,
 * null for other nodes.
 */
public class PlannedNode_1_0 implements EventData {

    public final long id;

    public final List<Long> dependencies;

    public final List<Long> mustRunAfter;

    public final List<Long> shouldRunAfter;

    public final List<Long> finalizedBy;

    @JsonCreator
    public PlannedNode_1_0(long id, List<Long> dependencies, List<Long> mustRunAfter, List<Long> shouldRunAfter, List<Long> finalizedBy) {
        this.id = id;
        this.dependencies = dependencies;
        this.mustRunAfter = mustRunAfter;
        this.shouldRunAfter = shouldRunAfter;
        this.finalizedBy = finalizedBy;
    }

    @Override
    public String toString() {
        return "PlannedNode_1_0{" + "id=" + id + ", dependencies=" + dependencies + ", mustRunAfter=" + mustRunAfter + ", shouldRunAfter=" + shouldRunAfter + ", finalizedBy=" + finalizedBy + '}';
    }
}
