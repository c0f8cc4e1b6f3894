/*
 * Immutable event giving the root project name and a list of projects. The subclasses _1_1 and
 * _1_2 reuse these fields and narrow the element type of the list.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.project.Project_2_0;

import java.util.List;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.8")
public class ProjectStructure_1_0 implements EventData {
    public final String rootProjectName;
    public final List<? extends Project_2_0> projects;

    /**
     * projects goes through Preconditions.checkNotNull and then Preconditions.checkNonNullValues,
     * and the field stores the result of that second call.
     */
    @JsonCreator
    public ProjectStructure_1_0(String rootProjectName, List<? extends Project_2_0> projects) {
        this.rootProjectName = Preconditions.checkNotNull(rootProjectName);
        this.projects = Preconditions.checkNonNullValues(Preconditions.checkNotNull(projects));
    }

    @Override
    public String toString() {
        return "ProjectStructure_1_0{" +
                "rootProjectName='" + rootProjectName + '\'' +
                ", projects=" + projects +
                '}';
    }
}
