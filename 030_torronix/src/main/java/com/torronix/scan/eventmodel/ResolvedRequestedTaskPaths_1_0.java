/*
 * Carries the requested task paths as event data, filled by Jackson from the JSON property
 * requestedTaskPaths.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@PluginVersion
@GradleVersion
public class ResolvedRequestedTaskPaths_1_0 implements EventData {
    public final List<String> requestedTaskPaths;

    public ResolvedRequestedTaskPaths_1_0(
            @JsonProperty("requestedTaskPaths") List<String> requestedTaskPaths
    ) {
        // The list reference is stored as passed, so later changes to that list show through this
        // field.
        this.requestedTaskPaths = requestedTaskPaths;
    }
}
