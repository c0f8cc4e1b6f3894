package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectBuildScriptEvent implements Reportable {

    public final long id;
    public final String buildPath;
    public final String projectPath;
    public final String configurationName;
    public final String description;
    public final boolean visible;
    public final boolean transitive;
    public final List<Long> repositoryIds;
    public final Long scriptApplicationId;
    public final boolean scriptlessProjectBuildScript;

    public ProjectBuildScriptEvent(long id, String buildPath, String projectPath, String configurationName, String description, boolean visible, boolean transitive, List<Long> repositoryIds, Long scriptApplicationId, boolean scriptlessProjectBuildScript) {
        this.id = id;
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.configurationName = configurationName;
        this.description = description;
        this.visible = visible;
        this.transitive = transitive;
        this.repositoryIds = repositoryIds;
        this.scriptApplicationId = scriptApplicationId;
        this.scriptlessProjectBuildScript = scriptlessProjectBuildScript;
    }

    @Override
    public String toString() {
        return "ProjectBuildScriptEvent{" + "id=" + id + ", buildPath=" + buildPath + ", projectPath=" + projectPath + ", configurationName=" + configurationName + ", description=" + description + ", visible=" + visible + ", transitive=" + transitive + ", repositoryIds=" + repositoryIds + ", scriptApplicationId=" + scriptApplicationId + ", scriptlessProjectBuildScript=" + scriptlessProjectBuildScript + "}";
    }
}
