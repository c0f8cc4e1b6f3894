package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * A task graph calculation of a build started: its id, the build's path and, if any, the
 * configuration it runs in.
 */
public class TaskGraphCalculationStarted_1_2 implements EventData {

    public final long id;

    public final String buildPath;

    public final ConfigurationParentRef_1_0 parent;

    @JsonCreator
    public TaskGraphCalculationStarted_1_2(@HashId long id, String buildPath, ConfigurationParentRef_1_0 parent) {
        this.id = id;
        this.buildPath = checkNotNull(buildPath);
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "TaskGraphCalculationStarted_1_2{" + "id=" + id + ", buildPath='" + buildPath + '\'' + ", parent=" + parent + '}';
    }
}
