/*
 * Holds the lists of requested and excluded task names for a build. Both lists go through
 * Preconditions.checkNotNull, and an empty list is stored as given.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@GradleVersion
@PluginVersion
public class BuildRequestedTasks_1_0 implements EventData {

    public final List<String> requested;
    public final List<String> excluded;

    public BuildRequestedTasks_1_0(@JsonProperty("requested") List<String> requested, @JsonProperty("excluded") List<String> excluded) {
        this.requested = Preconditions.checkNotNull(requested);
        this.excluded = Preconditions.checkNotNull(excluded);
    }

}
