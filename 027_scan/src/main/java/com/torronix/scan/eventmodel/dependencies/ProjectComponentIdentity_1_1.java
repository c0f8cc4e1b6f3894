/*
 * Adds a required build path to the project-path identity of ProjectComponentIdentity_1_0, and
 * folds it into equality, hashing and the text form on top of the superclass's own checks.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

@PluginVersion(since = "1.12", until = "2.3")
public class ProjectComponentIdentity_1_1 extends ProjectComponentIdentity_1_0 {

    public final String buildPath;

    @JsonCreator
    public ProjectComponentIdentity_1_1(String buildPath, String projectPath) {
        super(projectPath);
        // The value is stored only after passing checkNotNull, and equals and hashCode rely on
        // that when they call buildPath methods with no null guard.
        this.buildPath = Preconditions.checkNotNull(buildPath);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This is an exact class match, so a subclass such as ProjectComponentIdentity_1_2 never
        // equals a ProjectComponentIdentity_1_1 that has the same paths.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProjectComponentIdentity_1_1 that = (ProjectComponentIdentity_1_1) o;

        return buildPath.equals(that.buildPath);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + buildPath.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ProjectComponentIdentity_1_1{" +
            "buildPath='" + buildPath + '\'' +
            ", projectPath='" + projectPath + '\'' +
            '}';
    }
}
