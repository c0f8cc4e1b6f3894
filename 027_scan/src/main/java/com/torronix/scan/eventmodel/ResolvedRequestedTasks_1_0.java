/*
 * Immutable event listing the requested task paths and the excluded task paths as two separate
 * lists of strings.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.8", until = "1.8")
public class ResolvedRequestedTasks_1_0 implements EventData {
    public final List<String> requestedTaskPaths;
    public final List<String> excludedTaskPaths;

    /**
     * Both lists get the same treatment: Preconditions.checkNotNull, then
     * Preconditions.checkNonNullValues. The return value of that second call is what each field
     * holds.
     */
    @JsonCreator
    public ResolvedRequestedTasks_1_0(List<String> requestedTaskPaths, List<String> excludedTaskPaths) {
        this.requestedTaskPaths = Preconditions.checkNonNullValues(Preconditions.checkNotNull(requestedTaskPaths));
        this.excludedTaskPaths = Preconditions.checkNonNullValues(Preconditions.checkNotNull(excludedTaskPaths));
    }

    @Override
    public String toString() {
        return "ResolvedRequestedTasks_1_0{" +
                "requestedTaskPaths=" + requestedTaskPaths +
                ", excludedTaskPaths=" + excludedTaskPaths +
                '}';
    }
}
