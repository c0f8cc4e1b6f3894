/*
 * Narrows the project list to yet another project type, but stores it in the inherited field,
 * whose declared element type stays wider.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.project.Project_2_2;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@PluginVersion
@GradleVersion
public class ProjectStructure_1_2 extends ProjectStructure_1_1 {

    public ProjectStructure_1_2(
        @JsonProperty("rootProjectName") String rootProjectName,
        @JsonProperty("projects") List<? extends Project_2_2> projects
    ) {
        super(rootProjectName, projects);
    }

}
