/*
 * Identity of a project component, keyed only by its non-null path string; equality and hash code
 * are those of the path.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

@PluginVersion(since = "1.0", until = "1.11")
public class ProjectComponentIdentity_1_0 implements ComponentIdentity {

    public final String projectPath;

    @JsonCreator
    public ProjectComponentIdentity_1_0(String projectPath) {
        this.projectPath = Preconditions.checkNotNull(projectPath);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProjectComponentIdentity_1_0 that = (ProjectComponentIdentity_1_0) o;

        // Because of the getClass check above, this identity never equals an instance of another
        // identity class that has the same path.
        return projectPath.equals(that.projectPath);
    }

    @Override
    public int hashCode() {
        return projectPath.hashCode();
    }

    @Override
    public String toString() {
        return "ProjectComponentIdentity_1_0{" +
                "projectPath=" + projectPath +
                '}';
    }

}
