/*
 * Start event holding an id and a build path. It has the same shape and checks as
 * TaskGraphCalculationStarted_1_1, but it stands alone instead of extending a field-less base.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "4.9")
@PluginVersion(since = "1.14")
public class TaskGraphWhenReadyExecutionStarted_1_0 implements EventData {

    public final long id;

    public final String buildPath;

    @JsonCreator
    public TaskGraphWhenReadyExecutionStarted_1_0(@HashId long id, String buildPath) {
        this.id = id;
        // The build path passes checkNotNull and the returned value is stored.
        this.buildPath = checkNotNull(buildPath);
    }

    @Override
    public String toString() {
        return "TaskGraphWhenReadyExecutionStarted_1_0{" +
            "id=" + id +
            ", buildPath='" + buildPath + '\'' +
            '}';
    }

}
