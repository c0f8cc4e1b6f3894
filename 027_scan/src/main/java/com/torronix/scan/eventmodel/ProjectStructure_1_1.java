/*
 * Has the same fields as ProjectStructure_1_0, but the constructor accepts only lists of
 * Project_2_1.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.project.Project_2_1;

import java.util.List;

@GradleVersion(since = "2.0", until = "4.2")
@PluginVersion(since = "1.9", until = "1.11")
public class ProjectStructure_1_1 extends ProjectStructure_1_0 {
    /**
     * Passing the list to the parent compiles only because Project_2_1 is a subtype of
     * Project_2_0. The field keeps the wider declared type.
     */
    @JsonCreator
    public ProjectStructure_1_1(String rootProjectName, List<? extends Project_2_1> projects) {
        super(rootProjectName, projects);
    }

    @Override
    public String toString() {
        return "ProjectStructure_1_1{" +
                "rootProjectName='" + rootProjectName + '\'' +
                ", projects=" + projects +
                '}';
    }
}
