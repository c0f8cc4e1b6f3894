/*
 * Records the task paths that were asked for and the ones excluded when the task graph was worked
 * out, as two lists of path strings. It has no id, and TaskGraphCalculationFinished_1_1 adds one.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.9", until = "1.11")
public class TaskGraphCalculationFinished_1_0 implements EventData {

    public final List<String> requestedTaskPaths;

    public final List<String> excludedTaskPaths;

    @JsonCreator
    public TaskGraphCalculationFinished_1_0(List<String> requestedTaskPaths, List<String> excludedTaskPaths) {
        // Each list goes through checkNotNull first, and that result is then given to
        // checkNonNullValues. So the list itself and then its entries are checked, and the value
        // returned by the outer call is stored.
        this.requestedTaskPaths = checkNonNullValues(checkNotNull(requestedTaskPaths));
        this.excludedTaskPaths = checkNonNullValues(checkNotNull(excludedTaskPaths));
    }

    @Override
    public String toString() {
        return "TaskGraphCalculationFinished_1_0{" +
            "requestedTaskPaths=" + requestedTaskPaths +
            ", excludedTaskPaths=" + excludedTaskPaths +
            '}';
    }

}
