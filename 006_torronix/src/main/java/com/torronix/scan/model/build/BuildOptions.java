package com.torronix.scan.model.build;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildOptions implements Reportable {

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
    public final boolean taskOutputCache;

    public BuildOptions(boolean refreshDependencies, boolean parallelProjectExecution, boolean rerunTasks, boolean continuous, boolean continueOnFailure, boolean configureOnDemand, boolean daemon, boolean offline, boolean dryRun, int maxWorkers, boolean taskOutputCache) {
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
        this.taskOutputCache = taskOutputCache;
    }

    @Override
    public String toString() {
        return "BuildOptions{" + "refreshDependencies=" + refreshDependencies + ", parallelProjectExecution=" + parallelProjectExecution + ", rerunTasks=" + rerunTasks + ", continuous=" + continuous + ", continueOnFailure=" + continueOnFailure + ", configureOnDemand=" + configureOnDemand + ", daemon=" + daemon + ", offline=" + offline + ", dryRun=" + dryRun + ", maxWorkers=" + maxWorkers + ", taskOutputCache=" + taskOutputCache + "}";
    }
}
