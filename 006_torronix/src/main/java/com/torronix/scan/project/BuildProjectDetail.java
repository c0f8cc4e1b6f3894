/*
 * Project detail that adds a required buildPath string to the inherited project path, children,
 * project directory and build file fields. It extends equals and hashCode to include buildPath,
 * building on the parent's comparison.
 */
package com.torronix.scan.project;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.gradle.GradleEventData;
import com.torronix.scan.model.gradle.GradlePluginEventData;
import com.torronix.scan.filelocation.FileRef;

import java.util.List;

@GradleEventData(since = "4.3")
@GradlePluginEventData(since = "1.10")
public class BuildProjectDetail extends ProjectDetail {
    public final String buildPath;

    @JsonCreator
    public BuildProjectDetail(String projectPath, List<Integer> children, FileRef projectDir, @Describe FileRef buildFile, boolean buildFileExists, String buildPath) {
        super(projectPath, children, projectDir, buildFile, buildFileExists);
        // The parent constructor runs first, then buildPath is checked non-null, so equals and
        // hashCode can call its methods without guarding.
        this.buildPath = Preconditions2.checkNotNull(buildPath);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        // The cast runs only after super.equals has returned true.
        BuildProjectDetail that = (BuildProjectDetail) o;
        return buildPath.equals(that.buildPath);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes buildPath into the parent hash with the same factor of 31, so objects that are
        // equal here always hash alike.
        result = 31 * result + buildPath.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints buildPath first, then the inherited fields.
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
