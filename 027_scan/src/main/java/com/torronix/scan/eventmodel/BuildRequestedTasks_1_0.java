/*
 * Records the task names a build was asked to run and the task names it was asked to exclude, as
 * two string lists.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0")
public class BuildRequestedTasks_1_0 implements EventData {

    public final List<String> requested;
    public final List<String> excluded;

    @JsonCreator
    public BuildRequestedTasks_1_0(List<String> requested, List<String> excluded) {
        // Each list goes through checkNotNull and then checkNonNullValues, and the returned value
        // is stored; the excluded list gets the same treatment.
        this.requested = Preconditions.checkNonNullValues(checkNotNull(requested));
        this.excluded = Preconditions.checkNonNullValues(checkNotNull(excluded));
    }

    @Override
    public String toString() {
        return "BuildRequestedTasks_1_0{"
            + "requested=" + requested
            + ", excluded=" + excluded
            + '}';
    }

}
