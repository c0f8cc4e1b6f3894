package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ResolvedDependencyConfigurationEvent implements Reportable {

    public final long id;
    public final String buildPath;
    public final String projectPath;
    public final String configurationName;
    public final String description;
    public final boolean visible;
    public final boolean transitive;
    public final List<Long> repositoryIds;

    public ResolvedDependencyConfigurationEvent(long id, String buildPath, String projectPath, String configurationName, String description, boolean visible, boolean transitive, List<Long> repositoryIds) {
        this.id = id;
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.configurationName = configurationName;
        this.description = description;
        this.visible = visible;
        this.transitive = transitive;
        this.repositoryIds = repositoryIds;
    }

    @Override
    public String toString() {
        return "ResolvedDependencyConfigurationEvent{" + "id=" + id + ", buildPath=" + buildPath + ", projectPath=" + projectPath + ", configurationName=" + configurationName + ", description=" + description + ", visible=" + visible + ", transitive=" + transitive + ", repositoryIds=" + repositoryIds + "}";
    }
}
