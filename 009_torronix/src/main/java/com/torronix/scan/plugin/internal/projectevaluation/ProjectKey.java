/*
 * Value key naming a project by build path plus project path, used to select ids in an id store.
 * equals and hashCode use both strings, and writeTo adds them to the KeySpec with the build path
 * first. Both paths must be non-null, because equals and hashCode dereference them.
 */
package com.torronix.scan.plugin.internal.projectevaluation;

import com.torronix.scan.plugin.internal.ids.IdKey;
import com.torronix.scan.plugin.internal.ids.KeySpec;

final class ProjectKey implements IdKey {

    public final String buildPath;
    public final String projectPath;

    private ProjectKey(String buildPath, String projectPath) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
    }

    public static ProjectKey of(String buildPath, String projectPath) {
        return new ProjectKey(buildPath, projectPath);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ProjectKey project = (ProjectKey) obj;
        if (!this.buildPath.equals(project.buildPath)) {
            return false;
        }
        return this.projectPath.equals(project.projectPath);
    }

    @Override
    public void writeTo(KeySpec spec) {
        spec.add(buildPath);
        spec.add(projectPath);
    }

    @Override
    public int hashCode() {
        return 31 * buildPath.hashCode() + projectPath.hashCode();
    }
}
