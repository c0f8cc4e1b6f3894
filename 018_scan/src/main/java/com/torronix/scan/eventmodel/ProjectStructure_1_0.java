/*
 * Describes the project hierarchy as a required root project name and a required list of projects.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.project.Project_2_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@PluginVersion
@GradleVersion
public class ProjectStructure_1_0 implements EventData {

    public final String rootProjectName;
    /**
     * The wildcard lets subclasses pass lists of project subtypes through this constructor
     * unchanged; elements are not null-checked.
     */
    public final List<? extends Project_2_0> projects;

    public ProjectStructure_1_0(
        @JsonProperty("rootProjectName") String rootProjectName,
        @JsonProperty("projects") List<? extends Project_2_0> projects
    ) {
        this.rootProjectName = Preconditions.checkNotNull(rootProjectName);
        this.projects = Preconditions.checkNotNull(projects);
    }

}
