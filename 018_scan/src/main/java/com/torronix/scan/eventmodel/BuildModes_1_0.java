/*
 * Captures ten build settings as immutable fields: nine boolean flags and an int maxWorkers.
 * Jackson binds them from JSON by property name through the constructor. No equals or hashCode is
 * defined here, so two instances compare by identity.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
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
    public final int maxWorkers;

    /**
     * Jackson matches the arguments by name, but a direct caller passes them by position. Nine
     * booleans share one type, so swapping two of them still compiles. BuildModes_1_1 forwards the
     * ten values to this constructor in exactly this order. maxWorkers is stored unchecked, so a
     * zero or negative value is kept.
     */
    public BuildModes_1_0(
            @JsonProperty("refreshDependencies") boolean refreshDependencies,
            @JsonProperty("parallelProjectExecution") boolean parallelProjectExecution,
            @JsonProperty("rerunTasks") boolean rerunTasks,
            @JsonProperty("continuous") boolean continuous,
            @JsonProperty("continueOnFailure") boolean continueOnFailure,
            @JsonProperty("configureOnDemand") boolean configureOnDemand,
            @JsonProperty("daemon") boolean daemon,
            @JsonProperty("offline") boolean offline,
            @JsonProperty("dryRun") boolean dryRun,
            @JsonProperty("maxWorkers") int maxWorkers) {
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

}
