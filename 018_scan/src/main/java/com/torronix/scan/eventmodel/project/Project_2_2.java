/*
 * Adds a required build path string to Project_2_1 and carries both the @GradleVersion and
 * @PluginVersion markers. Construction runs the whole constructor chain, so every inherited
 * Preconditions.checkNotNull call runs before buildPath is checked.
 */
package com.torronix.scan.eventmodel.project;

import com.torronix.scan.eventmodel.GradleVersion;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@GradleVersion
@PluginVersion
public class Project_2_2 extends Project_2_1 {

    public final String buildPath;

    public Project_2_2(
        @JsonProperty("projectPath") String projectPath,
        @JsonProperty("children") List<Integer> children,
        @JsonProperty("projectDir") FileRef_1_0 projectDir,
        @JsonProperty("buildFile") @Nullable FileRef_1_0 buildFile,
        @JsonProperty("buildFileExists") boolean buildFileExists,
        @JsonProperty("buildPath") String buildPath) {
        super(projectPath, children, projectDir, buildFile, buildFileExists);
        this.buildPath = Preconditions.checkNotNull(buildPath);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // Reaching this point means the runtime classes match and every inherited field already
        // matched, so only buildPath remains.
        Project_2_2 that = (Project_2_2) o;
        return this.buildPath.equals(that.buildPath);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Continues the same multiply-by-31 chain, so the hash depends on all six fields in order,
        // from the base class down.
        result = 31 * result + this.buildPath.hashCode();
        return result;
    }

}
