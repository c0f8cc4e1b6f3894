/*
 * Final marker event with no fields. Its toString always yields ProjectsEvaluated_1_0{}.
 */
package com.torronix.scan.eventmodel;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.11")
public final class ProjectsEvaluated_1_0 implements EventData {

    @Override
    public String toString() {
        return "ProjectsEvaluated_1_0" +
                "{}";
    }
}
