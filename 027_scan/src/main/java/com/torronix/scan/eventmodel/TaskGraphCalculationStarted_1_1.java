/*
 * Adds an id and a build path to the field-less start event. The superclass holds no state, so all
 * the data of this version lives here.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * @see TaskGraphCalculationStarted_1_0
 */
@GradleVersion(since = "4.0")
@PluginVersion(since = "1.12")
public class TaskGraphCalculationStarted_1_1 extends TaskGraphCalculationStarted_1_0 {

    public final long id;

    public final String buildPath;

    @JsonCreator
    public TaskGraphCalculationStarted_1_1(@HashId long id, String buildPath) {
        this.id = id;
        // The build path passes checkNotNull and the returned value is stored. The id is primitive
        // and is stored as given.
        this.buildPath = checkNotNull(buildPath);
    }

    @Override
    public String toString() {
        return "TaskGraphCalculationStarted_1_1{" +
            "id=" + id +
            ", buildPath='" + buildPath + '\'' +
            '}';
    }

}
