/*
 * Holds requested and excluded task paths in mutable public fields that are never checked.
 */
package com.torronix.scan.eventmodel;

import java.util.List;

@PluginVersion
@GradleVersion
public class ResolvedRequestedTasks_1_0 implements EventData {
    public List<String> requestedTaskPaths;
    public List<String> excludedTaskPaths;
}
