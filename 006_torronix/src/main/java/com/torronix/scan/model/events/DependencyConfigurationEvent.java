package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DependencyConfigurationEvent implements Reportable {

    public final long id;
    public final String buildPath;
    public final String projectPath;
    public final String configurationName;
    public final String description;
    public final boolean visible;
    public final boolean transitive;

    public DependencyConfigurationEvent(long id, String buildPath, String projectPath, String configurationName, String description, boolean visible, boolean transitive) {
        this.id = id;
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.configurationName = configurationName;
        this.description = description;
        this.visible = visible;
        this.transitive = transitive;
    }

    @Override
    public String toString() {
        return "DependencyConfigurationEvent{" + "id=" + id + ", buildPath=" + buildPath + ", projectPath=" + projectPath + ", configurationName=" + configurationName + ", description=" + description + ", visible=" + visible + ", transitive=" + transitive + "}";
    }
}
