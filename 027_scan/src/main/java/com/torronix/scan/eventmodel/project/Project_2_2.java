/*
 * Adds a build path to the Project_2_1 record. Construction, equality, hashing and the string form
 * each delegate to the parent first and then add buildPath.
 */
package com.torronix.scan.eventmodel.project;

import com.torronix.scan.eventmodel.GradleVersion;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@GradleVersion(version = "4.3")
@PluginVersion(version = "1.10")
public class Project_2_2 extends Project_2_1 {

    public final String buildPath;

    @JsonCreator
    public Project_2_2(String projectPath, List<Integer> children, FileRef_1_0 projectDir, @Nullable FileRef_1_0 buildFile, boolean buildFileExists, String buildPath) {
        super(projectPath, children, projectDir, buildFile, buildFileExists);
        // Unlike buildFile, buildPath is required and goes through Preconditions.checkNotNull.
        this.buildPath = Preconditions.checkNotNull(buildPath);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }

        Project_2_2 that = (Project_2_2) o;

        // Calling equals directly on buildPath is fine because the constructor checked it for
        // null. The cast above depends on super.equals having ruled out other classes.
        return buildPath.equals(that.buildPath);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Extends the parent hash with the same multiply-by-31 pattern, so equal objects still
        // hash equally.
        result = 31 * result + buildPath.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Project_2_2{" +
            "buildPath='" + buildPath + '\'' +
            ", projectDir=" + projectDir +
            ", buildFile=" + buildFile +
            ", buildFileExists=" + buildFileExists +
            ", projectPath='" + projectPath + '\'' +
            ", children=" + children +
            '}';
    }
}
