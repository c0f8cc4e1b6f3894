/*
 * Immutable event record wrapping a list of ProjectNode entries. MavenTopLevelProjectStructure
 * extends it and reuses this constructor for its projects.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.buildevent.project.ProjectNode;
import com.torronix.scan.model.Reportable;

import java.util.List;

@Since(version = "3.3.1")
@EventVersion(version = "1.0", minVersion = "1.6.8")
public class MavenProjectStructure implements Reportable {
    public final List<? extends ProjectNode> projects;

    @JsonCreator
    public MavenProjectStructure(List<? extends ProjectNode> projects) {
        // The list must pass Preconditions2.checkNotNull before Preconditions2.immutableList wraps
        // it. Subclasses reach this through super(projects).
        this.projects = Preconditions2.immutableList(Preconditions2.checkNotNull(projects));
    }

    @Override
    public String toString() {
        return "MvnProjectStructure_1_0{" +
                "projects=" + projects +
                '}';
    }
}
