/*
 * Base project record holding a project path and a list of integer children, both passed through
 * Preconditions.checkNotNull. Project_2_1 and Project_2_2 extend its fields, equals and hashCode
 * in a chain.
 */
package com.torronix.scan.eventmodel.project;

import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@PluginVersion
public class Project_2_0  {

    public final String projectPath;
    public final List<Integer> children;

    public Project_2_0(@JsonProperty("projectPath") String projectPath, @JsonProperty("children") List<Integer> children) {
        this.projectPath = Preconditions.checkNotNull(projectPath);
        this.children = Preconditions.checkNotNull(children);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            // The getClass check makes this cast exact. It also means a Project_2_0 never equals a
            // Project_2_1 with the same path and children, which keeps equals symmetric across the
            // chain.
            Project_2_0 that = (Project_2_0) o;
            return this.projectPath.equals(that.projectPath) && this.children.equals(that.children);
        }
    }

    @Override
    public int hashCode() {
        int result = this.projectPath.hashCode();
        result = 31 * result + this.children.hashCode();
        return result;
    }

}
