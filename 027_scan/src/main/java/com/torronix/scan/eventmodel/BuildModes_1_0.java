/*
 * Snapshot of the build flags in effect: nine boolean switches such as offline, daemon and dry
 * run, plus the worker limit. Every value is a primitive set once by the Jackson creator
 * constructor, so no null checks or defaults apply and the event always carries all ten fields.
 * The annotations limit it to GradleVersion 2.0 until 3.0 and PluginVersion 1.0 until 1.2.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0", until = "3.0")
@PluginVersion(since = "1.0", until = "1.2")
public class BuildModes_1_0 implements EventData {

    public final boolean refreshDependencies;
    public final boolean parallelProjectExecution;
    public final boolean rerunTasks;
    public final boolean continuous;
    public final boolean continueOnFailure;
    public final boolean configureOnDemand;
    public final boolean daemon;
    public final boolean offline;
    public final boolean dryRun;
    /**
     * The only non-boolean field, stored as given with no range check.
     */
    public final int maxWorkers;

    @JsonCreator
    public BuildModes_1_0(boolean refreshDependencies,
                          boolean parallelProjectExecution,
                          boolean rerunTasks,
                          boolean continuous,
                          boolean continueOnFailure,
                          boolean configureOnDemand,
                          boolean daemon,
                          boolean offline,
                          boolean dryRun, int maxWorkers) {

        // Nine booleans sit next to each other in the parameter list, so a positional caller can
        // swap two without any compiler error. Keep these assignments in the same order as the
        // parameters so mismatches stay easy to spot.
        this.refreshDependencies = refreshDependencies;
        this.parallelProjectExecution = parallelProjectExecution;
        this.rerunTasks = rerunTasks;
        this.continuous = continuous;
        this.continueOnFailure = continueOnFailure;
        this.configureOnDemand = configureOnDemand;
        this.daemon = daemon;
        this.offline = offline;
        this.dryRun = dryRun;
        this.maxWorkers = maxWorkers;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        // Lists every field in declaration order, so adding a field means updating this method as
        // well.
        return "BuildModes_1_0{" +
                "refreshDependencies=" + refreshDependencies +
                ", parallelProjectExecution=" + parallelProjectExecution +
                ", rerunTasks=" + rerunTasks +
                ", continuous=" + continuous +
                ", continueOnFailure=" + continueOnFailure +
                ", configureOnDemand=" + configureOnDemand +
                ", daemon=" + daemon +
                ", offline=" + offline +
                ", dryRun=" + dryRun +
                ", maxWorkers=" + maxWorkers +
                '}';
    }

}
