/*
 * Carries the build-mode flags of BuildModes_1_0 plus one more flag, taskOutputCache, as an
 * immutable event payload built through the annotated constructor.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "3.1")
@PluginVersion(since = "1.3")
public class BuildModes_1_1 extends BuildModes_1_0 {
    public final boolean taskOutputCache;

    /**
     * Takes the ten inherited values in the superclass constructor's order and adds
     * taskOutputCache as the eleventh parameter.
     */
    @JsonCreator
    public BuildModes_1_1(
        boolean refreshDependencies,
        boolean parallelProjectExecution,
        boolean rerunTasks,
        boolean continuous,
        boolean continueOnFailure,
        boolean configureOnDemand,
        boolean daemon,
        boolean offline,
        boolean dryRun,
        int maxWorkers,
        boolean taskOutputCache
    ) {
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
            maxWorkers
        );
        // Set only after super returns, because Java runs the superclass constructor first; the
        // field is final, so this is its only assignment.
        this.taskOutputCache = taskOutputCache;
    }

    @Override
    public String toString() {
        // Prints the new flag first and then the inherited fields, which this subclass can read
        // directly.
        return "BuildModes_1_1{" +
            "taskOutputCache=" + taskOutputCache +
            ", refreshDependencies=" + refreshDependencies +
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
