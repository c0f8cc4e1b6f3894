/*
 * Marker event with no fields. toString always returns ProjectsLoaded_1_0{}, and unlike
 * ProjectsEvaluated_1_0 the class is not final.
 */
package com.torronix.scan.eventmodel;

@GradleVersion(since = "2.0", except = "2.9", until = "4.5")
@PluginVersion(since = "1.0", until = "1.12")
public class ProjectsLoaded_1_0 implements EventData {

    @Override
    public String toString() {
        return "ProjectsLoaded_1_0{}";
    }
}
