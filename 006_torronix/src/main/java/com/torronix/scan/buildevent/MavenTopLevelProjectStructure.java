/*
 * Subclass of MavenProjectStructure that adds a top-level project name. It passes its project list
 * to the parent constructor and checks the name through Preconditions2.checkNotNull.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.buildevent.project.ProjectNode;

import java.util.List;

@Since(version = "3.3.1")
@EventVersion(version = "1.7")
public class MavenTopLevelProjectStructure extends MavenProjectStructure {
    public final String topLevelProjectName;

    @JsonCreator
    public MavenTopLevelProjectStructure(String topLevelProjectName, List<? extends ProjectNode> projects) {
        // The super call must come first, so the project list is checked and wrapped before
        // topLevelProjectName is checked.
        super(projects);
        this.topLevelProjectName = Preconditions2.checkNotNull(topLevelProjectName);
    }

    @Override
    public String toString() {
        return "MvnProjectStructure_1_1{" +
            "topLevelProjectName='" + topLevelProjectName + '\'' +
            ", projects=" + projects +
            '}';
    }
}
