/*
 * Narrows the project list once more, to Project_2_2, and otherwise keeps the fields and checks of
 * ProjectStructure_1_1 and ProjectStructure_1_0.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.project.Project_2_2;

import java.util.List;

@GradleVersion(since = "4.3")
@PluginVersion(since = "1.10")
public class ProjectStructure_1_2 extends ProjectStructure_1_1 {
    /**
     * The list reaches ProjectStructure_1_0's constructor by way of ProjectStructure_1_1, and both
     * null checks on the list run there.
     */
    @JsonCreator
    public ProjectStructure_1_2(String rootProjectName, List<? extends Project_2_2> projects) {
        super(rootProjectName, projects);
    }

    @Override
    public String toString() {
        return "ProjectStructure_1_2{" +
                "rootProjectName='" + rootProjectName + '\'' +
                ", projects=" + projects +
                '}';
    }
}
