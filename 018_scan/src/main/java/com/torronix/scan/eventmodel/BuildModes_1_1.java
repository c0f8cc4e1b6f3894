/*
 * Adds a taskOutputCache flag to the ten settings of BuildModes_1_0. Its constructor forwards
 * those ten unchanged to the superclass, so the inherited fields are set before the new one.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildModes_1_1 extends BuildModes_1_0 {

    public final boolean taskOutputCache;

    /**
     * Jackson binds all eleven parameters by their JsonProperty names, so the order of properties
     * in the JSON does not matter. A direct caller, however, must keep this positional order. The
     * ten inherited values must line up with the superclass constructor, because shuffled booleans
     * would still compile.
     */
    public BuildModes_1_1(
            @JsonProperty("refreshDependencies") boolean refreshDependencies,
            @JsonProperty("parallelProjectExecution") boolean parallelProjectExecution,
            @JsonProperty("rerunTasks") boolean rerunTasks,
            @JsonProperty("continuous") boolean continuous,
            @JsonProperty("continueOnFailure") boolean continueOnFailure,
            @JsonProperty("configureOnDemand") boolean configureOnDemand,
            @JsonProperty("daemon") boolean daemon,
            @JsonProperty("offline") boolean offline,
            @JsonProperty("dryRun") boolean dryRun,
            @JsonProperty("maxWorkers") int maxWorkers,
            @JsonProperty("taskOutputCache") boolean taskOutputCache) {
        super(
                refreshDependencies,
                parallelProjectExecution,
                rerunTasks,
                continuous,
                continueOnFailure,
                configureOnDemand,
                daemon,
                offline,
                dryRun,
                maxWorkers);
        this.taskOutputCache = taskOutputCache;
    }

}
