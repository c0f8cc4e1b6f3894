/*
 * Narrows the project list to a newer project type while reusing the parent's null checks and
 * fields. It adds no state of its own.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.project.Project_2_1;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@PluginVersion
@GradleVersion
public class ProjectStructure_1_1 extends ProjectStructure_1_0 {

    public ProjectStructure_1_1(
        @JsonProperty("rootProjectName") String rootProjectName,
        @JsonProperty("projects") List<? extends Project_2_1> projects
    ) {
        super(rootProjectName, projects);
    }

}
