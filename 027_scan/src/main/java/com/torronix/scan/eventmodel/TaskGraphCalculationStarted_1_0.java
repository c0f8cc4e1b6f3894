/*
 * Marks the start of the task graph calculation. It has no fields, so the event carries nothing
 * beyond its type.
 */
package com.torronix.scan.eventmodel;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.9", until = "1.11")
public class TaskGraphCalculationStarted_1_0 implements EventData {

    @Override
    public String toString() {
        return "TaskGraphCalculationStarted_1_0{}";
    }

}
