/*
 * Describes a task with a text description, a source reference and six lists of Long values:
 * dependencies, linked keys, dependents, defining dependents, delegates and siblings. The lists
 * hold Long values rather than objects, the same type as the keys of SbtScopedKeysData_1_0's map.
 * All are stored by reference.
 */
package com.torronix.scan.eventmodel.sbt.task;

import java.util.List;

public final class SbtTaskDetails_1_0 {

    public final String description;
    public final SbtSourceRef_1_0 sourceRef;
    public final List<Long> dependencies;
    public final List<Long> linkedKeys;
    public final List<Long> dependents;
    public final List<Long> definingDependents;
    public final List<Long> delegates;
    public final List<Long> siblings;

    public SbtTaskDetails_1_0(String description, SbtSourceRef_1_0 sourceRef, List<Long> dependencies, List<Long> linkedKeys, List<Long> dependents, List<Long> definingDependents, List<Long> delegates, List<Long> siblings) {
        this.description = description;
        this.sourceRef = sourceRef;
        this.dependencies = dependencies;
        this.linkedKeys = linkedKeys;
        this.dependents = dependents;
        this.definingDependents = definingDependents;
        this.delegates = delegates;
        this.siblings = siblings;
    }
}
