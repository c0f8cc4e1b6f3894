/*
 * Holds one project's path and the ids of its child projects as an immutable pair that compares by
 * value. The constructor rejects null fields, so equals and hashCode can use both fields without
 * null checks.
 */
package com.torronix.scan.eventmodel.project;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

import java.util.List;

/**
 * Gradle project.
 */
@PluginVersion(since = "1.0", until = "1.8")
public class Project_2_0 {

    /**
     * {@code Project.getPath} (https://docs.gradle.org/current/javadoc/org/gradle/api/Project.html#getPath--)
     */
    public final String projectPath;

    /**
     * Ids of any child projects, empty if none
     */
    public final List<Integer> children;

    /**
     * Jackson builds instances through this constructor when reading JSON.
     */
    @JsonCreator
    public Project_2_0(String projectPath, List<Integer> children) {
        this.projectPath = Preconditions.checkNotNull(projectPath);
        this.children = Preconditions.checkNotNull(children);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // Project_2_0.
        if (o == null || getClass() != o.getClass()) return false;

        Project_2_0 that = (Project_2_0) o;

        // List equality depends on order, so children [1, 2] and [2, 1] are not equal.
        return projectPath.equals(that.projectPath) && children.equals(that.children);
    }

    @Override
    public int hashCode() {
        int result = projectPath.hashCode();
        result = 31 * result + children.hashCode();
        return result;
    }
}
